/*
 * Tests the settings screen and the screens reached through the navigation bar. Each setting must
 * land in the default SharedPreferences and then in the query of the planner's search or of the
 * followed trip. The update tests stop the shared stub server and start a new one on a temporary
 * data directory that reports a newer version. The planner stores the day of its check in
 * laatstGecontroleerd and must not ask again on that day.
 */
package nl.telvodex.planner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import app.codes.Station;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/** Settings, navigation bar, about, help and the update check (JOBS.md 18-24). */
@RunWith(RobolectricTestRunner.class)
public class InstellingenTest extends AppTest {

	/**
	 * Settings are read back from the application's default preferences, the store the screens
	 * write to.
	 */
	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Opens the settings and takes away the permission request it may start. */
	static InstellingenActivity open() {
		InstellingenActivity settings = Robolectric.buildActivity(InstellingenActivity.class).setup().get();
		// The loop body is empty: each call removes one started intent from the queue, until none
		// is left.
		while (shadowOf(settings).getNextStartedActivity() != null) {
		}
		return settings;
	}

	@Test
	public void settingsAreStoredAndTheSearchUsesThem() {
		InstellingenActivity settings = open();
		// These are the defaults on a fresh store: the first subscription entry, and 5 minutes for
		// the departure-delay message.
		assertEquals(0, settings.abonnement.getSelectedItemPosition());
		assertEquals("5", settings.berichtVertrekVertragingEdit.getText().toString());
		settings.abonnement.setSelection(1);
		// A Spinner selection reaches its listener only through the main looper, so the looper is
		// idled before the stored value is read. The text and checkbox changes below are checked
		// without idling, so they are stored at once.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		settings.delayEdit.setText("7");
		settings.slechtTerBeenCheck.setChecked(true);
		// The subscription at position 1 is stored as its label, while speling is stored as an
		// int.
		assertEquals("Dal Voordeel", prefs().getString("abonnement", ""));
		assertEquals(7, prefs().getInt("speling", 0));

		PlannerActivity planner = PlannerTest.fill("Utrecht Centraal", "Amsterdam Centraal");
		assertEquals(View.GONE, planner.viaButton.getVisibility());
		Uri url = PlannerTest.plan(planner, R.id.buttonDate);
		assertEquals("Dal Voordeel", url.getQueryParameter("abonnement"));
		assertEquals("7", url.getQueryParameter("speling"));
		// All three settings reach the search: the subscription label, the margin of 7, and stb=1
		// for the ticked slechtTerBeen box.
		assertEquals("1", url.getQueryParameter("stb"));
		// shown again when the screen opens
		assertEquals(1, open().abonnement.getSelectedItemPosition());
	}

	@Test
	public void suggestionOrderAndNamesFollowTheSettings() {
		InstellingenActivity settings = open();
		((Spinner) settings.findViewById(0x7f090124)).setSelection(2);
		((Spinner) settings.findViewById(0x7f090049)).setSelection(3);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// These two spinners store their selected position as a string, here "2" and "3".
		assertEquals("2", prefs().getString("station_suggesties", ""));
		assertEquals("3", prefs().getString("station_afkortingen", ""));

		PlannerActivity planner = PlannerTest.start();
		planner.fromField.setText("Amsterdam");
		ListAdapter suggesties = planner.fromField.getAdapter();
		// The adapter filters asynchronously after the text change, so the test waits until the
		// filtered list has fewer than 20 entries.
		waitFor(() -> suggesties.getCount() < 20);
		Station first = (Station) suggesties.getItem(0);
		// Z to A, shown as station number and name
		assertTrue(first.name.compareTo(((Station) suggesties.getItem(suggesties.getCount() - 1)).name) > 0);
		// Each suggestion row shows the station number, then " - ", then the name.
		assertEquals(first.getStationNumber() + " - " + first.name, ((TextView) suggesties.getView(0, null, null)).getText().toString());
	}

	@Test
	public void messagesAndMinuteThresholdsGoWithTheFollowedTrip() {
		InstellingenActivity settings = open();
		settings.berichtUitstappenCheckBox.setChecked(true);
		settings.berichtUitstappenEdit.setText("12");
		settings.berichtNietMeerMogelijkCheckBox.setChecked(false);
		// empty or not a number: the default
		settings.berichtAankomstVertragingCheckBox.setChecked(true);
		settings.berichtAankomstVertragingEdit.setText("");
		settings.berichtVertrekVertragingCheckBox.setChecked(true);
		settings.berichtVertrekVertragingEdit.setText("x");
		// A lone "-" stores 0 for speling. The -1 default passed to getInt would show if nothing
		// had been stored.
		settings.delayEdit.setText("-");
		assertEquals(0, prefs().getInt("speling", -1));

		// The second element of AdviezenTest.plan() is the advice screen's intent. Clicking its
		// first column builds volledigeUrl, whose query is checked below.
		AdviezenActivity a = AdviezenTest.open((Intent) AdviezenTest.plan()[1]);
		AdviezenTest.kolommen(a).getChildAt(0).performClick();
		Uri url = Uri.parse(a.volledigeUrl);
		assertEquals("12", url.getQueryParameter("bu"));
		assertEquals("false", url.getQueryParameter("bnmm"));
		// bav and bvv both fall back to 5: bav from the empty text, bvv from "x".
		assertEquals("5", url.getQueryParameter("bav"));
		assertEquals("5", url.getQueryParameter("bvv"));
	}

	@Test
	public void notificationPermissionIsAskedAndTheBoxFollowsTheAnswer() {
		// asked on the first opening only, as message types are on
		assertEquals(8, shadowOf(open()).getLastRequestedPermission().requestCode);
		// On the second opening the store is already written, so no permission is requested and
		// getLastRequestedPermission stays null.
		InstellingenActivity settings = open();
		ShadowActivity shadow = shadowOf(settings);
		assertNull(shadow.getLastRequestedPermission());
		CheckBox recht = settings.notificatierechtCheckBox;
		assertEquals(View.VISIBLE, recht.getVisibility());
		// Without the notification permission the box is shown, and berichtKanBeter is disabled.
		assertFalse(settings.berichtKanBeterCheckBox.isEnabled());
		// ticking the box asks
		recht.setChecked(true);
		assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadow.getLastRequestedPermission().requestedPermissions[0]);
		// -1 is PERMISSION_DENIED. The box is unticked again and stays visible, so the traveller
		// can ask again.
		settings.onRequestPermissionsResult(8, new String[] {Manifest.permission.POST_NOTIFICATIONS}, new int[] {-1});
		assertFalse(recht.isChecked());
		assertEquals(View.VISIBLE, recht.getVisibility());

		// The permission is granted in the shadow application and in the result, so both agree
		// when 0 (PERMISSION_GRANTED) arrives. The box then hides and berichtKanBeter becomes
		// enabled.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		settings.onRequestPermissionsResult(8, new String[] {Manifest.permission.POST_NOTIFICATIONS}, new int[] {0});
		assertEquals(View.GONE, recht.getVisibility());
		assertTrue(settings.berichtKanBeterCheckBox.isEnabled());
	}

	@Test
	public void navigationBarGoesToEachScreen() {
		PlannerActivity planner = PlannerTest.start();
		planner.findViewById(R.id.navPlanner).performClick();
		// Tapping the entry of the screen already shown starts nothing.
		assertNull(shadowOf(planner).getNextStartedActivity());
		planner.findViewById(R.id.navInstellingen).performClick();
		assertEquals(InstellingenActivity.class.getName(), shadowOf(planner).getNextStartedActivity().getComponent().getClassName());
		// Settings opens on top of the planner without finishing it. The en-route screen is
		// started for a result with request code 2.
		assertFalse(planner.isFinishing());
		planner.findViewById(R.id.navOnderweg).performClick();
		ShadowActivity.IntentForResult onderweg = shadowOf(planner).getNextStartedActivityForResult();
		assertEquals(OnderwegActivity.class.getName(), onderweg.intent.getComponent().getClassName());
		assertEquals(2, onderweg.requestCode);

		InstellingenActivity settings = open();
		settings.findViewById(R.id.navOverDezeApp).performClick();
		assertEquals(OverDezeAppActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		// Going from settings to the about screen finishes settings.
		assertTrue(settings.isFinishing());

		OverDezeAppActivity about = Robolectric.buildActivity(OverDezeAppActivity.class).setup().get();
		assertTrue(((TextView) about.findViewById(0x7f090143)).getText().toString().contains("2.32.3"));
		about.findViewById(R.id.navPlanner).performClick();
		assertEquals(PlannerActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void helpScreensShowTheirText() {
		ArrayList<View> found = new ArrayList<>();
		Activity help = Robolectric.buildActivity(HelpAdviezenActivity.class).setup().get();
		help.getWindow().getDecorView().findViewsWithText(found, help.getString(R.string.help_adviezen_tekst), View.FIND_VIEWS_WITH_TEXT);
		help = Robolectric.buildActivity(HelpOnderwegActivity.class).setup().get();
		help.getWindow().getDecorView().findViewsWithText(found, help.getString(R.string.help_onderweg_tekst), View.FIND_VIEWS_WITH_TEXT);
		// Both screens add their matches to the same list. The total of 2 is what one matching
		// view per screen gives.
		assertEquals(2, found.size());
	}

	@Test
	public void updateCheckOpensTheUpdateScreenOnceADay() throws Exception {
		// a server that reports a newer version
		Path data = Files.createTempDirectory("stubdata");
		for (String f : new String[] {"timetable.txt", "disruptions.txt"}) {
			// Only the timetable and disruption files are copied. version.txt is then written with
			// 127, so the server reports a newer version.
			Files.copy(Paths.get("stubs/data", f), data.resolve(f));
		}
		Files.write(data.resolve("version.txt"), "127\n".getBytes());
		// The shared server is restarted on a free port (0) with stubs.data pointing at the
		// temporary directory. The property is cleared once the server has started, and
		// planner.server points the app at the new port.
		server.stop();
		System.setProperty("stubs.data", data.toString());
		server = StubServer.start(0);
		System.clearProperty("stubs.data");
		System.setProperty("planner.server", "http://127.0.0.1:" + server.getPort());

		PlannerActivity planner = PlannerTest.start();
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(planner).getNextStartedActivity()) != null);
		assertEquals(UpdateBeschikbaarActivity.class.getName(), started[0].getComponent().getClassName());
		// The check writes laatstGecontroleerd. The second planner start below relies on it to
		// skip asking.
		assertFalse(prefs().getString("laatstGecontroleerd", "").isEmpty());

		UpdateBeschikbaarActivity update = Robolectric.buildActivity(UpdateBeschikbaarActivity.class, started[0]).setup().get();
		update.findViewById(R.id.knop_naar_playstore).performClick();
		Intent view = shadowOf(update).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(update.isFinishing());
		// This screen is built without the update intent. Both the store button and the cancel
		// button finish their screen.
		UpdateBeschikbaarActivity later = Robolectric.buildActivity(UpdateBeschikbaarActivity.class).setup().get();
		later.findViewById(R.id.knop_annuleren).performClick();
		assertTrue(later.isFinishing());

		// checked today: not again
		PlannerActivity again = PlannerTest.start();
		// The test waits half a second for any background check, then idles the main looper. An
		// empty taskList shows the planner queued nothing.
		Thread.sleep(500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, again.taskList.size());
	}

	@Test
	public void updateCheckSwitchedOffAsksNothing() {
		InstellingenActivity settings = open();
		// With the box unticked, the planner queues no task and writes no check date.
		settings.checkUpdateBox.setChecked(false);
		PlannerActivity planner = PlannerTest.start();
		assertEquals(0, planner.taskList.size());
		assertEquals("", prefs().getString("laatstGecontroleerd", ""));
	}
}
