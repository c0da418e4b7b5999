/*
 * Parses a JSON array passed in the intent extra and shows only its first disruption. The title
 * shows the id and title, followed by the start and end times and the situation and duration text.
 * That text is in Dutch or English, depending on the device language. A missing, empty or
 * unparsable extra, or an empty array, leaves no disruption, and the title then shows a not-found
 * message.
 */
package nl.telvodex.planner;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Locale;

import app.codes.Disruption;

import nl.telvodex.planner.view.KleinsteLettersView;

import org.json.JSONArray;
import org.json.JSONException;


/**
 * Toont de eerste storing uit de meegegeven JSON-lijst.
 * */
public class StoringActivity extends Activity
{
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storing_activiteit);

		// Null and empty extras fall back to "[]", so the parse below yields an empty array rather
		// than failing.
		String storingJSON = "[]";
		if (getIntent().getExtras() != null)
			storingJSON = getIntent().getExtras().getString("storingJSON");
		if (storingJSON == null || storingJSON.isEmpty())
			storingJSON = "[]";

		Disruption storing = null;
		// A parse error is only printed, and storing stays null, which leads to the not-found
		// title.
		try
		{
			JSONArray storingen = new JSONArray(storingJSON);
			if (storingen.length() > 0)
				storing = new Disruption(storingen.getJSONObject(0));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		// Apparaat-info toevoegen.
		KleinsteLettersView ipa = findViewById(R.id.kleinste_letters);
		// The disruption id is appended when one was parsed, and an empty string is appended
		// otherwise.
		if (ipa != null)
			ipa.setTekst("Reisapp v125 " + Build.VERSION.SDK_INT + " " + TOApplication.getCurrentTimeCode()
				+ " " + (storing != null ? storing.disruptionId : ""));

		TextView storingTitel = findViewById(R.id.storing_titel);
		if (storingTitel != null)
		{
			// A disruption with an empty id is handled the same as no disruption at all.
			if (storing != null && !storing.disruptionId.isEmpty())
			{
				storingTitel.setText(storing.disruptionId + " - " + storing.title);
				storingTitel.setContentDescription(storing.title);

				TextView storingTijdstip = findViewById(R.id.storing_tijdstip);
				if (storingTijdstip != null)
				{
					// Both times are formatted with the locale from the resource configuration.
					storingTijdstip.setText(storing.startTime.format(getResources().getConfiguration().locale) + " - "
						+ storing.endTime.format(getResources().getConfiguration().locale));
					// The spoken description writes each moment out as day, month name and
					// localized time, joined by a string resource.
					storingTijdstip.setContentDescription(storing.startTime.date.day
						+ " " + storing.startTime.date.monthName(getResources().getConfiguration().locale)
						+ " " + storing.startTime.time.formatLocalized(getResources().getConfiguration().locale)
						+ " " + getString(R.string.tekst_van_vertrek_opvraagtijd_nu_voor_aankomst_tijd)
						+ " " + storing.endTime.date.day
						+ " " + storing.endTime.date.monthName(getResources().getConfiguration().locale)
						+ " " + storing.endTime.time.formatLocalized(getResources().getConfiguration().locale));
				}

				TextView storingGevolg = findViewById(R.id.storing_gevolg);
				if (storingGevolg != null)
					storingGevolg.setText(Locale.getDefault().getLanguage().equals("nl") ? storing.situationDutch : storing.situationEnglish);

				// The same variable is reused for the duration view.
				storingGevolg = findViewById(R.id.storing_duur);
				if (storingGevolg != null)
					storingGevolg.setText(Locale.getDefault().getLanguage().equals("nl") ? storing.durationDutch : storing.durationEnglish);
			}
			else
			if (storing == null || storing.disruptionId.isEmpty())
				storingTitel.setText(getString(R.string.app_fout_geen_storing_gevonden));
		}
	}
}
