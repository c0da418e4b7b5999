/*
 * Drives the advice screen under Robolectric against the stub server started in AppTest. plan()
 * fills in the planner and presses Now, and the planner then builds the intent carrying the
 * server's reply as the "adviezen" extra. Most tests edit that JSON string before opening the
 * screen to force a case: no crowding, a provisional reply, a train that does not run, a stale
 * date. Background fetches post back to the main looper, so every wait goes through waitFor. When
 * the screen ends, its result carries a "status" extra that the planner turns into a new search.
 */
package nl.telvodex.planner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.board.layout.HttpFetcher;
import app.codes.ClockTime;
import app.codes.DateTime;
import app.codes.DutchDate;
import app.codes.TripAdvice;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import nl.telvodex.planner.view.adviezen.SnelstePijlView;
import nl.telvodex.planner.view.adviezen.TreinRitView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The advice screen (JOBS.md 10-12), opened from the planner against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AdviezenTest extends AppTest {

	/** Plans Utrecht Centraal - Amsterdam Centraal from now and returns the planner with the advice screen's intent. */
	static Object[] plan() {
		// setup() runs create, start and resume, so the fields are laid out before they are
		// filled.
		PlannerActivity planner = Robolectric.buildActivity(PlannerActivity.class).setup().get();
		((TextView) planner.findViewById(R.id.fromField)).setText("Utrecht Centraal");
		((TextView) planner.findViewById(R.id.toField)).setText("Amsterdam Centraal");
		// The planner asks the stub server first, so the next screen starts later, not during the
		// click.
		planner.findViewById(R.id.buttonNow).performClick();
		// A one-element array lets the lambda hand out the intent it found.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(planner).getNextStartedActivity()) != null);
		assertEquals(AdviezenActivity.class.getName(), started[0].getComponent().getClassName());
		// Both are returned, because some tests feed the advice screen's result back into this
		// same planner.
		return new Object[] {planner, started[0]};
	}

	static AdviezenActivity open(Intent intent) {
		return Robolectric.buildActivity(AdviezenActivity.class, intent).setup().get();
	}

	static LinearLayout kolommen(AdviezenActivity a) {
		// The row holding one column per advice.
		return a.findViewById(R.id.fwmqt);
	}

	/** The first ride drawn in an advice column. */
	static TreinRitView rit(View kolom) {
		// In each column, child 1 holds a group whose child 1 lists the ride views among other
		// views.
		ViewGroup rl = (ViewGroup) ((ViewGroup) ((ViewGroup) kolom).getChildAt(1)).getChildAt(1);
		for (int i = 0;; i++) {
			if (rl.getChildAt(i) instanceof TreinRitView) return (TreinRitView) rl.getChildAt(i);
		}
	}

	@Test
	public void advicesAreDrawnSideBySide() {
		AdviezenActivity a = open((Intent) plan()[1]);
		assertFalse(a.isFinishing());
		assertTrue(a.reizen.size() > 0);
		// One column is drawn for each trip in reizen.
		assertEquals(a.reizen.size(), kolommen(a).getChildCount());
		assertTrue(kolommen(a).getChildAt(0).getTag() instanceof TripAdvice);
		assertTrue(((TextView) a.findViewById(R.id.fwmevaluatie)).getText().toString().contains("Amsterdam Centraal"));
		// The timeline's start lies before its end.
		assertTrue(a.tijdLiniaal.beginTime.isBefore(a.tijdLiniaal.endTime));
		boolean snelste = false;
		for (int i = 0; i < kolommen(a).getChildCount(); i++) {
			ViewGroup kolom = (ViewGroup) kolommen(a).getChildAt(i);
			// each column is headed by the mark computeStatistics gives (best, fastest, ...) and its price
			ViewGroup samenvatting = (ViewGroup) kolom.getChildAt(0);
			assertTrue(((TextView) samenvatting.getChildAt(0)).getText().length() > 0);
			assertTrue(((TextView) samenvatting.getChildAt(1)).getText().toString().startsWith("\u20AC"));
			// Each column starts with an arrow view, and at least one of them must be marked
			// fastest.
			snelste |= ((SnelstePijlView) ((ViewGroup) kolom.getChildAt(1)).getChildAt(0)).fastest;
		}
		assertTrue(snelste);
	}

	@Test
	public void replyWithoutAdvicesShowsItsText() {
		// An empty "adviezen" array draws no columns and ends the evaluation text with the
		// no-trips string.
		AdviezenActivity a = open(new Intent().putExtra("adviezen", "{\"van\":\"Ut\",\"naar\":\"Ae\",\"nu\":1012,\"adviezen\":[]}"));
		assertEquals(0, kolommen(a).getChildCount());
		assertTrue(((TextView) a.findViewById(R.id.fwmevaluatie)).getText().toString().endsWith(a.getString(R.string.lcgeenreizen)));
	}

	@Test
	public void emptyReplyClosesTheScreen() {
		// Only create() is run, since an empty reply already finishes the screen there.
		assertTrue(Robolectric.buildActivity(AdviezenActivity.class, new Intent().putExtra("adviezen", "")).create().get().isFinishing());
	}

	@Test
	public void liveChecksBringCrowdingAndFinish() {
		Intent intent = (Intent) plan()[1];
		// a reply without crowding: the ride check (after bijwerken-vertrektijden) brings it and the columns are drawn again
		AdviezenActivity a = open(new Intent(intent).putExtra("adviezen", intent.getStringExtra("adviezen").replaceAll(",\"dr\":\"[HML]\"", "")));
		// The reply's date is today, so the live checks run.
		assertTrue(a.isHuidig);
		// colorEnd becomes nonzero once the ride check has brought crowding and the columns are
		// drawn again.
		waitFor(() -> rit(kolommen(a).getChildAt(0)).colorEnd != 0);
		waitFor(() -> a.findViewById(R.id.laadTekst).getVisibility() == View.GONE);
		assertFalse(a.isFinishing());
		// departures, arrivals (RefreshTask) and ride checks: the stub answered every request
		waitFor(() -> a.laadIcoon.getVisibility() == View.INVISIBLE);
		// Every queued fetch finished without an error message.
		for (Object f : a.taakWachtrij) assertNull(((HttpFetcher) f).errorMessage);
		// the timeline moves each minute
		for (int i = 0; i < 2; i++) {
			ClockTime oud = a.tijdslijn.endTime;
			// Moving the looper on one minute makes the screen replace the timeline's end time
			// with a new object.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
			assertNotSame(oud, a.tijdslijn.endTime);
		}
	}

	@Test
	public void provisionalReplyIsFetchedAgain() {
		Intent intent = (Intent) plan()[1];
		// "modus":1 marks the reply as provisional, which shows the website link.
		AdviezenActivity a = open(new Intent(intent).putExtra("adviezen", intent.getStringExtra("adviezen").replace("\"modus\":0", "\"modus\":1")));
		assertEquals(View.VISIBLE, a.findViewById(R.id.fwmwebsite).getVisibility());
		// RouteResultTask(0) asks again with m=g and puts the full advices in place
		waitFor(() -> a.findViewById(R.id.laadTekst).getVisibility() == View.GONE);
		// After the second fetch the loader's mode is back to 0.
		assertEquals(0, a.adviesLader.mode);
		assertFalse(a.isFinishing());
	}

	@Test
	public void rideThatStoppedRunningOrLeavesEarlierPlansAgain() {
		Object[] p = plan();
		PlannerActivity planner = (PlannerActivity) p[0];
		Intent intent = (Intent) p[1];
		String reply = intent.getStringExtra("adviezen");
		// a train the stub's timetable does not have (valideer-traject: it does not run), and a
		// ride shown a minute later than it leaves (a minute, so that 23:57 stays before midnight)
		Intent result = null;
		// Replaces the digits of each train number with 9999 and keeps its letters, so IC3045
		// becomes IC9999.
		for (String r : new String[] {reply.replaceAll("\"trein\":\"([A-Za-z]+)\\d+\"", "\"trein\":\"$19999\""),
				reply.replaceFirst("\"plusv\":0", "\"plusv\":1")}) {
			AdviezenActivity a = open(new Intent(intent).putExtra("adviezen", r));
			// Both cases end the screen by themselves, after the checks run.
			waitFor(a::isFinishing);
			result = shadowOf(a).getResultIntent();
			assertEquals("opnieuw", result.getStringExtra("status"));
		}
		// Handing the result to the planner makes it plan again and start another screen.
		shadowOf(planner).receiveResult(intent, Activity.RESULT_OK, result);
		waitFor(() -> shadowOf(planner).getNextStartedActivity() != null);
	}

	@Test
	public void menuActionsGoBackToThePlannerOrOpenHelp() {
		Object[] p = plan();
		PlannerActivity planner = (PlannerActivity) p[0];
		AdviezenActivity a = open((Intent) p[1]);
		// The confirm button opens the popup menu.
		a.findViewById(R.id.fwmconfirm).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		PopupMenu.OnMenuItemClickListener l = shadowOf(menu).getOnMenuItemClickListener();
		// This item opens the help screen without ending the advice screen.
		l.onMenuItemClick(menu.getMenu().findItem(0x7f09005f));
		assertEquals(HelpAdviezenActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// This item sets the "opnieuw" result.
		l.onMenuItemClick(menu.getMenu().findItem(0x7f090064));
		assertEquals("opnieuw", shadowOf(a).getResultIntent().getStringExtra("status"));
		// This item finishes the screen with "vertrek_later", which the planner turns into a
		// search for later advices.
		l.onMenuItemClick(menu.getMenu().findItem(0x7f090177));
		assertTrue(a.isFinishing());
		Intent result = shadowOf(a).getResultIntent();
		assertEquals("vertrek_later", result.getStringExtra("status"));
		shadowOf(planner).receiveResult((Intent) p[1], Activity.RESULT_OK, result);
		Intent[] later = new Intent[1];
		waitFor(() -> (later[0] = shadowOf(planner).getNextStartedActivity()) != null);
		// the later advices offer earlier ones
		AdviezenActivity b = open(later[0]);
		b.findViewById(R.id.fwmconfirm).performClick();
		menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(0x7f090176));
		assertEquals("vertrek_eerder", shadowOf(b).getResultIntent().getStringExtra("status"));
		shadowOf(planner).receiveResult(later[0], Activity.RESULT_OK, shadowOf(b).getResultIntent());
		waitFor(() -> shadowOf(planner).getNextStartedActivity() != null);
	}

	@Test
	public void tappingAnAdviceFollowsIt() {
		AdviezenActivity a = open((Intent) plan()[1]);
		// the token request fails here for want of Play services; the screen goes on without one
		Task<String> token = FirebaseMessaging.getInstance().getToken();
		// Waiting lets the failed token request finish before the tap, so firebaseToken is already
		// settled at null.
		waitFor(token::isComplete);
		assertNull(a.firebaseToken);
		// Tapping a column asks whether to send the device's id. The positive button sends it, so
		// the full URL carries appSleutel.
		kolommen(a).getChildAt(0).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.anoniem);
		assertTrue(a.volledigeUrl.contains("id=" + a.appSleutel));
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(OnderwegActivity.class.getName(), started[0].getComponent().getClassName());
		// The follow screen gets the advice as a JSON object string.
		assertTrue(started[0].getStringExtra("onderweg").startsWith("{"));
		// Setting up the follow screen checks that it accepts that extra.
		Robolectric.buildActivity(OnderwegActivity.class, started[0]).setup();
		// the anonymous choice sends the request without the device's id
		kolommen(a).getChildAt(0).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs the tap posted by the negative button, so the public URL is built without any id.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.anoniem);
		assertFalse(a.publiekeUrl.contains("id="));
		waitFor(() -> shadowOf(a).getNextStartedActivity() != null);
	}

	@Test
	public void adviceNotForTodayCannotBeFollowed() {
		Intent intent = (Intent) plan()[1];
		// The date two days back is taken in the planner's time zone, so it stays two days back
		// wherever the test runs.
		Calendar eergisteren = new GregorianCalendar(TimeZone.getTimeZone("Europe/Amsterdam"));
		eergisteren.add(Calendar.DAY_OF_MONTH, -2);
		String d = String.format(Locale.UK, "\"d\":\"%tF\"", eergisteren);
		// Removes the reply's "d" field, with its comma if there is one, and puts the stale date
		// right after the first brace.
		String reply = intent.getStringExtra("adviezen").replaceFirst("\"d\":\"[0-9-]*\",?", "").replaceFirst("\\{", "{" + d + ",");
		AdviezenActivity a = open(new Intent(intent).putExtra("adviezen", reply));
		// The reply is not for today, so isHuidig is false.
		assertFalse(a.isHuidig);
		kolommen(a).getChildAt(0).performClick();
		// Tapping only shows a toast; no URL is built.
		assertEquals(a.getString(0x7f100091), ShadowToast.getTextOfLatestToast());
		assertNull(a.volledigeUrl);
	}

	@Test
	public void aNightTimeTomorrowShowsTomorrowsDate() {
		PlannerActivity planner = Robolectric.buildActivity(PlannerActivity.class).setup().get();
		((TextView) planner.findViewById(R.id.fromField)).setText("Utrecht Centraal");
		((TextView) planner.findViewById(R.id.toField)).setText("Amsterdam Centraal");
		DutchDate morgen = new DutchDate();
		morgen.addDays(1);
		// 01:15 tomorrow, which the 04:00 rule could otherwise place on today's night.
		planner.dateTime = new DateTime(morgen, 115);
		// The date button plans with planner.dateTime rather than the current time.
		planner.findViewById(R.id.buttonDate).performClick();
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(planner).getNextStartedActivity()) != null);
		AdviezenActivity a = open(started[0]);
		// The screen shows the date by day and month name, followed by the time.
		String vertrek = morgen.day + " " + morgen.monthName(a.getResources().getConfiguration().locale) + ", 01:15";
		assertTrue(((TextView) a.findViewById(R.id.fwmevaluatie)).getText().toString().endsWith(vertrek));
	}

	@Test
	public void noNetworkGivesItsMessage() {
		AdviezenActivity a = open((Intent) plan()[1]);
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the confirmed tap shows a toast instead of starting the follow
		// screen.
		shadowOf(cm).setActiveNetworkInfo(null);
		kolommen(a).getChildAt(0).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getString(0x7f100092), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void aStepPastTheLastStationStillStartsTheRideChecks() {
		AdviezenActivity a = open((Intent) plan()[1]);
		// Waits until the screen's own fetches have finished, so they do not touch the lists
		// changed below.
		waitFor(() -> a.laadIcoon.getVisibility() == View.INVISIBLE);
		// every station already confirmed: the step's index lies past the end of ritIds
		String sleutel = a.ritSleutels.get(0).split("@")[0];
		// With ritIds empty, the step's index lies past the end of the list.
		a.ritIds.clear();
		a.reisSleutels.add(sleutel);
		a.voortgangTotaal = 0;
		a.voortgangStap = 0;
		// The step must still remove its key from reisSleutels even though no station is left to
		// fetch.
		new advice.UpdateTask(a, false, 0).run();
		assertFalse(a.reisSleutels.contains(sleutel));
		// the same for the step RouteResultTask starts
		advice.RouteResultTask r = new advice.RouteResultTask(a, 0);
		// The task needs the activity's queue, semaphore and handler before it can start steps.
		r.setup(a.taakWachtrij, a.semaphore, a.uiHandler);
		a.reisSleutels.add(sleutel);
		a.voortgangTotaal = 0;
		a.voortgangStap = 0;
		new advice.UpdateTask(r, false, 1).run();
		assertFalse(a.reisSleutels.contains(sleutel));
		// two steps one after the other: the second still fetches the station the first one left
		a.ritIds.add("Utrecht Centraal");
		a.ritIds.add("Amsterdam Centraal");
		a.reisSleutels.add(sleutel);
		a.voortgangTotaal = 0;
		a.voortgangStap = 0;
		new advice.UpdateTask(r, false, 1).run();
		new advice.UpdateTask(r, false, 1).run();
		assertTrue(a.ritIds.isEmpty());
		assertFalse(a.reisSleutels.contains(sleutel));
	}

	@Test
	public void anUnknownTransferStationShowsItsCode() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("station_afkortingen", "3").commit();
		// "Xx" is in no station list
		String plan = "{\"van\":\"Ut\",\"naar\":\"Zd\",\"nu\":2310,\"d\":\"2025-03-14\",\"vanaf\":2315,\"modus\":0,\"adviezen\":[{\"beste\":1,\"prijs\":940,\"treinen\":["
				+ "{\"benenwagen\":{\"incheck\":2315}},{\"trein\":{\"vv\":\"N\",\"trein\":\"IC3045\",\"ic\":1,\"incheck\":2315,\"v\":2320,\"van\":\"Ut\",\"a\":2347,\"naar\":\"Xx\",\"lt\":0}},"
				+ "{\"benenwagen\":{\"lr2\":\"H\",\"speling\":3}},{\"trein\":{\"vv\":\"A\",\"trein\":\"SP5012\",\"v\":2358,\"van\":\"Xx\",\"a\":14,\"naar\":\"Zd\",\"lt\":0}}]}]}";
		// The reply is passed straight to the screen without the planner; the unknown code "Xx"
		// must not stop its one column being drawn.
		AdviezenActivity a = open(new Intent().putExtra("adviezen", plan));
		assertEquals(1, kolommen(a).getChildCount());
	}
}
