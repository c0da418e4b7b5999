package app.board.layout;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import app.codes.ClockTime;
import app.codes.Connection2;
import app.codes.DutchDate;
import app.codes.Journey;
import app.codes.Station;
import app.codes.StationRegistry;
import app.codes.TripAdvice;
import nl.telvodex.planner.view.onderweg.KlokView;
import nl.telvodex.planner.view.onderweg.OvercheckenView;
import nl.telvodex.planner.view.onderweg.PlaatsnaamBordView;
import nl.telvodex.planner.view.onderweg.SpelingView;
import nl.telvodex.planner.view.onderweg.VertrekBordView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.PaintFactory;

/**
 * Holds the state written by the parse methods (now, date, first and last times) that the layout
 * and line-building methods read afterwards.
 */
public final class TrackLayout {

    public float scale;

    /** Sleutel van de reis: vertrektijd, treinen, stations en kaartsoorten achter elkaar. */
    public String routeSignature;

    public String caption;
    public String trainNumber;
    public String operatorCode;
    public String currentName;

    public String origin;
    public String via;
    public String destination;

    public DutchDate date;
    public ClockTime lastArrival;
    public boolean highlighted;
    public boolean active;
    public ClockTime firstCheckIn;
    public ClockTime departureFrom;
    public ClockTime now = new ClockTime();
    public ClockTime firstDeparture = new ClockTime();
    public ClockTime area = new ClockTime();

    public int mode = 0;

    public int counter = 0;

    public int bodyOffset = 0;

    /** Routes waarop de treintypen 13 en 14 in de tekst omgewisseld worden. */
    public final ArrayList<String> mirrorPairs = new ArrayList<>(Arrays.asList("21 Ah Ob","Nm Ah Ed","Ob Ah 21","Ed Ah Nm", "UO Ut UR", "UR Ut UO",
            "LN Gv GC","GC Gv LN"));

    /**
     * Returns the numbered instruction lines as Strings, starting at 1 with one closing arrival
     * line, and overwrites routeSignature.
     */
    public final ArrayList buildTimetableLines(Context context, ArrayList<Journey> journeys, ClockTime now) {
        ArrayList<String> lines = new ArrayList<>();
        HashMap<String, Station> stations = StationRegistry.getInstance().byCode;

        StringBuilder fs = new StringBuilder();

        Journey journey = new Journey();

        Resources resources = context.getResources();

        String lnSupplement = resources.getString(2131755205);
        String lnBoard = resources.getString(2131755198);
        String lnCheckInAt = resources.getString(2131755199);
        String lnTransferAt = resources.getString(2131755219);
        String lnCheckInFrom = resources.getString(2131755215);
        String lnCardA = resources.getString(2131755196);
        String lnCardP = resources.getString(2131755210);
        String lnArrival = resources.getString(2131755195);
        String lnCheckOut = resources.getString(2131755201);
        String lnAt = resources.getString(2131755197);
        String lnCheckIn = resources.getString(2131755203);
        String lnTake = resources.getString(2131755207);
        String lnTrainType13 = resources.getString(2131755214);
        String lnTrainType1 = resources.getString(2131755213);
        String lnTrainType14 = resources.getString(2131755212);
        String lnDirection = resources.getString(2131755211);
        String lnDeparture = resources.getString(2131755218);
        String lnPlatform = resources.getString(2131755208);
        String lnIntermediate = resources.getString(2131755202);
        String lnUwk = resources.getString(2131755200);
        String lnWarning = resources.getString(2131755206);
        String lnFirstNotRunning = resources.getString(2131755216);
        String lnWarningEnd = resources.getString(2131755204);
        String lnStopNotRunning = resources.getString(2131755217);
        String lnTransferTight = resources.getString(2131755209);

        SharedPreferences locationPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int speling = locationPreferences.getInt("speling", 0);

        String opp = ""; // vorig vervoerderlabel
        int kp = 0, km = 0;
        String ops = ""; // huidig vervoerderlabel
        Journey pt = null;
        boolean start = true;

        // Regels worden oplopend genummerd, beginnend bij 1
        int i = 1;

        // Builds routeSignature alongside the lines. The first journey starts it with its check-in
        // time. Each journey then appends "-train.from.dest." and then either the card count
        // (check-in legs) or an X/O/0 marker.
        for (int k = 0; k < journeys.size(); k++) {
            journey = journeys.get(k);
            if (start) {
                ClockTime ankomsta = journey.checkInTime;
                fs.append(ankomsta.toString());
            }
            fs.append("-");
            fs.append(journey.trainName);
            fs.append(".");
            String from = journey.fromStation;
            fs.append(from);
            fs.append(".");
            fs.append(journey.destination);
            fs.append(".");
            ArrayList<Connection2> stops = journey.stops;
            int pit = journey.pit;
            if (pit != 0) {
                StringBuilder route = new StringBuilder();
                route.append(from);
                if (stops != null) {
                    for (Connection2 stop: stops) {
                        ArrayList<String> stationNames = stop.stationNames;
                        if (stationNames != null) {
                            for (String naam: stationNames) {
                                route.append(' ');
                                route.append(naam);
                            }
                        }
                        route.append(' ');
                        route.append(stop.destination);
                    }
                }
                // Matching is by substring on the space-joined route, so a pair such as "Nm Ah Ed"
                // matches only when those codes appear next to each other in that order. Only the
                // first matching entry counts. It swaps 13 and 14 once and leaves other types
                // unchanged.
                for (String halt: mirrorPairs) {
                    if (route.toString().contains(halt)) {
                        if (pit == 13) {
                            pit = 14;
                        } else if (pit == 14)
                            pit = 13;
                        break;
                    }
                }
            }
            StringBuilder line = new StringBuilder(Integer.toString(i) + ". " );
            String kla = journey.trainName;

            String aantal = "1";
            if (journey.hasSupplement) {
                line.append(lnSupplement);
                line.append(Journey.getTrainTypeName(kla));
                line.append(". ");
            }

            if (!start) {
                line.append("In ");
                line.append(StationRegistry.lookupCode(from, stations));
                line.append(", ");
            }

            boolean ok = journey.hasUwk;
            if (journey.hasCheckIn) {
                kp = journey.kt;
                // The count is "1" unless kt is 1 or 2. kt values 65 and 80 select the card texts
                // instead.
                if (kp == 1 || kp == 2) aantal = Integer.toString(kp);
                fs.append(aantal);
                ops = Journey.getOperatorName(journey.vehicleType);
                ClockTime overstap = journey.transferTime;
                ClockTime beslist = journey.checkInTime;

                // The first journey only checks in. Later ones check out and then check in, naming
                // the operator only when it differs from the previous journey's.
                if (start) {
                    if (stations.get(from) != null) {
                        line.append(lnCheckInAt);
                        line.append(ops);
                    } else {
                        line.append(lnBoard);
                    }
                    if (overstap.isSet()) {
                        line.append(lnTransferAt);
                        line.append(overstap.toDisplayString());
                    }
                    if (beslist.isSet() && beslist.isBefore(journey.getSpeedWithOffset())) {
                        line.append(lnCheckInFrom);
                        line.append(beslist.toDisplayString());
                    }
                    if (kp == 65) {
                        line.append(lnCardA);
                    } else if (kp == 80) {
                        line.append(lnCardP);
                    }
                    line.append(", ");
                    km = kp;
                } else {
                    line.append(lnCheckOut);
                    if (!ops.equals(opp)) {
                        line.append(lnAt);
                        line.append(opp);
                    }
                    // km still holds the card type of the previous check-in. Its card text goes
                    // with the check-out only when the type changes to another non-zero value.
                    if (kp != km && kp != 0) {
                        if (km == 65) {
                            line.append(lnCardA);
                        } else if (km == 80) {
                            line.append(lnCardP);
                        }
                    }
                    line.append(lnCheckIn);
                    if (!ops.equals(opp)) {
                        line.append(lnAt);
                        line.append(ops);
                    }
                    if (overstap.isSet()) {
                        line.append(lnTransferAt);
                        line.append(overstap.toDisplayString());
                    }
                    if (beslist.isSet() && beslist.isBefore(journey.getSpeedWithOffset())) {
                        line.append(lnCheckInFrom);
                        line.append(beslist.toDisplayString());
                    }
                    if (kp != km) {
                        if (kp == 65) {
                            line.append(lnCardA);
                        } else if (kp == 80) {
                            line.append(lnCardP);
                        }
                    }
                    line.append(", ");
                }
            } else {
                // Journeys without check-in mark the signature with X when hasUwk is set, else O
                // when an alternative exists, else 0.
                String U = ok ? "X" : (journey.hasAlternative ? "O" : "0");
                fs.append(U);
            }

            switch (pit) {
                case 1: line.append(lnTrainType1); break;
                case 13: line.append(lnTrainType13); break;
                case 14: line.append(lnTrainType14); break;
                default: line.append(lnTake); break;
            }
            line.append(Journey.getTrainTypeName(kla));
            line.append(lnDirection);
            String naar = journey.ohbCode;
            // ohbCode takes precedence for the direction; endStation is used when it is null or
            // empty.
            if (naar == null || naar.isEmpty()) naar = journey.endStation;
            line.append(StationRegistry.lookupCode(naar, stations));
            line.append(" ");

            line.append(lnDeparture);
            String vertrek = journey.speed.toDisplayString();
            line.append(vertrek);

            String A = journey.vspCode;
            if (A == null || A.trim().equals(""))
                A = "";

            // Een gewijzigd perron van de eerste halte gaat voor, gemarkeerd met een '*'
            if (stops != null && stops.size() > 0) {
                Connection2 first = stops.get(0);
                if (!first.originNotRunning) {
                    String changed = first.platform;
                    if (changed != null && !changed.isEmpty()) {
                        A = changed.concat("*");
                    }
                }
            }
            if (!A.trim().equals("") && !A.equals("bus")) {
                line.append(lnPlatform);
                line.append(A);
            }
            line.append(".");

            /* Melden dat de trein (vanaf een halte) niet rijdt, of dat de overstap te krap is */
            boolean gevonden = false;
            // A first stop that does not run takes precedence. Otherwise every later stop with
            // another origin that does not run appends its own warning.
            if (stops != null && stops.size() > 0)  {
                Connection2 stk = stops.get(0);
                if (stk.originNotRunning) {
                    line.append(' ');
                    line.append(lnWarning);
                    line.append(lnFirstNotRunning);
                    line.append(' ');
                    line.append(lnWarningEnd);
                    gevonden = true;
                }
                if (!gevonden) {
                    for (Connection2 halte : stops) {
                        if (!halte.origin.equals(from) && halte.originNotRunning) {
                            line.append(' ');
                            line.append(lnWarning);
                            line.append(lnStopNotRunning);
                            line.append(' ');
                            line.append(lnWarningEnd);
                            gevonden = true;
                        }
                    }
                }
            }
            // Warns when the minutes from the previous journey to this departure, minus the stored
            // speling (0 when unset), fall below 0. For example, 3 minutes with speling 5 gives
            // -2, so the warning shows.
            if (!gevonden) {
                if (pt != null
                        && (pt.getMinutesUntil(journey.getSpeedWithOffset())) - speling < 0) {
                    line.append(' ');
                    line.append(lnWarning);
                    line.append(lnTransferTight);
                    line.append(' ');
                    line.append(lnWarningEnd);
                }
            }

            if (ok) {
                line.append(" ");
                line.append(lnUwk);
            }
            lines.add(line.toString());
            i++;
            // A leg with card type 0 keeps the previous km, so a later change is measured against
            // the last non-zero type.
            if (kp != 0) km = kp;

            // Adds a numbered line for each stop that has its own stops, a '-' after the first
            // character of stopTimes, and an origin platform time not before now. Numbering
            // continues from i.
            if (stops != null)
                for (Connection2 stk: stops)
                    if (stk.stops != null && stk.stops.size() > 0 &&
                        stk.stopTimes.indexOf('-') > 0
                    &&  stk.getOriginPlatformWithDelay().isNotBefore(now)) {
                        lines.add(Integer.toString(i) + ". In "
                                + StationRegistry.lookupCode(stk.origin, stations)
                                + ", " + lnIntermediate);
                        i++;
                    }

            pt = journey;
            opp = ops;
            start = false;
        }
        // The closing arrival line uses the last journey and operator. With an empty list it is
        // the only line and comes from the default Journey, and routeSignature becomes empty.
        StringBuilder line = new StringBuilder(Integer.toString(i) + ". ");
        line.append(lnArrival);
        String lastDestination = journey.destination;
        line.append(StationRegistry.lookupCode(lastDestination, stations));
        line.append(", ");
        line.append(lnCheckOut);
        Station lastStation = stations.get(lastDestination);
        line.append(lnAt);
        line.append(ops);
        line.append(".");
        lines.add(line.toString());

        routeSignature = fs.toString();

        return lines;
    }

    /** Voegt de overcheck-weergave toe met de speling tot de overstap en tot het inchecken. */
    public final void addTrainViews(PlannerViewState state, Journey journey, ClockTime clockTime, ArrayList list, ArrayList handles) {

        // && binds tighter than ||, so this reads as: the transfer is still ahead, or (the next
        // check-in is still ahead and check-in comes before departure).
        if (journey.transferTime.isAfter(clockTime)
        ||  state.nextJourney.checkInTime.isAfter(clockTime)
        && journey.checkInTime.isBefore(journey.getSpeedWithOffset())
        ) {
            state.overcheckBottom = new OvercheckenView(state.context);
            OvercheckenView b = state.overcheckBottom;
            b.setVervoerder(journey.vehicleType);
            if (state.cardType != 0 && journey.kt != 0) {
                state.cardType = journey.kt;
                b.setKaartType(state.cardType);
            }
            // overcheckTop must already be set by layoutOvercheck or placeBoardViews; otherwise
            // this dereference throws.
            OvercheckenView top = state.overcheckTop;
            b.left = top.left;
            b.top = top.top;
            // View sizes are divided by scale and rounded, so 120 at scale 1.5 gives 80.
            b.width = Math.round(b.getBreedte() / scale);
            b.height = Math.round(b.getHoogte() / scale);

            // The arrival is clamped so it is never earlier than the clock, and waiting times
            // count from whichever is later.
            ClockTime Aankomst = state.currentJourney.getAdjustedArrival();
            if (!Aankomst.isAfter(clockTime)) Aankomst = clockTime;
            ClockTime overstap = journey.transferTime;
            // Overstap
            if (overstap.isAfter(Aankomst)) {
                b.setSemiTransparant(true);
                SpelingView b2 = new SpelingView(state.context);
                b2.setWachtTijd(Aankomst.minutesUntil(overstap));
                // Animation starts only once the arrival time is reached. One minute left marks
                // the view urgent; one minute or less, including overdue, uses the 360 value, and
                // anything longer uses 90.
                if (clockTime.isNotBefore(state.currentJourney.getAdjustedArrival())) {
                    int delta = clockTime.minutesUntil(overstap);
                    if (delta == 1) b2.markUrgent();
                    if (delta <= 1) b2.startAnimation(360f);
                    else b2.startAnimation(90f);
                }

                b2.width = Math.round(b2.getBreedte() / scale);
                b2.height = Math.round(b2.getHoogte() / scale);
                b2.top = PaintFactory.centered(top.height, b2.height, 2, top.top);
                // Positions 6, 8 and 0 grow leftwards: b takes the old right edge of top, and top
                // moves left by both widths plus two 2px gaps. Other positions grow rightwards:
                // top, b2, b. The departure board moves by the same total so it stays clear.
                if (state.checkPosition != 6 && state.checkPosition != 8 && state.checkPosition != 0) {
                    b2.left = top.left + top.width + 2;
                    b.left = b2.left + b2.width + 2;
                    if (state.checkAtBoard) state.trainSecond.left += b.width + 2 + b2.width + 2;
                } else {
                    b.left = top.left + top.width - b.width;
                    top.left -= b2.width + 2 + b.width + 2;
                    b2.left = top.left + top.width + 2;
                    if (state.checkAtBoard) state.trainSecond.left -= b.width + 2 + b2.width + 2;
                }
                // When both the transfer and the check-in branches run, overcheckBottom is added
                // to list twice.
                handles.add(b2);
                list.add(state.overcheckBottom);
            }
            // Inchecken voor de volgende rit
            if (state.nextJourney.checkInTime.isBefore(journey.getSpeedWithOffset()) && clockTime.isBefore(state.nextJourney.checkInTime)) {
                SpelingView b2 = new SpelingView(state.context);
                int kleurw = Color.GREEN;
                int delta = Aankomst.minutesUntil(state.nextJourney.checkInTime);
                // Yellow only with at most 2 minutes to check-in and the clock at or past the
                // arrival; otherwise green.
                if (delta <= 2 && clockTime.hhmm >= state.currentJourney.getAdjustedArrival().hhmm) {
                    kleurw = Color.YELLOW;
                }
                b2.setKleur(kleurw);
                int minutes = Aankomst.minutesUntil(state.nextJourney.checkInTime);
                b2.setIncheckTijd(minutes);
                if (clockTime.isNotBefore(state.currentJourney.getAdjustedArrival())) {
                    delta = clockTime.minutesUntil(state.nextJourney.checkInTime);
                    if (delta == 1) b2.markUrgent();
                    b2.startAnimation(delta <= 1 ? 360f : 90f);
                }

                b2.width = Math.round(b2.getBreedte() / scale);
                b2.height = Math.round(b2.getHoogte() / scale);
                b2.top = top.top + top.height + 2;
                if (state.checkPosition != 6 && state.checkPosition != 8 && state.checkPosition != 0) {
                    b.left += top.width;
                    state.trainSecond.left += top.width;
                    b2.left = b.left + 4;
                } else {
                    top.left -= b.width;
                    state.trainSecond.left -= b.width;
                    b2.left = b.left + b.width - b2.width + 18;
                }
                handles.add(b2);
                list.add(state.overcheckBottom);
            }
        }
    }

    public final ArrayList<TripAdvice> parseAdvices(String treinenArray) {
        ArrayList<TripAdvice> result = new ArrayList<>();
        if (treinenArray.isEmpty()) return result;
        try {
            JSONObject jo = new JSONObject(treinenArray);
            // Header fields change only when "van" is present; otherwise earlier values stay. Once
            // "van" is there, a missing "naar" throws, so the method returns an empty list with
            // the fields set so far kept.
            if (jo.has("van")) {
                origin = jo.getString("van");
                via = jo.optString("via", "");
                destination = jo.getString("naar");
                // Without "nu", now becomes a fresh ClockTime, and departureFrom follows it unless
                // "vanaf" is given.
                now = new ClockTime();
                if (jo.has("nu"))
                    now = new ClockTime(jo.getInt("nu"));
                date =  null;
                if (jo.has("d")) date  = new DutchDate(jo.getString("d"));
                departureFrom = now;
                if (jo.has("vanaf")) {
                    departureFrom = new ClockTime(jo.getInt("vanaf"));
                }
                jo.optInt("plus", 0);
                jo.optString("abo", "");
                mode = jo.optInt("modus", 0);
                highlighted = false;
            }
            JSONArray array = jo.getJSONArray("adviezen");
            for (int i = 0; i < array.length(); i++) {
                JSONObject treindata = array.getJSONObject(i);
                TripAdvice rit = new TripAdvice(treindata);
                // Advices without lijntjes are dropped. highlighted is taken only from element 0,
                // and only when that element is kept.
                if (rit.lijntjes == null || rit.lijntjes.size() == 0) continue;
                result.add(rit);
                if (i == 0)
                    highlighted = treindata.optInt("stb", 0) > 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public final void layoutOvercheck(PlannerViewState state) {
        state.overcheckTop = new OvercheckenView(state.context);
        OvercheckenView v = state.overcheckTop;
        v.setVervoerder(state.currentJourney.vehicleType);
        v.setNietUitchecken(true);
        v.width = Math.round(v.getBreedte() / scale);
        v.height = Math.round(v.getHoogte() / scale);

        v.top = state.trainSecond.top;
        VertrekBordView vb = state.trainSecond;
        // Board position 6 puts the check view at the board's right edge and shifts the board
        // left. Any other value puts it at the board's left and shifts the board right, with a 2px
        // gap. The resulting checkPosition, 6 or 9, sets the direction used by addTrainViews.
        if (state.boardPosition == 6) {
            state.checkPosition = 6;
            v.left = vb.left + vb.width - v.width;
            vb.left -= v.width + 2;
        } else {
            state.checkPosition = 9;
            v.left = vb.left;
            vb.left += v.width + 2;
        }
        // The clock moves just below the check view when they overlap.
        if (rectsOverlap(v, state.clockMain))
            state.clockMain.top = (v.top + v.height + 2);
    }

    public final ArrayList<Journey> parseTrains(String treinenArray, ClockTime actualNow) {
        ArrayList<Journey> result = new ArrayList<>();
        // An empty string gives an empty list; null throws.
        if (treinenArray.isEmpty()) return result;
        try {
            JSONObject jo = new JSONObject(treinenArray);
            // Without "nu", now keeps its value from an earlier call.
            if (jo.has("nu"))
                now = new ClockTime(jo.getInt("nu"));
            if (actualNow == null || actualNow.isUnset())
                actualNow = now;
            date = null;
            if (jo.has("d")) date  = new DutchDate(jo.getString("d"));
            if (jo.has("oartb"))
                active = jo.getInt("oartb") > 0;
            JSONArray array = jo.getJSONArray("treinen");
            for (int i = 0; i < array.length(); i++) {
                JSONObject treindata = array.getJSONObject(i);
                // Journeys are built with the unshifted actualNow; the day shift below comes after
                // them.
                Journey rit = new Journey(treindata, actualNow);
                // Trains with an empty name are skipped. firstCheckIn and firstDeparture come only
                // from element 0 when it is kept. lastArrival comes from the last kept train.
                if (!rit.trainName.isEmpty()) {
                    result.add(rit);
                    if (i == 0) {
                         firstCheckIn = rit.checkInTime;
                         firstDeparture = rit.getSpeedWithOffset();
                    }
                    lastArrival = rit.getAdjustedArrival();
                }
            }
            /* Als de eerste trein na 4.00 uur rijdt en de tijd < 4.00 is, naar volgende etmaal tillen */
            if (result.size() > 0 && result.get(0).getSpeedWithOffset().hhmm > 400) {
                if (now.hhmm < 400) now.hhmm += 10000;
                if (actualNow.hhmm < 400) actualNow.hhmm += 10000;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public final void placeBoardViews(PlannerViewState state, Journey journey) {
        // Maakt de overcheck-weergave (boven) en zet die naast het vertrekbord, de klok of het plaatsnaambord
        ClockTime aankomst = new ClockTime(0, 0);
        aankomst.hhmm = state.currentJourney.getAdjustedArrival().hhmm;
        // The comparison time is the later of the current arrival and now. The else branch can
        // show a second operator and card.
        if (journey.transferTime.isAfter(aankomst.isAfter(now) ? aankomst : now)
                || state.nextJourney.checkInTime.isAfter(now)
                  && journey.checkInTime.isBefore(journey.getSpeedWithOffset())) {
            state.overcheckTop = new OvercheckenView(state.context);
            state.overcheckTop.setVervoerder(state.currentJourney.vehicleType);
            if (state.cardType != 0 && journey.kt != 0)
                state.overcheckTop.setKaartType(state.cardType);
        } else {
            state.overcheckTop = new OvercheckenView(state.context);
            state.overcheckTop.setVervoerder(state.currentJourney.vehicleType);
            if (Journey.isTransferAllowed(state.currentJourney.vehicleType, journey.vehicleType))
                state.overcheckTop.setVervoerder2(journey.vehicleType);
            // The first card keeps the old cardType, and cardType then takes this journey's kt for
            // the second card. Nothing is replaced while cardType is 0.
            if (state.cardType != 0 && journey.kt != 0) {
                state.overcheckTop.setKaartType(state.cardType);
                state.cardType = journey.kt;
                state.overcheckTop.setKaart2Type(state.cardType);
            }
        }

        OvercheckenView v = state.overcheckTop;
        v.width = Math.round(v.getBreedte() / scale);
        v.height = Math.round(v.getHoogte() / scale);

        // checkAtBoard becomes true only when lr is 3. Once true, it stays true.
        if (! state.checkAtBoard
        && state.currentJourney != null
        && state.currentJourney.lr != 0)
            state.checkAtBoard = state.currentJourney.lr == 3;

        if (state.checkAtBoard) {
            v.top = state.trainSecond.top;
            VertrekBordView vb = state.trainSecond;
            if (state.boardPosition == 6) {
                state.checkPosition = 6;
                v.left = vb.left + vb.width - v.width;
                vb.left -= v.width + 2;
            } else {
                state.checkPosition = 9;
                v.left = vb.left;
                vb.left += v.width + 2;
            }
            if (rectsOverlap(v, state.clockMain))
                state.clockMain.top = (v.top + v.height + 2);
        } else {
            int checkPosition = state.checkPosition;
            // Positions 11 and 8 sit above the clock, with 8 right-aligned to it. Positions 9 and
            // 6 sit beside the place-name sign, to the right of its widest text or to its left.
            // Anything else goes above the clock and left of the sign.
            if (checkPosition == 11 || checkPosition == 8) {
                KlokView clock = state.clockMain;
                v.left = clock.left;
                if (checkPosition == 8) v.left -= v.width - clock.width;
                v.top = clock.top - 2 - v.height;
            } else if (checkPosition == 9
                    || checkPosition == 6) {
                v.top = state.platformSignState.isVisible()
                        ? state.platformSign.top
                        : PaintFactory.centered(
                                state.platformView.contentHeight, state.overcheckTop.height, 2, state.platformView.contentTop);
                PlaatsnaamBordView sign = state.platformSign;
                if (state.checkPosition == 9)
                    v.left = sign.left + 5 +
                              Math.max(sign.nameWidth, sign.prefixWidth + sign.suffixWidth) + 7;
                else
                    v.left = sign.left - 2 - v.width;
            } else {
                v.top = state.clockMain.top - 2 - v.height;
                v.left = state.platformSign.left - 2 - v.width;
            }

        }
    }

}
