/*
 * Tests screens built directly from an intent that carries the extras they read. hetKloptNiet
 * describes an IC from Utrecht through Amsterdam Amstel whose eindstation is Amsterdam Centraal,
 * with Sloterdijk named after it. The tests check which stretches the screen lists, that a real
 * touch picks one and returns it as the result, and that lists survive recreate().
 * PlannerDetailActivity is given a LocationManagerClient between create and start, then fed two
 * simulated GPS fixes.
 */
package nl.telvodex.planner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stublocation.LocationManagerClient;

/** The two screens that nothing in the app starts, started with the extras they read. */
@RunWith(RobolectricTestRunner.class)
public class LosseSchermenTest {
	static HetKloptNietActivity hetKloptNiet() {
		// The two rijdtTot flags and eindstation together decide where the list of stretches ends.
		// With eindstation Amsterdam Centraal, the list stops after Amstel to Centraal and leaves
		// out Sloterdijk.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HetKloptNietActivity.class)
				.putExtra("huidigeTrein", "IC3045").putExtra("vertrekstation", "Utrecht Centraal")
				.putExtra("vorigStation", "Utrecht Centraal").putExtra("huidigStation", "Amsterdam Amstel")
				.putExtra("rijdtTotHuidigStation", true).putExtra("volgendStation", "Amsterdam Centraal")
				.putExtra("rijdtTotVolgendStation", false).putExtra("stationErna", "Amsterdam Sloterdijk")
				.putExtra("eindstation", "Amsterdam Centraal");
		return Robolectric.buildActivity(HetKloptNietActivity.class, intent).setup().get();
	}

	@Test
	public void hetKloptNietListsTheStretchesUpToWhereTheTrainStops() {
		HetKloptNietActivity activity = hetKloptNiet();
		ListView list = activity.findViewById(R.id.correcties);
		// Utrecht-Amstel, then Amstel-Centraal where the train stops; nothing after that.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("IC3045: Amsterdam Amstel - Amsterdam Centraal (eindstation), rijdt niet verder",
				list.getAdapter().getItem(1).toString());
		activity.findViewById(R.id.annulerenButton).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aTouchOnAStretchChoosesIt() {
		HetKloptNietActivity activity = hetKloptNiet();
		// Idling lets the list lay out its rows, so getChildAt(1) and its position in the window
		// exist.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = activity.findViewById(R.id.correcties);
		TextView text = list.getChildAt(1).findViewById(R.id.naar);
		int[] at = new int[2];
		text.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		// A down/up pair with one shared timestamp is dispatched 5 px inside the row's text, at
		// half its height. This way the screen's own touch handling picks the row, rather than
		// performItemClick.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
			activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + 5, at[1] + text.getHeight() / 2f, 0));
		// Idling for a second runs any delayed handling of the tap before the result is read. The
		// chosen row's text must come back as correctie.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(activity.isFinishing());
		assertEquals(list.getAdapter().getItem(1).toString(), shadowOf(activity).getResultIntent().getStringExtra("correctie"));
	}

	@Test
	public void plannerDetailShowsEachFixWithItsCount() {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// The location client is set after create and before start, so the screen uses this client
		// once it is resumed.
		ActivityController<PlannerDetailActivity> controller = Robolectric.buildActivity(PlannerDetailActivity.class).create();
		controller.get().locationClient = LocationManagerClient.create(context);
		controller.start().resume();
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Two fixes are simulated. The detail text must count both and show the latitude of the
		// second, 52.3791.
		shadowOf(manager).simulateLocation(fix(52.0894));
		shadowOf(manager).simulateLocation(fix(52.3791));
		shadowOf(Looper.getMainLooper()).idle();
		String details = ((TextView) controller.get().findViewById(R.id.details)).getText().toString();
		assertTrue(details, details.startsWith("teller       = 2\nbreedtegraad = 52.3791"));
	}

	private static Location fix(double latitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(4.9);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	@Test
	public void screensKeepTheirContentWhenRecreated() {
		// recreate() rebuilds each activity from the same intent. Each screen must rebuild its
		// list, or at least stay open, after a configuration change.
		HetKloptNietActivity klopt = Robolectric.buildActivity(HetKloptNietActivity.class, hetKloptNiet().getIntent()).setup().recreate().get();
		assertEquals(2, ((ListView) klopt.findViewById(R.id.correcties)).getAdapter().getCount());

		Intent treinen = new Intent().putExtra("treinenJSON", "{\"rijdende_treinen\":[]}");
		HuidigeTreinActivity huidig = Robolectric.buildActivity(HuidigeTreinActivity.class, treinen).setup().recreate().get();
		assertFalse(huidig.isFinishing());

		// The two station codes must give two rows after recreating.
		Intent tussenstations = new Intent().putExtra("tussenstations", "Ut,Ae");
		StationUitlichtenActivity uitlichten = Robolectric.buildActivity(StationUitlichtenActivity.class, tussenstations).setup().recreate().get();
		assertFalse(uitlichten.isFinishing());
		assertEquals(2, ((ListView) uitlichten.findViewById(R.id.stations_list)).getAdapter().getCount());
	}
}
