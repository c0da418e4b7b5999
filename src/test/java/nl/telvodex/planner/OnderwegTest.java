package nl.telvodex.planner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import advice.StoringUrlClickListener;
import app.board.layout.HttpFetcher;
import app.codes.ClockTime;
import app.state.ExtraInfoView;
import app.state.LabelView;
import nl.telvodex.planner.view.onderweg.KlokView;
import nl.telvodex.planner.view.onderweg.OvercheckenView;
import nl.telvodex.planner.view.onderweg.PlaatsnaamBordView;
import nl.telvodex.planner.view.onderweg.TijdPijlView;
import nl.telvodex.planner.view.onderweg.TreinView;
import nl.telvodex.planner.view.onderweg.VertrekBordView;

/** The en-route board (JOBS 13-14), opened as following an advice opens it, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class OnderwegTest extends AppTest {

	/**
	 * Amsterdam - Utrecht - Den Haag as the signature the app sends: check-in, then each ride. With
	 * later 0 the IC that left Amsterdam 1 to 30 minutes ago (under way, its connection at Utrecht
	 * still ahead until 33 minutes after), with 1 the next one, leaving in 1 to 30 minutes, with -2
	 * the one an hour before, its second ride gone from Utrecht 30 to 59 minutes ago.
	 */
	static String reis(int later) {
		ZonedDateTime t = ZonedDateTime.now(ZoneId.of("Europe/Amsterdam"));
		int vertrek = Math.floorDiv(t.getHour() * 60 + t.getMinute() - 6 + later, 30) * 30 + 5 + 30 * later;
		int uur = Math.floorDiv(vertrek, 60);
		boolean half = Math.floorMod(vertrek, 60) == 35;
		// The run leaving its first stop in hour h is series + 2h; at Utrecht the next IC to Den Haag.
		int ic1 = (half ? 3101 : 3001) + 2 * Math.floorMod(uur, 24);
		int ic2 = half ? 2000 + 2 * Math.floorMod(uur + 1, 24) : 2100 + 2 * Math.floorMod(uur, 24);
		int incheck = Math.floorMod(vertrek - 4, 1440);
		return String.format("%02d%02d-IC%d.Ae.Ut.1.T.-IC%d.Ut.GC.X..", incheck / 60, incheck % 60, ic1, ic2);
	}

	/** Follows the trip at the server as AdviezenClickListener does, and opens the board as OnderwegResultTask(0) does. */
	static OnderwegActivity volg(String reis) {
		TOApplication app = (TOApplication) RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("secureRandom", "t1").apply();
		String url = Uri.parse("https://www.telvodex.nl/onderweg.aspx").buildUpon().appendQueryParameter("reis", reis)
				.appendQueryParameter("id", app.geefDeviceId()).appendQueryParameter("token", "t1").build().toString();
		String onderweg = new HttpFetcher().fetch(url, null);
		assertTrue(onderweg, onderweg.startsWith("{"));
		return open(new Intent(app, OnderwegActivity.class).putExtra("onderweg", onderweg));
	}

	/** Follows the trip with the server's clock at hh:mm today; the tests then draw the board at the times they need. */
	static OnderwegActivity volg(String reis, int uur, int minuut) {
		System.setProperty("stubs.now", LocalDate.now(ZoneId.of("Europe/Amsterdam")).atTime(uur, minuut).toString());
		try {
			return volg(reis);
		} finally {
			System.clearProperty("stubs.now");
		}
	}

	static <T extends Activity> T open(Intent intent) {
		try {
			return (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The next screen the activity started, past the notification permission request. */
	static Intent gestart(Activity a) {
		waitFor(() -> {
			Intent i = shadowOf(a).peekNextStartedActivity();
			if (i != null && i.getComponent() == null)
				shadowOf(a).getNextStartedActivity();
			return i != null && i.getComponent() != null;
		});
		return shadowOf(a).getNextStartedActivity();
	}

	static ViewGroup bord(OnderwegActivity a) {
		return a.findViewById(R.id.onderwegLayout);
	}

	static int aantal(ViewGroup bord, Class<?> soort) {
		int n = 0;
		for (int i = 0; i < bord.getChildCount(); i++)
			if (soort.isInstance(bord.getChildAt(i)))
				n++;
		return n;
	}

	static String tekst(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void hetBordToontDeReis() throws Exception {
		// the first ride has left, so the board is at the change in Utrecht
		OnderwegActivity a = volg(reis(0));
		ViewGroup bord = bord(a);
		assertTrue(aantal(bord, PlaatsnaamBordView.class) >= 2);
		assertTrue(aantal(bord, VertrekBordView.class) >= 2);
		assertTrue(aantal(bord, TijdPijlView.class) >= 1);
		assertTrue(a.reisCode, a.reisCode.contains(".Ae.Ut."));
		assertTrue(tekst(a, R.id.bestemming).contains("Utrecht Centraal"));
		shadowOf(Looper.getMainLooper()).idle();
		screenshot(a, "onderweg-bord");
	}

	/** The time arrows and the "Reis gewijzigd" labels on the board. */
	static ArrayList<View> views(OnderwegActivity a) {
		ArrayList<View> uit = new ArrayList<>();
		for (int i = 0; i < bord(a).getChildCount(); i++)
			if (bord(a).getChildAt(i) instanceof TijdPijlView || bord(a).getChildAt(i) instanceof LabelView
					&& ((LabelView) bord(a).getChildAt(i)).text.equals(a.getString(R.string.veranderlabeltje)))
				uit.add(bord(a).getChildAt(i));
		return uit;
	}

	@Test
	public void eenRitDieNietRijdt() {
		// Rotterdam - Gouda by the Sprinter of 10:10 over Capelle Schollevaar - Nieuwerkerk, where no
		// train runs (stubs/data/disruptions.txt), then the IC of 11:02 on to Utrecht; the board drawn
		// at the times the refresh gives it
		OnderwegActivity a = volg("1006-SP6021.Rt.Gd.1.T.-IC2121.Gd.Ut.X..", 10, 5);
		// the Sprinter to come does not run: its arrow says so, and the board offers a new advice
		a.laadEnToonReis(a.onderwegString, new ClockTime(1005), a.via);
		assertEquals(1, views(a).size());
		assertTrue(((TijdPijlView) views(a).get(0)).rijdtNiet);
		assertEquals(View.VISIBLE, a.findViewById(R.id.buttonVolgende).getVisibility());
		// once it has gone, the board is marked as changed from Rotterdam down, under the IC's arrow
		a.laadEnToonReis(a.onderwegString, new ClockTime(1050), a.via);
		assertEquals(2, views(a).size());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.buttonVolgende).getVisibility());
	}

	@Test
	public void opDeLaatsteRitWijstDePijlNaarDeAankomst() {
		// Utrecht - Gouda by the IC of 10:08, in Gouda at 10:27
		OnderwegActivity a = volg("1004-IC2020.Ut.Gd.X.", 10, 0);
		a.laadEnToonReis(a.onderwegString, new ClockTime(1015), a.via);
		assertEquals(1, views(a).size());
		TijdPijlView pijl = (TijdPijlView) views(a).get(0);
		assertEquals(12, pijl.minuten);
		assertFalse(pijl.gestippeld);
		assertEquals(View.INVISIBLE, a.waarschuwingTekst.getVisibility());
		// arrived: the trip is over, and the board says so
		a.laadEnToonReis(a.onderwegString, new ClockTime(1028), a.via);
		assertEquals(0, views(a).size());
		assertEquals(View.VISIBLE, a.waarschuwingTekst.getVisibility());
	}

	@Test
	public void elkeTijdInEenKlokVanZijnSoort() {
		// Utrecht - Gouda by the NS IC of 10:08 (in at 10:27), then the R-net Sprinter of 10:50 (in Nieuwerkerk at 10:58)
		OnderwegActivity a = volg("1004-IC2020.Ut.Gd.X.-SP6120.Gd.NI.X.", 10, 0);
		ArrayList<String> klokken = new ArrayList<>();
		VertrekBordView utrecht = null;
		ArrayList<OvercheckenView> iconen = new ArrayList<>();
		for (int i = 0; i < bord(a).getChildCount(); i++) {
			View v = bord(a).getChildAt(i);
			if (v instanceof KlokView)
				klokken.add((((KlokView) v).arrival ? "aankomst " : "vertrek ") + ((KlokView) v).trip.toDisplayString());
			if (v instanceof VertrekBordView && ((VertrekBordView) v).destination.equals("Den Haag Centraal"))
				utrecht = (VertrekBordView) v;
			if (v instanceof OvercheckenView)
				iconen.add((OvercheckenView) v);
		}
		klokken.sort(null);
		assertEquals(Arrays.asList("aankomst 10:27", "aankomst 10:58", "vertrek 10:08", "vertrek 10:50"), klokken);
		// the check-in at Utrecht stands by its departure board
		final VertrekBordView eerste = utrecht;
		assertTrue(iconen.stream().anyMatch(o -> o.top == eerste.top && o.left + o.width < eerste.left));
	}

	@Test
	public void bijEenAndereVervoerderOpnieuwInchecken() {
		// Utrecht - Gouda by NS, then the R-net Sprinter to Rotterdam: in Gouda check out and in again
		OnderwegActivity a = volg("1004-IC2020.Ut.Gd.X.-SP6120.Gd.Rt.X.");
		String regels = tekst(a, R.id.bestemming_boven) + tekst(a, R.id.bestemming) + tekst(a, R.id.bestemming_onder);
		assertTrue(regels, regels.contains("In Gouda, check uit bij NS en check in bij R-net"));
		assertTrue(regels, regels.contains("Rotterdam Centraal, check uit bij R-net."));
	}

	@Test
	public void naEenMinuutWordtDeWijzigingOpDeReisToegepast() {
		OnderwegActivity a = volg(reis(0));
		// the first refresh sends c=-1 and caches the JSON reply
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		waitFor(() -> a.cacheTijd.isSet());
		int cache = a.cacheTijd.hhmm;
		// a minute on, c and cs match the server's last reply, so it sends only what changed, as name=value lines
		ZonedDateTime t = ZonedDateTime.now(ZoneId.of("Europe/Amsterdam")).plusMinutes(1);
		System.setProperty("stubs.now", t.toLocalDateTime().toString());
		try {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
			// after midnight the board counts the time of a trip begun the day before on past 2400
			waitFor(() -> a.opvraagTijd.hhmm % 10000 == t.getHour() * 100 + t.getMinute());
		} finally {
			System.clearProperty("stubs.now");
		}
		// applied to the cached trip, which stays the one of the last full reply
		assertEquals(cache, a.cacheTijd.hhmm);
		assertTrue(a.onderwegString.startsWith("{"));
	}

	@Test
	public void eenLegeReplyToontZijnMelding() {
		OnderwegActivity a = volg(reis(0));
		// a device the server follows no trip for
		PreferenceManager.getDefaultSharedPreferences(a).edit().putString("secureRandom", "t2").apply();
		a.findViewById(R.id.buttonVorige).performClick();
		waitFor(() -> tekst(a, R.id.statusMeldingen).equals(a.getString(2131755155)));
		assertEquals(View.GONE, a.knopOpnieuw.getVisibility());
	}

	@Test
	public void zonderVerbindingEenMeldingEnDeReisBlijftStaan() {
		OnderwegActivity a = volg(reis(0));
		System.setProperty("planner.server", "http://127.0.0.1:1");
		int n = ShadowToast.shownToastCount();
		// the refresh, the re-plan and the disruption each give the failure message
		a.findViewById(R.id.buttonVorige).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == n + 1);
		a.findViewById(R.id.buttonVolgende).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == n + 2);
		ExtraInfoView icoon = new ExtraInfoView(a);
		icoon.setExtra1("Ut");
		new StoringUrlClickListener(a, icoon).onClick(icoon);
		waitFor(() -> ShadowToast.shownToastCount() == n + 3);
		assertEquals(a.getString(2131755156), ShadowToast.getTextOfLatestToast());
		assertTrue(aantal(bord(a), PlaatsnaamBordView.class) >= 2);
	}

	@Test
	public void volgendePlantOpnieuwVanafDeReis() {
		OnderwegActivity a = volg(reis(0));
		a.findViewById(R.id.buttonVolgende).performClick();
		Intent advies = gestart(a);
		assertEquals(AdviezenActivity.class.getName(), advies.getComponent().getClassName());
		assertTrue(advies.getBooleanExtra("bevestig", false));
		Uri verzoek = Uri.parse(advies.getStringExtra("url"));
		assertEquals("Ae", verzoek.getQueryParameter("vanstation"));
		assertEquals("GC", verzoek.getQueryParameter("naarstation"));
		// the trip goes along unless its first train is still to be caught
		assertEquals(a.reisInstellingen.missedTrainAtStation ? null : a.reisCode, verzoek.getQueryParameter("reis"));
		assertTrue(advies.getStringExtra("adviezen").contains("\"adviezen\":[{"));
	}

	@Test
	public void bezigWisseltDeWeergaveVanDeHaltes() {
		OnderwegActivity a = volg(reis(0));
		View bezig = a.findViewById(R.id.viewBezig);
		bezig.performClick();
		bezig.performClick();
		assertEquals(1, a.weergaveModus);
		assertEquals(View.VISIBLE, a.findViewById(R.id.bestemming_beneden).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.bestemming).getVisibility());
		bezig.performClick();
		assertEquals(2, a.weergaveModus);
		assertEquals(View.VISIBLE, a.findViewById(R.id.bestemming).getVisibility());
	}

	/** A list of the app's whose entries the next refresh takes along: it keeps what was taken. */
	static ArrayList<String> verstuurd(ArrayList<String> genomen) {
		return new ArrayList<String>() {
			@Override
			public String remove(int i) {
				genomen.add(get(i));
				return super.remove(i);
			}
		};
	}

	/** Fixes the server's clock this many minutes from the coming departure of the trip's first ride. */
	static void serverKlok(String reis, int minuten) {
		ZonedDateTime t = ZonedDateTime.now(ZoneId.of("Europe/Amsterdam"));
		int vertrek = Integer.parseInt(reis.substring(0, 2)) * 60 + Integer.parseInt(reis.substring(2, 4)) + 4;
		System.setProperty("stubs.now", t.plusMinutes(Math.floorMod(vertrek - t.getHour() * 60 - t.getMinute(), 1440) + minuten).toLocalDateTime().toString());
	}

	@Test
	public void deTreinlengteGaatMetDeVolgendeVerversingMee() {
		TOApplication app = (TOApplication) RuntimeEnvironment.getApplication();
		ArrayList<String> genomen = new ArrayList<>();
		app.wachtrij = verstuurd(genomen);
		// ten minutes before the ride leaves, /v1/trein answers its planned length, which is queued
		// and taken along by the refresh the first ride asks for
		String reis = reis(1);
		String trein = reis.split("-")[1].split("\\.")[0];
		serverKlok(reis, -10);
		try {
			OnderwegActivity a = volg(reis);
			// and the refresh's reply is in, so none of it is left over for the next test: the board's train has that length
			waitFor(() -> !genomen.isEmpty() && a.onderwegString.contains("\"rrtb\""));
			assertEquals(Integer.parseInt(genomen.get(0).split("\\.")[2]), trein(bord(a), trein).placeholderCount);
		} finally {
			System.clearProperty("stubs.now");
		}
		assertTrue(genomen.get(0), genomen.get(0).matches(trein + "\\.Ae\\.\\d+\\.DAGPLAN"));
	}

	@Test
	public void eenVertrekkendeTreinKrijgtZijnLengte() {
		TOApplication app = (TOApplication) RuntimeEnvironment.getApplication();
		ArrayList<String> genomen = new ArrayList<>();
		app.regel = verstuurd(genomen);
		// the server's clock at the minute the next IC leaves Amsterdam: /v1/trein answers its live
		// length and units, which go back with the refresh that follows
		String reis = reis(1);
		String trein = reis.split("-")[1].split("\\.")[0];
		serverKlok(reis, 0);
		try {
			OnderwegActivity a = volg(reis);
			// the refresh's reply gives the ride its units, and the board its train with their coaches
			waitFor(() -> !genomen.isEmpty() && a.onderwegString.contains("\"rtbpts\""));
			TreinView t = trein(bord(a), trein);
			assertEquals(app.superBepaalDuur(trein + "/ASD"), t.segmentCount);
			assertTrue(t.counts.length == genomen.get(0).split("-").length - 1 && IntStream.of(t.counts).sum() == t.segmentCount);
		} finally {
			System.clearProperty("stubs.now");
		}
		assertTrue(genomen.get(0), genomen.get(0).startsWith(trein + ".Ae." + app.superBepaalDuur(trein + "/ASD") + ".LIVE-"));
	}

	/** The board's train of this name. */
	static TreinView trein(ViewGroup bord, String naam) {
		for (int i = 0;; i++)
			if (bord.getChildAt(i) instanceof TreinView && naam.equals(((TreinView) bord.getChildAt(i)).label))
				return (TreinView) bord.getChildAt(i);
	}

	@Test
	public void knijpenZoomtHetBord() {
		OnderwegActivity a = volg(reis(0));
		ScaleGestureDetector knijp = a.scrollView.scaleDetector;
		shadowOf(knijp).setScaleFactor(1.5f);
		shadowOf(knijp).getListener().onScale(knijp);
		assertEquals(0.5f, a.scrollView.scale, 0.001f);
		ViewGroup bord = bord(a);
		assertEquals(2 * a.scrollView.contentWidth, bord.getMinimumWidth());
		assertTrue(bord.getChildAt(0).getTranslationX() > 0);
	}

	@Test
	public void eenStoringToontDeEersteStoring() {
		OnderwegActivity a = volg(reis(0));
		Activity storing = storing(a, "Ut", "Ah");
		assertEquals("S1001 - Utrecht Centraal - Arnhem Centraal", tekst(storing, R.id.storing_titel));
		assertNotEquals("", tekst(storing, R.id.storing_tijdstip));
		// the English text outside a Dutch locale
		assertEquals("Fewer trains due to a track fault.", tekst(storing, R.id.storing_gevolg));
	}

	@Test
	public void geenStoringGeeftZijnMelding() {
		OnderwegActivity a = volg(reis(0));
		assertEquals("Geen storing gevonden.", tekst(storing(a, "Ld", "RA"), R.id.storing_titel));
	}

	/** Taps a disruption icon for the two stations and opens the screen it starts. */
	static Activity storing(OnderwegActivity a, String van, String naar) {
		ExtraInfoView icoon = new ExtraInfoView(a);
		icoon.setExtra1(van);
		icoon.setExtra2(naar);
		new StoringUrlClickListener(a, icoon).onClick(icoon);
		return open(gestart(a));
	}

	@Test
	public void zonderExtrasDeReisVanVandaag() {
		// a trip of today's date: in the first hour the next one, as the last may be of the day before
		OnderwegActivity a = volg(reis(ZonedDateTime.now(ZoneId.of("Europe/Amsterdam")).getHour() == 0 ? 1 : 0));
		OnderwegActivity b = Robolectric.buildActivity(OnderwegActivity.class).setup().get();
		// the trip a follows (a refresh of a's board may meanwhile have brought a newer reply of it)
		assertEquals(a.reisCode, b.reisCode);
		assertTrue(aantal(bord(b), PlaatsnaamBordView.class) >= 2);
	}

	@Test
	public void eenReisVanEenAndereDagNiet() {
		SharedPreferences voorkeuren = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		voorkeuren.edit().putString("onderweg", "{\"d\":\"25314\",\"nu\":1018,\"treinen\":[]}").apply();
		OnderwegActivity b = Robolectric.buildActivity(OnderwegActivity.class).setup().get();
		assertEquals("", b.onderwegString);
	}

	@Test
	public void deMeldingenToestemmingWordtEenmaalGevraagd() {
		OnderwegActivity a = volg(reis(0));
		assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
		OnderwegActivity b = volg(reis(0));
		assertNull(shadowOf(b).getLastRequestedPermission());
	}

	@Test
	public void naVijfMisluktePogingenEenMelding() {
		OnderwegActivity a = volg(reis(0));
		a.findViewById(R.id.buttonVolgende).performClick();
		Intent advies = gestart(a);
		a.pogingen = 4;
		shadowOf(a).receiveResult(advies, Activity.RESULT_OK, new Intent().putExtra("status", "opnieuw"));
		assertEquals(a.getString(R.string.auB_nietGelukt), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eenReplyDieEindigtOpNuToontDeReis() throws Exception {
		OnderwegActivity a = volg(reis(0));
		org.json.JSONObject o = new org.json.JSONObject(a.onderwegString);
		o.remove("nu");
		String r = o.toString();
		advice.OnderwegFetchTask t = new advice.OnderwegFetchTask(a, 1);
		// "nu" as the last key with a time before 10:00: fewer than six characters follow it
		t.result = r.substring(0, r.length() - 1) + ",\"nu\":930}";
		t.onPostExecute(null);
		assertTrue(aantal(bord(a), PlaatsnaamBordView.class) >= 2);
	}

	@Test
	public void eenDagplanVanEenOnbekendStationGeeftGeenCrash() {
		OnderwegActivity a = volg(reis(0));
		advice.TrainDataFetchTask t = new advice.TrainDataFetchTask(a);
		t.trainName = "IC3001";
		t.departureStation = "QQQ";
		t.result = "{\"bron\":\"DAGPLAN\",\"lengte\":6}";
		int n = a.app.wachtrij == null ? 0 : a.app.wachtrij.size();
		t.onPostExecute(null);
		assertEquals(n, a.app.wachtrij == null ? 0 : a.app.wachtrij.size());
	}
}
