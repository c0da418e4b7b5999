/*
 * Lists the running trains from the "rijdende_treinen" array of a JSON string and fetches a travel
 * advice for one of them. The JSON comes from saved state, or else from the intent. buildUrl turns
 * trainData's tripId and the stored preferences into a query URL in url, then calls fetchAdvice.
 * fetchAdvice runs a RouteResultTask on that URL with the shared results list and handler.
 * trainData must be set before buildUrl runs, and url before fetchAdvice runs; onCreate creates
 * results and handler and resets attemptCount, which limits how many fetches one screen instance
 * may start.
 */
package nl.telvodex.planner;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import advice.DialogClickListener;
import advice.RouteResultTask;

import app.codes.Leg;

import ui.UiHandler;

import java.util.ArrayList;
import java.util.Locale;

import app.board.layout.HttpFetcher;
import app.board.layout.StyledToast;
import app.board.layout.TrackLayout;

import listener.ItemClickListener;

import nl.telvodex.planner.view.KleinsteLettersView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.store.StringUtils;

import planner.ui.AdviceAdapter;

public class HuidigeTreinActivity extends Activity {
    public static final int DEFAULT_INDEX = 0;
    public ProgressDialog progressDialog;
    public String url;
    public UiHandler handler = null;
    public ArrayList results = null;
    public int attemptCount = 0;
    public HuidigeTreinActivity self = null;
    public ImageView placeholderImage = null;
    public final DialogClickListener callback = new DialogClickListener(1, this);
    public Leg trainData = null;

    /**
     * When the fourth part of the trip id is "A" and adjust is set, the id is rewritten to its
     * ".P-" form. Its leading HHMM time is moved 30 minutes earlier and then pushed forward to the
     * next :29 or :59; for example minute 45 gets 59 - 45 = 14 added and minute 10 gets 29 - 10 =
     * 19 added.
     */
    public final void buildUrl(boolean adjust) {
        String abonnement;
        String tripId = this.trainData.tripId;
        if (StringUtils.parseRouteParts(1, tripId)[3].equals("A") && adjust) {
            String replaced = tripId.replace(".A-", ".P-");
            int time = StringUtils.addMinutes(-30, StringUtils.parseInt(replaced.substring(0, 4)));
            int minutes = time % 100;
            // round to the next half hour minus one minute
            int rounded = StringUtils.addMinutes(minutes >= 30 ? 59 - minutes : 29 - minutes, time);
            // Taking % 10000 and then / 100 keeps the two hour digits, and both parts are
            // zero-padded with Locale.UK to give four ASCII digits, e.g. 959 becomes "0959"; the
            // rest of the id from index 4 follows unchanged.
            int hours = (rounded % 10000) / 100;
            int roundedMinutes = rounded % 100;
            Locale locale = Locale.UK;
            tripId = String.format(locale, "%02d", Integer.valueOf(hours)).concat(String.format(locale, "%02d", Integer.valueOf(roundedMinutes))) + replaced.substring(4);
        }
        String fromStation = StringUtils.parseRouteParts(1, tripId)[1];
        String toStation = StringUtils.parseRouteParts(2, tripId)[2];
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        int speling = defaultSharedPreferences.getInt("speling", 0);
        String string = defaultSharedPreferences.getString("abonnement", "");
        // A missing value or the "-" entry sends an empty subscription parameter.
        if (string != null && !string.equals("-")) {
            abonnement = string;
        } else {
            abonnement = "";
        }
        boolean slechtTerBeen = defaultSharedPreferences.getBoolean("slechtTerBeen", false);
        Uri.Builder buildUpon = Uri.parse("https://www.railplanner.example/bepaal-reis-json.aspx").buildUpon();
        // The trip id, possibly rewritten above, is passed as "reis", with the date fixed to today
        // and an empty arrival time.
        buildUpon.appendQueryParameter("abonnement", abonnement).appendQueryParameter("vanstation", fromStation).appendQueryParameter("naarstation", toStation).appendQueryParameter("datum", "vandaag").appendQueryParameter("aankomsttijd", "").appendQueryParameter("speling", String.valueOf(speling)).appendQueryParameter("reis", tripId);
        if (slechtTerBeen) {
            buildUpon.appendQueryParameter("stb", "1");
        }
        this.url = buildUpon.build().toString();
        fetchAdvice();
    }

    /**
     * attemptCount is raised before it is checked, so the fifth and later calls show the limit
     * message instead of fetching; nothing here lowers it after onCreate. With no network a type-0
     * toast is shown, and that attempt still counts.
     */
    public final void fetchAdvice() {
        String string;
        RouteResultTask task;
        int toastType = 1;
        int attempts = this.attemptCount + 1;
        this.attemptCount = attempts;
        if (attempts >= 5) {
            string = getResources().getString(2131755157);
        } else if (HttpFetcher.isNetworkAvailable(this.self)) {
            task = new RouteResultTask(this, 1);
            task.setup(this.results, null, this.handler);
            task.execute(this.url);
            return;
        } else {
            toastType = 0;
            string = getResources().getString(2131755154);
        }
        StyledToast.makeToast(toastType, this, string).show();
    }

    @Override // android.app.Activity
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        String string;
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 7 with RESULT_OK (-1) and a "status" extra of "opnieuw" repeats the
        // fetch. The retry reuses the existing url and counts as another attempt.
        if (requestCode == 7 && resultCode == -1 && data != null) {
            BaseBundle extras = data.getExtras();
            if (extras == null || (string = extras.getString("status")) == null || !string.equals("opnieuw")) {
                return;
            }
            fetchAdvice();
        }
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        String treinenJson;
        super.onCreate(bundle);
        setContentView(2131492894);
        this.self = this;
        this.attemptCount = 0;
        // Restored state may hold the JSON as a serializable String; otherwise the intent extra is
        // read instead.
        if (bundle != null && bundle.getSerializable("treinenJSON") != null) {
            treinenJson = (String) bundle.getSerializable("treinenJSON");
        } else {
            treinenJson = getIntent().getExtras() != null ? getIntent().getExtras().getString("treinenJSON") : null;
        }
        // finish() does not stop this method, so the code below still runs with a null or empty
        // string and builds an empty list.
        if (treinenJson == null || treinenJson.isEmpty()) {
            finish();
        }
        new TrackLayout();
        ArrayList trains = new ArrayList();
        if (treinenJson != null && !treinenJson.isEmpty()) {
            try {
                // Legs with an empty tripId are skipped; a JSONException stops parsing but keeps
                // the legs already added.
                JSONArray jSONArray = new JSONObject(treinenJson).getJSONArray("rijdende_treinen");
                int length = jSONArray.length();
                for (int index = 0; index < length; index++) {
                    Leg leg = new Leg(jSONArray.getJSONObject(index));
                    if (!leg.tripId.isEmpty()) {
                        trains.add(leg);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        KleinsteLettersView kleinsteLettersView = (KleinsteLettersView) findViewById(2131296369);
        if (kleinsteLettersView != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(String.valueOf(125));
            sb.append(" " + Build.VERSION.SDK_INT);
            sb.append(" " + TOApplication.getCurrentTimeCode());
            // When there is at least one train, the first trip id is appended to the label.
            sb.append(trains.size() > 0 ? " " + ((Leg) trains.get(0)).tripId : "");
            kleinsteLettersView.setTekst("Rail Planner v" + sb.toString());
        }
        if (trains.size() <= 0) {
            TextView textView = (TextView) findViewById(2131296579);
            if (textView != null) {
                textView.setText(this.self.getResources().getString(2131755164));
            }
        }
        // The handler is only created when the placeholder image exists; otherwise it stays null
        // and each task receives null.
        ImageView imageView = (ImageView) findViewById(2131296449);
        this.placeholderImage = imageView;
        if (imageView != null) {
            imageView.setVisibility(View.INVISIBLE);
            this.handler = new UiHandler(this, Looper.getMainLooper(), 2);
        }
        this.results = new ArrayList();
        ListView listView = (ListView) findViewById(2131296616);
        listView.setAdapter(new AdviceAdapter(this, trains));
        listView.setOnItemClickListener(new ItemClickListener(2, this));
    }
}
