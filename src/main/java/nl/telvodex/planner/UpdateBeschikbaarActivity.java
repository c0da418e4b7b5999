package nl.telvodex.planner;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import nl.telvodex.planner.view.KleinsteLettersView;


/**
 * Meldt dat er een update beschikbaar is, met een knop naar de downloadpagina
 * en een knop om te sluiten.
 * */
public class UpdateBeschikbaarActivity extends Activity implements View.OnClickListener
{
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialoog_update_beschikbaar);

		// Apparaat-info toevoegen.
		KleinsteLettersView ipa = findViewById(R.id.kleinste_letters);
		if (ipa != null)
			ipa.setTekst("Reisapp v125 " + Build.VERSION.SDK_INT + " " + TOApplication.getCurrentTimeCode());

		Button knop = findViewById(R.id.knop_naar_playstore);
		// Both buttons share this listener; onClick tells them apart by id.
		knop.setOnClickListener(this);

		knop = findViewById(R.id.knop_annuleren);
		knop.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// Ids other than the two buttons do nothing.
		switch (v.getId())
		{
			case R.id.knop_naar_playstore:
				// Opening the download page also closes this dialog through the fall-through
				// below.
				Intent naarPlaystore = new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.reisapp.example/#downloadapp"));
				startActivity(naarPlaystore);
				// Valt door naar finish().
			case R.id.knop_annuleren:
				finish();
				break;
		}
	}
}
