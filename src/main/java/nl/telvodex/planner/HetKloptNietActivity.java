/*
 * Shows a screen listing the track segments of a train's trip that a user can flag, built from up
 * to five known stations around the train's position. On first start the trip state arrives as
 * intent extras. After recreation it is restored from the saved-state bundle, whose keys
 * onSaveInstanceState writes under the same names onCreate reads. onCreate turns consecutive
 * station pairs into Correction items and stops after the first segment the train does not
 * complete. It hands the items to a list adapter whose item clicks go to a listener built with
 * this activity.
 */
package nl.telvodex.planner;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import handler.ClickListener;

import ui.UiHandler;

import adapters.CorrectionAdapter;

import model.Correction;

import listener.ItemClickListener;

import java.util.ArrayList;

import nl.telvodex.planner.view.KleinsteLettersView;

public class HetKloptNietActivity extends Activity {

    public static final int MENU_TEXTSIZE_SMALL = 0;
    public Handler handler;
    public String currentTrain;
    public String departureStation;
    public String previousStation;
    /**
     * Each reaches flag says whether the train runs on to the station named after it. Its negation
     * becomes the stop flag of the segment ending at that station and suppresses any later
     * segments.
     */
    public boolean reachesCurrentStation;
    public String currentStation;
    public boolean reachesNextStation;
    public String nextStation;
    public boolean reachesStationAfter;
    public String stationAfter;
    public String endStation;
    public Context context;
    public ImageView netwerkView;
    public ArrayList<Correction> corrections;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_het_klopt_niet);
        context = this;

        // Start from empty strings so the isEmpty checks below work when there is neither a saved
        // bundle nor any extras.
        currentTrain = "";
        departureStation = "";
        previousStation = "";
        currentStation = "";
        nextStation = "";
        stationAfter = "";
        endStation = "";
        // A saved bundle takes precedence over the intent, so the state survives recreation such
        // as a rotation. The values were stored as Serializable, hence the casts.
        if (savedInstanceState != null) {
            currentTrain = (String) savedInstanceState.getSerializable("huidigeTrein");
            departureStation = (String) savedInstanceState.getSerializable("vertrekstation");
            previousStation = (String) savedInstanceState.getSerializable("vorigStation");
            reachesCurrentStation = (Boolean) savedInstanceState.getSerializable("rijdtTotHuidigStation");
            currentStation = (String) savedInstanceState.getSerializable("huidigStation");
            reachesNextStation = (Boolean) savedInstanceState.getSerializable("rijdtTotVolgendStation");
            nextStation = (String) savedInstanceState.getSerializable("volgendStation");
            reachesStationAfter = (Boolean) savedInstanceState.getSerializable("rijdtTotStationErna");
            stationAfter = (String) savedInstanceState.getSerializable("stationErna");
            endStation = (String) savedInstanceState.getSerializable("eindstation");
        } else {
            if (getIntent().getExtras() != null) {
                currentTrain = getIntent().getExtras().getString("huidigeTrein");
                departureStation = getIntent().getExtras().getString("vertrekstation");
                previousStation = getIntent().getExtras().getString("vorigStation");
                reachesCurrentStation = getIntent().getExtras().getBoolean("rijdtTotHuidigStation");
                currentStation = getIntent().getExtras().getString("huidigStation");
                reachesNextStation = getIntent().getExtras().getBoolean("rijdtTotVolgendStation");
                nextStation = getIntent().getExtras().getString("volgendStation");
                reachesStationAfter = getIntent().getExtras().getBoolean("rijdtTotStationErna");
                stationAfter = getIntent().getExtras().getString("stationErna");
                endStation = getIntent().getExtras().getString("eindstation");
            }
        }
        // Without a train there is nothing to correct, so the activity is closed.
        if (null == currentTrain || currentTrain.isEmpty()) {
            finish();
        }

        // logica berekenen en de verschillende correcties laten zien
        ArrayList<Correction> corrections = new ArrayList<Correction>();
        // Becomes true once a segment ends at a station the train does not reach, after which no
        // further segment is added.
        boolean stopCapture = false;
        // per traject tussen twee opeenvolgende stations een correctie, tot het traject waar de trein niet verder rijdt
        if (!previousStation.isEmpty()) {
            if (!currentStation.isEmpty()) {
                stopCapture = !reachesCurrentStation;
                // Arguments in order are the train, whether the origin is the departure station,
                // the origin, whether the train stops short of the destination, the destination,
                // and whether the destination is the end station.
                corrections.add(new Correction(currentTrain, previousStation.equals(departureStation), previousStation, stopCapture, currentStation, currentStation.equals(endStation)));
                // Example: previous A, current B, next C, after D, with reachesCurrentStation true
                // and reachesNextStation false. This gives A to B, then B to C flagged as not
                // reached, and the C to D segment below is skipped.
                if (!nextStation.isEmpty() && !stopCapture) {
                    stopCapture = !reachesNextStation;
                    corrections.add(new Correction(currentTrain, currentStation.equals(departureStation), currentStation, stopCapture, nextStation, nextStation.equals(endStation)));
                }
            } else if (!nextStation.isEmpty()) {
                stopCapture = !reachesNextStation;
                corrections.add(new Correction(currentTrain, previousStation.equals(departureStation), previousStation, stopCapture, nextStation, nextStation.equals(endStation)));
            }
        }
        else if (!currentStation.isEmpty() && !nextStation.isEmpty())
        {
            // Without a previous station, the only possible first segment runs from the current
            // station to the next one.
            stopCapture = !reachesNextStation;
            corrections.add(new Correction(currentTrain, currentStation.equals(departureStation), currentStation, stopCapture, nextStation, nextStation.equals(endStation)));
        }
        // The segment from the next station to the one after it is added only when no earlier
        // segment was cut off. stopCapture is still false when no segment was built at all, so
        // this can be the sole item.
        if (!nextStation.isEmpty() && !stationAfter.isEmpty() && !stopCapture) {
            corrections.add(new Correction(currentTrain, nextStation.equals(departureStation), nextStation, !reachesStationAfter, stationAfter, stationAfter.equals(endStation)));
        }

        KleinsteLettersView debug = findViewById(R.id.debugInfo);
        if (null != debug) {
            // Diagnostic line: a fixed version number, the Android SDK level, a time code from the
            // application class, then the train and the four stations separated by slashes.
            debug.setTekst("Trein Onderweg v" + 101 + " " + Build.VERSION.SDK_INT + " " + TOApplication.getCurrentTimeCode() + " " + currentTrain + "-" + previousStation + "/" + currentStation + "/" + nextStation + "/" + stationAfter);
        }

        netwerkView = (ImageView) findViewById(R.id.netwerk);
        if (null != netwerkView) {
            netwerkView.setVisibility(View.INVISIBLE);
            // The handler is created only when the network image exists, so it stays null on
            // layouts without that view.
            handler = new UiHandler(this, Looper.getMainLooper(), 3);
        }

        // The field gets its own empty list, while the adapter below is given the local list built
        // above.
        this.corrections = new ArrayList<Correction>();
        Button annuleren = (Button) findViewById(R.id.annulerenButton);
        if (null != annuleren) {
            annuleren.setOnClickListener(new ClickListener(2, this));
        }

        ListView corrrectionsView = (ListView) findViewById(R.id.correcties);
        CorrectionAdapter adapter = new CorrectionAdapter(this, R.layout.activity_het_klopt_niet, R.id.naar, corrections, 0);
        corrrectionsView.setAdapter(adapter);
        corrrectionsView.setOnItemClickListener(new ItemClickListener(1, this));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match those read in onCreate. The boolean flags are boxed to Boolean here,
        // which the casts there unbox.
        outState.putSerializable("huidigeTrein", currentTrain);
        outState.putSerializable("vertrekstation", departureStation);
        outState.putSerializable("vorigStation", previousStation);
        outState.putSerializable("rijdtTotHuidigStation", reachesCurrentStation);
        outState.putSerializable("huidigStation", currentStation);
        outState.putSerializable("rijdtTotVolgendStation", reachesNextStation);
        outState.putSerializable("volgendStation", nextStation);
        outState.putSerializable("rijdtTotStationErna", reachesStationAfter);
        outState.putSerializable("stationErna", stationAfter);
        outState.putSerializable("eindstation", endStation);
    }
}
