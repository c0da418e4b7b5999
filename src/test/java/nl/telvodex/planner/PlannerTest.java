/*
 * Tests the planner screen by starting it in Robolectric and planning against the stub server.
 * start builds the activity, fill types the two stations, and plan or planned waits for the screen
 * to open AdviezenActivity, then returns the URL it was given. Each started intent is taken from
 * the shadow's queue, so a second wait only sees a newer start. Preferences written by one
 * activity instance, such as favourites and the last stations, are read back by a fresh start()
 * within the same test, which is how restoring state is checked.
 */
package nl.telvodex.planner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.board.layout.HttpFetcher;
import app.codes.DateTime;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The planner screen (JOBS.md 1-8), from the app's start against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class PlannerTest extends AppTest {

	/**
	 * Launching from the package's launch intent gives the activity the same intent a launcher tap
	 * would; setup() runs it through create, start and resume before it is returned.
	 */
	static PlannerActivity start() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return Robolectric.buildActivity(PlannerActivity.class, launch).setup().get();
	}

	/**
	 * Only sets the texts and plans nothing, so each test chooses which button or action starts
	 * the search.
	 */
	static PlannerActivity fill(String van, String naar) {
		PlannerActivity planner = start();
		planner.fromField.setText(van);
		planner.toField.setText(naar);
		return planner;
	}

	/** Clicks the button and returns the URL the advice screen is opened with. */
	static Uri plan(PlannerActivity planner, int button) {
		// performClick only starts the search; the started screen may come later, which planned
		// waits for.
		planner.findViewById(button).performClick();
		return planned(planner);
	}

	static Uri planned(PlannerActivity planner) {
		// A one-element array is used because the lambda can only capture effectively final
		// locals. getNextStartedActivity also removes the intent, so the same start is not found
		// twice.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(planner).getNextStartedActivity()) != null);
		assertEquals(AdviezenActivity.class.getName(), started[0].getComponent().getClassName());
		// The advice screen must receive a reply that already holds at least one advice, not just
		// the URL.
		assertTrue(started[0].getStringExtra("adviezen").contains("\"adviezen\":[{"));
		return Uri.parse(started[0].getStringExtra("url"));
	}

	/** A finger's tap: the step buttons take the touch themselves (PlannerActivity.onTouch). */
	static void tap(View button) {
		// The step buttons react to touch events rather than clicks, so a down then an up at (1,1)
		// is sent; performClick would skip their handler.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void startsOnThePlannerWithItsFields() {
		PlannerActivity planner = start();
		assertTrue(planner.getApplication() instanceof TOApplication);
		assertEquals(View.VISIBLE, planner.fromField.getVisibility());
		assertEquals(View.GONE, planner.viaField.getVisibility());
		assertNotNull(planner.findViewById(R.id.recyclerViewFavorite));
		assertNotNull(planner.findViewById(R.id.navInstellingen));
		// the device id is made once and kept
		String id = planner.app.geefDeviceId();
		assertEquals(id, PreferenceManager.getDefaultSharedPreferences(planner).getString("deviceId", ""));
		assertEquals(id, planner.app.geefDeviceId());
	}

	@Test
	public void typingSuggestsStationsAndLeavingPrefetches() {
		// Written with commit() before start() so the value is already stored when the activity
		// reads it during creation.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("controlerenNieuweVersie", false).commit();
		PlannerActivity planner = start();
		planner.fromField.setText("Utrecht C");
		// The adapter shrinks once the suggestions for the typed prefix arrive; from then on,
		// every entry must start with "Utrecht C".
		waitFor(() -> planner.fromField.getAdapter().getCount() < 20);
		for (int i = 0; i < planner.fromField.getAdapter().getCount(); i++) {
			assertTrue(planner.fromField.getAdapter().getItem(i).toString().startsWith("Utrecht C"));
		}
		// a chosen suggestion fills in the station's name
		planner.fromField.showDropDown();
		// Committing the completion at position 0 takes the first suggestion and replaces the
		// typed prefix with the full name.
		planner.fromField.onCommitCompletion(new CompletionInfo(0, 0, null));
		assertEquals("Utrecht Centraal", planner.fromField.getText().toString());
		planner.toField.requestFocus();
		// Moving focus away from the from-field starts exactly one HttpFetcher. The wait ends when
		// it has finished loading, after which it must have no error message.
		waitFor(() -> planner.taskList.size() == 1 && !((HttpFetcher) planner.taskList.get(0)).loading);
		assertTrue(planner.searchedStations.contains("Utrecht Centraal"));
		assertEquals(null, ((HttpFetcher) planner.taskList.get(0)).errorMessage);
		// the clear icon empties the field
		planner.fromField.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, planner.fromField.getWidth() - 1, 5, 0));
		assertEquals("", planner.fromField.getText().toString());
	}

	@Test
	public void swapsViaAndStepsTheTime() {
		PlannerActivity planner = fill("Utrecht Centraal", "Amsterdam Centraal");
		planner.findViewById(R.id.buttonStationsUp).performClick();
		assertEquals("Amsterdam Centraal", planner.fromField.getText().toString());
		assertEquals("Utrecht Centraal", planner.toField.getText().toString());

		planner.findViewById(R.id.buttonVia).performClick();
		assertEquals(View.VISIBLE, planner.viaField.getVisibility());
		planner.findViewById(R.id.buttonVia).performClick();
		assertEquals(View.GONE, planner.viaField.getVisibility());

		DateTime before = new DateTime(planner.dateTime.toString());
		tap(planner.findViewById(R.id.buttonHoursUp));
		tap(planner.findViewById(R.id.buttonTimeUp));
		tap(planner.findViewById(R.id.buttonDateUp));
		// The three taps add an hour, one time step and a day. The expected 65 + 1440 = 1505
		// minutes shows the time step is 5 minutes.
		assertEquals(65 + 1440, before.minutesBetween(planner.dateTime));
		assertFalse(((TextView) planner.findViewById(R.id.buttonDate)).getText().toString().startsWith("vandaag"));
		// stepping down stops at now
		for (int i = 0; i < 3; i++) {
			tap(planner.findViewById(R.id.buttonDateDown));
			tap(planner.findViewById(R.id.buttonHoursDown));
		}
		int fromNow = new DateTime().minutesBetween(planner.dateTime);
		assertTrue("" + fromNow, fromNow >= 0 && fromNow < 5);
	}

	@Test
	public void plansFromNowAndAtTheChosenTime() {
		PlannerActivity planner = fill("Utrecht Centraal", "Amsterdam Centraal");
		Uri now = plan(planner, R.id.buttonNow);
		assertEquals("Utrecht Centraal", now.getQueryParameter("vanstation"));
		assertEquals("Amsterdam Centraal", now.getQueryParameter("naarstation"));
		assertEquals("s", now.getQueryParameter("m"));
		assertEquals("0", now.getQueryParameter("over"));

		tap(planner.findViewById(R.id.buttonHoursUp));
		Uri later = plan(planner, R.id.buttonDate);
		// The chosen time is sent compactly as vertrektijd, and the date as day-month with no
		// padding.
		assertEquals(planner.dateTime.time.formatCompact(), later.getQueryParameter("vertrektijd"));
		assertEquals(planner.dateTime.date.day + "-" + planner.dateTime.date.month, later.getQueryParameter("datum"));

		// the off-peak warning's answer goes on to the search
		planner.dialogListener.onClick(null, -2);
		waitFor(() -> shadowOf(planner).getNextStartedActivity() != null);

		// the stations and date come back when the screen opens again
		PlannerActivity again = start();
		assertEquals("Utrecht Centraal", again.fromField.getText().toString());
		assertEquals("Amsterdam Centraal", again.toField.getText().toString());
		assertEquals(planner.dateTime.toString(), again.dateTime.toString());
	}

	@Test
	public void doneInTheToFieldPlans() {
		PlannerActivity planner = fill("Utrecht Centraal", "Amsterdam Centraal");
		planner.toField.onEditorAction(6);
		waitFor(() -> shadowOf(planner).getNextStartedActivity() != null);
	}

	@Test
	public void starSavesReplacesAndRemovesAFavourite() throws Exception {
		PlannerActivity planner = fill("Utrecht Centraal", "Amsterdam Centraal");
		RecyclerView list = planner.findViewById(R.id.recyclerViewFavorite);
		planner.findViewById(R.id.buttonStar).performClick();
		assertTrue(planner.isFavorite);
		// Favourites are kept as a JSON array under "favorieten". Each entry stores the station
		// prefix ("Ut") and the time as minutes of the day in "v".
		JSONArray saved = new JSONArray(PreferenceManager.getDefaultSharedPreferences(planner).getString("favorieten", ""));
		assertEquals(1, saved.length());
		assertEquals("Ut", saved.getJSONObject(0).getString("van"));
		assertEquals(planner.dateTime.time.toMinutesOfDay(), saved.getJSONObject(0).getInt("v"));
		// same time, other stations: replaced
		planner.toField.setText("Schiphol Airport");
		planner.findViewById(R.id.buttonStar).performClick();
		assertEquals(1, planner.favoriteConnections.size());
		assertEquals("Sl", planner.favoriteConnections.get(0).to.prefix);
		// the same again: removed
		planner.findViewById(R.id.buttonStar).performClick();
		assertEquals(0, list.getAdapter().getItemCount());
		assertFalse(planner.isFavorite);
	}

	@Test
	public void tappingAFavouritePlansItAndSwipingRemovesIt() {
		PlannerActivity planner = fill("Utrecht Centraal", "Amsterdam Centraal");
		planner.findViewById(R.id.buttonStar).performClick();
		planner.fromField.setText("");
		planner.toField.setText("");
		RecyclerView list = planner.findViewById(R.id.recyclerViewFavorite);
		// A measure and a layout at 480x800 make the RecyclerView create row views, so
		// findViewHolderForAdapterPosition can return one.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
		assertEquals("Amsterdam Centraal", ((TextView) row.itemView.findViewById(0x7f0900c0)).getText().toString());
		// The time is taken before stepping an hour up. Tapping the favourite must plan at the
		// favourite's stored time, so the planned vertrektijd equals this earlier value.
		String tijd = planner.dateTime.time.formatCompact();
		tap(planner.findViewById(R.id.buttonHoursUp));
		row.itemView.performClick();
		assertEquals("Utrecht Centraal", planner.fromField.getText().toString());
		assertEquals(tijd, planned(planner).getQueryParameter("vertrektijd"));

		// a swipe to the side removes it
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		// A drag along the middle of the first row, from x 10 to 450 in 50-pixel moves, with event
		// times rising by x/5. Then one second of looper time lets the swipe finish before removal
		// is checked.
		float y = list.getChildAt(0).getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int x = 50; x <= 450; x += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, x / 5, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 450, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, planner.favoriteConnections.size());
		assertEquals("[]", PreferenceManager.getDefaultSharedPreferences(planner).getString("favorieten", ""));
	}

	@Test
	public void wrongInputGivesItsMessage() {
		PlannerActivity planner = fill("", "Amsterdam Centraal");
		planner.findViewById(R.id.buttonNow).performClick();
		assertEquals(planner.getString(R.string.plannerNoDeparture), toast());
		planner.fromField.setText("amsterdam centraal");
		planner.findViewById(R.id.buttonNow).performClick();
		assertEquals(planner.getString(R.string.plannerTheSame), toast());
		planner.fromField.setText("xx");
		planner.findViewById(R.id.buttonNow).performClick();
		assertEquals(planner.getString(R.string.plannerNoSpeed), toast());
	}

	@Test
	public void noNetworkAndTooManyRetriesGiveTheirMessage() {
		PlannerActivity planner = fill("Utrecht Centraal", "Amsterdam Centraal");
		plan(planner, R.id.buttonNow);
		ConnectivityManager cm = (ConnectivityManager) planner.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without an active network, every later planning attempt fails before reaching the
		// server.
		shadowOf(cm).setActiveNetworkInfo(null);
		// the advice screen asks to plan again: each attempt counts, the fifth stops
		Intent opnieuw = new Intent().putExtra("status", "opnieuw").putExtra("huidigeId", planner.currentId);
		for (int i = 2; i <= 5; i++) {
			shadowOf(planner).receiveResult(new Intent(planner, AdviezenActivity.class), Activity.RESULT_OK, opnieuw);
			assertEquals(planner.getString(i < 5 ? R.string.restInternetMissing : R.string.plannerTooMuchRetries), toast());
		}
	}
}
