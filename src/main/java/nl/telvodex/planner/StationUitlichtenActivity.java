/*
 * Shows a list of stations named by a comma-separated string of codes. The string comes from saved
 * state or from the launching intent, and each code is looked up in the StationRegistry code map.
 * The stations are listed in reverse order, and with no codes the activity closes at once.
 */
package nl.telvodex.planner;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.widget.ListView;

import listener.ItemClickListener;

import planner.ui.StationAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import app.codes.Station;
import app.codes.StationRegistry;

import app.store.StringUtils;

import nl.telvodex.planner.view.KleinsteLettersView;


/**
 * Toont de tussenstations in een lijst.
 * */
public class StationUitlichtenActivity extends Activity
{
	public StationUitlichtenActivity activiteit;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.station_uitlichten_activiteit);

		activiteit = this;

		// Saved state comes first, and the intent extra is read only when no saved string was
		// found.
		String tussenstations = null;
		if (savedInstanceState != null)
			tussenstations = (String)savedInstanceState.getSerializable("tussenstations");
		if (tussenstations == null && getIntent().getExtras() != null)
			tussenstations = getIntent().getExtras().getString("tussenstations");

		// Finishing and returning here skips all list setup when there is nothing to show.
		if (tussenstations == null || tussenstations.isEmpty())
		{
			finish();
			return;
		}

		// Apparaat-info toevoegen.
		KleinsteLettersView ipa = findViewById(R.id.kleinste_letters);
		if (ipa != null)
			ipa.setTekst("Reisapp v125 " + Build.VERSION.SDK_INT + " " + TOApplication.getCurrentTimeCode());


		ListView list = findViewById(R.id.stations_list);

		String[] cijfercodes = StringUtils.split(',', tussenstations);

		HashMap<String,Station> stations = StationRegistry.getInstance().byCode;
		ArrayList<Station> dropdownStations = new ArrayList<>();

		// Each insertion at index 0 pushes earlier entries down, so "A,B,C" ends up listed as C,
		// B, A.
		for (String code: cijfercodes)
		{
			// Omkeren.
			dropdownStations.add(0, stations.get(code));
		}
		// Both levels are passed as 0 here, unlike the destination screen, which reads them from
		// preferences.
		StationAdapter adapter = new StationAdapter(activiteit, R.layout.station_uitlichten_activiteit, dropdownStations,
			0, 0);
		list.setAdapter(adapter);

		list.setOnItemClickListener(new ItemClickListener(3, this));
	}
}
