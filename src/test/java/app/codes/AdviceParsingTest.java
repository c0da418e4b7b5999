/*
 * Parses a sample planner reply (PLAN, two rides joined by a short walk, the second leaving after
 * midnight) into a TripAdvice and reads back its walks, rides and sections with their delays
 * applied. It also checks the StringUtils helpers the screens use: splitting a trip signature into
 * ride fields, adding minutes with a carry into a day digit, and merging "key=value" update lines
 * into a cached trip's JSON. The last tests check that a missing "lt" field or an empty card
 * letter falls back to zero. PLAN is shared across the tests and only read.
 */
package app.codes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.store.StringUtils;

import org.json.JSONObject;
import org.junit.Test;

/**
 * Replies in the server's format parsed into the model, and the trip signature and update
 * helpers the screens read them with.
 */
public class AdviceParsingTest {

	// protocol.md E1, with delays and a second ride that leaves after midnight.
	private static final String PLAN = "{\"van\":\"Ut\",\"via\":\"\",\"naar\":\"Zd\",\"nu\":2310,\"d\":\"2025-03-14\",\"vanaf\":2315,\"modus\":0,"
			+ "\"adviezen\":[{\"beste\":1,\"prijs\":940,\"treinen\":[{\"benenwagen\":{\"incheck\":2315}},"
			+ "{\"trein\":{\"vv\":\"N\",\"trein\":\"IC3045\",\"ic\":1,\"incheck\":2315,\"v\":2320,\"plusv\":3,\"van\":\"Ut\",\"vsp\":\"5\",\"eind\":\"Ae\",\"a\":2347,\"plusa\":2,\"asp\":\"7\",\"naar\":\"Ae\",\"lt\":0,\"dr\":\"M\","
			+ "\"ts\":[{\"van\":\"Ut\",\"v\":2320,\"plusv\":3,\"vsp\":\"5\",\"naar\":\"Ae\",\"a\":2347,\"plusa\":2,\"asp\":\"7\",\"ts\":[\"Ac\",\"Asb\"]}]}},"
			+ "{\"benenwagen\":{\"lr2\":\"H\",\"speling\":3}},"
			+ "{\"trein\":{\"vv\":\"A\",\"trein\":\"SP5012\",\"v\":2358,\"plusv\":4,\"van\":\"Ae\",\"vsp\":\"2a\",\"a\":14,\"asp\":\"1\",\"naar\":\"Zd\",\"lt\":0,\"pit\":\"A\"}}]}]}";

	@Test
	public void parsesAnAdviceIntoWalksRidesAndSections() throws Exception {
		// Takes the first advice in the reply's "adviezen" array; the outer fields such as "nu"
		// and "d" are not passed in.
		TripAdvice advice = new TripAdvice(new JSONObject(PLAN).getJSONArray("adviezen").getJSONObject(0));
		// A reply with "beste":1 gives priority code 4.
		assertEquals(4, advice.priorityCode());
		assertEquals(940, advice.price);
		// The entries are walk, ride, walk, ride, in the order of the "treinen" array.
		assertEquals(4, advice.segments.size());
		for (Object segment : advice.segments) {
			assertTrue(segment instanceof ReisOnderdeel);
		}
		assertEquals(2315, ((TripOptions) advice.segments.get(0)).checkinTime.hhmm);
		assertEquals(3, ((TripOptions) advice.segments.get(2)).spelingCount);

		Journey first = (Journey) advice.segments.get(1);
		assertEquals(1, first.vehicleType);
		assertEquals("IC3045", first.getTrainNumber());
		assertEquals("Ut", first.fromStation);
		assertEquals("Ae", first.destination);
		assertEquals("5", first.vspCode);
		assertEquals("7", first.asp);
		// The departure with its delay: "v" 2320 plus "plusv" 3 gives 2323.
		assertEquals(2323, first.getSpeedWithOffset().hhmm);
		// The arrival with its delay: "a" 2347 plus "plusa" 2 gives 2349.
		assertEquals(2349, first.getAdjustedArrival().hhmm);
		assertEquals(2315, first.checkInTime.hhmm);
		assertEquals('M', first.direction);
		// The section comes from the ride's inner "ts" array.
		Connection2 section = (Connection2) first.stops.get(0);
		assertEquals("Ut", section.origin);
		assertEquals("5", section.originCarrier);
		assertEquals(2323, section.originPlatformWithDelay().hhmm);
		assertEquals(2347, section.getDestinationPlatform().hhmm);
		assertEquals(2, section.destinationDelay);
		// Shows the origin, then the intermediate stops of the inner "ts" list in brackets, then
		// the destination.
		assertEquals("Ut [Ac, Asb] Ae", section.toString());
		assertEquals(1.0, (Double) section.getCumulativeRatios().get(2), 1e-9);

		Journey second = (Journey) advice.segments.get(3);
		// "vv":"A" is read into vehicleType, and that type maps to this operator name.
		assertEquals("Arriva", Journey.getOperatorName(second.vehicleType));
		// 2358 plus 4 minutes is 24:02. This carries into the day digit as 1 followed by 0002, and
		// toString drops the day digit.
		assertEquals(10002, second.getSpeedWithOffset().hhmm);
		assertEquals("0002", second.getSpeedWithOffset().toString());
		assertEquals(14, second.pit);
		// Minutes from the 23:49 arrival, wrapped around midnight.
		assertEquals(16, first.getMinutesUntil(new ClockTime(5)));
		// 23:40 lies before the 23:49 arrival, so the result is -9 rather than a forward wrap to
		// the next day.
		assertEquals(-9, first.getMinutesUntil(new ClockTime(2340)));
	}

	@Test
	public void readsTheTripSignatureAsItsCallersDo() throws Exception {
		// The departure time comes first, then each ride separated by '-'. Within a ride the
		// fields are separated by '.', and an empty field shows up as "..".
		String signature = "2315-IC3045.Ut.Ae.1.T.-SP5012.Ae.Zd.A..M";
		// Index 1 selects the first ride after the time. The trailing '.' yields an empty sixth
		// field.
		assertArrayEquals(new String[] {"IC3045", "Ut", "Ae", "1", "T", ""}, StringUtils.parseRouteParts(1, signature));
		// Index -1 selects the last ride, whose third field is its destination.
		assertEquals("Zd", StringUtils.parseRouteParts(-1, signature)[2]);
		assertEquals("A", StringUtils.parseRouteParts(2, signature)[3]);
		assertEquals("2315", StringUtils.split('-', signature)[0]);

		// protocol.md E2: a running train, its id read the same way.
		Leg leg = new Leg(new JSONObject("{\"id\":\"1025-IC3045.Ut.Ae.P-IC3045.Ut.Ae.P\",\"v\":1025,\"plusv\":2,\"vsp\":\"5\",\"ohb\":\"Ae\",\"aim\":1200}"));
		// The id follows the same signature shape, and the route code is read from its ride part.
		assertEquals("IC3045", leg.routeCode);
		// The station codes are resolved to full names through the station list.
		assertEquals("Utrecht Centraal", leg.from.name);
		assertEquals("Amsterdam Centraal", leg.target.name);
		// The "aim" value of 1200 is read as 1.2.
		assertEquals(1.2f, leg.aimSeconds, 1e-6f);
		// A reply without "id" gives an empty tripId, not null.
		assertEquals("", new Leg(new JSONObject("{\"v\":1025}")).tripId);
	}

	@Test
	public void addMinutesCarriesIntoHoursAndDays() {
		// 1050 plus 20 minutes is 10:70, which carries to 11:10.
		assertEquals(1110, StringUtils.addMinutes(20, 1050));
		// 2350 plus 20 minutes passes midnight to 00:10, with a day digit in front: 10010.
		assertEquals(10010, StringUtils.addMinutes(20, 2350));
		// Negative minutes borrow an hour: 10:30 minus 31 minutes is 09:59.
		assertEquals(959, StringUtils.addMinutes(-31, 1030));
	}

	@Test
	public void updateLinesReplaceTheirFieldsInTheCachedTrip() throws Exception {
		String cached = "{\"nu\":1018,\"d\":\"2025-03-14\",\"oartb\":1,\"treinen\":[{\"trein\":\"IC3045\"}]}";
		// Spaces around '=' are allowed. A line with no key ("=5") or no '=' ("rubbish") is
		// skipped, and a quoted value stays a string.
		JSONObject updated = new JSONObject(StringUtils.filterByName("nu=1020\noartb = 0\n=5\nrubbish\nd=\"2025-03-15\"", cached));
		assertEquals(1020, updated.getInt("nu"));
		assertEquals(0, updated.getInt("oartb"));
		assertEquals("2025-03-15", updated.getString("d"));
		assertEquals("IC3045", updated.getJSONArray("treinen").getJSONObject(0).getString("trein"));
		// Only existing keys are replaced, so the object keeps its four keys and the "treinen"
		// array is unchanged.
		assertEquals(4, updated.length());
	}

	@Test
	public void aRideWithoutLtCountsItAsZero() throws Exception {
		// This ride has no "lt" and no delay on departure; the second constructor argument is
		// null.
		Journey ride = new Journey(new JSONObject("{\"vv\":\"N\",\"trein\":\"IC3045\",\"van\":\"Ut\",\"naar\":\"Ae\",\"a\":2347,\"plusa\":2}"), null);
		// Same arrival as the first ride in PLAN (2347 + 2 = 23:49), so 16 minutes to 00:05.
		assertEquals(16, ride.getMinutesUntil(new ClockTime(5)));
	}

	@Test
	public void anEmptyCardLetterIsNoCard() throws Exception {
		assertEquals(0, new TripOptions(new JSONObject("{\"lr2\":\"H\",\"speling\":3,\"kaart\":\"\"}")).kaartCode);
		assertEquals(0, new Journey(new JSONObject("{\"vv\":\"N\",\"trein\":\"IC3045\",\"ic\":1,\"kt\":\"\",\"van\":\"Ut\",\"naar\":\"Ae\",\"lt\":0}"), null).kt);
	}
}
