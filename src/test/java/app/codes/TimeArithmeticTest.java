/*
 * Checks the date and time types across the points where values carry over. ClockTime keeps hhmm
 * with a day digit added above 2359, and Time parses several string forms. DutchDate steps through
 * month, leap-day and year ends in both directions, and DateTime combines the two and adds or
 * subtracts minutes and hours across days. Two tests depend on the environment: one on the current
 * hour, for the 04:00 rule that picks a date when none is given, and one on the default time zone,
 * which it sets and restores.
 */
package app.codes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.TimeZone;

import org.junit.Test;

/**
 * ClockTime, Time, DutchDate and DateTime across midnight, month and year ends, and the 04:00
 * day boundary.
 */
public class TimeArithmeticTest {

	@Test
	public void clockTimeCarriesIntoTheDayDigit() {
		// Adds 20 minutes to 23:50. The result, 00:10, is stored with a leading day digit as
		// 10010, so it still compares after 2350.
		ClockTime late = new ClockTime(20, new ClockTime(2350));
		assertEquals(10010, late.hhmm);
		assertEquals("0010", late.toString());
		assertTrue(late.isAfter(new ClockTime(2350)));
		// Counting goes forward and wraps past midnight: 23:50 to 00:10 is 20 minutes, while 00:10
		// to 23:50 is 1420, never negative.
		assertEquals(20, new ClockTime(2350).minutesUntil(new ClockTime(10)));
		assertEquals(1420, new ClockTime(10).minutesUntil(new ClockTime(2350)));
		assertEquals(2350, new ClockTime("23:50").hhmm);
		// Only ':' separates hours from minutes; with "h" the time stays unset.
		assertFalse(new ClockTime("23h50").isSet());
		assertEquals(115, new ClockTime(2575).hhmm);
	}

	@Test
	public void timeReadsEveryInputForm() {
		// Both the four-digit and three-digit forms give 930.
		assertEquals(930, new Time("0930").toMinutesOfDay());
		assertEquals(930, new Time("930").toMinutesOfDay());
		assertEquals(new Time(23, 5), new Time("23:05"));
		assertEquals("23:05:07", new Time("23:05:07").toString());
		// A null locale formats on the 12-hour clock with AM/PM, and hour 0 shows as 12 AM.
		assertEquals("11:05 PM", new Time(23, 5).formatLocalized(null));
		assertEquals("12:05 AM", new Time(0, 5).formatLocalized(null));
	}

	@Test
	public void dutchDateMovesOverMonthAndYearEnds() {
		// 2024 is a leap year, so February 28 steps to the 29th before March 1.
		DutchDate date = new DutchDate("2024-02-28");
		date.addDays(1);
		assertEquals("2024-02-29", date.toString());
		date.addDays(1);
		assertEquals("2024-03-01", date.toString());
		date.addDays(-1);
		assertEquals(20240229, date.toInteger());
		// The compact form without dashes is accepted too.
		DutchDate newYear = new DutchDate("20251231");
		newYear.addDays(1);
		// The code form is a two-digit year, one month character and a two-digit day, as in 26101
		// here and 25C31 below.
		assertEquals(new DutchDate("26101"), newYear);
		assertEquals("25C31", new DutchDate("2025-12-31").toCode());
		// All of 2024, a leap year, lies between the two dates: 366 days.
		assertEquals(366, new DutchDate("2024-01-01").daysBetween(new DutchDate("2025-01-01")));
	}

	@Test
	public void dateTimeCrossesMidnightAndTheYearEnd() {
		DateTime dt = new DateTime("2025-12-31 23:50:00");
		dt.addMinutes(20);
		assertEquals("2026-01-01 00:10:00", dt.toString());
		dt.addMinutes(-20);
		assertEquals("2025-12-31 23:50:00", dt.toString());
		dt.addHours(2);
		assertEquals("2026-01-01 01:50:00", dt.toString());
		dt.addHours(-2);
		assertEquals("2025-12-31 23:50:00", dt.toString());

		// 21:50 plus 80 minutes is 23:10 on the same date.
		DateTime evening = new DateTime(new DutchDate("2025-03-14"), 2150);
		evening.addMinutes(80);
		assertEquals("2025-03-14 23:10:00", evening.toString());
		// 02:10 minus 90 minutes is 00:40, still on the 15th.
		DateTime night = new DateTime(new DutchDate("2025-03-15"), 210);
		night.addMinutes(-90);
		assertEquals("2025-03-15 00:40:00", night.toString());
		// From 23:10 on the 14th to 00:40 on the 15th is 90 minutes.
		assertEquals(90, evening.minutesBetween(night));
		// The result is negative when the argument lies earlier.
		assertEquals(-20, new DateTime("2025-03-15 00:10:00").minutesBetween(new DateTime("2025-03-14 23:50:00")));
		// The day digit of 10210 does not reach the hour field, which is 2.
		assertEquals(2, new DateTime(new DutchDate("2025-03-15"), new ClockTime(10210)).time.hour);
	}

	@Test
	public void timeWithoutDateFollowsTheFourOClockBoundary() {
		// Late evening times belong to the night before 04:00, night times to the night after it.
		boolean beforeFour = new Time().hour < 4;
		// The expected offsets depend on whether the test runs before 04:00.
		DutchDate today = new DutchDate();
		// With a null date, the date is chosen from the clock time and the current hour. Before
		// 04:00, 23:15 belongs to yesterday; otherwise it belongs to today.
		DateTime evening = new DateTime(null, new ClockTime(2315));
		// 03:30 is today when the test runs before 04:00, and tomorrow otherwise.
		DateTime night = new DateTime(null, new ClockTime(330));
		// Noon falls on today either way.
		DateTime noon = new DateTime(null, 1200);
		assertEquals(beforeFour ? -1 : 0, today.daysBetween(evening.date));
		assertEquals(beforeFour ? 0 : 1, today.daysBetween(night.date));
		assertEquals(0, today.daysBetween(noon.date));
		assertEquals(23, evening.time.hour);
		assertEquals(15, evening.time.minute);
	}

	@Test
	public void daysBetweenCountsTheNightTheClocksGoForward() {
		TimeZone zone = TimeZone.getDefault();
		// In this zone the clocks go forward on 2025-03-30, so that day has 23 hours; it must
		// still count as one whole day in both directions.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Amsterdam"));
		try {
			assertEquals(1, new DutchDate("2025-03-29").daysBetween(new DutchDate("2025-03-30")));
			assertEquals(-1, new DutchDate("2025-03-30").daysBetween(new DutchDate("2025-03-29")));
		} finally {
			// Restores the previous zone so later tests are not affected by this one.
			TimeZone.setDefault(zone);
		}
	}
}
