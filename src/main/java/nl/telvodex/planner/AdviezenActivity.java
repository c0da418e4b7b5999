/*
 * Shows travel advices, passed in as a string extra, as side-by-side time-scaled columns with a
 * time ruler and an optional line for the current time. onCreate reads preferences and extras,
 * parses the advices with TrackLayout, and finds the shortest trip duration. It then fixes the
 * visible time range with stelTijdBereikIn and builds one column per usable advice with
 * maakReisView. Building the columns also fills the key lists ritIds, ritSleutels and
 * reisSleutels, whose sizes set how many background threads and progress steps onCreate starts
 * afterwards. onResume schedules the per-minute timeline refresh and onPause cancels it, using the
 * tijdsverschil sentinel to tell whether a timeline is active.
 */
package nl.telvodex.planner;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ui.UiHandler;

import com.google.firebase.messaging.FirebaseMessaging;

import advice.AdviezenClickListener;
import advice.DialogClickListener;
import advice.RefreshTask;
import advice.RouteResultTask;
import advice.UpdateTask;

import app.board.layout.HttpFetcher;
import app.board.layout.StyledToast;
import app.board.layout.TrackLayout;
import app.codes.ClockTime;
import app.codes.DutchDate;
import app.codes.Journey;
import app.codes.ReisOnderdeel;
import app.codes.Station;
import app.codes.StationRegistry;
import app.codes.TripAdvice;
import app.codes.TripOptions;
import app.store.StringUtils;

import tasks.TaskCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;
import java.util.regex.Pattern;

import nl.telvodex.planner.view.KleinsteLettersView;
import nl.telvodex.planner.view.adviezen.OVChipkaartView;
import nl.telvodex.planner.view.adviezen.OverstapStationRelativeLayout;
import nl.telvodex.planner.view.adviezen.SamenvattingRelativeLayout;
import nl.telvodex.planner.view.adviezen.SnelstePijlView;
import nl.telvodex.planner.view.adviezen.TijdLiniaalView;
import nl.telvodex.planner.view.adviezen.TijdslijnView;
import nl.telvodex.planner.view.adviezen.TreinRitView;
import nl.telvodex.planner.view.adviezen.WandelingView;

/**
 * Activity whose public fields are shared with the listener and task objects it creates, each of
 * which receives this activity in its constructor.
 */
public class AdviezenActivity extends Activity {

    public final String logTag = "AdviezenActivity";
    /**
     * heeftFout becomes true in onCreate when an advice has no segments or prefers minimal
     * walking; it switches onCreate to the toast-and-finish path. gepauzeerd is false after
     * onResume and true after onPause.
     */
    public boolean heeftFout, isBezig, slechtTerBeen, gepauzeerd;
    public boolean heeftAdviezen;
    public boolean gecached;
    /**
     * isHuidig is worked out in onCreate from the board date and the clock in Amsterdam. It
     * decides whether journeys feed ritIds and ritSleutels and whether a current-time line is
     * drawn.
     */
    public boolean bevestig, laatstePoging, isHuidig, ondersteund, anoniem, gesloten;
    public boolean vraagBevestiging = true;
    public boolean extraVlag;
    public String url, appSleutel, actieveReis, huidigeId, vorigeId;
    public String firebaseToken, publiekeUrl, volledigeUrl;
    public String opgeslagenTekst, laatsteTekst, extraTekst;
    public String abonnement;
    public int spelingModus;
    /**
     * Key per ridden journey, "speed.from.destination.trainName@info". It is added only when
     * isHuidig and is not deduplicated.
     */
    public ArrayList<String> ritSleutels;
    /**
     * Departure station names of the journeys, each added once and only when isHuidig. The list
     * size sets the number of UpdateTask threads and counts toward totaalVoortgang.
     */
    public ArrayList<String> ritIds;
    /**
     * Key per journey, "speed.from.destination.trainName". It is deduplicated and collected
     * whatever isHuidig is, and its size sets the number of RefreshTask threads.
     */
    public ArrayList<String> reisSleutels;
    public ArrayList<TripAdvice> reizen;
    public TrackLayout adviesLader;
    /**
     * Transfer-label mode, 0 to 3, taken from the "station_afkortingen" preference. 0 shows no
     * label, 1 the station code, 2 the station number only when the station prefix contains a
     * digit, and 3 the station number plus an extra left margin.
     */
    public int stationWeergave;
    public ProgressBar voortgangBalk;
    public ImageView laadIcoon;
    public Button bevestigKnop;
    public TijdLiniaalView tijdLiniaal;
    public TijdslijnView tijdslijn;
    public ScrollView scrollView;
    /**
     * Start and end of the visible time range, both set by stelTijdBereikIn. maakReisView reads
     * beginTijd for the first walk and eindTijd for the summary offset, so the range must be set
     * before any column is built.
     */
    public ClockTime beginTijd = new ClockTime();
    public ClockTime eindTijd = new ClockTime();
    // -32768 betekent: geen tijdlijn actief
    public int tijdsverschil = -32768;
    /**
     * Both counters are reset to zero just before the update threads start.
     */
    public int voortgangTotaal, voortgangVerwerkt, voortgangStap;
    /**
     * Number of progress steps: one per entry in ritIds, plus one when the route-result request is
     * sent.
     */
    public float totaalVoortgang;
    /**
     * The timeline width is reizen.size() * kolomBreedte + margeBreedte. extraMarge is non-zero
     * only in station mode 3.
     */
    public float margeBreedte, kolomBreedte, extraMarge;
    /**
     * Shortest departure-to-arrival duration over all parsed advices, starting from 9999. Any
     * column with exactly this duration gets a highlighted arrow.
     */
    public int snelsteMinuten;
    public ProgressDialog voortgangDialoog;
    public AdviezenActivity activity;
    public Handler handler;
    public TOApplication app;
    /**
     * Raw list handed to RouteResultTask together with semaphore. addSynchronized adds fetchers to
     * it under that semaphore.
     */
    public ArrayList taakWachtrij;
    public UiHandler uiHandler;
    /**
     * Single permit, so only one holder at a time can change taakWachtrij through addSynchronized.
     */
    public final Semaphore semaphore = new Semaphore(1);
    public final DialogClickListener tijdRunnable = new DialogClickListener(0, this);
    /**
     * Posted with a delay in onResume and removed in onPause.
     */
    public final RefreshTask tijdVerversingTaak = new RefreshTask(this, 2);

    /**
     * Adds the fetcher only after the permit is acquired. If the wait is interrupted, it prints
     * the trace and returns without adding and without releasing, which keeps the permit count at
     * one.
     */
    public static void addSynchronized(Semaphore semaphore, ArrayList list, HttpFetcher fetcher) {
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        }
        try {
            list.add(fetcher);
        } finally {
            semaphore.release();
        }
    }

    /**
     * Worked example: nu 10:17, vroegsteBuffer 10:50 (33 minutes away) gives a start of 10:00.
     * laatsteBuffer 11:20 rounds up to 11:30, which is 90 minutes after the start and so meets the
     * 75-minute minimum, but it is only 10 minutes after laatsteBuffer, so the end becomes 11:45.
     */
    public final void stelTijdBereikIn(TijdLiniaalView linkView, ClockTime nu, ClockTime vroegsteBuffer, ClockTime laatsteBuffer) {
        beginTijd = new ClockTime(nu);
        // If the earliest buffer is set and more than 40 minutes away, the ruler starts at the
        // full hour of that buffer instead of the full hour of now. For example, 11:05 gives
        // 11:00.
        if (beginTijd.minutesUntil(vroegsteBuffer) > 40 && vroegsteBuffer.isSet()) {
            beginTijd = new ClockTime(-vroegsteBuffer.getMinute(), vroegsteBuffer);
        } else {
            beginTijd.addMinutes(-beginTijd.getMinute());
        }
        linkView.setBeginTijd(beginTijd);
        eindTijd = new ClockTime(laatsteBuffer);  // clone
        // Rounds the end up to the next quarter hour; a time already on a quarter stays put.
        if (eindTijd.getMinute() % 15 > 0) {
            eindTijd.addMinutes(15 - eindTijd.getMinute() % 15);
        }
        // Keeps the range at least 75 minutes long.
        if (beginTijd.minutesUntil(eindTijd) < 75) {
            eindTijd = new ClockTime(75, beginTijd);
        }
        // Keeps at least 15 minutes of room after the last buffer.
        if (laatsteBuffer.minutesUntil(eindTijd) < 15) {
            eindTijd.addMinutes(15);
        }
        linkView.setEindTijd(eindTijd);
    }

    /**
     * Maakt een reisvenster aan en vult dit met de gegevens van het advies.
     **/
    public final LinearLayout maakReisView(TripAdvice advies, ClockTime vroegstAankomst) {

        // schaalTekst is pixels per sp and schaal is pixels per dp. minuutHoogte is the vertical
        // pixels per minute, taken as an integer resource times density divided by ten and then
        // rounded.
        float schaalTekst = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, getResources().getDisplayMetrics());
        float schaal = getResources().getDisplayMetrics().density;
        int minuutHoogte = Math.round(getResources().getInteger(2131361796) * schaal / 10.0F);
        int tekstGrootte = getResources().getInteger(2131361799);

        // Station lookup by code, used for names, numbers and prefixes below.
        HashMap<String, Station> stations = StationRegistry.getInstance().byCode;

        LinearLayout.LayoutParams lParA = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        RelativeLayout.LayoutParams lParRB = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout.LayoutParams lPar1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams lPar2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Holds every segment view. Each vertical offset is the number of minutes from a moment to
        // advies.arrivalWindow() times minuutHoogte, so later moments sit higher and the advice
        // arrival sits at the top.
        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setLayoutParams(lPar2);
        // Builds the spoken description that becomes the content description of relativeLayout at
        // the end.
        StringBuilder hStr = new StringBuilder();
        TreinRitView Onderdeel;
        WandelingView wandelOverView;
        // Empty defaults, so a TripOptions segment met before any Journey, or a Journey with no
        // preceding options, still has objects to read.
        Journey treinOnderdeel = new Journey();
        TripOptions optieOnderdeel = new TripOptions();
        // Stays true until the first Journey is handled, so after the loop a false value means at
        // least one journey was drawn.
        boolean eersteOnderdeel = true;
        // Card type of the last placed card view, or 0 when there is none. It changes only when a
        // card view is added.
        int vorigeKaartType = 0;
        // Top of the first departure-time text. The final arrival label is drawn only above this
        // height.
        int startStationHoogte = 0;
        // Placeholder walk view for a Journey that has no TripOptions before it.
        wandelOverView = new WandelingView(this);   // als er geen wandelen tussen zit

        if (advies.segments != null) {
            // Each TripOptions segment sets up a fresh walk view, and the next Journey decides
            // whether that view is added, together with its own train view.
            for (ReisOnderdeel onderdeel : (ArrayList<ReisOnderdeel>) advies.segments) {
                if (onderdeel instanceof TripOptions) {
                    optieOnderdeel = (TripOptions) onderdeel;

                    // wandelen
                    wandelOverView = new WandelingView(this);
                    wandelOverView.setLayoutParams(lPar2);
                    wandelOverView.setMinimaleBreedte(40);

                    // First options segment: the walk starts at the range start, and its padding
                    // runs from checkinTime plus spelingCount minutes up to the advice arrival.
                    if (eersteOnderdeel) {
                        wandelOverView.setStartTijd(beginTijd);
                        int reisOnderdeelEind = optieOnderdeel.spelingCount;
                        // ClockTime(n, base) is base shifted by n minutes, so this is the check-in
                        // time plus the slack.
                        ClockTime vertrekVlak = new ClockTime(reisOnderdeelEind, optieOnderdeel.checkinTime);
                        int reisOnderdeelMinuten = vertrekVlak.minutesUntil(advies.arrivalWindow());
                        wandelOverView.setPadding(0, reisOnderdeelMinuten * minuutHoogte, 0, 0);
                    } else {
                        // Transfer: the walk starts at the previous train's arrival and lasts
                        // spelingCount + sequenceLimit minutes. Its padding is measured from the
                        // end of that window.
                        wandelOverView.setStartTijd(treinOnderdeel.getAdjustedArrival());
                        if (optieOnderdeel.checkinTime.isSet()) {
                            wandelOverView.setOvercheckTijd(optieOnderdeel.checkinTime);
                        }
                        wandelOverView.setEindTijdDelta(optieOnderdeel.spelingCount + optieOnderdeel.sequenceLimit);
                        // For a check-out made while still on the train, the start of that
                        // check-out is used only when it falls after the previous train's arrival.
                        if (optieOnderdeel.hasOverride) {    // wandelen op de trein voor het overchecken
                            wandelOverView.setOnderwegOverchecken(true);
                            ClockTime wandelHandeling = optieOnderdeel.checkinVariant;
                            if (wandelHandeling.isSet() && wandelHandeling.isAfter(treinOnderdeel.getAdjustedArrival()))
                                wandelOverView.setOvercheckenVanaf(wandelHandeling);
                        }
                        int reisOnderdeelEind = optieOnderdeel.spelingCount + optieOnderdeel.sequenceLimit;
                        ClockTime vertrekVlak = new ClockTime(reisOnderdeelEind, treinOnderdeel.getAdjustedArrival());
                        int reisOnderdeelMinuten = vertrekVlak.minutesUntil(advies.arrivalWindow());
                        wandelOverView.setPadding(0, reisOnderdeelMinuten * minuutHoogte, 0, 0);

                        // overstapstation
                        String stationCode = treinOnderdeel.destination;
                        String overStapStation;
                        // titels van overstapstations
                        if (stationWeergave == 0) {
                            overStapStation = "";
                        } else if (stationWeergave == 2) {
                            Station st = stations.get(stationCode);
                            if (st == null) {
                                overStapStation = stationCode;
                            } else {
                                String prefix = st.prefix;
                                if (prefix != null && Pattern.matches(".*\\d+.*", prefix)) {
                                    overStapStation = st.getStationNumber().toLowerCase();
                                } else {
                                    overStapStation = stationCode;
                                }
                            }
                        } else if (stationWeergave != 3) {
                            overStapStation = stationCode;
                        } else {
                            Station station = stations.get(stationCode);
                            overStapStation = station == null ? stationCode : station.getStationNumber().toLowerCase();
                        }
                        // A label is placed only when the previous arrival lies more than 6
                        // minutes before the advice arrival.
                        if (treinOnderdeel.getAdjustedArrival().minutesUntil(advies.arrivalWindow()) > 6) {
                            RelativeLayout.LayoutParams lParRP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                            // Middle of the transfer window, using integer division. Example:
                            // arrival 30 minutes before the advice arrival with a window of 8
                            // minutes gives (30 - 4) * minuutHoogte; the margin then lifts the
                            // text by 0.7 of its height to centre it.
                            int stationHoogte = ((treinOnderdeel.getAdjustedArrival().minutesUntil(advies.arrivalWindow()) - (optieOnderdeel.spelingCount + optieOnderdeel.sequenceLimit) / 2) * minuutHoogte);
                            lParRP.setMargins(Math.round(35 * schaal), stationHoogte - Math.round(tekstGrootte * 0.7f * schaalTekst), 0, 0);
                            boolean spoorlijnMaar = (stationWeergave == 3);
                            Object overStations = new OverstapStationRelativeLayout(this, optieOnderdeel.typeCode, overStapStation, spoorlijnMaar);
                            relativeLayout.addView((OverstapStationRelativeLayout) overStations, lParRP);
                        }

                        // The description uses the full station name even when the label shows a
                        // code or number.
                        if (stations.containsKey(stationCode)) {
                            overStapStation = (stations.get(stationCode)).name;
                        }
                        // Only the first comma-free state adds the carrier phrase. Any comma
                        // already in hStr, including one from an earlier supplement note, means
                        // only ", " is added before the station name.
                        int positie = hStr.indexOf(",");
                        if (positie < 0) {
                            hStr.append(", ");
                            hStr.append(getString(R.string.lccarrieron));
                            hStr.append(" ");
                        } else {
                            hStr.append(", ");
                        }
                        hStr.append(overStapStation);
                    }
                }
                if (onderdeel instanceof Journey) {
                    // Keeps the previous journey, or the empty default for the first one, for card
                    // placement at its arrival.
                    Journey vorigeRit = treinOnderdeel;
                    treinOnderdeel = (Journey) onderdeel;
                    Station station = stations.get(treinOnderdeel.fromStation);
                    if (station != null) {
                        String stationNaam = station.name;
                        if (!ritIds.contains(stationNaam) && isHuidig)
                            ritIds.add(stationNaam);
                    }
                    StringBuilder toekomstBuilder = new StringBuilder(128);
                    toekomstBuilder.append(treinOnderdeel.speed).append('.').append(treinOnderdeel.fromStation).append('.')
                            .append(treinOnderdeel.destination).append('.').append(treinOnderdeel.trainName)
                            .append('@').append(advies.info);
                    if (isHuidig)
                        ritSleutels.add(toekomstBuilder.toString());
                    StringBuilder toekomst2Builder = new StringBuilder(64);
                    toekomst2Builder.append(treinOnderdeel.fromStation).append('.').append(treinOnderdeel.destination)
                            .append('.').append(treinOnderdeel.trainName);
                    // Same fields as ritSleutels but without the advice info, so the same train in
                    // several advices counts once.
                    String reisToekomstSleutel = treinOnderdeel.speed + "." + toekomst2Builder;
                    if (!reisSleutels.contains(reisToekomstSleutel))
                        reisSleutels.add(reisToekomstSleutel);

                    char richtingTeken = treinOnderdeel.direction;

                    Onderdeel = new TreinRitView(this);
                    Onderdeel.setLayoutParams(lPar2);
                    Onderdeel.setStartTijd(treinOnderdeel.getSpeedWithOffset());
                    Onderdeel.setEindTijd(treinOnderdeel.getAdjustedArrival());
                    Onderdeel.setMinimaleBreedte(40);
                    // A space direction means no end colour is set on the train view.
                    if (richtingTeken != ' ')
                        Onderdeel.colorEnd = TrackLayout.getTrackColor(richtingTeken, this.activity);

                    // First journey. If check-in is before departure, the walk starts at
                    // checkinVariant, or at vroegstAankomst when that lies up to 35 minutes before
                    // check-in, or else at check-in. Example: check-in 10:05 with vroegstAankomst
                    // 09:40 (25 minutes) starts at 09:40; with 09:20 (45 minutes) it starts at
                    // 10:05.
                    if (eersteOnderdeel) {
                        if (optieOnderdeel.checkinTime.isSet()
                                && optieOnderdeel.checkinTime.isBefore(treinOnderdeel.getSpeedWithOffset())) {
                            wandelOverView.setOvercheckTijd(optieOnderdeel.checkinTime);
                            if (optieOnderdeel.checkinVariant.isSet()) {
                                wandelOverView.setStartTijd(optieOnderdeel.checkinVariant);
                            } else if (vroegstAankomst.isBefore(optieOnderdeel.checkinTime)
                                    && vroegstAankomst.minutesUntil(optieOnderdeel.checkinTime) <= 35) {
                                wandelOverView.setStartTijd(vroegstAankomst);
                            } else {
                                wandelOverView.setStartTijd(optieOnderdeel.checkinTime);
                            }
                        } else if (optieOnderdeel.checkinVariant.isSet()
                                && optieOnderdeel.checkinVariant.isAfter(vroegstAankomst)
                                && optieOnderdeel.checkinVariant.isBefore(treinOnderdeel.getSpeedWithOffset())) {     // wandelen op de trein
                            wandelOverView.setOvercheckenVanaf(optieOnderdeel.checkinVariant);
                            wandelOverView.setStartTijd(new ClockTime(-1, optieOnderdeel.checkinVariant));
                            wandelOverView.setOvercheckTijd(treinOnderdeel.getSpeedWithOffset());
                        } else {
                            wandelOverView.setStartTijd(treinOnderdeel.getSpeedWithOffset());
                        }
                        // The first walk always ends at the first train's departure.
                        wandelOverView.setEindTijd(treinOnderdeel.getSpeedWithOffset());
                    } else {
                        // A slack of one minute or less marks this ride as a tight connection.
                        if (optieOnderdeel.spelingCount <= 1) {
                            Onderdeel.setWeinigSpeling(true);
                        }
                        // When both card types are known and differ, two card views are added: the
                        // old type at the previous arrival and the new type 4 sp above this
                        // departure. Only then does vorigeKaartType take the new type.
                        if (vorigeKaartType != 0 && optieOnderdeel.kaartCode != 0 && vorigeKaartType != optieOnderdeel.kaartCode) {
                            RelativeLayout.LayoutParams lParRK = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                            lParRK.setMargins(Math.round(30 * schaal), vorigeRit.getAdjustedArrival().minutesUntil(advies.arrivalWindow()) * minuutHoogte, 0, 0);
                            Object kaartView = new OVChipkaartView(this);
                            ((OVChipkaartView) kaartView).setKaartType(vorigeKaartType);
                            relativeLayout.addView((OVChipkaartView) kaartView, lParRK);

                            RelativeLayout.LayoutParams lParRC = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                            lParRC.setMargins(Math.round(30 * schaal),
                                    treinOnderdeel.getSpeedWithOffset().minutesUntil(advies.arrivalWindow()) * minuutHoogte - Math.round(4 * schaalTekst), 0, 0);
                            Object kaartView2 = new OVChipkaartView(this);
                            ((OVChipkaartView) kaartView2).setKaartType(optieOnderdeel.kaartCode);
                            relativeLayout.addView((OVChipkaartView) kaartView2, lParRC);
                            vorigeKaartType = optieOnderdeel.kaartCode;
                        }
                    }
                    Onderdeel.setTreinNummer(treinOnderdeel.trainName);
                    Onderdeel.setVervoerder(treinOnderdeel.vehicleType);
                    // Float division, so a ride of zero minutes yields Infinity or NaN here
                    // instead of an exception.
                    Onderdeel.setKmPerMinuut((float) treinOnderdeel.tenb / treinOnderdeel.getSpeedWithOffset().minutesUntil(treinOnderdeel.getAdjustedArrival()));

                    // Puts the bottom of the ride view at its arrival, using the shared
                    // minutes-to-arrival scale.
                    Onderdeel.setPadding(0, treinOnderdeel.getAdjustedArrival().minutesUntil(advies.arrivalWindow()) * minuutHoogte, 0, 0);

                    // The walk view is added only when it has a check moment or an on-route
                    // check-out. It is added before the train view, so the train view is drawn
                    // over it.
                    if (wandelOverView.overcheckFrom.isSet() || wandelOverView.overcheckUntil.isSet()
                            || wandelOverView.onRouteOvercheck) {
                        relativeLayout.addView(wandelOverView);
                    }
                    relativeLayout.addView(Onderdeel);

                    // The euro label sits halfway along the ride. Example: a 20-minute ride
                    // arriving 10 minutes before the advice arrival is placed (10 + 10) *
                    // minuutHoogte down, less 0.6 of the text height.
                    if (treinOnderdeel.hasSupplement) {
                        RelativeLayout.LayoutParams lParRP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        lParRP.setMargins(Math.round(3 * schaalTekst + 43 * schaal),
                                (treinOnderdeel.getSpeedWithOffset().minutesUntil(treinOnderdeel.getAdjustedArrival()) / 2 + treinOnderdeel.getAdjustedArrival().minutesUntil(advies.arrivalWindow())) * minuutHoogte - Math.round(0.6f * tekstGrootte * schaalTekst), 0, 0);
                        Object toeslagLabel = new TextView(this);
                        ((TextView) toeslagLabel).setTextSize(tekstGrootte);
                        ((TextView) toeslagLabel).setTextColor(ContextCompat.getColor(this.activity, 2131099849));
                        ((TextView) toeslagLabel).setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
                        ((TextView) toeslagLabel).setText("\u20AC");
                        ((TextView) toeslagLabel).setBackgroundResource(R.drawable.uurwerk_dash);
                        ((TextView) toeslagLabel).setPadding(Math.round(6f * schaalTekst), Math.round(1f * schaalTekst), Math.round(6f * schaalTekst), Math.round(1f * schaalTekst));
                        relativeLayout.addView((TextView) toeslagLabel, lParRP);
                        hStr.append(", ");
                        hStr.append(getString(R.string.lcsupplement)).append(" ").append(getString(R.string.lc8070));
                    }
                    // Only the first journey gets the departure time text, an opening card view
                    // when its type is known, and the start of the description.
                    if (eersteOnderdeel) {
                        String vroegsteVertrek = treinOnderdeel.getSpeedWithOffset().toDisplayString();
                        int linkHoogte = treinOnderdeel.getSpeedWithOffset().minutesUntil(advies.arrivalWindow()) * minuutHoogte;
                        // The text is lifted 1.3 text heights above the departure line and then
                        // moved 2.5 sp back down.
                        int hoogte1 = linkHoogte - Math.round(1.3f * tekstGrootte * schaalTekst);
                        int stationHoogte = Math.round(2.5f * schaalTekst) + hoogte1;
                        if (optieOnderdeel.kaartCode != 0) {
                            RelativeLayout.LayoutParams lParRK = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                            lParRK.setMargins(Math.round(30 * schaal),
                                    treinOnderdeel.getSpeedWithOffset().minutesUntil(advies.arrivalWindow()) * minuutHoogte - Math.round(4 * schaalTekst), 0, 0);
                            Object kaartView = new OVChipkaartView(this);
                            vorigeKaartType = optieOnderdeel.kaartCode;
                            ((OVChipkaartView) kaartView).setKaartType(vorigeKaartType);
                            relativeLayout.addView((OVChipkaartView) kaartView, lParRK);
                        }
                        Object textViewA = new TextView(this);
                        ((TextView) textViewA).setTextSize(tekstGrootte);
                        ((TextView) textViewA).setTextColor(ContextCompat.getColor(this.activity, 2131099848));
                        ((TextView) textViewA).setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
                        ((TextView) textViewA).setText(vroegsteVertrek);
                        ((TextView) textViewA).setPadding(Math.round(40 * schaal + extraMarge), stationHoogte, 0, Math.round(4 * schaal));
                        relativeLayout.addView((TextView) textViewA);

                        // hoogte van de vertrektijd bepalen
                        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        textPaint.setTextSize(tekstGrootte * schaalTekst);
                        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, 0));
                        Rect bounds = new Rect();
                        // Measures characters 0 to 5, so the display string must be at least five
                        // characters long.
                        textPaint.getTextBounds(vroegsteVertrek, 0, 5, bounds);
                        // Top edge of the departure text, compared later with the arrival label
                        // height.
                        startStationHoogte = stationHoogte - bounds.height();

                        String naamEersteStation = treinOnderdeel.fromStation;
                        if (stations.containsKey(naamEersteStation)) {
                            naamEersteStation = (stations.get(naamEersteStation)).name;
                        }
                        hStr.append(getString(2131755346));
                        hStr.append(" ");
                        hStr.append(vroegsteVertrek);
                        hStr.append(" ");
                        hStr.append(getString(R.string.lcvanaf));
                        hStr.append(" ");
                        hStr.append(naamEersteStation);
                    }
                    eersteOnderdeel = false;
                }
            }
        }

        // 1000 passed as a raw measure spec has zero mode bits, which is UNSPECIFIED, so the
        // summary reports its natural height.
        SamenvattingRelativeLayout samenvatting = new SamenvattingRelativeLayout(this, advies);
        samenvatting.setLayoutParams(lParRB);
        samenvatting.measure(1000, 1000);
        // The top margin fills the minutes from the advice arrival to the range end, less the
        // summary height, so every column's arrival lines up on the shared scale. Example: end
        // 11:45 and arrival 11:20 give 26 * minuutHoogte minus the summary height.
        lParA.setMargins(Math.round(2 * minuutHoogte), (((advies.arrivalWindow().minutesUntil(eindTijd)) + 1) * minuutHoogte) - samenvatting.getMeasuredHeight(),
                0, Math.round(2 * minuutHoogte));
        LinearLayout reisLayout = new LinearLayout(this);
        reisLayout.setLayoutParams(lParA);
        reisLayout.setOrientation(LinearLayout.VERTICAL);
        reisLayout.setPadding(Math.round(2 * minuutHoogte), Math.round(2 * minuutHoogte), Math.round(2 * minuutHoogte), Math.round(2 * minuutHoogte));
        reisLayout.setBackgroundResource(R.drawable.rahmen_tag);
        reisLayout.addView(samenvatting);

        LinearLayout horizontal = new LinearLayout(this);
        horizontal.setLayoutParams(lPar1);
        horizontal.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout lijnVenster = new LinearLayout(this);
        lijnVenster.setLayoutParams(lPar1);
        lijnVenster.setOrientation(LinearLayout.HORIZONTAL);
        lijnVenster.setPadding(Math.round(2 * minuutHoogte), 0, 0, 0);

        SnelstePijlView snelstePijl = new SnelstePijlView(this);
        snelstePijl.setStartTijd(advies.departureWindow());
        snelstePijl.setEindTijd(advies.arrivalWindow());
        snelstePijl.setSnelsteInMinuten(snelsteMinuten);

        // markeer het snelste advies
        if (advies.departureWindow().minutesUntil(advies.arrivalWindow()) == snelsteMinuten) {
            snelstePijl.setSnelste(true);
        }

        snelstePijl.setPadding(0, Math.round(schaal), 0, Math.round(4 * schaal));
        horizontal.addView(snelstePijl);
        // Only when at least one journey was drawn: the last arrival label and the closing card
        // view.
        if (!eersteOnderdeel) {
            int linkHoogte = treinOnderdeel.getAdjustedArrival().minutesUntil(advies.arrivalWindow()) * minuutHoogte;
            int hoogte1 = linkHoogte - Math.round(0.1f * tekstGrootte * schaalTekst);
            // The arrival label and its description text are added only when they would sit above
            // the departure text.
            if (hoogte1 < startStationHoogte) {
                Object textViewB = new TextView(this);
                ((TextView) textViewB).setTextSize(tekstGrootte);
                ((TextView) textViewB).setTextColor(ContextCompat.getColor(this.activity, 2131099848));
                ((TextView) textViewB).setTypeface(Typeface.create(Typeface.SANS_SERIF, 0));
                ((TextView) textViewB).setText(treinOnderdeel.getAdjustedArrival().toDisplayString());
                ((TextView) textViewB).setPadding(Math.round(40 * schaal + extraMarge), hoogte1, 0, Math.round(4 * schaal));
                relativeLayout.addView((TextView) textViewB);
                String naamEindStation = treinOnderdeel.destination;
                if (stations.containsKey(naamEindStation)) {
                    naamEindStation = (stations.get(naamEindStation)).name;
                }
                hStr.append(", ");
                hStr.append(getString(R.string.lcaankomst));
                hStr.append(" ");
                hStr.append(treinOnderdeel.getAdjustedArrival().toDisplayString());
                hStr.append(" ");
                hStr.append(getString(R.string.lcvanaf));
                hStr.append(" ");
                hStr.append(naamEindStation);
            }
            // Shows the last known card type just below the final arrival.
            if (vorigeKaartType != 0) {
                RelativeLayout.LayoutParams lParRC = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                lParRC.setMargins(Math.round(30 * schaal), hoogte1 + Math.round(2 * schaal), 0, 0);
                Object checkedView = new OVChipkaartView(this);
                ((OVChipkaartView) checkedView).setKaartType(vorigeKaartType);
                relativeLayout.addView((OVChipkaartView) checkedView, lParRC);
            }
        }

        // Trim drops the leading space left by the first appended item.
        relativeLayout.setContentDescription(hStr.toString().trim());
        horizontal.addView(relativeLayout);

        reisLayout.addView(horizontal);
        reisLayout.setFocusable(true);
        // The click listener in mode 0 is created with this activity, and the advice is stored as
        // the view tag.
        reisLayout.setTag(advies);  // bewaar TripAdvice in layout
        reisLayout.setOnClickListener(new AdviezenClickListener(this, 0));

        return reisLayout;
    }

    /**
     * Arguments must be non-null: each empty string skips its line, and a code with no station is
     * shown in quotes. reizen must already be parsed, because its size chooses between the
     * no-trips text and the time line.
     */
    public final void toonReisInfo(String bestemming, String vertrek, String spoor, ClockTime tijd, DutchDate datum) {
        TextView reisInfoTitel = (TextView) findViewById(R.id.fwmevaluatie);
        if (reisInfoTitel != null) {
            StringBuilder reisInfo = new StringBuilder(128);
            HashMap<String, Station> stations = StationRegistry.getInstance().byCode;

            if (!bestemming.isEmpty()) {
                String ns = bestemming;
                Station station = stations.get(bestemming);
                if (station != null)
                    ns = station.name;
                else
                    ns = "\"" + ns + "\"";
                reisInfo.append(getString(2131755309));
                reisInfo.append(ns);
                reisInfo.append("\n");
            }
            if (!vertrek.isEmpty()) {
                String ns = vertrek;
                Station station = stations.get(vertrek);
                if (station != null)
                    ns = station.name;
                else
                    ns = "\"" + ns + "\"";
                reisInfo.append(getString(2131755310));
                reisInfo.append(ns);
                reisInfo.append("\n");
            }
            if (!spoor.isEmpty()) {
                String ns = spoor;
                Station station = stations.get(spoor);
                if (station != null)
                    ns = station.name;
                else
                    ns = "\"" + ns + "\"";
                reisInfo.append(getString(2131755308));
                reisInfo.append(ns);
                reisInfo.append("\n");
            }
            if (reizen.size() < 1) {
                reisInfo.append(getString(R.string.lcgeenreizen));
            } else {
                reisInfo.append(getString(2131755311));
                // A null date shows the "now" text in place of the day and month.
                if (datum == null) {
                    reisInfo.append(getString(R.string.lcnu));
                } else {
                    reisInfo.append(datum.day).append(" ").append(datum.monthName(getResources().getConfiguration().locale)).append(", ");
                }
                reisInfo.append(tijd.toDisplayString());
            }
            reisInfoTitel.setText(reisInfo.toString());
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        float schaalTekst = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, getResources().getDisplayMetrics());
        float schaal = getResources().getDisplayMetrics().density;
        int minuutHoogte = Math.round(getResources().getInteger(2131361796) * schaal / 10.0F);
        int tekstGrootte = getResources().getInteger(2131361799);

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.advies);

        KleinsteLettersView menu = (KleinsteLettersView) findViewById(R.id.menulink);
        if (menu != null) {
            // Diagnostic text is extended further down with the time code, destination, platform
            // and preference values.
            menu.setTekst("Trein Onderweg v125 " + Build.VERSION.SDK_INT);
        }
        TextView titel = (TextView) findViewById(R.id.txttitel);
        laadIcoon = (ImageView) findViewById(R.id.imgLoad4);
        if (laadIcoon != null) {
            laadIcoon.setVisibility(View.INVISIBLE);
            // uiHandler is created only when the load icon exists; it is later passed to
            // RouteResultTask and may be null.
            uiHandler = new UiHandler(this, Looper.getMainLooper(), 1);
        }

        taakWachtrij = new ArrayList();

        activity = this;
        gepauzeerd = false;

        app = (TOApplication) getApplicationContext();

        // The token arrives asynchronously through TaskCallback, with 23 as its first argument.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new TaskCallback(23, this));

        ritSleutels = new ArrayList();
        ritIds = new ArrayList();
        reisSleutels = new ArrayList();

        heeftFout = false;
        isBezig = false;
        heeftAdviezen = false;

        SharedPreferences mijnVoorkeuren = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

        appSleutel = app.geefDeviceId();

        spelingModus = mijnVoorkeuren.getInt("speling", 0);

        abonnement = mijnVoorkeuren.getString("abonnement", "");
        // A stored "-" counts as no subscription.
        if ((abonnement == null) || (abonnement.equals("-")))
            abonnement = "";
        slechtTerBeen = mijnVoorkeuren.getBoolean("slechtTerBeen", false);
        String optie = mijnVoorkeuren.getString("station_afkortingen", "1");
        int stationModus = StringUtils.parseInt(optie);
        // Maps 1, 2 and 3 to themselves and any other parsed value to 0. For example, "5" gives
        // mode 0.
        stationWeergave = stationModus != 1 ? stationModus != 2 ? stationModus != 3 ? 0 : 3 : 2 : 1;

        String advies = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            advies = extras.getString("adviezen");
            url = extras.getString("url");
            actieveReis = extras.getString("actieveReis");
            huidigeId = extras.getString("huidigeId");
            vorigeId = extras.getString("vorigeId");
            bevestig = extras.getBoolean("bevestig");
            laatstePoging = extras.getBoolean("laatstePoging");
        }

        // Without an advice string the activity finishes at once. The return stops every step
        // below, all of which need parsed advices.
        if (advies == null || advies.isEmpty()) {
            finish();
            return;
        }

        bevestigKnop = (Button) findViewById(R.id.fwmconfirm);
        if (bevestigKnop != null) {
            // Already confirmed advices hide the confirm button; otherwise a click goes to the
            // listener in mode 1.
            if (bevestig) {
                bevestigKnop.setVisibility(View.GONE);
            } else {
                bevestigKnop.setVisibility(View.VISIBLE);
                bevestigKnop.setOnClickListener(new AdviezenClickListener(this, 1));
            }
        }

        gecached = false;

        adviesLader = new TrackLayout();
        reizen = adviesLader.parseAdvices(advies);
        adviesLader.computeStatistics(reizen, adviesLader.mode);

        isHuidig = true;
        // With no board date, isHuidig stays true. Otherwise the departure hour and the Amsterdam
        // clock are compared with 04:00 as the day boundary. For example, a 01:30 departure read
        // at 23:50 takes the night branch with the clock at or after 4, so the date must satisfy
        // daysBetween == -1.
        if (adviesLader.boardInfo != null) {
            int netUurDeel = adviesLader.departureFrom.hhmm % 10000 / 100;
            DutchDate vandaag = new DutchDate();
            Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("Europe/Amsterdam"));
            int uur = calendar.get(Calendar.HOUR_OF_DAY);
            int minuut = calendar.get(Calendar.MINUTE);
            int seconde = calendar.get(Calendar.SECOND);
            if ((netUurDeel < 4)) {      // nacht
                if (uur < 4) {
                    isHuidig = adviesLader.boardInfo.equals(vandaag);
                } else {
                    isHuidig = adviesLader.boardInfo.daysBetween(vandaag) == -1;
                }
            } else {          // dag
                if (uur >= 4) {
                    isHuidig = adviesLader.boardInfo.equals(vandaag);
                } else {
                    isHuidig = adviesLader.boardInfo.daysBetween(vandaag) == 1;
                }
            }
        }
        if (titel != null) {
            titel.setVisibility(adviesLader.highlighted ? View.VISIBLE : View.INVISIBLE);
        }

        // Runs over all parsed advices, including any that the column loop later skips.
        snelsteMinuten = 9999;
        for (int reisIndex = 0; reisIndex < reizen.size(); reisIndex++) {
            TripAdvice reis = reizen.get(reisIndex);
            snelsteMinuten = Math.min(snelsteMinuten, reis.departureWindow().minutesUntil(reis.arrivalWindow()));
        }

        // The route-result request and the website link are used only in mode 1 with a URL.
        ondersteund = (adviesLader.mode == 1 && url != null);

        if (menu != null) {
            menu.setTekst(menu.getTekst() + " " + TOApplication.getCurrentTimeCode());
        }
        if (menu != null) {
            menu.setTekst(menu.getTekst() + " " + adviesLader.destination + " " + adviesLader.platform + " " + (slechtTerBeen ? "STB" : "N") + " " + abonnement + " " + spelingModus);
        }

        extraMarge = 0;
        if (stationWeergave == 3) {
            extraMarge = 15 * schaalTekst;
        }

        tijdLiniaal = (TijdLiniaalView) this.findViewById(R.id.tijdBereik);
        tijdslijn = (TijdslijnView) this.findViewById(R.id.blVoortgang);
        scrollView = (ScrollView) findViewById(R.id.fwmsw3);
        if (tijdLiniaal != null) {
            // Must run before the column loop, because maakReisView reads beginTijd and eindTijd.
            stelTijdBereikIn(tijdLiniaal, adviesLader.now, adviesLader.buffer, adviesLader.area);
            if (tijdslijn != null) {
                // Only current advices get a live timeline, which starts 3 minutes before the
                // range start and is capped at the range end.
                if (isHuidig) {
                    margeBreedte = 14 * schaal;
                    kolomBreedte = tekstGrootte * 4.2f * schaalTekst + (56 * schaal + (extraMarge + minuutHoogte * 2));
                    tijdslijn.setStartTijd(new ClockTime(-3, beginTijd));
                    tijdslijn.setEindTijd(adviesLader.now);
                    tijdslijn.setMaximumTijd(eindTijd);

                    ViewGroup.LayoutParams tijdLP = tijdslijn.getLayoutParams();
                    // One column width per advice, plus the margin.
                    tijdLP.width = Math.round(reizen.size() * kolomBreedte + margeBreedte);
                    Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("Europe/Amsterdam"));
                    int uur = calendar.get(Calendar.HOUR_OF_DAY);
                    int minuut = calendar.get(Calendar.MINUTE);
                    int seconde = calendar.get(Calendar.SECOND);

                    // huidige tijd als hhmm, uren en minuten binnen hun bereik gehouden
                    int hhmm = uur * 100 + minuut;
                    int jjmmdd = hhmm / 10000 * 10000;
                    hhmm = jjmmdd + hhmm / 100 % 100 % 24 * 100 + hhmm % 100 % 60;
                    // Minutes the advice clock is ahead of the device clock, kept between 0 and
                    // 1439 by adding 1440. Example: advice 00:02 and device 23:58 give (2 + 1440 -
                    // 1438) % 1440 = 4.
                    tijdsverschil = (ClockTime.toMinutes(adviesLader.now.hhmm) + 1440 - ClockTime.toMinutes(hhmm)) % 1440;
                    // Snaps an offset one minute off a quarter hour onto it: 14 becomes 15 and 1
                    // becomes 0.
                    if (tijdsverschil % 15 == 14) tijdsverschil++;
                    if (tijdsverschil % 15 == 1) tijdsverschil--;
                }
            }
        }

        toonReisInfo(adviesLader.destination, adviesLader.origin, adviesLader.platform, adviesLader.departureFrom, adviesLader.boardInfo);


        LinearLayout lyBovenblok = (LinearLayout) findViewById(R.id.fwmqt);
        LinearLayout reisLayout;
        LinearLayout vertPaneel = new LinearLayout(activity);

        // Each advice that prefers minimal walking or has no segments sets heeftFout and gets no
        // column. The rest fill lyBovenblok and the key lists that the thread counts below depend
        // on.
        for (int reisIndex = 0; reisIndex < reizen.size(); reisIndex++) {
            TripAdvice reis = reizen.get(reisIndex);
            // leeg reisadvies
            if (reis.preferMinimalWalk || (reis.segments == null)) {
                this.heeftFout = true;
                reis.departure.toString();
                Objects.toString(reis.arrival);
                continue;
            }

            reisLayout = this.maakReisView(reis, adviesLader.now);
            lyBovenblok.addView(reisLayout);
        }

        TextView hWeb = (TextView) findViewById(R.id.fwmwebsite);
        if (hWeb != null) {
            hWeb.setVisibility(ondersteund ? View.VISIBLE : View.GONE);
        }

        // voortgangdisplay
        if (!heeftFout) {
            // Posting puts the scroll task after layout, when the columns have sizes.
            if (isHuidig && (scrollView != null)) {
                scrollView.post(new RefreshTask(this, 1));
            }

            voortgangBalk = (ProgressBar) findViewById(R.id.fwmprogress_bar1);
            voortgangStap = 0;

            totaalVoortgang = 0;
            if (ondersteund)
                totaalVoortgang++;
            totaalVoortgang += ritIds.size();
            voortgangBalk.setProgress(0);
            if (totaalVoortgang > 0f)
                voortgangBalk.setVisibility(View.VISIBLE);
            else
                voortgangBalk.setVisibility(View.INVISIBLE);

            // The key combines destination, platform, slack mode and subscription.
            if (ondersteund) {
                String logKey = TOApplication.buildKey(adviesLader.destination, adviesLader.platform, spelingModus, abonnement);
                String advUrl = url;
                // replace acts on every occurrence. With advices, "&m=s" becomes "&m=g"; without
                // them it is removed. The first advice's info is appended as "&snel=".
                if (reizen.size() > 0)
                    advUrl = advUrl.replace("&m=s", "&m=g");
                advUrl = advUrl.replace("&m=s", "");
                if (reizen.size() > 0) {
                    advUrl = advUrl + "&snel=" + reizen.get(0).info;
                }
                RouteResultTask fetchUrl = new RouteResultTask(this, 0);
                fetchUrl.setup(taakWachtrij, semaphore, uiHandler);
                fetchUrl.tag = logKey;
                fetchUrl.extraInfo = vorigeId;
                // Runs on the thread pool, so it does not wait behind other AsyncTasks.
                fetchUrl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, advUrl);
            }

            // On a last attempt no update threads are started. Otherwise one UpdateTask thread
            // starts per ritIds entry and one RefreshTask thread per reisSleutels entry, after
            // their counters are reset.
            if (!laatstePoging) {
                voortgangTotaal = 0;
                for (int index = (ritIds.size() - 1); index >= 0; index--) {
                    Thread tt = new Thread(new UpdateTask(this, ondersteund, 0));
                    tt.start();
                }
                voortgangVerwerkt = 0;
                for (int index = (reisSleutels.size() - 1); index >= 0; index--) {
                    Thread tzt = new Thread(new RefreshTask(this, 0));
                    tzt.start();
                }
            }
        } else {
            // Error path: a toast whose text depends on whether huidigeId was given, then a result
            // with status "opnieuw" and huidigeId, then finish.
            String melding;
            if (this.huidigeId != null) {
                melding = getResources().getString(R.string.adviezenaangepast);
            } else {
                melding = getResources().getString(R.string.adviezenpasgeladen);
            }
            StyledToast.makeToast(0, activity, melding).show();
            Intent returnIntent = new Intent();
            returnIntent.putExtra("status", "opnieuw");
            returnIntent.putExtra("huidigeId", this.huidigeId);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    @Override
    public final void onResume() {    // stel delay in voor tijdlijn
        super.onResume();
        gepauzeerd = false;
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("Europe/Amsterdam"));
        int uur = calendar.get(Calendar.HOUR_OF_DAY);
        int minuut = calendar.get(Calendar.MINUTE);
        int seconde = calendar.get(Calendar.SECOND);
        ClockTime nu = new ClockTime(uur * 100 + minuut);
        // The timeline is removed once now is not before the range end. The exception is a range
        // ending before 04:00 while now is after 20:00, which is read as an end on the next day;
        // for example, end 00:30 at 23:10 keeps the timeline.
        if (!nu.isBefore(eindTijd) && (eindTijd.hhmm >= 400 || nu.hhmm <= 2000)) {
            tijdsverschil = -32768;
            tijdslijn.setVisibility(View.GONE);
        } else if (tijdsverschil != -32768 && eindTijd.isSet()) {
            // The timeline end is the device time shifted by the stored offset.
            tijdslijn.setEindTijd(new ClockTime(tijdsverschil, nu));
            // Waits until the next full minute. For example, at 42 seconds the delay is 18 s.
            int delay = 60 - seconde;
            handler = new Handler();
            handler.postDelayed(tijdVerversingTaak, delay * 1000);
        }
    }

    @Override
    public final void onPause() {

        gepauzeerd = true;

        // Removes the pending refresh only while a timeline is active.
        if (tijdsverschil != -32768)
            handler.removeCallbacks(tijdVerversingTaak);

        super.onPause();
    }
}
