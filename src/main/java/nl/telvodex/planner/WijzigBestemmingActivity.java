/*
 * Lets the user type a destination station and requests a route to it from the server.
 * searchDestination checks the attempt count, the input and the network. It then builds the query
 * URL from preferences, the origin stationId and the request time, and hands it to a
 * RouteResultTask together with the results list and the UiHandler. onResume rebuilds the
 * autocomplete adapter from the abbreviation and suggestion preferences. A result for request code
 * 2 either starts a new search or passes the "onderweg" value back to the caller.
 */
package nl.telvodex.planner;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import handler.ClickListener;

import ui.UiHandler;

import planner.ui.StationAdapter;

import java.util.ArrayList;

import advice.RouteResultTask;

import app.codes.ClockTime;
import app.codes.Station;
import app.codes.StationRegistry;

import app.board.layout.StyledToast;
import app.board.layout.HttpFetcher;

import app.store.StringUtils;

import nl.telvodex.planner.view.KleinsteLettersView;
import nl.telvodex.planner.view.planner.ClearableAutoCompleteTextView;


/**
 * Laat een nieuwe bestemming kiezen en vraagt daarvoor een reis op.
 * */
public class WijzigBestemmingActivity extends Activity implements View.OnClickListener, TextView.OnEditorActionListener
{
	/**
	 * Set to this in onCreate and used as the context for the network check and the adapter built
	 * in onResume.
	 */
	public WijzigBestemmingActivity activiteit;

	public ClearableAutoCompleteTextView bestemmingStationVeld;

	/**
	 * Read from saved state or from the "id" extra. Its first four characters are parsed as a
	 * clock time, and parseRouteParts(1, stationId)[1] supplies the origin station.
	 */
	public String stationId;

	public ClockTime opvraagTijd;

	public ArrayList<Station> stations;

	public ImageView statusIcon;
	public UiHandler handler;
	/**
	 * Raised by every searchDestination call, including the retries from onActivityResult. The
	 * button and the Done key reset it to 0. After a reset the first search makes it 1, so the
	 * fourth automatic retry reaches 5 and only shows the message.
	 */
	public int attempts;

	public StationAdapter adapter;
	public int afkortingsNiveau;
	public int suggstatiesNiveau;
	/**
	 * Created in onCreate and handed to each RouteResultTask through setup.
	 */
	public ArrayList resultaten;

	public ProgressDialog voortgangDialoog;

	/** Hulpfunctie voor onClick en onEditorAction. */
	public final void searchDestination()
	{
		// Na te veel pogingen alleen een melding tonen.
		attempts++;
		if (attempts >= 5)
			StyledToast.makeToast(Toast.LENGTH_LONG, WijzigBestemmingActivity.this,
				getResources().getString(R.string.app_fout_teveel_resultaten_bij_verbinden)).show();
		else
		{
			String bestemming = bestemmingStationVeld.getText().toString();

			// An empty field gets a short message, and no request is made.
			if (bestemming.isEmpty())
				StyledToast.makeToast(Toast.LENGTH_SHORT, WijzigBestemmingActivity.this, getResources().getString(R.string.app_fout_geen_bestemming)).show();
			else
			{
				// The input is lowercased before the lookup, so a one- or two-character entry is
				// accepted only when that lowercase form is a known search key.
				ArrayList<String> searchKeys = StationRegistry.getInstance().searchKeys;
				// Korte invoer moet een bekende zoeksleutel zijn.
				if (bestemming.length() <= 2 && !searchKeys.contains(bestemming.toLowerCase()))
					StyledToast.makeToast(Toast.LENGTH_SHORT, WijzigBestemmingActivity.this, getResources().getString(R.string.app_fout_geen_code_of_station)).show();
				else
				{
					// Instellingen opvragen.
					SharedPreferences instellingen = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					int maxOverstaptijd = instellingen.getInt("speling", 0);
					String abonnement = instellingen.getString("abonnement","");
					// A stored "-" or a null subscription is sent as an empty parameter.
					if (abonnement == null || abonnement.equals("-"))
						abonnement = "";

					// Without a stationId the origin is sent as "??". The date is always
					// "vandaag", and speling defaults to 0 when unset.
					Uri.Builder uriBuilder = Uri.parse("https://www.reisapp.example/bepaal-reis-json.aspx")
						.buildUpon()
						.appendQueryParameter("abonnement",abonnement)
						.appendQueryParameter("vanstation",stationId == null ? "??" : StringUtils.parseRouteParts(1,stationId)[1])
						.appendQueryParameter("naarstation",bestemming)
						.appendQueryParameter("datum","vandaag")
						.appendQueryParameter("speling", String.valueOf(maxOverstaptijd));

					// The first four characters of stationId are read as a clock time, so
					// stationId, when present, needs at least four. "reis" is sent only when
					// stationId is present and opvraagTijd is not before that time.
					ClockTime spelingsOpvraagTijd = stationId == null ? null : new ClockTime(stationId.substring(0,4));
					if (spelingsOpvraagTijd != null && opvraagTijd.isNotBefore(spelingsOpvraagTijd))
						uriBuilder.appendQueryParameter("reis",String.valueOf(stationId));

					String	url = uriBuilder.build().toString();

					// Without a network only a message is shown, and the attempt still counts.
					if (!HttpFetcher.isNetworkAvailable(activiteit))
						StyledToast.makeToast(Toast.LENGTH_SHORT, WijzigBestemmingActivity.this, getResources().getString(R.string.advies_geen_internet)).show();
					else
					{
						// The task gets the results list and the handler before execute receives
						// the URL.
						RouteResultTask rat = new RouteResultTask(WijzigBestemmingActivity.this, 3);
						rat.setup(resultaten, null, handler);
						rat.execute(url);
					}
				}
			}
		}
	}


	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialoog_station_kiezen);

		// Saved state is used only when it holds "id", and otherwise the intent extras are read.
		if (savedInstanceState != null && savedInstanceState.containsKey("id"))
		{
			stationId = (String)savedInstanceState.getSerializable("id");
			opvraagTijd = new ClockTime((String)savedInstanceState.getSerializable("opvraagTijd"));
		}
		else
		if (getIntent().getExtras() != null)
		{
			stationId = getIntent().getExtras().getString("id");
			opvraagTijd = new ClockTime(getIntent().getExtras().getString("opvraagTijd"));
		}

		opvraagTijd.toString();

		// Apparaat-info toevoegen.
		KleinsteLettersView ipa = findViewById(R.id.kleinste_letters);
		if (ipa != null)
			ipa.setTekst("Reisapp v125 " + Build.VERSION.SDK_INT + " " + TOApplication.getCurrentTimeCode()
				+ " " + stationId);

		activiteit = this;

		// This list is fetched again in onResume when the adapter is rebuilt.
		stations = StationRegistry.getInstance().stations;

		attempts = 0;
		bestemmingStationVeld = findViewById(R.id.naar);
		bestemmingStationVeld.setOnEditorActionListener(this);

		// Suggestions appear once two characters have been typed.
		bestemmingStationVeld.setThreshold(2);
		// onResume runs after onCreate and sets the adapter built from the preferences, replacing
		// whatever this field held here.
		bestemmingStationVeld.setAdapter(adapter);

		Button buttonAnnuleren = findViewById(R.id.knop_annuleren_bestemming);
		if (buttonAnnuleren != null)
			buttonAnnuleren.setOnClickListener(new ClickListener(5, this));

		findViewById(R.id.knop_Verbinden).setOnClickListener(this);

		// Statusicoon.
		statusIcon = findViewById(R.id.status_icoon);
		// The handler is created only when the status icon exists, so without the icon a null
		// handler is passed to the task.
		if (statusIcon != null)
		{
			statusIcon.setVisibility(View.INVISIBLE);
			handler = new UiHandler(WijzigBestemmingActivity.this, Looper.getMainLooper(), 5);
		}

		resultaten = new ArrayList<>();
	}

	@Override
	public final void onResume()
	{
		super.onResume();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Missing or unmatched values fall back to 0. For example, a stored "5" gives
		// afkortingsNiveau 0, and no stored value gives 1.
		int niveau = StringUtils.parseInt(prefs.getString("station_afkortingen", "1"));
		StationRegistry stationRegistry = StationRegistry.instance;
		switch (niveau)
		{
			case 1:
				afkortingsNiveau = 1;
				break;
			case 2:
				afkortingsNiveau = 2;
				break;
			case 3:
				afkortingsNiveau = 3;
				break;
			default:
				afkortingsNiveau = 0;
		}

		// The default is "2", and only 1 and 2 are kept, with anything else becoming 0.
		niveau = StringUtils.parseInt(prefs.getString("station_suggesties", "2"));
		switch (niveau)
		{
			case 1:
				suggstatiesNiveau = 1;
				break;
			case 2:
				suggstatiesNiveau = 2;
				break;
			default:
				suggstatiesNiveau = 0;
		}

		stations = StationRegistry.getInstance().stations;
		// Rebuilding on every resume applies preference changes made while this screen was in the
		// background.
		adapter = new StationAdapter(activiteit, R.layout.dialoog_station_kiezen,
			stations, afkortingsNiveau, suggstatiesNiveau);
		bestemmingStationVeld.setAdapter(adapter);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode,resultCode,data);

		// Only request code 2 with RESULT_OK and non-null data is handled, and everything else is
		// ignored.
		if (requestCode == 2 && resultCode == RESULT_OK && data != null)
		{
			Bundle	extras;
			if ((extras = data.getExtras()) != null)
			{
				final String status = extras.getString("status");

				// "opnieuw" and "error" repeat the search without resetting attempts, and other
				// status values do nothing.
				if (status != null)
				{
					// Opnieuw zoeken bij verzoek of fout.
					if ((status.equals("opnieuw"))
						|| (status.equals("error")))
					{
						searchDestination();
					}
				}
				else
				{
					final String onderwegNaar;
					// With no status, a present "onderweg" value is returned to the caller with
					// RESULT_OK, and this screen closes.
					if ((onderwegNaar = extras.getString("onderweg")) != null)
					{
						Intent	output = new Intent();
						output.putExtra("onderweg",extras.getString("onderweg"));
						setResult(RESULT_OK,output);
						finish();
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.knop_Verbinden:
			{
				// A button press starts a fresh series of up to five attempts.
				attempts = 0;
				searchDestination();
				break;
			}
		}
	}

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		boolean bVerwerkt = false;
		switch (v.getId())
		{
			case R.id.naar:
				// Only the Done action is consumed. Other actions return false, so the default
				// editor handling still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					attempts = 0;
					searchDestination();
					bVerwerkt = true;
				}
				break;
		}
		return bVerwerkt;
	}
}
