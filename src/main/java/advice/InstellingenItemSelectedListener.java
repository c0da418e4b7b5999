/*
 * Stores a spinner choice in the activity's shared preferences as soon as it is picked. The
 * construction index chooses both the preference key and the activity array that turns a list
 * position into the stored string.
 */
package advice;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import nl.telvodex.planner.InstellingenActivity;

public final class InstellingenItemSelectedListener implements AdapterView.OnItemSelectedListener
{
	public final int index;
	public final InstellingenActivity settings;

	public InstellingenItemSelectedListener(final InstellingenActivity i, final int x)
	{
		index    = x;
		settings = i;
	}

	private void clearSelection(final AdapterView parent)
	{
		;
	}

	private void handleSelection(final AdapterView parent)
	{
		;
	}

	private void resetSelection(final AdapterView bron)
	{
		;
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public final void onItemSelected(final AdapterView adapter, final View selected, final int position, final long id)
	{
		final SharedPreferences.Editor editor;

		// position indexes the activity's value array directly, so the spinner entries must line
		// up one to one with that array. apply writes in the background without reporting errors.
		switch (index)
		{
			case 0:
				editor = settings.prefs.edit();
				editor.putString("abonnement", settings.abonnementWaarden[position]);
				editor.apply();
				break;
			case 1:
				editor = settings.prefs.edit();
				editor.putString("station_suggesties", settings.stationSuggestieWaarden[position]);
				editor.apply();
				break;
			default:
				editor = settings.prefs.edit();
				editor.putString("station_afkortingen", settings.bewaarStationsnaamWaarden[position]);
				editor.apply();
				break;
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public final void onNothingSelected(final AdapterView parent)
	{
		switch (index)
		{
		}
	}
}
