package nl.telvodex.planner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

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

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Opens the settings and takes away the permission request it may start. */
	static InstellingenActivity open() {
		InstellingenActivity settings = Robolectric.buildActivity(InstellingenActivity.class).setup().get();
		while (shadowOf(settings).getNextStartedActivity() != null) {
		}
		return settings;
	}

	@Test
	public void settingsAreStoredAndTheSearchUsesThem() {
		InstellingenActivity settings = open();
		assertEquals(0, settings.abonnement.getSelectedItemPosition());
		assertEquals("5", settings.berichtVertrekVertragingEdit.getText().toString());
		settings.abonnement.setSelection(1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		settings.delayEdit.setText("7");
		settings.slechtTerBeenCheck.setChecked(true);
		assertEquals("Dal Voordeel", prefs().getString("abonnement", ""));
		assertEquals(7, prefs().getInt("speling", 0));

		PlannerActivity planner = PlannerTest.fill("Utrecht Centraal", "Amsterdam Centraal");
		assertEquals(View.GONE, planner.viaButton.getVisibility());
		Uri url = PlannerTest.plan(planner, R.id.buttonDate);
		assertEquals("Dal Voordeel", url.getQueryParameter("abonnement"));
		assertEquals("7", url.getQueryParameter("speling"));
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
		assertEquals("2", prefs().getString("station_suggesties", ""));
		assertEquals("3", prefs().getString("station_afkortingen", ""));

		PlannerActivity planner = PlannerTest.start();
		planner.stationAdapter.getFilter().filter("Amsterdam");
		waitFor(() -> planner.stationAdapter.getCount() > 1);
		TextView first = (TextView) planner.stationAdapter.getView(0, null, null);
		TextView last = (TextView) planner.stationAdapter.getView(planner.stationAdapter.getCount() - 1, null, null);
		// Z to A, shown as station number and name
		assertTrue(first.getText().toString().compareTo(last.getText().toString()) > 0);
		assertTrue(first.getText().toString(), first.getText().toString().matches("[A-Z]+ - Amsterdam.*"));
	}

	@Test
	public void messagesAndMinuteThresholds() {
		InstellingenActivity settings = open();
		settings.berichtUitstappenCheckBox.setChecked(true);
		assertTrue(prefs().getBoolean("berichtUitstappen", false));
		settings.berichtNietMeerMogelijkCheckBox.setChecked(false);
		assertFalse(prefs().getBoolean("berichtNietMeerMogelijk", true));
		settings.berichtAankomstVertragingEdit.setText("12");
		assertEquals(12, prefs().getInt("minutenAankomstVertraging", 0));
		// empty or not a number: the default
		settings.berichtAankomstVertragingEdit.setText("");
		assertEquals(5, prefs().getInt("minutenAankomstVertraging", 0));
		settings.berichtUitstappenEdit.setText("x");
		assertEquals(3, prefs().getInt("minutenUitstappen", 0));
		settings.delayEdit.setText("-");
		assertEquals(0, prefs().getInt("speling", -1));
	}

	@Test
	public void notificationPermissionIsAskedAndTheBoxFollowsTheAnswer() {
		InstellingenActivity settings = open();
		ShadowActivity shadow = shadowOf(settings);
		// asked once on opening, as message types are on
		assertEquals(8, shadow.getLastRequestedPermission().requestCode);
		CheckBox recht = settings.notificatierechtCheckBox;
		assertEquals(View.VISIBLE, recht.getVisibility());
		assertFalse(settings.berichtKanBeterCheckBox.isEnabled());
		recht.setChecked(true);
		assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadow.getLastRequestedPermission().requestedPermissions[0]);
		settings.onRequestPermissionsResult(8, new String[] {Manifest.permission.POST_NOTIFICATIONS}, new int[] {-1});
		assertFalse(recht.isChecked());
		assertEquals(View.VISIBLE, recht.getVisibility());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		settings.onRequestPermissionsResult(8, new String[] {Manifest.permission.POST_NOTIFICATIONS}, new int[] {0});
		assertEquals(View.GONE, recht.getVisibility());
		assertTrue(settings.berichtKanBeterCheckBox.isEnabled());
	}

	@Test
	public void navigationBarGoesToEachScreen() {
		PlannerActivity planner = PlannerTest.start();
		planner.findViewById(R.id.navPlanner).performClick();
		assertNull(shadowOf(planner).getNextStartedActivity());
		planner.findViewById(R.id.navInstellingen).performClick();
		assertEquals(InstellingenActivity.class.getName(), shadowOf(planner).getNextStartedActivity().getComponent().getClassName());
		assertFalse(planner.isFinishing());
		planner.findViewById(R.id.navOnderweg).performClick();
		ShadowActivity.IntentForResult onderweg = shadowOf(planner).getNextStartedActivityForResult();
		assertEquals(OnderwegActivity.class.getName(), onderweg.intent.getComponent().getClassName());
		assertEquals(2, onderweg.requestCode);

		InstellingenActivity settings = open();
		settings.findViewById(R.id.navOverDezeApp).performClick();
		assertEquals(OverDezeAppActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertTrue(settings.isFinishing());

		OverDezeAppActivity about = Robolectric.buildActivity(OverDezeAppActivity.class).setup().get();
		assertTrue(((TextView) about.findViewById(0x7f090143)).getText().toString().contains("2.32.3"));
		about.findViewById(R.id.navPlanner).performClick();
		assertEquals(PlannerActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void helpScreensShowTheirText() {
		assertTrue(Robolectric.buildActivity(HelpAdviezenActivity.class).setup().get().getWindow().getDecorView()
				.findViewById(0x7f090071) != null);
		assertTrue(Robolectric.buildActivity(HelpOnderwegActivity.class).setup().get().getWindow().getDecorView()
				.findViewById(0x7f090071) != null);
	}

	@Test
	public void updateCheckOpensTheUpdateScreenOnceADay() throws Exception {
		// a server that reports a newer version
		Path data = Files.createTempDirectory("stubdata");
		for (String f : new String[] {"timetable.txt", "disruptions.txt"}) {
			Files.copy(Paths.get("stubs/data", f), data.resolve(f));
		}
		Files.write(data.resolve("version.txt"), "127\n".getBytes());
		server.stop();
		System.setProperty("stubs.data", data.toString());
		server = StubServer.start(0);
		System.clearProperty("stubs.data");
		System.setProperty("planner.server", "http://127.0.0.1:" + server.getPort());

		PlannerActivity planner = PlannerTest.start();
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(planner).getNextStartedActivity()) != null);
		assertEquals(UpdateBeschikbaarActivity.class.getName(), started[0].getComponent().getClassName());
		assertFalse(prefs().getString("laatstGecontroleerd", "").isEmpty());

		UpdateBeschikbaarActivity update = Robolectric.buildActivity(UpdateBeschikbaarActivity.class, started[0]).setup().get();
		update.findViewById(R.id.knop_naar_playstore).performClick();
		Intent view = shadowOf(update).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(update.isFinishing());
		UpdateBeschikbaarActivity later = Robolectric.buildActivity(UpdateBeschikbaarActivity.class).setup().get();
		later.findViewById(R.id.knop_annuleren).performClick();
		assertTrue(later.isFinishing());

		// checked today: not again
		PlannerActivity again = PlannerTest.start();
		Thread.sleep(500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, again.taskList.size());
	}

	@Test
	public void updateCheckSwitchedOffAsksNothing() {
		InstellingenActivity settings = open();
		settings.checkUpdateBox.setChecked(false);
		PlannerActivity planner = PlannerTest.start();
		assertEquals(0, planner.taskList.size());
		assertEquals("", prefs().getString("laatstGecontroleerd", ""));
	}
}
