/*
 * Pairs a DutchDate with a Time and shifts them in place: addMinutes and addHours change the Time
 * fields directly and pass any day change on to date.addDays. Shifts that stay inside the day use
 * plain arithmetic. Other shifts go through a Calendar, where the day of the year before and after
 * the shift gives the day change, corrected when a year boundary is crossed. Constructors parse
 * fixed-width strings or an HHMM clock value, and with no date they pick a day near the current
 * one from that value. equals also accepts a bare DutchDate or Time for a partial comparison.
 */
package app.codes;

import app.store.StringUtils;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public final class DateTime {
    public final DutchDate date;
    public final Time time;

    public final void addDays(int i) {
        this.date.addDays(i);
    }

    public final void addMinutes(int i) {
        Time time = this.time;
        int days = 0;
        if (i != 0) {
            int minute;
            // Fast path for a positive shift that keeps the minute below 60, such as 10:20 plus 30
            // giving 10:50.
            if (i > 0 && (minute = time.minute + i) < 60) {
                time.minute = minute;
            } else if (i < 0 && time.minute >= -i) {
                time.minute += i;
            } else {
                // Java division and remainder truncate toward zero, so -75 gives hours -1 and a
                // remainder of -15 minutes.
                int hours = i / 60;
                int newHour = time.hour + hours;
                int newMinute = time.minute + i % 60;
                // Same day if at most one extra hour is carried. For example, 21:50 plus 80 gives
                // newHour 22 and newMinute 70, which becomes 23:10.
                if (i > 0 && ((newHour < 24 && newMinute < 60) || (newHour < 23 && newMinute < 120))) {
                    time.minute = newMinute;
                    if (newMinute >= 60) {
                        time.minute = newMinute - 60;
                        time.hour += 1;
                    }
                    time.hour += hours;
                } else if (i < 0 && ((newHour >= 0 && newMinute >= 0) || (newHour >= 1 && newMinute >= -60))) {
                    time.minute = newMinute;
                    if (newMinute < 0) {
                        time.minute = newMinute + 60;
                        time.hour -= 1;
                    }
                    time.hour += hours;
                } else {
                    // The day change follows from the day of the year before and after the shift.
                    Calendar calendar = Calendar.getInstance();
                    // Calendar months count from 0 while DutchDate months count from 1. Fields 11,
                    // 12, 1 and 6 are HOUR_OF_DAY, MINUTE, YEAR and DAY_OF_YEAR.
                    calendar.set(this.date.year, this.date.month - 1, this.date.day);
                    calendar.set(11, time.hour);
                    calendar.set(12, time.minute);
                    int year = calendar.get(1);
                    int dayOfYear = calendar.get(6);
                    calendar.add(12, i);
                    time.hour = calendar.get(11);
                    time.minute = calendar.get(12);
                    Calendar yearEnd = Calendar.getInstance();
                    // Moving into the next year subtracts the old year's length, read as the day
                    // of the year of its month 11, day 31. For example, 23:30 on the last day of a
                    // 365-day year plus 60 gives dayOfYear 365 - 365 = 0 and days 1 - 0 = 1.
                    if (calendar.get(1) > year) {
                        yearEnd.set(1, year);
                        yearEnd.set(2, 11);
                        yearEnd.set(5, 31);
                        dayOfYear -= yearEnd.get(6);
                    } else if (calendar.get(1) < year) {
                        yearEnd.set(1, calendar.get(1));
                        yearEnd.set(2, 11);
                        yearEnd.set(5, 31);
                        dayOfYear += yearEnd.get(6);
                    }
                    days = calendar.get(6) - dayOfYear;
                }
            }
        }
        // days stays 0 unless the Calendar path ran, so the date moves only there.
        this.date.addDays(days);
    }

    public final void addHours(int i) {
        Time time = this.time;
        int days = 0;
        if (i != 0) {
            int hour;
            // Hour shifts that stay between 0 and 23 change only the hour, such as 22:00 plus 1.
            // Larger shifts use the same day-of-year method as addMinutes.
            if (i > 0 && (hour = time.hour + i) < 24) {
                time.hour = hour;
            } else if (i < 0 && time.hour >= -i) {
                time.hour += i;
            } else {
                // The day change follows from the day of the year before and after the shift.
                Calendar calendar = Calendar.getInstance();
                calendar.set(this.date.year, this.date.month - 1, this.date.day);
                calendar.set(11, time.hour);
                int year = calendar.get(1);
                int dayOfYear = calendar.get(6);
                // Only the date and the hour are set here, so the minutes come from the current
                // moment.
                calendar.add(11, i);
                // Only the hour is copied back, so this.time keeps its own minutes.
                time.hour = calendar.get(11);
                Calendar yearEnd = Calendar.getInstance();
                if (calendar.get(1) > year) {
                    yearEnd.set(1, year);
                    yearEnd.set(2, 11);
                    yearEnd.set(5, 31);
                    dayOfYear -= yearEnd.get(6);
                } else if (calendar.get(1) < year) {
                    yearEnd.set(1, calendar.get(1));
                    yearEnd.set(2, 11);
                    yearEnd.set(5, 31);
                    dayOfYear += yearEnd.get(6);
                }
                days = calendar.get(6) - dayOfYear;
            }
        }
        this.date.addDays(days);
    }

    /**
     * Returns Calendar's DAY_OF_WEEK, 1 for Sunday up to 7 for Saturday, for the stored date read
     * in the Europe/Amsterdam zone.
     */
    public final int dayOfWeek() {
        DutchDate date = this.date;
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("Europe/Amsterdam"));
        calendar.set(1, date.year);
        calendar.set(2, date.month - 1);
        calendar.set(5, date.day);
        return calendar.get(7);
    }

    /**
     * Returns the minutes from this moment to the argument, positive when the argument is later.
     * The clone carries the same seconds and milliseconds, so they cancel. The difference is
     * elapsed time in the default zone, so a daylight-saving change between the moments makes it
     * differ from the clock difference, and division truncates toward zero.
     */
    public final int minutesBetween(DateTime dateTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(1, this.date.year);
        calendar.set(2, this.date.month - 1);
        calendar.set(5, this.date.day);
        calendar.set(11, this.time.hour);
        calendar.set(12, this.time.minute);
        Calendar calendar2 = (Calendar) calendar.clone();
        calendar2.set(1, dateTime.date.year);
        calendar2.set(2, dateTime.date.month - 1);
        calendar2.set(5, dateTime.date.day);
        calendar2.set(11, dateTime.time.hour);
        calendar2.set(12, dateTime.time.minute);
        return (int) ((calendar2.getTime().getTime() - calendar.getTime().getTime()) / 60000);
    }

    /**
     * A DutchDate argument compares only the date and a Time compares only the time. Null gives
     * false, and any other type is never equal.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof DateTime) {
            DateTime dateTime = (DateTime) obj;
            return this.date.equals(dateTime.date) && this.time.equals(dateTime.time);
        } else if (obj instanceof DutchDate) {
            return this.date.equals((DutchDate) obj);
        }
        if (obj instanceof Time) {
            return this.time.equals((Time) obj);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Packs year, month, day, hour and minute in mixed radix. For months up to 12, days up to
        // 31, hours up to 23 and minutes up to 59, distinct values give distinct codes, and equal
        // DateTimes give equal codes.
        return (((this.date.year * 13 + this.date.month) * 32 + this.date.day) * 24 + this.time.hour) * 60 + this.time.minute;
    }

    public final String format(Locale locale) {
        StringBuilder stringBuilder = new StringBuilder();
        DutchDate dutchDate = this.date;
        String datum;
        // A null locale or any language other than Dutch gets month/day/year without zero padding.
        if (locale != null && locale.getLanguage().equals("nl")) {
            datum = dutchDate.toString();
        } else {
            datum = dutchDate.month + "/" + dutchDate.day + "/" + dutchDate.year;
        }
        return stringBuilder.append(datum).append(" ").append(this.time.formatLocalized(locale)).toString();
    }

    @Override
    public final String toString() {
        return this.date.toString() + " " + this.time.toString();
    }

    public DateTime() {
        // An empty string falls through the parser to the no-argument DutchDate and Time.
        this("");
    }

    /**
     * clockTime must be non-null even when a date is given. Its hhmm holds HHMM; % 10000 keeps
     * the last four digits, so 2315 gives hour 23.
     */
    public DateTime(DutchDate dutchDate, ClockTime clockTime) {
        if (dutchDate != null) {
            this.date = dutchDate;
        } else {
            this.date = new DutchDate();
            Time nu = new Time();
            int tijd = clockTime.hhmm;
            // Evening times after midnight belong to yesterday, night times before 04:00 to tomorrow.
            if (tijd >= 1800 && nu.hour < 4) {
                this.date.addDays(-1);
            } else if (tijd < 400 && nu.hour >= 4) {
                this.date.addDays(1);
            }
        }
        // The Time(0) values are overwritten field by field, with seconds forced to 0.
        this.time = new Time(0);
        this.time.hour = (clockTime.hhmm % 10000) / 100;
        this.time.minute = clockTime.getMinute();
        this.time.second = 0;
    }

    /**
     * Same day choice as the ClockTime constructor, with the HHMM value passed directly as i.
     */
    public DateTime(DutchDate dutchDate, int i) {
        if (dutchDate != null) {
            this.date = dutchDate;
        } else {
            this.date = new DutchDate();
            Time nu = new Time();
            // Evening times after midnight belong to yesterday, night times before 04:00 to tomorrow.
            if (i >= 1800 && nu.hour < 4) {
                this.date.addDays(-1);
            } else if (i < 400 && nu.hour >= 4) {
                this.date.addDays(1);
            }
        }
        // i is read as HHMM, so 2315 gives Time(23, 15) and 930 gives 9:30.
        this.time = new Time(i / 100, i % 100);
    }

    public DateTime(String str) {
        if (str != null) {
            if (!str.isEmpty()) {
                String[] dt;
                // Length 19 with separators at positions 4, 7, 10, 13 and 16 is the layout
                // yyyy-MM-dd HH:mm:ss. Splitting on whitespace hands the date text and the time
                // text to their own parsers.
                if (str.length() == 19 && str.startsWith("-", 4) && str.startsWith("-", 7) && str.startsWith(" ", 10) && str.startsWith(":", 13) && str.startsWith(":", 16)) {
                    dt = str.split("\\s");
                    this.date = new DutchDate(dt[0]);
                    this.time = new Time(dt[1]);
                } else if (str.length() == 19 && str.startsWith("-", 4) && str.startsWith("-", 7) && str.startsWith("T", 10) && str.startsWith(":", 13) && str.startsWith(":", 16)) {
                    dt = StringUtils.split('T', str);
                    this.date = new DutchDate(dt[0]);
                    this.time = new Time(dt[1]);
                } else {
                    // A 10-character string with a space at index 5: the first five characters go
                    // to DutchDate, and the four after the space are an HHMM number, so 0930 gives
                    // 9:30.
                    if (str.length() == 10 && str.startsWith(" ", 5)) {
                        dt = str.split("\\s");
                        this.date = new DutchDate(dt[0]);
                        int hhmm = StringUtils.parseInt(dt[1]);
                        this.time = new Time(hhmm / 100, hhmm % 100);
                        return;
                    }
                    // Any other non-empty text is rejected with a NullPointerException carrying
                    // the text.
                    throw new NullPointerException("Geen geldige DatumTijd: " + str);
                }
                return;
            }
        }
        this.date = new DutchDate();
        this.time = new Time();
    }
}
