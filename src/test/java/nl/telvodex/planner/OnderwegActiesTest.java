package nl.telvodex.planner;

import static nl.telvodex.planner.OnderwegTest.aantal;
import static nl.telvodex.planner.OnderwegTest.bord;
import static nl.telvodex.planner.OnderwegTest.open;
import static nl.telvodex.planner.OnderwegTest.reis;
import static nl.telvodex.planner.OnderwegTest.volg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import nl.telvodex.planner.view.onderweg.PlaatsnaamBordView;

/** En-route actions, changing the destination and highlighting a station (JOBS 15-17), against the stub server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class OnderwegActiesTest extends AppTest {

	/** buttonOpnieuw: the actions screen, opened with the intent the board builds. */
	static OnderwegActiesActivity acties(OnderwegActivity a) {
		a.knopOpnieuw.performClick();
		return open(OnderwegTest.gestart(a));
	}

	/** Taps the action and hands its result to the board, as returning from the screen does. */
	static void kies(OnderwegActivity a, OnderwegActiesActivity acties, View knop) {
		knop.performClick();
		assertTrue(acties.isFinishing());
		shadowOf(a).receiveResult(new Intent(a, OnderwegActiesActivity.class), shadowOf(acties).getResultCode(), shadowOf(acties).getResultIntent());
	}

	/** The request the action sends, read from the advices screen it opens with the server's reply. */
	static Uri nieuwAdvies(OnderwegActivity a) {
		Intent advies = OnderwegTest.gestart(a);
		assertEquals(AdviezenActivity.class.getName(), advies.getComponent().getClassName());
		assertTrue(advies.getStringExtra("adviezen"), advies.getStringExtra("adviezen").contains("\"adviezen\":[{"));
		return Uri.parse(advies.getStringExtra("url"));
	}

	static Uri actie(OnderwegActivity a, int knop) {
		OnderwegActiesActivity acties = acties(a);
		kies(a, acties, acties.findViewById(knop));
		return nieuwAdvies(a);
	}

	@Test
	public void deKnoppenVolgenDeOptiesVanDeReis() throws Exception {
		OnderwegActivity a = volg(reis(0));
		a.reisInstellingen.missedTrainAtStation = true;
		a.reisInstellingen.firstTrainIsBus = true;
		a.reisInstellingen.notAlightedStations = new ArrayList(Arrays.asList("Ut"));
		OnderwegActiesActivity acties = acties(a);
		assertEquals(View.VISIBLE, acties.findViewById(R.id.buttonPijlLinksIcoonMidden).getVisibility());
		assertEquals(View.GONE, acties.findViewById(R.id.buttonPijlLinks).getVisibility());
		assertEquals(View.GONE, acties.findViewById(R.id.buttonTreinGanietUitstappen).getVisibility());
		assertEquals(View.GONE, acties.findViewById(R.id.id_00d5).getVisibility());
		ViewGroup stations = acties.findViewById(R.id.id_00c8);
		assertEquals("Niet uitgestapt in: Utrecht Centraal", ((Button) stations.getChildAt(0)).getText().toString());
		OnderwegTest.screenshot(acties, "onderweg-acties");
	}

	@Test
	public void eenAndereRouteEnHetGekozenAdviesKomtTerugOpHetBord() {
		OnderwegActivity a = volg(reis(0));
		String reis = a.reisCode;
		Uri verzoek = actie(a, R.id.buttonAnderepad);
		assertEquals(a.reisInstellingen.missedTrainAtStation ? null : reis, verzoek.getQueryParameter("reis"));
		assertEquals("GC", verzoek.getQueryParameter("naarstation"));
		// AdviezenActivity (bevestig) follows the chosen advice and returns the trip
		OnderwegActivity b = volg(reis(1));
		shadowOf(a).receiveResult(new Intent(a, AdviezenActivity.class), Activity.RESULT_OK,
				new Intent().putExtra("onderweg", b.onderwegString));
		assertEquals(b.reisCode, a.reisCode);
		assertTrue(aantal(bord(a), PlaatsnaamBordView.class) >= 2);
	}

	@Test
	public void treinGemist() {
		OnderwegActivity a = volg(reis(0));
		assertEquals(a.reisCode.split("-")[1].split("\\.")[0], actie(a, R.id.buttonPijlLinks).getQueryParameter("treingemist"));
	}

	@Test
	public void busGemist() {
		OnderwegActivity a = volg(reis(0));
		assertTrue(actie(a, R.id.buttonPijlLinksIcoonRechts).getQueryParameter("treingemist").startsWith("IC"));
	}

	@Test
	public void nietUitstappen() {
		OnderwegActivity a = volg(reis(0));
		assertEquals(a.tuitstappenCode, actie(a, R.id.buttonTreinGanietUitstappen).getQueryParameter("ganietuitstappen"));
	}

	@Test
	public void nietUitgestaptOpEenStation() {
		OnderwegActivity a = volg(reis(0));
		a.reisInstellingen.notAlightedStations = new ArrayList(Arrays.asList("Ut"));
		OnderwegActiesActivity acties = acties(a);
		kies(a, acties, ((ViewGroup) acties.findViewById(R.id.id_00c8)).getChildAt(0));
		assertEquals(a.reisCode.split("-")[1].split("\\.")[0], nieuwAdvies(a).getQueryParameter("nietuitgestapt"));
	}

	@Test
	public void overstapGemist() {
		OnderwegActivity a = volg(reis(0));
		assertTrue(actie(a, R.id.id_00d8).getQueryParameter("overstapgemist") != null);
	}

	@Test
	public void eldersOverstappen() {
		OnderwegActivity a = volg(reis(0));
		assertEquals(a.reisCode, actie(a, R.id.buttonElders).getQueryParameter("eldersoverstappen"));
	}

	@Test
	public void vorigeOverstapTochGehaald() {
		OnderwegActivity a = volg(reis(0));
		a.reisInstellingen.previousTransferMade = true;
		assertEquals(a.overstapGehaaldCode, actie(a, R.id.buttonServicediscontinuiteit).getQueryParameter("overstapgehaald"));
	}

	@Test
	public void teLaatIngecheckt() {
		OnderwegActivity a = volg(reis(0));
		String reis = a.reisCode;
		actie(a, R.id.id_0138);
		// checked in a minute after the last time on the board
		assertEquals(new app.codes.ClockTime(1, a.laatsteTijd) + reis.substring(4), a.reisCode);
	}

	@Test
	public void nietOverchecken() {
		OnderwegActivity a = volg(reis(0));
		String reis = a.reisCode;
		int n = a.taken.size();
		OnderwegActiesActivity acties = acties(a);
		kies(a, acties, acties.findViewById(R.id.id_0089));
		if (reis.matches(".*\\.A-.*\\.P(-.*)?"))
			assertEquals("1", nieuwAdvies(a).getQueryParameter("nietoverchecken"));
		else {   // without a ride marked A and one marked P there is nothing to merge: no request
			assertEquals(n, a.taken.size());
			assertEquals(reis, a.reisCode);
		}
	}

	@Test
	public void vernieuwenHaaltDeReisZonderCache() {
		OnderwegActivity a = volg(reis(0));
		int n = a.taken.size();
		OnderwegActiesActivity acties = acties(a);
		kies(a, acties, acties.findViewById(R.id.id_0183));
		assertTrue(a.cacheTijd.isUnset());
		OnderwegTest.waitFor(() -> a.taken.size() > n && a.cacheTijd.isSet());
	}

	@Test
	public void helpOpentDeHelp() {
		OnderwegActivity a = volg(reis(0));
		OnderwegActiesActivity acties = acties(a);
		kies(a, acties, acties.findViewById(R.id.id_0091));
		assertEquals(HelpOnderwegActivity.class.getName(), OnderwegTest.gestart(a).getComponent().getClassName());
	}

	@Test
	public void terugSluitHetScherm() {
		OnderwegActivity a = volg(reis(0));
		OnderwegActiesActivity acties = acties(a);
		acties.findViewById(R.id.id_0053).performClick();
		assertTrue(acties.isFinishing());
		assertNull(shadowOf(acties).getResultIntent());
	}

	/** buttonOpnieuw, then Bestemming wijzigen: WijzigBestemmingActivity as the board opens it. */
	static WijzigBestemmingActivity wijzig(OnderwegActivity a) {
		OnderwegActiesActivity acties = acties(a);
		kies(a, acties, acties.findViewById(R.id.id_018f));
		return open(OnderwegTest.gestart(a));
	}

	@Test
	public void eenAndereBestemming() {
		OnderwegActivity a = volg(reis(0));
		WijzigBestemmingActivity w = wijzig(a);
		((TextView) w.findViewById(R.id.naar)).setText("Rotterdam Centraal");
		w.findViewById(R.id.knop_Verbinden).performClick();
		Intent advies = OnderwegTest.gestart(w);
		Uri verzoek = Uri.parse(advies.getStringExtra("url"));
		assertEquals("Rotterdam Centraal", verzoek.getQueryParameter("naarstation"));
		assertEquals("Ae", verzoek.getQueryParameter("vanstation"));
		// the advice chosen there comes back through this screen to the board
		OnderwegActivity b = volg(reis(1));
		shadowOf(w).receiveResult(advies, Activity.RESULT_OK, new Intent().putExtra("onderweg", b.onderwegString));
		assertTrue(w.isFinishing());
		shadowOf(a).receiveResult(new Intent(a, WijzigBestemmingActivity.class), shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
		assertEquals(b.reisCode, a.reisCode);
	}

	@Test
	public void eenOnbekendeOfLegeBestemmingGeeftZijnMelding() {
		WijzigBestemmingActivity w = wijzig(volg(reis(0)));
		w.findViewById(R.id.knop_Verbinden).performClick();
		assertEquals("Vul een bestemming in.", ShadowToast.getTextOfLatestToast());
		((TextView) w.findViewById(R.id.naar)).setText("x");
		w.findViewById(R.id.knop_Verbinden).performClick();
		assertEquals("Onbekend station of onbekende stationscode.", ShadowToast.getTextOfLatestToast());
		w.findViewById(R.id.knop_annuleren_bestemming).performClick();
		assertTrue(w.isFinishing());
	}

	@Test
	public void eenStationUitlichten() {
		OnderwegActivity a = volg(reis(0));
		OnderwegActiesActivity acties = acties(a);
		kies(a, acties, acties.findViewById(R.id.buttonPartnerstationsUitlichten));
		Intent uitlichten = OnderwegTest.gestart(a);
		StationUitlichtenActivity s = open(uitlichten);
		ListView lijst = s.findViewById(R.id.stations_list);
		assertEquals(uitlichten.getStringExtra("tussenstations").split(",").length, lijst.getAdapter().getCount());
		shadowOf(lijst).performItemClick(0);
		assertTrue(s.isFinishing());
		String via = shadowOf(s).getResultIntent().getStringExtra("via");
		shadowOf(a).receiveResult(uitlichten, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		assertEquals(via, a.via);
		assertTrue(aantal(bord(a), PlaatsnaamBordView.class) >= 2);
	}

	@Test
	public void zonderTussenstationsSluitHetScherm() {
		Intent leeg = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), StationUitlichtenActivity.class)
				.putExtra("tussenstations", "");
		assertTrue(((Activity) open(leeg)).isFinishing());
	}
}
