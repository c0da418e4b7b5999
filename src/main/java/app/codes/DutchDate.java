/*
 * Represents a calendar date as plain year, 1-based month and day fields. It parses three text
 * forms and outputs ISO-style text, a yyyymmdd integer and a five-character code. addDays and
 * daysBetween fall back on java.util.Calendar for arithmetic that crosses a month. The fields are
 * public and unchecked, so a month outside 1 to 12 makes the array-based methods throw.
 */
package app.codes;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import app.store.StringUtils;

public final class DutchDate {
    public int year;
    public int month;
    public int day;

    public final void addDays(int days) {
        // Fixed table with a 28-day February, so a leap-year February 29 is never reached by the
        // fast path and is left to Calendar below.
        int[] daysInMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        if (days == 0) {
            return;
        }
        // stay within the current month without a calendar when possible
        if (days > 0) {
            int current = this.day;
            // Example: day 20 of January plus 10 gives 30, which fits in 31, so only the day
            // changes.
            if (current + days <= daysInMonth[this.month - 1]) {
                this.day = current + days;
                return;
            }
        }
        if (days < 0) {
            int current = this.day;
            // Strictly greater keeps the result at day 1 or later: day 15 minus 10 gives 5 here,
            // but day 10 minus 10 goes to Calendar and lands on the previous month's last day.
            if (current > (-days)) {
                this.day = current + days;
                return;
            }
        }
        // Field numbers 1, 2 and 5 are Calendar.YEAR, MONTH (0-based, hence the minus one) and
        // DAY_OF_MONTH; Calendar carries any overflow into the month and year, in the default time
        // zone.
        Calendar calendar = Calendar.getInstance();
        calendar.set(1, this.year);
        calendar.set(2, this.month - 1);
        calendar.set(5, this.day);
        calendar.add(5, days);
        this.day = calendar.get(5);
        this.month = calendar.get(2) + 1;
        this.year = calendar.get(1);
    }

    public final String monthName(Locale locale) {
        String[] strArr;
        if (locale == null || !locale.getLanguage().equals("nl")) {
            strArr = new String[]{"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
        } else {
            strArr = new String[]{"januari", "februari", "maart", "april", "mei", "juni", "juli", "augustus", "september", "oktober", "november", "december"};
        }
        return strArr[this.month - 1];
    }

    public final int daysBetween(DutchDate dutchDate) {
        Calendar instance = Calendar.getInstance();
        Calendar instance2 = Calendar.getInstance();
        // Zeroing first clears the seconds and milliseconds that set() leaves untouched. Using
        // noon and rounding keeps a one-hour daylight-saving shift from changing the day count. The
        // result is positive when the argument is later than this date.
        instance.setTimeInMillis(0);
        instance2.setTimeInMillis(0);
        instance2.set(this.year, this.month - 1, this.day, 12, 0);
        instance.set(dutchDate.year, dutchDate.month - 1, dutchDate.day, 12, 0);
        // Example: this date 2024-03-01 and argument 2024-03-04 differ by 259200000 ms, which
        // divided by 86400000 gives 3.
        return (int) Math.round((instance.getTime().getTime() - instance2.getTime().getTime()) / 86400000.0);
    }

    public final int toInteger() {
        // Example: 2024-03-05 gives 20240305, so for valid dates numeric order matches date order.
        return (this.year * 10000) + (this.month * 100) + this.day;
    }

    public final String toCode() {
        String str;
        int currentMonth = this.month;
        if (currentMonth == 10) {
            str = "A";
        } else if (currentMonth == 11) {
            str = "B";
        } else if (currentMonth != 12) {
            str = String.valueOf(currentMonth);
        } else {
            str = "C";
        }
        // Two-digit year, month as 1 to 9 or A to C, and a zero-padded day; for a four-digit year,
        // 2024-11-05 gives 24B05, the form the five-character constructor reads back.
        return String.valueOf(this.year).substring(2) + str + String.valueOf(this.day + 100).substring(1);
    }

    @Override
    public final boolean equals(Object obj) {
        // Null counts as equal only to an unset date whose year is 0; strings are parsed first,
        // and any unsupported type is never equal.
        if (obj == null) {
            if (this.year == 0) {
                return true;
            }
            return false;
        } else if (obj instanceof DutchDate) {
            DutchDate dutchDate = (DutchDate) obj;
            if (this.year == dutchDate.year && this.month == dutchDate.month && this.day == dutchDate.day) {
                return true;
            }
            return false;
        } else if (obj instanceof DateTime) {
            return equals(((DateTime) obj).date);
        } else if (obj instanceof String) {
            return equals(new DutchDate((String) obj));
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Agrees with equals between DutchDate values: with month below 13 and day below 32,
        // distinct valid dates get distinct codes.
        return (this.year * 13 + this.month) * 32 + this.day;
    }

    @Override
    public final String toString() {
        // Adding 100 and dropping the first digit zero-pads month and day, giving for example
        // 2024-03-05, the ten-character form the String constructor accepts.
        return this.year + "-" + String.valueOf(this.month + 100).substring(1) + "-" + String.valueOf(this.day + 100).substring(1);
    }

    public DutchDate() {
        // Uses the Amsterdam zone whatever the device zone is, so near midnight the result can
        // differ from the local date.
        GregorianCalendar gregorianCalendar = new GregorianCalendar(TimeZone.getTimeZone("Europe/Amsterdam"));
        this.year = gregorianCalendar.get(1);
        this.month = gregorianCalendar.get(2) + 1;
        this.day = gregorianCalendar.get(5);
    }

    public DutchDate(String value) {
        String dayPart;
        // Ten characters with dashes at index 4 and 7 take the split branch; otherwise length 8 is
        // read as yyyymmdd and length 5 as the short code, and any other length throws.
        if (value.length() != 10 || !value.startsWith("-", 4) || !value.startsWith("-", 7)) {
            if (value.length() == 8) {
                this.year = StringUtils.parseInt(value.substring(0, 4));
                this.month = StringUtils.parseInt(value.substring(4, 6));
                dayPart = value.substring(6, 8);
            } else if (value.length() == 5) {
                // short form: two-digit year, one month character (A-C or a-c for 10-12), two-digit day
                this.year = StringUtils.parseInt(value.substring(0, 2)) + 2000;
                String monthCode = value.substring(2, 3);
                switch (monthCode) {
                    case "A":
                    case "a":
                        this.month = 10;
                        break;
                    case "B":
                    case "b":
                        this.month = 11;
                        break;
                    case "C":
                    case "c":
                        this.month = 12;
                        break;
                    default:
                        this.month = StringUtils.parseInt(monthCode);
                        break;
                }
                dayPart = value.substring(3, 5);
            } else {
                throw new NullPointerException("Geen geldige datum: ".concat(value));
            }
        } else {
            String[] parts = StringUtils.split('-', value);
            this.year = StringUtils.parseInt(parts[0]);
            this.month = StringUtils.parseInt(parts[1]);
            dayPart = parts[2];
        }
        this.day = StringUtils.parseInt(dayPart);
    }
}
