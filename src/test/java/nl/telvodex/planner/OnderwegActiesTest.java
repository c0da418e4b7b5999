package nl.telvodex.planner;

import static nl.telvodex.planner.OnderwegTest.bord;
import static nl.telvodex.planner.OnderwegTest.gestart;
import static nl.telvodex.planner.OnderwegTest.open;
import static nl.telvodex.planner.OnderwegTest.reis;
import static nl.telvodex.planner.OnderwegTest.serverKlok;
import static nl.telvodex.planner.OnderwegTest.volg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.codes.ClockTime;
import app.codes.RouteOptions;
import nl.telvodex.planner.view.onderweg.PlaatsnaamBordView;

/** En-route actions, changing the destination and highlighting a station (JOBS 15-17), against the stub server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class OnderwegActiesTest extends AppTest {

	/** Options set by hand, for the flags no trip of the stub raises: the named flags, "Ut" a station not alighted at. */
	static void opties(OnderwegActivity a, String namen) throws Exception {
		a.reisInstellingen = new RouteOptions();
		a.reisInstellingen.notAlightedStations = new ArrayList();
		for (String naam : namen.split(" "))
			if (naam.equals("Ut"))
				a.reisInstellingen.notAlightedStations.add(naam);
			else if (!naam.isEmpty())
				RouteOptions.class.getField(naam).setBoolean(a.reisInstellingen, true);
	}

	/** buttonOpnieuw: the actions screen, opened with the intent the board builds. */
	static OnderwegActiesActivity acties(OnderwegActivity a) {
		a.knopOpnieuw.performClick();
		return open(gestart(a));
	}

	/** The buttons the traveller sees, by their labels. */
	static Map<String, Button> knoppen(View v, Map<String, Button> uit) {
		if (v.getVisibility() == View.VISIBLE && v instanceof Button)
			uit.put(((Button) v).getText().toString(), (Button) v);
		else if (v.getVisibility() == View.VISIBLE && v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				knoppen(((ViewGroup) v).getChildAt(i), uit);
		return uit;
	}

	/** The actions screen shows the five buttons it always has and these, by their labels. */
	static void toont(OnderwegActivity a, String labels) {
		HashSet<String> verwacht = new HashSet<>(Arrays.asList(("Terug,Andere route plannen,Station uitlichten,Reis vernieuwen,Help," + labels).split(",")));
		assertEquals(labels, verwacht, knoppen(acties(a).getWindow().getDecorView(), new LinkedHashMap<>()).keySet());
	}

	/** Taps the button with this label and hands the screen's result to the board, as returning does. */
	static void kies(OnderwegActivity a, String label) throws Exception {
		OnderwegActiesActivity acties = acties(a);
		Button knop = knoppen(acties.getWindow().getDecorView(), new LinkedHashMap<>()).get(label);
		assertNotNull(label, knop);
		knop.performClick();
		assertTrue(acties.isFinishing());
		shadowOf(a).receiveResult(new Intent(a, OnderwegActiesActivity.class), shadowOf(acties).getResultCode(), shadowOf(acties).getResultIntent());
	}

	/** The re-plan request the action sends, read from the advices screen the board opens with the reply. */
	static Intent nieuwAdvies(OnderwegActivity a, String label) throws Exception {
		kies(a, label);
		Intent advies = gestart(a);
		assertEquals(AdviezenActivity.class.getName(), advies.getComponent().getClassName());
		assertTrue(advies.getStringExtra("adviezen"), advies.getStringExtra("adviezen").contains("\"adviezen\":[{"));
		return advies;
	}

	static String actie(OnderwegActivity a, String label, String parameter) throws Exception {
		return Uri.parse(nieuwAdvies(a, label).getStringExtra("url")).getQueryParameter(parameter);
	}

	/** The board of the trip with the server's clock this many minutes from the first ride's departure. */
	static OnderwegActivity om(String reis, int minuten) {
		serverKlok(reis, minuten);
		return volg(reis);
	}

	/** AdviezenActivity (bevestig): the first advice is followed and goes back to the screen that opened it. */
	static void volgEerste(Activity terug, Intent advies) {
		AdviezenActivity s = AdviezenTest.open(advies);
		// laid out as the normal screen, without its MENU button
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(s.findViewById(R.id.fwmsw3).getHeight() > 0);
		assertTrue(AdviezenTest.kolommen(s).getChildAt(0).getHeight() > 0);
		AdviezenTest.kolommen(s).getChildAt(0).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		OnderwegTest.waitFor(s::isFinishing);
		shadowOf(terug).receiveResult(advies, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
	}

	@Test
	public void elkeKnopVolgtZijnOptie() throws Exception {
		OnderwegActivity a = volg(reis(0));
		String[][] opties = {{"", ""}, {"missedTrainAtStation", "Ik ga mijn trein missen"}, {"trainMissed", "Ik heb mijn trein gemist"},
				{"missedTrainAtStation firstTrainIsBus", "Ik ga mijn bus missen"}, {"trainMissed firstTrainIsBus", "Ik heb mijn bus gemist"},
				{"stayOnBoard", "Ik stap niet uit"}, {"Ut", "Niet uitgestapt in: Utrecht Centraal"},
				{"missedTransfer", "Ik ga mijn overstap missen"}, {"transferMissed", "Ik heb mijn overstap gemist"},
				{"transferOtherwise", "Ik stap ergens anders over"},
				{"transferOtherwise previousTransferMade", "Ik stap ergens anders over,Ik heb mijn vorige overstap toch gehaald"},
				{"checkedInTooLate", "Ik heb te laat ingecheckt"}, {"noTransferCheck", "Ik ga niet overchecken"},
				{"notTransferChecked", "Ik heb niet overgecheckt"}, {"changeDestination", "Bestemming wijzigen"}};
		for (String[] optie : opties) {
			opties(a, optie[0]);
			toont(a, optie[1]);
		}
		OnderwegActiesActivity acties = acties(a);
		acties.findViewById(R.id.id_0053).performClick();
		assertTrue(acties.isFinishing());
		assertNull(shadowOf(acties).getResultIntent());
	}

	@Test
	public void voorHetVertrekDeEersteTreinGemistOfTeLaatIngecheckt() throws Exception {
		// the first ride leaves in 1 to 30 minutes; the server's clock at its departure, 4 minutes
		// after the check-in. From x:35 before 0:00 and 4:00, where the board's day turns, the IC
		// leaving Schiphol at x:59 instead, changing in Amsterdam.
		ZonedDateTime t = ZonedDateTime.now(ZoneId.of("Europe/Amsterdam"));
		int uur = t.getHour();
		String reis = (uur == 23 || uur == 3) && t.getMinute() >= 35
				? String.format("%02d55-IC%d.Sl.Ae.1.T.-IC%d.Ae.Ut.X..", uur, 2200 + 2 * uur, 3101 + 2 * ((uur + 1) % 24)) : reis(1);
		try {
			OnderwegActivity a = om(reis, 0);
			toont(a, "Ik heb mijn trein gemist,Ik heb te laat ingecheckt,Bestemming wijzigen");
			assertEquals(a.reisCode, actie(a, "Andere route plannen", "reis"));
			assertEquals(reis.split("-")[1].split("\\.")[0], actie(a, "Ik heb mijn trein gemist", "treingemist"));
			// checked in a minute after the planned check-in
			assertEquals(new ClockTime(1, a.laatsteTijd) + a.reisCode.substring(4), actie(a, "Ik heb te laat ingecheckt", "reis"));
		} finally {
			System.clearProperty("stubs.now");
		}
	}

	@Test
	public void naarDeOverstapEnErop() throws Exception {
		// the first ride left Amsterdam 1 to 30 minutes ago; it reaches Utrecht 27 minutes after leaving, the second leaves at 33
		String reis = reis(0);
		try {
			// aboard, two minutes before Utrecht
			OnderwegActivity a = om(reis, 25);
			toont(a, "Ik stap niet uit,Ik ga mijn overstap missen,Ik stap ergens anders over,Ik heb mijn vorige overstap toch gehaald,Bestemming wijzigen");
			assertEquals(a.tuitstappenCode, actie(a, "Ik stap niet uit", "ganietuitstappen"));
			assertEquals(a.overstapCode, actie(a, "Ik ga mijn overstap missen", "overstapgemist"));
			assertEquals(a.reisCode, actie(a, "Ik stap ergens anders over", "eldersoverstappen"));
			assertEquals(a.overstapGehaaldCode, actie(a, "Ik heb mijn vorige overstap toch gehaald", "overstapgehaald"));
			// in Utrecht, waiting for the second ride
			toont(om(reis, 30), "Niet uitgestapt in: Utrecht Centraal,Ik ga mijn overstap missen,Ik heb mijn vorige overstap toch gehaald,Bestemming wijzigen");
			// the minute the second ride leaves
			a = om(reis, 33);
			toont(a, "Ik heb mijn overstap gemist,Niet uitgestapt in: Utrecht Centraal,Bestemming wijzigen");
			assertEquals(a.tuitstappenCode, actie(a, "Ik heb mijn overstap gemist", "overstapgemist"));
		} finally {
			System.clearProperty("stubs.now");
		}
	}

	@Test
	public void opDeLaatsteRitNietUitgestaptBijDeOverstap() throws Exception {
		// the second ride left Utrecht 30 to 59 minutes ago
		OnderwegActivity a = volg(reis(-2));
		toont(a, "Niet uitgestapt in: Utrecht Centraal,Ik stap ergens anders over,Bestemming wijzigen");
		assertEquals(a.reisCode.split("-")[1].split("\\.")[0], actie(a, "Niet uitgestapt in: Utrecht Centraal", "nietuitgestapt"));
	}

	@Test
	public void nietOvercheckenVoegtDeRittenVanDezelfdeTreinSamen() throws Exception {
		OnderwegActivity a = volg(reis(0));
		// without a ride marked A and one marked P there is nothing to merge: no request (the
		// board's own fetches of train lengths and refreshes may still come and go)
		opties(a, "noTransferCheck");
		kies(a, "Ik ga niet overchecken");
		assertNull(a.verzoekUrl);
		String[] reis = a.reisCode.split("-");
		String trein = reis[1].split("\\.")[0];
		a.reisCode = reis[0] + "-" + trein + ".Ae.Ut.A-" + trein + ".Ut.Ah.P";
		opties(a, "notTransferChecked");
		Uri verzoek = Uri.parse(nieuwAdvies(a, "Ik heb niet overgecheckt").getStringExtra("url"));
		assertEquals("1", verzoek.getQueryParameter("nietoverchecken"));
		assertEquals(reis[0] + "-" + trein + ".Ae.Ah.A", verzoek.getQueryParameter("reis"));
	}

	@Test
	public void hetGekozenAdviesKomtTerugOpHetBord() throws Exception {
		OnderwegActivity a = volg(reis(0));
		String trein = a.reisCode.split("-")[1].split("\\.")[0];
		opties(a, "trainMissed");
		volgEerste(a, nieuwAdvies(a, "Ik heb mijn trein gemist"));
		assertNotEquals(trein, a.reisCode.split("-")[1].split("\\.")[0]);
	}

	@Test
	public void vernieuwenHaaltDeReisZonderCache() throws Exception {
		OnderwegActivity a = volg(reis(0));
		a.findViewById(R.id.buttonVorige).performClick();
		OnderwegTest.waitFor(() -> a.cacheTijd.isSet());
		int n = a.taken.size();
		// the cache is dropped, so the server sends the whole trip again, which is cached anew
		kies(a, "Reis vernieuwen");
		assertTrue(a.cacheTijd.isUnset());
		OnderwegTest.waitFor(() -> a.taken.size() > n && a.cacheTijd.isSet());
		kies(a, "Help");
		assertEquals(HelpOnderwegActivity.class.getName(), gestart(a).getComponent().getClassName());
	}

	/** Bestemming wijzigen: WijzigBestemmingActivity as the board opens it. */
	static WijzigBestemmingActivity wijzig(OnderwegActivity a) throws Exception {
		kies(a, "Bestemming wijzigen");
		return open(gestart(a));
	}

	@Test
	public void eenAndereBestemming() throws Exception {
		OnderwegActivity a = volg(reis(0));
		WijzigBestemmingActivity w = wijzig(a);
		((TextView) w.findViewById(R.id.naar)).setText("Rotterdam Centraal");
		w.findViewById(R.id.knop_Verbinden).performClick();
		Intent advies = gestart(w);
		Uri verzoek = Uri.parse(advies.getStringExtra("url"));
		assertEquals("Rotterdam Centraal", verzoek.getQueryParameter("naarstation"));
		assertEquals("Ae", verzoek.getQueryParameter("vanstation"));
		// the advice chosen there comes back through this screen to the board
		volgEerste(w, advies);
		assertTrue(w.isFinishing());
		shadowOf(a).receiveResult(new Intent(a, WijzigBestemmingActivity.class), shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
		assertEquals("Rt", a.geefNaarStation());
	}

	@Test
	public void eenOnbekendeOfLegeBestemmingGeeftZijnMelding() throws Exception {
		WijzigBestemmingActivity w = wijzig(volg(reis(0)));
		w.findViewById(R.id.knop_Verbinden).performClick();
		assertEquals("Vul een bestemming in.", ShadowToast.getTextOfLatestToast());
		((TextView) w.findViewById(R.id.naar)).setText("x");
		w.findViewById(R.id.knop_Verbinden).performClick();
		assertEquals("Onbekend station of onbekende stationscode.", ShadowToast.getTextOfLatestToast());
		// each "opnieuw" from the advices screen searches again; the fifth attempt only warns
		for (int i = 0; i < 4; i++)
			w.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("status", "opnieuw"));
		assertEquals(w.getString(R.string.app_fout_teveel_resultaten_bij_verbinden), ShadowToast.getTextOfLatestToast());
		w.findViewById(R.id.knop_annuleren_bestemming).performClick();
		assertTrue(w.isFinishing());
	}

	@Test
	public void eenStationUitlichten() throws Exception {
		OnderwegActivity a = volg(reis(0));
		kies(a, "Station uitlichten");
		Intent uitlichten = gestart(a);
		StationUitlichtenActivity s = open(uitlichten);
		ListView lijst = s.findViewById(R.id.stations_list);
		String[] stations = uitlichten.getStringExtra("tussenstations").split(",");
		assertEquals(stations.length, lijst.getAdapter().getCount());
		// the list runs backwards: the last intermediate station comes first
		shadowOf(lijst).performItemClick(0);
		assertTrue(s.isFinishing());
		assertEquals(stations[stations.length - 1], shadowOf(s).getResultIntent().getStringExtra("via"));
		shadowOf(a).receiveResult(uitlichten, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		// the board is drawn again with its sign dark, and keeps it with the trip
		ArrayList<String> donker = new ArrayList<>();
		ViewGroup bord = bord(a);
		for (int i = 0; i < bord.getChildCount(); i++)
			if (bord.getChildAt(i) instanceof PlaatsnaamBordView && ((PlaatsnaamBordView) bord.getChildAt(i)).kleuren)
				donker.add(((PlaatsnaamBordView) bord.getChildAt(i)).tekst);
		assertEquals(Arrays.asList("Den Haag Centraal"), donker);
		assertEquals(stations[stations.length - 1], PreferenceManager.getDefaultSharedPreferences(a).getString("via", ""));
		// a trip without intermediate stations closes the screen at once
		assertTrue(((Activity) open(new Intent(uitlichten).putExtra("tussenstations", ""))).isFinishing());
	}

	@Test
	public void eenAndereBestemmingNaHetDraaien() throws Exception {
		OnderwegActivity a = volg(reis(0));
		kies(a, "Bestemming wijzigen");
		WijzigBestemmingActivity w = Robolectric.buildActivity(WijzigBestemmingActivity.class, gestart(a)).setup().recreate().get();
		((TextView) w.findViewById(R.id.naar)).setText("Rotterdam Centraal");
		w.findViewById(R.id.knop_Verbinden).performClick();
		assertEquals("Ae", Uri.parse(gestart(w).getStringExtra("url")).getQueryParameter("vanstation"));
	}
}
