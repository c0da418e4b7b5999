/*
 * Tests the screen that lists running trains, using Robolectric and the stub server. zoek fills
 * the planner with Utrecht Centraal to Amsterdam Centraal and presses search. It returns the
 * intent the planner starts, and each test builds HuidigeTreinActivity from that intent. lijst
 * lays out the list so its rows exist and can be clicked. Choosing a row and confirming its dialog
 * starts the advice screen. The midnight test pins the stub server's clock through the stubs.now
 * system property for the length of the test.
 */
package nl.telvodex.planner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** "Which train am I on" (JOBS.md 9): planner, train list, advice screen, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class HuidigeTreinTest extends AppTest {

	static Intent zoek() {
		PlannerActivity planner = Robolectric.buildActivity(PlannerActivity.class).setup().get();
		((TextView) planner.findViewById(R.id.fromField)).setText("Utrecht Centraal");
		((TextView) planner.findViewById(R.id.toField)).setText("Amsterdam Centraal");
		planner.findViewById(R.id.buttonSearch).performClick();
		// The search finishes asynchronously, so waitFor polls until the planner has started
		// something. The one-element array lets the lambda store the intent it found, because a
		// lambda can only capture effectively final locals.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(planner).getNextStartedActivity()) != null);
		assertEquals(HuidigeTreinActivity.class.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	static ListView lijst(Activity a) {
		ListView list = a.findViewById(0x7f090168);
		// A ListView creates no child views until it is measured and laid out. Without this step,
		// getChildAt(0) in the tests would return null. The 480 by 800 size leaves room for the
		// first rows.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		return list;
	}

	@Test
	public void findTheTrainAndPlanFromIt() {
		HuidigeTreinActivity h = Robolectric.buildActivity(HuidigeTreinActivity.class, zoek()).setup().get();
		ListView list = lijst(h);
		assertTrue(list.getAdapter().getCount() > 0);
		TextView naar = list.getChildAt(0).findViewById(0x7f0900ff);
		assertTrue(naar.getText().length() > 0);
		// Clicking row 0 opens a confirmation dialog. Its positive button is what makes the screen
		// start the next activity.
		list.performItemClick(list.getChildAt(0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(h).getNextStartedActivity()) != null);
		// The started intent carries the request under "url". A reis= parameter shows that the
		// request names a trip.
		assertTrue(started[0].getStringExtra("url").contains("reis="));
		AdviezenActivity a = Robolectric.buildActivity(AdviezenActivity.class, started[0]).setup().get();
		assertTrue(a.reizen.size() > 0);
		// "opnieuw" from the advice screen asks again
		shadowOf(h).receiveResult(started[0], Activity.RESULT_OK, new Intent().putExtra("status", "opnieuw"));
		// Feeding the "opnieuw" status back makes the screen start another search. attemptCount
		// then reaches 2: the first attempt plus this retry.
		waitFor(() -> shadowOf(h).getNextStartedActivity() != null);
		assertEquals(2, h.attemptCount);
	}

	@Test
	public void afterMidnightTheTrainFromBeforeMidnightCanBeFollowed() {
		// the server's clock at 00:10 of the coming or current night: the IC that left Utrecht at 23:57 is under way
		LocalDateTime nacht = ZonedDateTime.now(ZoneId.of("Europe/Amsterdam")).minusHours(4).toLocalDate().plusDays(1).atTime(0, 10);
		System.setProperty("stubs.now", nacht.toString());
		try {
			HuidigeTreinActivity h = Robolectric.buildActivity(HuidigeTreinActivity.class, zoek()).setup().get();
			ListView list = lijst(h);
			list.performItemClick(list.getChildAt(0), 0, 0);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Intent[] started = new Intent[1];
			waitFor(() -> (started[0] = shadowOf(h).getNextStartedActivity()) != null);
			// The advice JSON must contain "v":2357, matching the 23:57 departure, so the train
			// from before midnight was found across the date change.
			assertTrue(started[0].getStringExtra("adviezen").contains("\"v\":2357"));
			AdviezenActivity a = Robolectric.buildActivity(AdviezenActivity.class, started[0]).setup().get();
			// The advice screen must be in its isHuidig mode. Tapping the first child of fwmqt and
			// confirming must then start OnderwegActivity.
			assertTrue(a.isHuidig);
			((ViewGroup) a.findViewById(R.id.fwmqt)).getChildAt(0).performClick();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
			assertEquals(OnderwegActivity.class.getName(), started[0].getComponent().getClassName());
		} finally {
			// Cleared in finally, so a failed assertion does not leave the pinned clock for later
			// tests.
			System.clearProperty("stubs.now");
		}
	}

	@Test
	public void emptyReplyShowsItsText() {
		// Passing treinenJSON directly skips both the planner and the server. An empty
		// rijdende_treinen array must show its text and leave the adapter with zero rows.
		Intent intent = new Intent().putExtra("treinenJSON", "{\"rijdende_treinen\":[]}");
		HuidigeTreinActivity h = Robolectric.buildActivity(HuidigeTreinActivity.class, intent).setup().get();
		assertEquals(h.getString(0x7f10009c), ((TextView) h.findViewById(0x7f090143)).getText().toString());
		assertEquals(0, lijst(h).getAdapter().getCount());
	}

	@Test
	public void noNetworkGivesItsMessage() {
		HuidigeTreinActivity h = Robolectric.buildActivity(HuidigeTreinActivity.class, zoek()).setup().get();
		ConnectivityManager cm = (ConnectivityManager) h.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is removed only after setup, so the list is already filled. Only the request
		// made on confirming a row sees no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		ListView list = lijst(h);
		list.performItemClick(list.getChildAt(0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the posted work that shows the toast, before the toast's
		// text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(h.getString(0x7f100092), ShadowToast.getTextOfLatestToast());
	}
}
