package app.board.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.codes.ClockTime;
import app.codes.Journey;
import app.codes.RouteOptions;
import app.codes.TripAdvice;
import app.state.ExtraInfoView;
import nl.telvodex.planner.OnderwegActivity;
import nl.telvodex.planner.view.onderweg.BrugView;
import nl.telvodex.planner.view.onderweg.PerronView;
import nl.telvodex.planner.view.onderweg.PlaatsnaamBordView;
import nl.telvodex.planner.view.onderweg.RailsView;
import nl.telvodex.planner.view.onderweg.TrapView;
import nl.telvodex.planner.view.onderweg.TreinView;
import nl.telvodex.planner.view.onderweg.TunnelView;
import nl.telvodex.planner.view.onderweg.VertrekBordView;

/** The advice and trip replies read into TrackLayout, and the board it builds from a trip. */
@RunWith(RobolectricTestRunner.class)
public class TrackLayoutTest {

	static String advies(String vlag, int incheck, int v, int a) {
		return "{" + vlag + "\"treinen\":[{\"benenwagen\":{\"incheck\":" + incheck + "}},{\"trein\":{\"vv\":\"N\",\"trein\":\"IC3045\",\"ic\":1,\"incheck\":"
				+ incheck + ",\"v\":" + v + ",\"plusv\":0,\"van\":\"Ut\",\"vsp\":\"5\",\"eind\":\"Ae\",\"a\":" + a + ",\"plusa\":0,\"asp\":\"7\",\"naar\":\"Ae\",\"lt\":0}}]}";
	}

	static String rit(String trein, String van, String naar, int v, int a, String overstap) {
		return "{\"vv\":\"N\",\"trein\":\"" + trein + "\",\"ic\":1,\"incheck\":" + (v - 5) + ",\"v\":" + v + ",\"plusv\":0,\"van\":\"" + van + "\",\"vsp\":\"1\",\"eind\":\""
				+ naar + "\",\"a\":" + a + ",\"plusa\":0,\"asp\":\"2\",\"naar\":\"" + naar + "\",\"lt\":0" + (overstap.isEmpty() ? "" : ",\"lr2\":\"" + overstap + "\"") + "}";
	}

	// Stations that have no platform layout, and after each ride the transfer kind: stairs (A), bridge (R), tunnel (O).
	static final String REIS = "{\"nu\":950,\"d\":\"2025-03-14\",\"oartb\":1,\"treinen\":[" + rit("IC3001", "Qv", "Qw", 1005, 1020, "A") + ","
			+ rit("IC3002", "Qw", "Qx", 1025, 1040, "R") + "," + rit("SP3003", "Qx", "Qy", 1045, 1100, "O") + "," + rit("SP3004", "Qy", "Qz", 1105, 1120, "") + "]}";

	@Test
	public void marksTheFastestAndEasiestAdviceAndKeepsTheTimeWindows() {
		TrackLayout tl = new TrackLayout();
		ArrayList<TripAdvice> adviezen = tl.parseAdvices("{\"van\":\"Ut\",\"via\":\"\",\"naar\":\"Ae\",\"nu\":950,\"modus\":0,\"adviezen\":["
				+ advies("\"snelste\":1,", 1010, 1015, 1040) + "," + advies("\"beste\":1,", 1020, 1025, 1045) + ","
				+ advies("\"makkelijkste\":1,", 1000, 1005, 1050) + "]}");
		assertEquals("Ae", tl.destination);
		assertEquals(3, adviezen.size());
		tl.computeStatistics(adviezen, tl.mode);
		assertEquals(3, adviezen.size());
		assertEquals(1000, tl.buffer.hhmm);
		assertEquals(1050, tl.area.hhmm);
		assertTrue(adviezen.get(0).preferComfort);
		assertFalse(adviezen.get(1).preferComfort);
		assertTrue(adviezen.get(2).preferDirect);
		assertFalse(adviezen.get(0).preferDirect);
		// No advice is cheapest: the earliest arrival stands in for it.
		assertTrue(adviezen.get(0).avoidDelays);
		assertFalse(adviezen.get(2).avoidDelays);
	}

	@Test
	public void readsATripAndBuildsItsLinesAndSignature() {
		TrackLayout tl = new TrackLayout();
		ArrayList<Journey> reizen = tl.parseTrains(REIS, new ClockTime());
		assertEquals(4, reizen.size());
		assertEquals(950, tl.now.hhmm);
		assertEquals(1000, tl.arrivalTimes.hhmm);
		assertEquals(1005, tl.cursorArea.hhmm);
		assertEquals(1120, tl.buffer.hhmm);
		assertTrue(tl.active);
		ArrayList regels = tl.buildTimetableLines(RuntimeEnvironment.getApplication(), reizen, new ClockTime(950));
		assertEquals(5, regels.size());
		assertTrue(((String) regels.get(1)).startsWith("2. In "));
		assertTrue(((String) regels.get(4)).startsWith("5. "));
		assertTrue(tl.fromStation, tl.fromStation.startsWith("1000-IC3001.Qv.Qw.1"));
		assertTrue(tl.fromStation.contains("-SP3004.Qy.Qz."));
	}

	/** The board of the trip at 10:30 with the station via highlighted: the view lists populateLayout fills, extraInfo first. */
	static ArrayList[] bord(TrackLayout tl, String reis, String via, StringBuilder opdracht) {
		ArrayList[] l = new ArrayList[17];
		for (int i = 0; i < l.length; i++) {
			l[i] = new ArrayList();
		}
		OnderwegActivity activity = Robolectric.buildActivity(OnderwegActivity.class).get();
		tl.populateLayout(tl.parseTrains(reis, new ClockTime()), new ClockTime(1030), tl.now, 0, activity, opdracht, via, new RouteOptions(), l[0], l[1],
				l[2], l[3], l[4], l[5], l[6], l[7], l[8], l[9], l[10], l[11], l[12], l[13], l[14], l[15], l[16]);
		return l;
	}

	@Test
	public void placesStairsBridgeAndTunnelAtTheirTransfers() {
		TrackLayout tl = new TrackLayout();
		StringBuilder opdracht = new StringBuilder();
		ArrayList[] l = bord(tl, REIS, "", opdracht);
		ArrayList perrons = l[2];
		assertEquals(0, l[0].size());
		assertEquals(5, l[1].size());
		assertEquals(5, perrons.size());
		assertEquals(4, l[6].size());
		assertEquals(4, l[9].size());
		// The current ride is the first not yet left at 10:30; the next one is the transfer train.
		assertEquals("SP3003", tl.trainNumber);
		assertEquals("SP3004", tl.caption);
		assertTrue(opdracht.toString().startsWith("-IC3001.Qv.Qw."));
		// Each station stands a rails length above the one before, the destination last; the departure board right of the sign; one time arrow.
		assertEquals(((PlaatsnaamBordView) l[1].get(3)).top - 211, ((PlaatsnaamBordView) l[1].get(4)).top);
		assertTrue(((VertrekBordView) l[9].get(0)).left > ((PlaatsnaamBordView) l[1].get(0)).getContentLeft());
		assertEquals(1, l[15].size());
		// Each train stands on its own rails, and each platform starts 45 right of the one before.
		assertEquals(((RailsView) l[5].get(1)).getId(), ((TreinView) l[6].get(1)).platform);
		assertEquals(((PerronView) perrons.get(0)).getContentLeft() + 45, ((PerronView) perrons.get(1)).left);
		// Without layout flags the transfer views take side 14: stairs 135 below the second platform's top, 4 right of its left.
		TrapView trap = (TrapView) l[8].get(0);
		PerronView tweede = (PerronView) perrons.get(1);
		assertEquals(tweede.top + 135, trap.originY);
		assertEquals(tweede.left + 4, trap.originX);
		// The bridge after the second ride is level, 160 below the third platform's top.
		BrugView brug = (BrugView) l[4].get(0);
		PerronView derde = (PerronView) perrons.get(2);
		assertEquals(derde.top + 160, brug.originY);
		assertEquals(derde.left + 25 - 1, brug.originX);
		// The tunnel after the third ride, 140 below the fourth platform's top.
		assertEquals(1, l[3].size());
		TunnelView tunnel = (TunnelView) l[3].get(0);
		PerronView vierde = (PerronView) perrons.get(3);
		assertEquals(vierde.top + 140, tunnel.offsetY);
		assertEquals(vierde.left + 11, tunnel.offsetX);
	}

	@Test
	public void aRideThatDoesNotRunGetsAWarningIconAboveItsSign() {
		// The second ride does not run, the third not from its first stop.
		String reis = REIS.replace("\"van\":\"Qw\"", "\"van\":\"Qw\",\"rijdtniet\":1")
				.replace("\"van\":\"Qx\"", "\"van\":\"Qx\",\"ts\":[{\"van\":\"Qx\",\"rijdtniet\":1,\"naar\":\"Qy\"}]");
		ArrayList[] l = bord(new TrackLayout(), reis, "", new StringBuilder());
		assertEquals(2, l[0].size());
		ExtraInfoView icoon = (ExtraInfoView) l[0].get(0);
		assertEquals("Qw", icoon.getExtra1());
		assertEquals("Qx", icoon.getExtra2());
		PlaatsnaamBordView bord = (PlaatsnaamBordView) l[1].get(1);
		assertEquals(bord.left, icoon.getLeftEdge());
		assertEquals(bord.top - 26, icoon.getTopEdge());
		assertEquals("Qy", ((ExtraInfoView) l[0].get(1)).getExtra2());
	}

	@Test
	public void theStationToHighlightIsDrawnDark() {
		// The third ride stops at Qm on its way.
		String reis = REIS.replace("\"van\":\"Qx\"", "\"van\":\"Qx\",\"ts\":[{\"van\":\"Qx\",\"naar\":\"Qm\"},{\"van\":\"Qm\",\"naar\":\"Qy\"}]");
		for (Object bord : bord(new TrackLayout(), reis, "", new StringBuilder())[1])
			assertFalse(((PlaatsnaamBordView) bord).kleuren);
		// a station with a sign of its own: that sign
		ArrayList borden = bord(new TrackLayout(), reis, "Qx", new StringBuilder())[1];
		for (int i = 0; i < borden.size(); i++)
			assertEquals(i == 2, ((PlaatsnaamBordView) borden.get(i)).kleuren);
		// a stop on the way: a sign left of the ride's rails, between its station's sign and the next one's
		ArrayList[] l = bord(new TrackLayout(), reis, "Qm", new StringBuilder());
		PlaatsnaamBordView halte = (PlaatsnaamBordView) l[1].get(2), qx = (PlaatsnaamBordView) l[1].get(3), qy = (PlaatsnaamBordView) l[1].get(4);
		assertEquals(6, l[1].size());
		assertEquals("\"Qm\"", halte.tekst);
		assertTrue(halte.kleuren);
		assertFalse(qx.kleuren);
		assertEquals(((RailsView) l[5].get(2)).left - 5, halte.getContentLeft());
		assertTrue(halte.top + halte.hoogte < qx.top && halte.top > qy.top + qy.hoogte);
	}

	@Test
	public void aDepartureAtTheCheckInTimeKeepsItsDelay() {
		// check-in 10:20 is the train's 10:15 plus 5 minutes delay
		String a = "{\"treinen\":[{\"benenwagen\":{\"incheck\":1020}},{\"trein\":{\"vv\":\"N\",\"trein\":\"IC3045\",\"ic\":1,\"incheck\":1020,\"v\":1015,\"plusv\":5,\"van\":\"Ut\",\"vsp\":\"5\",\"eind\":\"Ae\",\"a\":1040,\"plusa\":0,\"asp\":\"7\",\"naar\":\"Ae\",\"lt\":0}}]}";
		TrackLayout tl = new TrackLayout();
		ArrayList<TripAdvice> adviezen = tl.parseAdvices("{\"van\":\"Ut\",\"via\":\"\",\"naar\":\"Ae\",\"nu\":950,\"modus\":0,\"adviezen\":[" + a + "]}");
		tl.computeStatistics(adviezen, tl.mode);
		assertEquals(1015, adviezen.get(0).departure.hhmm);
		assertEquals(5, adviezen.get(0).departureTime);
	}
}
