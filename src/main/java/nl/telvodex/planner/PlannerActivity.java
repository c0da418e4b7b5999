/*
 * Runs the trip-planner screen: three station fields (from, optional via, to), buttons that step a
 * chosen date and time, and a list of favourite connections. onCreate restores the saved stations,
 * date-time and favourites and may start a version check; onResume reads the display settings,
 * rebuilds the station suggestion adapter and moves the chosen moment forward to a valid time. The
 * search actions set the shared fields departureMinutes, overMinutes, dateKey, retryCount,
 * currentId and tripId, then call searchRoute, which builds a query URL and hands it to a
 * PlannerFetchTask. Results that come back through onActivityResult adjust those fields and call
 * searchRoute again to plan an earlier or later trip.
 */
package nl.telvodex.planner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import advice.DialogClickListener;
import advice.OnderwegResultTask;
import advice.PlannerFetchTask;
import advice.RouteResultTask;
import advice.StationSearchRunnable;

import planner.ui.FavoriteSwipeHelper;
import planner.ui.FavoritesAdapter;
import planner.ui.StationAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import app.codes.Connection;
import app.codes.DateTime;
import app.codes.DutchDate;
import app.codes.StationRegistry;
import app.codes.Time;

import app.board.layout.HttpFetcher;
import app.board.layout.StyledToast;
import app.board.layout.TrackLayout;

import app.store.StringUtils;

import nl.telvodex.planner.view.KleinsteLettersView;
import nl.telvodex.planner.view.planner.ClearableAutoCompleteTextView;

import org.json.JSONArray;
import org.json.JSONException;

import handler.ClickListener;

import tasks.TaskCallback;

import ui.UiHandler;

public class PlannerActivity extends Activity implements View.OnClickListener,
        TextView.OnEditorActionListener, View.OnFocusChangeListener, View.OnTouchListener, AutoCompleteTextView.OnDismissListener {

    /**
     * Passed in onResume as the via button's visibility; 0 is the value of View.VISIBLE, so the
     * button is shown.
     */
    public static final int ZERO_VALUE = 0;

    /**
     * Created in onCreate only when the loading image is found; handed to every background task's
     * setup together with taskList.
     */
    public UiHandler uiHandler;
    /**
     * One list created in onCreate and handed to the setup of each task this screen starts.
     */
    public ArrayList taskList;
    public TOApplication app;

    public ClearableAutoCompleteTextView fromField;
    public ClearableAutoCompleteTextView viaField;
    public ClearableAutoCompleteTextView toField;
    public Button viaButton;
    public Button searchButton;

    /**
     * Set to this in onCreate; used as the Context for the station adapter, the network check and
     * the subscription warning dialog.
     */
    public PlannerActivity context;
    public StationAdapter stationAdapter;
    public ArrayList stations;
    /**
     * Both modes are read from preferences in onResume and passed to each new StationAdapter by
     * updateAdapters.
     */
    public int stationNameMode;
    public int stationSuggestMode;

    /**
     * Route key from buildRouteKey followed by a time code, built by each action that starts a
     * fresh search and rewritten by onActivityResult; null when a station field is empty.
     */
    public String currentId;
    public String tripId;
    /**
     * Counts searchRoute calls since the last user-started search; each new search action resets
     * it to 0.
     */
    public int retryCount;

    public ImageView loadingView;
    public Button dateButton;
    public ImageButton favoriteButton;
    public ImageButton swapUpButton;
    public ImageButton swapDownButton;

    /**
     * The chosen travel moment that the step buttons change; savePrefs stores it and onCreate
     * restores it.
     */
    public DateTime dateTime;

    /**
     * Sent as the "over" parameter only when no departure time is chosen; every search action sets
     * it to 0.
     */
    public int overMinutes = 1;
    // -32768 means: no departure time chosen, plan from now
    public int departureMinutes = -32768;
    /**
     * Day and month as "day-month" without padding, set only by the date button; while null,
     * searches send "m=s" and the date "vandaag".
     */
    public String dateKey = null;
    /**
     * Guards the current-train lookup of the search button against re-entry.
     */
    public boolean busy = false;

    /**
     * Last from/to texts written to preferences; savePrefs compares against them to skip writes
     * that would change nothing.
     */
    public String departStation;
    public String arriveStation;
    public boolean initialized;
    public ScrollView scrollView;

    public FavoritesAdapter favoritesAdapter;
    public ArrayList<Connection> favoriteConnections;
    public ArrayList history;

    public DateTime savedDateTime;

    // whether the fields and time match a stored favorite; the star shows it
    public boolean isFavorite;
    // the texts already prefetched by StationSearchRunnable, forgotten after 15 minutes
    public ArrayList<String> searchedStations = new ArrayList<>();
    public DateTime lastSearchTime;

    /**
     * If nothing has focus, a new View supplies the window token so the call does not fail on a
     * null view; a missing input manager is skipped.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocusedView = activity.getCurrentFocus();
        if (currentFocusedView == null) {
            currentFocusedView = new View(activity);
        }
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
        }
    }

    /**
     * Returns null when either field is empty, which makes callers leave currentId null. A
     * subscription of "-" counts as none. Example: from "abc", to "xyz", speling 5, subscription
     * "-" gives "abc.xyz.5.."; callers then append a time code.
     */
    public final String buildRouteKey() {
        String vanstation = fromField.getText().toString();
        if (vanstation.isEmpty()) {
            return null;
        }
        String naarstation = toField.getText().toString();
        if (naarstation.isEmpty()) {
            return null;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        int speling = prefs.getInt("speling", 0);
        String abonnement = prefs.getString("abonnement", "");
        if (abonnement == null || abonnement.equals("-")) {
            abonnement = "";
        }

        return vanstation + '.' + naarstation + '.' + speling + '.' + abonnement + '.';
    }

    /**
     * Only fields that hold focus are cleared, and clearing focus calls onFocusChange, so a from
     * or to field that loses focus here also starts its background station search.
     */
    public final void clearFocusAll() {
        if (fromField.isFocused()) {
            fromField.clearFocus();
        }

        if (viaField.isFocused()) {
            viaField.clearFocus();
        }

        if (toField.isFocused()) {
            toField.clearFocus();
        }
    }

    /**
     * Sends one plan request after checking the counter and both stations. Each failed check shows
     * a toast and returns before any request is made. idi adds "idi=1" to the query.
     */
    public final void searchRoute(boolean idi) {
        // The counter goes up before any check, so rejected calls also count. After a reset, calls
        // 1 to 4 go through and the fifth hits 5 and is refused until a new search action resets
        // it.
        ++retryCount;
        if (retryCount >= 5) {
            StyledToast.makeToast(Toast.LENGTH_LONG, this, getResources().getString(R.string.plannerTooMuchRetries)).show();
            return;
        }

        String vanStation = fromField.getText().toString();
        if (vanStation.isEmpty()) {
            StyledToast.makeToast(Toast.LENGTH_SHORT, this, getResources().getString(R.string.plannerNoDeparture)).show();
            return;
        }

        String naarStation = toField.getText().toString();
        if (naarStation.isEmpty()) {
            StyledToast.makeToast(Toast.LENGTH_SHORT, this, getResources().getString(R.string.plannerNoArrival)).show();
            return;
        }

        if (naarStation.equalsIgnoreCase(vanStation)) {
            StyledToast.makeToast(Toast.LENGTH_SHORT, this, getResources().getString(R.string.plannerTheSame)).show();
            return;
        }

        // A station passes if its text is longer than two characters or its lowercase form is a
        // known search key. For example, "ab" passes only when "ab" is in searchKeys. A failing
        // departure shows plannerNoSpeed and a failing arrival shows plannerNoTravelTime.
        ArrayList<String> stationCodes = StationRegistry.getInstance().searchKeys;
        if (vanStation.length() > 2 || stationCodes.contains(vanStation.toLowerCase())) {
            if (naarStation.length() <= 2 && !stationCodes.contains(naarStation.toLowerCase())) {
                StyledToast.makeToast(Toast.LENGTH_SHORT, this, getResources().getString(R.string.plannerNoTravelTime)).show();
                return;
            }
        } else {
            StyledToast.makeToast(Toast.LENGTH_SHORT, this, getResources().getString(R.string.plannerNoSpeed)).show();
            return;
        }

        hideKeyboard(this);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        int speling = prefs.getInt("speling", 0);

        String abonnement = prefs.getString("abonnement", "");
        // "-" in the preference means no subscription, the same as in buildRouteKey.
        if (abonnement.equals("-")) {
            abonnement = "";
        }

        boolean slechtTerBeen = prefs.getBoolean("slechtTerBeen", false);

        String datum;
        // The explicit date is sent only when a departure time is also set; otherwise the request
        // plans for "vandaag".
        if (dateKey != null && departureMinutes != -32768) {
            datum = dateKey;
        } else {
            datum = "vandaag";
        }

        // This key is stored as the task's tag, so the result can be matched to this station,
        // slack and subscription combination.
        String key = TOApplication.buildKey(vanStation, naarStation, speling, abonnement);

        Uri.Builder builder = Uri.parse("https://www.railplanner.example/bepaal-reis-json.aspx").buildUpon()
                .appendQueryParameter("abonnement", abonnement)
                .appendQueryParameter("datum", datum)
                .appendQueryParameter("aankomsttijd", "")
                .appendQueryParameter("speling", String.valueOf(speling));
        builder.appendQueryParameter("vanstation", vanStation);
        // The via station is sent only while its field is shown, is non-empty, and differs
        // (case-sensitively) from both ends.
        if (viaField.getVisibility() == View.VISIBLE) {
            String viaStation = viaField.getText().toString();
            if (!viaStation.isEmpty() && !viaStation.equals(vanStation) && !viaStation.equals(naarStation)) {
                builder.appendQueryParameter("viastation", viaStation);
            }
        }
        builder.appendQueryParameter("naarstation", naarStation);
        if (slechtTerBeen) {
            builder.appendQueryParameter("stb", "1");
        }
        if (idi) {
            builder.appendQueryParameter("idi", "1");
        }
        if (dateKey == null) {
            builder.appendQueryParameter("m", "s");
        }
        // From the second attempt on, "cache=0" is added to the request.
        if (retryCount > 1) {
            builder.appendQueryParameter("cache", "0");
        }
        Uri.Builder builder2;
        // Without a chosen time, vertrektijd is empty and "over" carries overMinutes. Otherwise
        // the value is padded to four digits: 905 becomes 10905, and dropping the first character
        // gives "0905".
        if (departureMinutes == -32768) {
            builder2 = builder.appendQueryParameter("vertrektijd", "")
                    .appendQueryParameter("over", String.valueOf(overMinutes));
        } else {
            builder2 = builder.appendQueryParameter("vertrektijd", String.valueOf(10000 + departureMinutes).substring(1));
        }
        String url = builder2.build().toString();

        // When offline, only a toast is shown and no task runs, but retryCount has already been
        // raised.
        if (!HttpFetcher.isNetworkAvailable(context)) {
            StyledToast.makeToast(Toast.LENGTH_SHORT, this, getResources().getString(R.string.restInternetMissing)).show();
        } else {
            // The task gets the shared task list and handler; tripId travels along as extraInfo.
            PlannerFetchTask fetchTask = new PlannerFetchTask(this);
            fetchTask.setup(taskList, null, uiHandler);
            fetchTask.tag = key;
            fetchTask.extraInfo = tripId;
            fetchTask.execute(new String[]{url});
        }
    }

    /**
     * Writes to this activity's private preferences, which onCreate reads back. A station is
     * written only when its text changed; the date-time is written whenever its text is non-empty.
     */
    public final void savePrefs() {
        String s = fromField.getText().toString();
        if (!s.equals(departStation)) {
            departStation = s;
            SharedPreferences.Editor editor = this.getPreferences(MODE_PRIVATE).edit();
            editor.putString("vertrekStation", departStation);
            editor.apply();
        }
        String s2 = this.toField.getText().toString();
        if (!s2.equals(arriveStation)) {
            arriveStation = s2;
            SharedPreferences.Editor editor2 = this.getPreferences(MODE_PRIVATE).edit();
            editor2.putString("aankomstStation", arriveStation);
            editor2.apply();
        }
        String s3 = this.dateTime.toString();
        if (!s3.isEmpty()) {
            SharedPreferences.Editor editor3 = this.getPreferences(MODE_PRIVATE).edit();
            editor3.putString("vertrekDatumTijd", s3);
            editor3.apply();
        }
    }

    /**
     * Builds a new StationAdapter from the current registry list and the current name and suggest
     * modes, and shares that one instance among all three fields. onResume calls it after the
     * modes change, and swapFromTo calls it after detaching the old adapters.
     */
    public final void updateAdapters() {
        stations = StationRegistry.getInstance().stations;
        stationAdapter = new StationAdapter(this.context,
                R.layout.activity_main,
                this.stations,
                this.stationNameMode,
                this.stationSuggestMode);
        this.fromField.setAdapter(this.stationAdapter);
        this.viaField.setAdapter(this.stationAdapter);
        this.toField.setAdapter(this.stationAdapter);
    }

    /**
     * Fills the "[d]" and "[x]" placeholders of the date button text. [x] takes the first five
     * characters of the time's text. [d] stays "vandaag" for day difference 0, becomes "morgen"
     * for 1, and is day plus month name for any other difference, including negative ones. Nothing
     * changes while dateTime is null.
     */
    public final void updateDateLabel() {
        String buttonText = getString(R.string.plannerDateParts);
        String dayText = getString(R.string.vandaag);
        String morgen = getString(R.string.morgen);

        if (dateTime != null) {
            Calendar gc1 = new GregorianCalendar(TimeZone.getTimeZone("Europe/Amsterdam"));
            int year = gc1.get(Calendar.YEAR);
            int month = 1 + gc1.get(Calendar.MONTH);
            int day = gc1.get(Calendar.DAY_OF_MONTH);

            String timeString = dateTime.time.toString().substring(0, 5);

            DutchDate d = dateTime.date;
            Calendar date1 = Calendar.getInstance();
            Calendar date2 = Calendar.getInstance();
            date1.setTimeInMillis(0);
            date2.setTimeInMillis(0);
            date2.set(year, month - 1, day, 12, 0);
            date1.set(d.year, d.month - 1, d.day, 12, 0);
            // Both calendars are set to noon of their dates, so a 23- or 25-hour day still rounds
            // to a whole count. For example, two days ahead gives about 48 hours, so numberOfDays
            // is 2.
            int numberOfDays = (int) Math.round((date1.getTime().getTime() - date2.getTime().getTime()) / (1000 * 60 * 60 * 24.0));
            if (numberOfDays != 0) {
                if (numberOfDays == 1) {
                    dayText = morgen;
                } else {
                    dayText = this.dateTime.date.day + " " + dateTime.date.monthName(getResources().getConfiguration().locale);
                }
            }

            if (dateButton != null) {
                dateButton.setText(buttonText.replace("[d]", dayText).replace("[x]", timeString));
            }
        }
    }

    /**
     * Handles only request 1 with RESULT_OK. currentId and tripId are cleared first, so they stay
     * null whenever this returns early. The status text selects a case; each case that breaks out
     * of the switch then calls searchRoute(false). An unknown status or missing fields return
     * without searching.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        int what = -1;
        super.onActivityResult(requestCode, resultCode, data);

        this.currentId = null;
        this.tripId = null;

        if ((requestCode == 1) && (resultCode == Activity.RESULT_OK)) {
            Bundle extras = null;
            if (data != null) {
                extras = data.getExtras();
            }

            if (extras != null) {
                String status = extras.getString("status");

                if (status != null) {
                    switch (status) {
                        case "vertrek_later":
                            what = 0;
                            break;
                        case "vertrek_eerder":
                            what = 1;
                            break;
                        case "opnieuw":
                            what = 2;
                            break;
                        case "error":
                            what = 3;
                            break;
                    }

                    switch (what) {
                        case 0:
                            // Later departure: the id's last dot segment has the form "yyMdd
                            // HHmm". The first six characters are the date and space, and the
                            // characters from index 6 are the time being compared.
                            if (extras.getString("vertrek") != null) {
                                this.departureMinutes = StringUtils.parseInt(extras.getString("vertrek"));
                                this.currentId = extras.getString("huidigeId");
                                this.tripId = this.currentId;
                                String id = this.tripId;

                                int departure = this.departureMinutes;
                                String[] idParts = id.split("\\.");
                                String lastPart = idParts[idParts.length - 1];
                                // a later time stays on the same day, otherwise the next day is meant
                                if (departure > StringUtils.parseInt(lastPart.substring(6))) {
                                    idParts[idParts.length - 1] = lastPart.substring(0, 6) + String.valueOf(10000 + this.departureMinutes).substring(1);
                                } else {
                                    DutchDate date = new DutchDate(lastPart.substring(0, 5));
                                    date.addDays(1);
                                    idParts[idParts.length - 1] = date.toCode() + ' ' + String.valueOf(10000 + this.departureMinutes).substring(1);
                                }

                                this.currentId = StringUtils.join(idParts, '.');
                                // A reset counter gives the follow-up search the full number of
                                // attempts.
                                this.retryCount = 0;
                                break;
                            }
                            return;
                        case 1:
                            // Earlier departure: the previous id is used as is, and the departure
                            // time is read from the text after the whitespace in its last segment.
                            // tripId stays null.
                            if (extras.getString("vorigeId") != null) {
                                this.retryCount = 0;
                                this.currentId = extras.getString("vorigeId");
                                String[] previousParts = this.currentId.split("\\.");
                                this.departureMinutes = StringUtils.parseInt(previousParts[previousParts.length - 1].split("\\s")[1]);
                                break;
                            }
                            return;
                        case 2:
                        // Both "opnieuw" and "error" reload the current id and its departure time
                        // and search again without a trip id. Unlike the other cases, the counter
                        // is not reset.
                        case 3:
                            this.tripId = null;
                            this.currentId = extras.getString("huidigeId");
                            String[] currentParts = this.currentId.split("\\.");
                            this.departureMinutes = StringUtils.parseInt(currentParts[currentParts.length - 1].split("\\s")[1]);
                            break;
                        default:
                            return;
                    }
                } else {
                    return;
                }
                this.searchRoute(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The current moment; only the backward steps pass it to StringUtils.notBefore together
        // with the stepped value.
        DateTime dateTime1 = new DateTime();
        Time time1 = dateTime1.time;
        switch (v.getId()) {
            case R.id.buttonStationsUp:
            case R.id.buttonStationsDown:
                swapFromTo();
                break;
            case R.id.buttonVia:
                // Showing the via field also shows the lower swap button, hides the upper one and
                // hides the search button. Hiding it restores all three and disables the field.
                if (viaField.getVisibility() == View.GONE) {
                    viaField.setEnabled(true);
                    viaField.setVisibility(View.VISIBLE);
                    swapDownButton.setVisibility(View.VISIBLE);
                    swapUpButton.setVisibility(View.INVISIBLE);
                    searchButton.setVisibility(View.GONE);
                    viaField.requestFocus();
                } else {
                    swapDownButton.setVisibility(View.GONE);
                    swapUpButton.setVisibility(View.VISIBLE);
                    searchButton.setVisibility(View.VISIBLE);
                    viaField.setVisibility(View.GONE);
                    viaField.setEnabled(false);
                }
                break;
            // Day steps only relabel the button, while hour and five-minute steps also refresh the
            // favourite star.
            case R.id.buttonDateDown:
                hideKeyboard(this);
                dateTime.addDays(-1);
                StringUtils.notBefore(dateTime1, dateTime);
                updateDateLabel();
                clearFocusAll();
                break;
            case R.id.buttonTimeDown:
                hideKeyboard(this);
                dateTime.addMinutes(-5);
                StringUtils.notBefore(dateTime1, dateTime);
                updateDateLabel();
                clearFocusAll();
                favoritesAdapter.updateFavoriteState();
                break;
            case R.id.buttonHoursDown:
                hideKeyboard(this);
                dateTime.addHours(-1);
                StringUtils.notBefore(dateTime1, dateTime);
                updateDateLabel();
                clearFocusAll();
                favoritesAdapter.updateFavoriteState();
                break;
            case R.id.buttonDateUp:
                hideKeyboard(this);
                dateTime.addDays(1);
                updateDateLabel();
                clearFocusAll();
                break;
            case R.id.buttonTimeUp:
                hideKeyboard(this);
                dateTime.addMinutes(5);
                updateDateLabel();
                clearFocusAll();
                favoritesAdapter.updateFavoriteState();
                break;
            case R.id.buttonHoursUp:
                hideKeyboard(this);
                dateTime.addHours(1);
                updateDateLabel();
                clearFocusAll();
                favoritesAdapter.updateFavoriteState();
                break;
            // Plans from the current moment: explicit time and date are cleared, and currentId
            // becomes the route key plus the current time code, or null when a station is missing.
            case R.id.buttonNow:

                overMinutes = 0;
                departureMinutes = -32768;
                dateKey = null;
                clearFocusAll();
                retryCount = 0;
                this.tripId = null;

                String routeKey = this.buildRouteKey();
                this.currentId = routeKey == null ? null : routeKey + TOApplication.getCurrentTimeCode();

                savePrefs();

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                String abonnement = prefs.getString("abonnement", "");
                if (abonnement == null || abonnement.equals("-")) {
                    abonnement = "";
                }

                String[] mogelijkeAbonnementenInRestrictie = {
                        "Dal Voordeel",
                        "Dalvoordeel Noord-Nederland",
                        "Dal Voordeel Oost",
                        "Altijd Voordeel",
                        "Altijd Voordeel Oost",
                        "Dal Vrij",
                        "Dal Vrij Oost"};

                // A subscription not in this list, including none, never triggers the warning.
                List restrictedSubscriptions = Arrays.asList(mogelijkeAbonnementenInRestrictie);

                // on weekdays around the start of the peak these subscriptions get a warning first
                if (2 <= dateTime1.dayOfWeek() && dateTime1.dayOfWeek() <= 6 && (630 <= time1.toMinutesOfDay() && time1.toMinutesOfDay() <= 659 || 1600 <= time1.toMinutesOfDay() && time1.toMinutesOfDay() <= 1629) && restrictedSubscriptions.contains(abonnement)) {
                    // While the warning is shown no search starts here; what follows is up to
                    // dialogListener.
                    // No positive-button text is set, so only the geefOp button shows.
                    String title = this.getResources().getString(R.string.dalVoordeelTitel);
                    String message = this.getResources().getString(R.string.dalVoordeelMelding);
                    String geefOp = this.getResources().getString(R.string.geefOp);
                    DialogClickListener dialogClickListener = this.dialogListener;
                    new AlertDialog.Builder(this.context)
                            .setTitle(title)
                            .setMessage(message)
                            .setNegativeButton(geefOp, dialogClickListener)
                            .create()
                            .show();
                } else {
                    this.searchRoute(false);
                }
                break;
            // Plans for the chosen moment: departureMinutes is the compact form of the chosen
            // time, and dateKey is the chosen day and month.
            case R.id.buttonDate:

                this.overMinutes = 0;
                this.departureMinutes = StringUtils.parseInt(this.dateTime.time.formatCompact());
                this.dateKey = this.dateTime.date.day + "-" + this.dateTime.date.month;
                clearFocusAll();

                this.retryCount = 0;
                this.tripId = null;

                this.currentId = this.buildRouteKey();
                if (this.currentId != null) {
                    // append the current moment as yyMdd HHmm, months 10 to 12 written as A to C
                    Calendar today = new GregorianCalendar(TimeZone.getTimeZone("Europe/Amsterdam"));
                    int year = today.get(Calendar.YEAR);
                    int month = 1 + today.get(Calendar.MONTH);
                    int day = today.get(Calendar.DAY_OF_MONTH);
                    Calendar clock = new GregorianCalendar(TimeZone.getTimeZone("Europe/Amsterdam"));
                    int hours = clock.get(Calendar.HOUR_OF_DAY);
                    int minutes = clock.get(Calendar.MINUTE);
                    clock.get(Calendar.SECOND);
                    String monthCode;
                    switch (month) {
                        case 10:
                            monthCode = "A";
                            break;
                        case 11:
                            monthCode = "B";
                            break;
                        case 12:
                            monthCode = "C";
                            break;
                        default:
                            monthCode = String.valueOf(month);
                            break;
                    }
                    // Example: hours 9 and minutes 5 become "09" and "05". A day of 7 becomes
                    // "07", so the time code always has a two-digit day and four digits of time.
                    this.currentId = this.currentId + String.valueOf(year).substring(2) + monthCode
                            + String.valueOf(100 + day).substring(1) + " "
                            + String.valueOf(100 + hours).substring(1) + String.valueOf(100 + minutes).substring(1);
                }

                savePrefs();
                searchRoute(false);
                break;

            // Preferences are saved before the busy check, so the station texts are stored even
            // when the lookup is skipped.
            case R.id.buttonSearch:

                savePrefs();

                if (!busy) {
                    busy = true;

                    SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                    // The device id goes into the current-train request together with
                    // subscription, from and to.
                    String id = app.geefDeviceId();

                    String abonnement1 = prefs1.getString("abonnement", "");
                    if (abonnement1.equals("-")) {
                        abonnement1 = "";
                    }

                    // These checks repeat searchRoute's station checks, but each failure also
                    // clears busy.
                    String vanStation = fromField.getText().toString();
                    if (vanStation.isEmpty()) {
                        StyledToast.makeToast(Toast.LENGTH_SHORT, this, getResources().getString(R.string.plannerNoDeparture)).show();
                        busy = false;
                        return;
                    }

                    String naarStation = toField.getText().toString();
                    if (naarStation.isEmpty()) {
                        StyledToast.makeToast(Toast.LENGTH_SHORT, this, getResources().getString(R.string.plannerNoArrival)).show();
                        busy = false;
                        return;
                    }

                    if (naarStation.equalsIgnoreCase(vanStation)) {
                        StyledToast.makeToast(Toast.LENGTH_SHORT, this, getResources().getString(R.string.plannerTheSame)).show();
                        busy = false;
                        return;
                    }

                    ArrayList<String> stationCodes = StationRegistry.getInstance().searchKeys;
                    if (vanStation.length() > 2 || stationCodes.contains(vanStation.toLowerCase())) {
                        if (naarStation.length() <= 2 && !stationCodes.contains(naarStation.toLowerCase())) {
                            StyledToast.makeToast(Toast.LENGTH_SHORT, this, getResources().getString(R.string.plannerNoTravelTime)).show();
                            busy = false;
                            return;
                        }
                    } else {
                        StyledToast.makeToast(Toast.LENGTH_SHORT, this, getResources().getString(R.string.plannerNoSpeed)).show();
                        busy = false;
                        return;
                    }

                    String huidigeTrein = Uri.parse("https://www.railplanner.example/bepaal-huidige-trein.aspx").buildUpon()
                            .appendQueryParameter("id", id)
                            .appendQueryParameter("abonnement", abonnement1).appendQueryParameter("van", vanStation)
                            .appendQueryParameter("naar", naarStation)
                            .build().toString();

                    OnderwegResultTask task = new OnderwegResultTask(this, 1);
                    task.setup(taskList, null, uiHandler);
                    task.execute(new String[]{huidigeTrein});

                    // busy is cleared as soon as the task is started, so it guards only the code
                    // above and not the request itself.
                    busy = false;
                }

                break;

            case R.id.buttonStar:

                // Station codes come from FavoritesAdapter.stationCode. The time is stored as
                // hour*100+minute in the connection's duration field; 9:05 gives 905.
                String vanstation = FavoritesAdapter.stationCode(fromField);
                String viastation = FavoritesAdapter.stationCode(viaField);
                String naarstation = FavoritesAdapter.stationCode(toField);
                Time selectedTime = dateTime.time;
                int favoriteTime = selectedTime.hour * 100 + selectedTime.minute;

                String favoriteKey = FavoritesAdapter.buildKey(favoriteTime, vanstation, naarstation);
                // An empty key from buildKey means nothing is stored or removed.
                if (favoriteKey.isEmpty()) {
                    return;
                }
                Connection connection = new Connection();
                connection.connectionId = favoriteKey;
                connection.from = StationRegistry.getInstance().byCode.get(vanstation);
                if (viastation != null && !viastation.isEmpty()) {
                    connection.via = StationRegistry.getInstance().byCode.get(viastation);
                }

                connection.to = StationRegistry.getInstance().byCode.get(naarstation);
                connection.duration = favoriteTime;
                connection.express = true;

                // favorites are sorted by time; an entry with the same time is replaced or, when equal, removed
                int position = 0;
                boolean insert;
                // Example with stored times 800 and 1200: a new 1000 stops at position 1 and is
                // inserted there. A new 1300 runs past the end, leaving position -1, and is
                // appended. A new 1200 stops at position 1 with insert false.
                while (true) {
                    if (position >= this.favoriteConnections.size()) {
                        insert = true;
                        position = -1;
                        break;
                    }
                    int existingTime = this.favoriteConnections.get(position).duration;
                    if (existingTime == favoriteTime) {
                        insert = false;
                        break;
                    }
                    if (existingTime > favoriteTime) {
                        insert = true;
                        break;
                    }
                    ++position;
                }

                if (!insert) {
                    // Same time and same key means the star was pressed on an existing favourite,
                    // so it is removed.
                    if (this.favoriteConnections.get(position).connectionId.equals(favoriteKey)) {
                        this.favoriteConnections.remove(position);
                        this.favoritesAdapter.saveFavorites();
                        FavoritesAdapter removedAdapter = this.favoritesAdapter;
                        if (removedAdapter != null) {
                            removedAdapter.notifyItemRemoved(position);
                        }
                    } else {
                        // Add followed by removing the next index replaces the entry that has the
                        // same time, keeping its place in the sorted list.
                        this.favoriteConnections.add(position, connection);
                        this.favoriteConnections.remove(position + 1);
                        this.favoritesAdapter.saveFavorites();
                        FavoritesAdapter changedAdapter = this.favoritesAdapter;
                        if (changedAdapter != null) {
                            changedAdapter.notifyItemChanged(position);
                        }
                    }
                } else {
                    ArrayList<Connection> connections = this.favoriteConnections;
                    // -1 from the loop means append; the notification then uses the real index,
                    // which is the old size.
                    if (position < 0) {
                        position = this.favoriteConnections.size();
                        this.favoriteConnections.add(connection);
                    } else {
                        connections.add(position, connection);
                    }

                    this.favoritesAdapter.saveFavorites();
                    this.favoritesAdapter.notifyItemInserted(position);
                }

                // Refreshes the star for the changed list.
                this.favoritesAdapter.updateFavoriteState();
                break;
        }

    }

    /**
     * Order matters: the shared list and handler must exist before any task starts, and the fields
     * must be found before their saved texts are set. stationAdapter is still unset here, so the
     * fields get their real adapter when onResume calls updateAdapters.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.app = (TOApplication) getApplicationContext();
        KleinsteLettersView versionView = (KleinsteLettersView) findViewById(R.id.versieGegevens);
        if (versionView != null) {
            // The label shows the build text, the platform SDK level and, appended below, the
            // current time code.
            versionView.setTekst("Railplanner v125 " + Build.VERSION.SDK_INT);
        }

        new TrackLayout();
        if (versionView != null) {
            versionView.setTekst(versionView.getTekst() + " " + TOApplication.getCurrentTimeCode());
        }

        this.context = this;
        this.stations = StationRegistry.getInstance().stations;
        this.retryCount = 0;
        this.history = new ArrayList();
        this.savedDateTime = null;
        SharedPreferences sharedPrefs = this.getPreferences(MODE_PRIVATE);

        this.loadingView = (ImageView) findViewById(R.id.imageLoading);
        if (this.loadingView != null) {
            this.loadingView.setVisibility(View.INVISIBLE);
            this.uiHandler = new UiHandler(this, Looper.getMainLooper(), 4);
        }

        this.taskList = new ArrayList();

        SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // The last-check time is accepted as "yyyy-MM-dd HH:mm:ss", as the same with "T" between
        // date and time, or as ten characters with a space at index 5 followed by an hhmm number.
        // An empty value takes a fixed early default, so the check runs. Any other shape throws
        // and ends onCreate.
        boolean controleren = prefs1.getBoolean("controlerenNieuweVersie", true);
        if (controleren) {
            DutchDate devDate;
            Time devTime;

            String text_laatstGecontroleerd = prefs1.getString("laatstGecontroleerd", "");
            if (text_laatstGecontroleerd.isEmpty()) {
                text_laatstGecontroleerd = "2019-01-01 12:00:00";
            }

            if (text_laatstGecontroleerd.isEmpty()) {
                devDate = new DutchDate();
                devTime = new Time();
            } else if (text_laatstGecontroleerd.length() == 19 && text_laatstGecontroleerd.startsWith("-", 4) && text_laatstGecontroleerd.startsWith("-", 7) && text_laatstGecontroleerd.startsWith(" ", 10) && text_laatstGecontroleerd.startsWith(":", 13) && text_laatstGecontroleerd.startsWith(":", 16)) {
                String[] setDateTime = text_laatstGecontroleerd.split("\\s");
                devDate = new DutchDate(setDateTime[0]);
                devTime = new Time(setDateTime[1]);
            } else if (text_laatstGecontroleerd.length() == 19 && text_laatstGecontroleerd.startsWith("-", 4) && text_laatstGecontroleerd.startsWith("-", 7) && text_laatstGecontroleerd.startsWith("T", 10) && text_laatstGecontroleerd.startsWith(":", 13) && text_laatstGecontroleerd.startsWith(":", 16)) {
                String[] setDateTime2 = StringUtils.split('T', text_laatstGecontroleerd);
                devDate = new DutchDate(setDateTime2[0]);
                devTime = new Time(setDateTime2[1]);
            } else {
                if (text_laatstGecontroleerd.length() != 10 || !text_laatstGecontroleerd.startsWith(" ", 5)) {
                    throw new NullPointerException("Geen geldige DatumTijd: " + text_laatstGecontroleerd);
                }
                String[] setDateTime1 = text_laatstGecontroleerd.split("\\s");
                devDate = new DutchDate(setDateTime1[0]);
                int hhmm = StringUtils.parseInt(setDateTime1[1]);
                devTime = new Time(hhmm / 100, hhmm % 100);
            }

            DutchDate yesterday = new DutchDate();
            GregorianCalendar checkCalendar = new GregorianCalendar(TimeZone.getTimeZone("Europe/Amsterdam"));
            int checkHours = checkCalendar.get(Calendar.HOUR_OF_DAY);
            int checkMinutes = checkCalendar.get(Calendar.MINUTE);
            checkCalendar.get(Calendar.SECOND);
            yesterday.addDays(-1);

            // look for a new version once the last check is at least a day old
            if (devDate.toInteger() < yesterday.toInteger() || devDate.toInteger() <= yesterday.toInteger() && devTime.toMinutesOfDay() <= checkHours * 100 + checkMinutes) {
                if (!HttpFetcher.isNetworkAvailable(context)) {
                    StyledToast.makeToast(Toast.LENGTH_SHORT, this, getResources().getString(R.string.restInternetMissing)).show();
                } else {
                    RouteResultTask routeResultTask = new RouteResultTask(this, 2);
                    routeResultTask.setup(taskList, null, uiHandler);
                    routeResultTask.execute(new String[]{"https://www.railplanner.example/actuele-versie.aspx"});
                }
            }
        }

        departStation = sharedPrefs.getString("vertrekStation", "");
        this.fromField = (ClearableAutoCompleteTextView) this.findViewById(R.id.fromField);
        if (fromField != null) {
            fromField.setText(departStation);
            fromField.setOnFocusChangeListener(this);
            fromField.setOnDismissListener(this);
            // Suggestions appear from the second typed character.
            fromField.setThreshold(2);
            fromField.setAdapter(stationAdapter);
        }

        this.viaButton = (Button) findViewById(R.id.buttonVia);
        if (viaButton != null) {
            viaButton.setOnClickListener(this);
        }

        this.viaField = (ClearableAutoCompleteTextView) findViewById(R.id.viaField);
        if (viaField != null) {
            viaField.setText("");
            this.viaField.setOnFocusChangeListener(this);
            viaField.setOnDismissListener(this);
            viaField.setThreshold(2);
            viaField.setAdapter(stationAdapter);
        }

        this.arriveStation = sharedPrefs.getString("aankomstStation", "");
        this.toField = (ClearableAutoCompleteTextView) findViewById(R.id.toField);
        if (toField != null) {
            toField.setText(arriveStation);
            // Only the to field gets an editor-action listener, so only its Done key starts a
            // search.
            this.toField.setOnEditorActionListener(this);
            this.toField.setOnFocusChangeListener(this);
            toField.setOnDismissListener(this);
            toField.setThreshold(2);
            toField.setAdapter(stationAdapter);
        }

        this.swapUpButton = (ImageButton) findViewById(R.id.buttonStationsUp);
        swapUpButton.setOnClickListener(this);
        this.swapDownButton = (ImageButton) findViewById(R.id.buttonStationsDown);
        swapDownButton.setOnClickListener(this);
        this.favoriteButton = (ImageButton) findViewById(R.id.buttonStar);
        favoriteButton.setOnClickListener(this);
        this.initialized = true;
        this.searchButton = (Button) findViewById(R.id.buttonSearch);
        this.searchButton.setOnClickListener(this);
        this.busy = false;
        ((Button) findViewById(R.id.buttonNow)).setOnClickListener(this);
        this.scrollView = (ScrollView) findViewById(R.id.scrollViewHeader);

        GregorianCalendar gc1 = new GregorianCalendar(TimeZone.getTimeZone("Europe/Amsterdam"));
        int year1 = gc1.get(Calendar.YEAR);
        int month1 = gc1.get(Calendar.MONTH);
        int day1 = gc1.get(Calendar.DAY_OF_MONTH);

        GregorianCalendar gc2 = new GregorianCalendar(TimeZone.getTimeZone("Europe/Amsterdam"));
        int hours2 = gc2.get(Calendar.HOUR_OF_DAY);
        int minutes2 = gc2.get(Calendar.MINUTE);
        int seconds2 = gc2.get(Calendar.SECOND);

        String savedDateTime = sharedPrefs.getString("vertrekDatumTijd", "");
        // A stored date-time is restored; an empty value starts from a new DateTime.
        this.dateTime = savedDateTime.isEmpty() ? new DateTime() : new DateTime(savedDateTime);
        // round the minutes up to a multiple of five
        int remainder = dateTime.time.minute % 5;
        // Example: minute 52 has remainder 2 and gets 3 added, giving 55. Minute 58 gets 2 added
        // and, through addMinutes, rolls into the next hour at 00.
        if (remainder > 0) {
            dateTime.addMinutes(5 - remainder);
        }

        this.dateButton = (Button) findViewById(R.id.buttonDate);
        this.dateButton.setOnClickListener(this);
        Button dateUpButton = (Button) findViewById(R.id.buttonDateUp);
        // Each step button has both listeners; onTouch consumes press and release and fires the
        // click itself through performClick.
        dateUpButton.setOnClickListener(this);
        dateUpButton.setOnTouchListener(this);
        Button hoursUpButton = (Button) findViewById(R.id.buttonHoursUp);
        hoursUpButton.setOnClickListener(this);
        hoursUpButton.setOnTouchListener(this);
        Button timeUpButton = (Button) findViewById(R.id.buttonTimeUp);
        timeUpButton.setOnClickListener(this);
        timeUpButton.setOnTouchListener(this);
        Button dateDownButton = (Button) findViewById(R.id.buttonDateDown);
        dateDownButton.setOnClickListener(this);
        dateDownButton.setOnTouchListener(this);
        Button hoursDownButton = (Button) findViewById(R.id.buttonHoursDown);
        hoursDownButton.setOnClickListener(this);
        hoursDownButton.setOnTouchListener(this);
        Button timeDownButton = (Button) findViewById(R.id.buttonTimeDown);
        timeDownButton.setOnClickListener(this);
        timeDownButton.setOnTouchListener(this);

        this.favoriteConnections = new ArrayList<>();

        RecyclerView recycler = (RecyclerView) findViewById(R.id.recyclerViewFavorite);
        // The adapter wraps favoriteConnections, and the activity and context are set so it can
        // save and refresh the star.
        this.favoritesAdapter = new FavoritesAdapter(this.favoriteConnections);

        this.favoritesAdapter.context = getBaseContext();
        this.favoritesAdapter.activity = this;

        // load the stored favorites
        List<Connection> items = this.favoritesAdapter.items;
        if (this.favoritesAdapter.prefs == null) {
            this.favoritesAdapter.prefs = PreferenceManager.getDefaultSharedPreferences(this.favoritesAdapter.context);
        }

        try {
            // Reads the JSON array stored under "favorieten" (default "[]") and turns each object
            // into a Connection. A parse error is printed; if it happens partway, the entries read
            // so far stay in the list.
            JSONArray favorites = new JSONArray(this.favoritesAdapter.prefs.getString("favorieten", "[]"));
            items.clear();
            int index = 0;

            while (index < favorites.length()) {
                items.add(new Connection(favorites.getJSONObject(index)));
                ++index;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        recycler.setAdapter(this.favoritesAdapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recycler.addItemDecoration(new DividerItemDecoration(recycler.getContext(), linearLayoutManager.getOrientation()));
        recycler.setLayoutManager(linearLayoutManager);

        // attach the swipe handling to the favorites list
        new ItemTouchHelper(new FavoriteSwipeHelper(this.favoritesAdapter)).attachToRecyclerView(recycler);

        // Item clicks in the list go to a ClickListener created with code 4 and this activity.
        this.favoritesAdapter.itemClickListener = new ClickListener(4, this);

        new TaskCallback(25, this).attach(this, context);
    }

    /**
     * Hides the keyboard only when both the from and to texts are longer than two characters, the
     * same length rule searchRoute applies.
     */
    @Override
    public final void onDismiss() {
        String fromText = this.fromField.getText().toString();
        String toText = this.toField.getText().toString();
        if (fromText.length() > 2 && toText.length() > 2) {
            hideKeyboard(this);
        }

    }

    /**
     * Action 6 is EditorInfo.IME_ACTION_DONE. On the to field it resets the state the same way the
     * Now button does and searches, but without the subscription warning. Any other action or view
     * returns false, leaving the key to default handling.
     */
    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        switch (view.getId()) {
            case R.id.toField:
                if (actionId == 6) {
                    this.retryCount = 0;
                    this.overMinutes = 0;
                    this.departureMinutes = -32768;
                    this.dateKey = null;
                    this.tripId = null;

                    String routeKey = this.buildRouteKey();
                    this.currentId = routeKey == null ? null : routeKey + TOApplication.getCurrentTimeCode();

                    this.savePrefs();
                    this.searchRoute(false);
                    return true;
                }
            default:
                return false;
        }
    }

    /**
     * A from or to field that loses focus starts its StationSearchRunnable on a new thread (1 for
     * from, 0 for to). Any focus change on those two refreshes the star once the favourites
     * adapter exists. The via field also reports here but falls to the default case.
     */
    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.fromField:
                if (!hasFocus) {
                    new Thread(new StationSearchRunnable(this, 1)).start();
                }
                FavoritesAdapter fromAdapter = this.favoritesAdapter;
                if (fromAdapter == null) {
                    break;
                }
                fromAdapter.updateFavoriteState();
                break;
            case R.id.toField:
                if (!hasFocus) {
                    new Thread(new StationSearchRunnable(this, 0)).start();
                }
                FavoritesAdapter toAdapter = this.favoritesAdapter;
                if (toAdapter == null) {
                    break;
                }
                toAdapter.updateFavoriteState();
                break;
            default:
                break;
        }

    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    /**
     * Runs on every return to the screen, after onCreate the first time. It reads the display
     * settings, rebuilds the suggestion adapter, moves the chosen moment forward if needed,
     * relabels the date button and sets the focus.
     */
    @Override
    public final void onResume() {
        super.onResume();
        boolean slechtTerBeen;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        String station_afkortingen = prefs.getString("station_afkortingen", "1");
        int afkorting = StringUtils.parseInt(station_afkortingen);

        // Name modes 1 to 3 are kept as is; anything else, including an unparsable value, becomes
        // 0. The default preference is "1".
        switch (afkorting) {
            case 1:
                this.stationNameMode = 1;
                break;
            case 2:
                this.stationNameMode = 2;
                break;
            case 3:
                this.stationNameMode = 3;
                break;
            default:
                this.stationNameMode = 0;
                break;
        }

        String station_suggesties = prefs.getString("station_suggesties", "2");
        int suggestie = StringUtils.parseInt(station_suggesties);

        // Suggest modes 1 and 2 are kept as is; anything else becomes 0. The default preference is
        // "2".
        switch (suggestie) {
            case 1:
                this.stationSuggestMode = 1;
                break;
            case 2:
                this.stationSuggestMode = 2;
                break;
            default:
                this.stationSuggestMode = 0;
                break;
        }

        // This preference hides the via button and, if set, the via field; otherwise the button is
        // shown and the field keeps its state.
        slechtTerBeen = prefs.getBoolean("slechtTerBeen", false);
        if (this.viaButton != null) {
            this.viaButton.setVisibility(slechtTerBeen ? View.GONE : ZERO_VALUE);
        }
        if (this.viaField != null && slechtTerBeen) {
            viaField.setVisibility(View.GONE);
        }

        updateAdapters();

        DutchDate datum_nu = new DutchDate();
        GregorianCalendar gc1 = new GregorianCalendar(TimeZone.getTimeZone("Europe/Amsterdam"));
        int nuUur = gc1.get(Calendar.HOUR_OF_DAY);
        int nuMinuut = gc1.get(Calendar.MINUTE);
        int nuSeconde = gc1.get(Calendar.SECOND);

        DateTime vandaag = this.dateTime;
        // the earliest allowed moment is 04:00 of the current travel day
        DateTime min;
        if (nuUur < 4) {
            min = new DateTime(datum_nu, 400);
            min.addDays(-1);
        } else {
            min = new DateTime(datum_nu, 400);
        }

        // Whole days are added while the chosen moment is 240 minutes or more before the minimum,
        // then single hours until it is not before it. Example at 10:00 now: a moment yesterday at
        // 18:00 gives -600, one day added gives 840, and it stops. A moment today at 02:00 gives
        // -120, and two hours are added, ending at 04:00.
        int minutes = min.minutesBetween(vandaag);
        while (minutes <= -240) {
            vandaag.addDays(1);
            minutes += 1440;
        }

        while (true) {
            if (minutes >= 0) {
                break;
            }

            vandaag.addHours(1);
            minutes += 60;
        }

        updateDateLabel();

        this.favoritesAdapter.updateFavoriteState();

        // With no saved departure, the from field takes focus for typing. Otherwise the scroll
        // view takes focus and the keyboard is hidden.
        if (this.departStation.equals("")) {
            fromField.requestFocus();
        } else {
            scrollView.requestFocus();
            hideKeyboard(this);
        }
    }

    /**
     * Action 0 is ACTION_DOWN: the scroll view is stopped from taking the gesture and the button
     * shows as pressed. Action 1 is ACTION_UP: the click is performed and the scroll view is
     * released. Both are consumed, so the click comes only from performClick. Other actions return
     * false.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == 0) {
            this.scrollView.requestDisallowInterceptTouchEvent(true);
            view.setPressed(true);
            return true;
        } else if (event.getAction() == 1) {
            view.performClick();
            view.setPressed(false);
            this.scrollView.requestDisallowInterceptTouchEvent(false);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Focus leaves the to field before its text changes. Both adapters are detached before
     * setText, so the swapped texts are not filtered against the old adapter; updateAdapters then
     * attaches a new shared one, and the star is refreshed for the swapped pair.
     */
    private void swapFromTo() {
        hideKeyboard(this);
        if (this.toField.isFocused()) {
            this.fromField.requestFocus();
        }

        String fromStation = this.fromField.getText().toString();
        this.fromField.setAdapter(null);
        this.fromField.setText(this.toField.getText().toString());

        this.toField.setAdapter(null);
        this.toField.setText(fromStation);

        this.updateAdapters();
        this.favoritesAdapter.updateFavoriteState();
    }

    /**
     * Created with code 3 when the activity is constructed; it is the only button listener of the
     * subscription warning dialog opened by the Now button.
     */
    public final DialogClickListener dialogListener = new DialogClickListener(3, this);

}
