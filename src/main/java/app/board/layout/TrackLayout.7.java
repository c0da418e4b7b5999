package app.board.layout;

import java.util.ArrayList;

import app.codes.ClockTime;
import app.codes.Journey;
import app.codes.ReisOnderdeel;
import app.codes.RouteOptions;
import app.codes.TripAdvice;
import app.codes.TripOptions;
import nl.telvodex.planner.view.onderweg.OvercheckenView;
import nl.telvodex.planner.view.onderweg.SpelingView;
import nl.telvodex.planner.view.onderweg.VertrekBordView;
import util.LayoutMath;

public final class TrackLayout {

    // ── Fields ────────────────────────────────────────────────────────────────

    public String          trainNumber;
    public String          colour;
    public String          caption;
    public String          afterTransferLabel;
    public float           scale;
    public ClockTime now          = new ClockTime();
    public ClockTime buffer       = new ClockTime();
    public ClockTime       area         = new ClockTime();
    public int             colIndex     = 0;
    public int             lateCount    = 0;
    public int             bodyOffset   = 0;
    public int             gridX        = 0;
    public int             changeCount  = 0;
    public int             counter      = 0;
    public int             extraCount   = 0;
    public ClockTime       arrivalWindow = new ClockTime();
    public ClockTime       bestSecondStart = new ClockTime();
    public ClockTime       bestSecondEnd   = new ClockTime();
    public ClockTime       bannerBounds    = new ClockTime();
    public ClockTime       bestThirdEnd    = new ClockTime();
    /**
     * Starts null, unlike the other ClockTime fields. The apply*Flags methods read it, so assign
     * it first.
     */
    public ClockTime       arrivalTimes;
    public boolean         highlighted;

    // ── Flags ─────────────────────────────────────────────────────────────────

    public final void applyStopFlags(RouteOptions ro, PlannerViewState state, ClockTime current, ClockTime cacheExpiry2) {
        if (current.isAfter(state.platformSign.controller)) {
            ro.checkedInTooLate      = false;
            ro.transferMissed        = false;
            ro.missedTrainAtStation  = false;
            ro.trainMissed           = false;
            ro.missedTransfer        = false;
            ro.previousTransferMade  = false;
            ro.noTransferCheck       = false;
            ro.notTransferChecked    = false;
            ro.stayOnBoard           = false;
            // True when the last stop is inactive or at most 15 minutes run from cacheExpiry2 to
            // current, zero and negative included.
            applyDestinationFlags(ro, state.stateS.destination,
                                  !state.stateS.isLastStopActive()
                                  || cacheExpiry2.minutesUntil(current) <= 15);
            ro.transferOtherwise     = false;
            ro.alternativeRoute      = false;
            ro.changeDestination     = false;
            trainNumber = "";
        }
    }

    /**
     * The flags set depend on whether cacheExpiry2 is set. firstTrainIsBus is written only when it
     * is unset and otherwise keeps its old value. noTransferCheck is left unchanged.
     */
    public final void applyLegFlags(String walkTime, RouteOptions ro,
                                ClockTime current, ClockTime cacheExpiry2,
                                ClockTime transferDeadline, PlannerViewState state) {
        boolean hasCacheExpiry = cacheExpiry2.isSet();
        if (!hasCacheExpiry) {
            // With arrivalTimes 10:00 and current 10:12, the gap is 12, so the flag is set if
            // buffer is also after arrivalTimes. At 10:16 it clears.
            ro.checkedInTooLate      = buffer.isAfter(arrivalTimes)
                                      && current.isAfter(arrivalTimes)
                                      && arrivalTimes.minutesUntil(current) <= 15;
            ro.notTransferChecked    = false;
            ro.missedTrainAtStation  = false;
            ro.trainMissed           = transferDeadline.minutesUntil(current) <= 5;
            ro.firstTrainIsBus       = Journey.getTrainTypeName(state.stateW.trainName)
                                       .equals("Bus");
            ro.transferMissed        = false;
        } else {
            ro.checkedInTooLate      = false;
            ro.missedTrainAtStation  = false;
            ro.trainMissed           = false;
            ro.transferMissed        = (transferDeadline.minutesUntil(current) <= 5);
            // Needs a missed transfer, a check-in, a vehicle-type pair that may not transfer, and
            // non-zero indexZ and kt.
            ro.notTransferChecked    = ro.transferMissed
                                       && state.stateW.hasCheckIn
                                       && !Journey.isTransferAllowed(
                                              state.stateS.vehicleType, state.stateW.vehicleType)
                                       && state.indexZ != 0 && state.stateW.kt != 0;
            applyDestinationFlags(ro, state.stateS.destination,
                                  !state.stateS.isLastStopActive()
                                  || cacheExpiry2.minutesUntil(current) <= 15);
        }
        ro.transferOtherwise = !state.stateW.trainName.equals(walkTime) && !highlighted;
        ro.alternativeRoute  = true;
        ro.changeDestination = true;
        // Must come after transferMissed and trainMissed, which it reads.
        ro.missedTransfer    = !ro.transferMissed && !ro.trainMissed;
        ro.previousTransferMade = false;
        // Parses as (isLastStopActive() || minutes <= 5) ? false : true, so stayOnBoard is true
        // only when the last stop is inactive and more than 5 minutes run from
        // getSpeedWithOffset() to current.
        ro.stayOnBoard       = state.stateW.isLastStopActive()
                               || state.stateW.getSpeedWithOffset()
                                      .minutesUntil(current) <= 5 ? false : true;
    }

    /**
     * transferMissed needs cacheExpiry2 set. trainMissed needs it unset and a train name equal to
     * walkTime. Both use the same 5-minute limit.
     */
    public final void applyWaitFlags(String walkTime, RouteOptions ro,
                                 ClockTime current, ClockTime cacheExpiry2,
                                 ClockTime transferDeadline, PlannerViewState state) {
        ro.checkedInTooLate      = buffer.isAfter(arrivalTimes)
                                   && current.isAfter(arrivalTimes)
                                   && arrivalTimes.minutesUntil(current) <= 15;
        ro.transferMissed        = cacheExpiry2.isSet()
                                   && transferDeadline.minutesUntil(current) <= 5;
        ro.missedTrainAtStation  = false;
        ro.trainMissed           = transferDeadline.minutesUntil(current) <= 5
                                   && cacheExpiry2.isUnset()
                                   && state.stateW.trainName.equals(walkTime);
        ro.missedTransfer        = !ro.transferMissed;
        ro.previousTransferMade  = false;
        ro.noTransferCheck       = false;
        ro.notTransferChecked    = ro.transferMissed
                                   && state.stateW.hasCheckIn
                                   && !Journey.isTransferAllowed(
                                          state.stateS.vehicleType, state.stateW.vehicleType)
                                   && state.indexZ != 0 && state.stateW.kt != 0;
        ro.stayOnBoard           = !state.stateW.isLastStopActive();
        ro.transferOtherwise     = !state.stateW.trainName.equals(walkTime) && !highlighted;
        ro.alternativeRoute      = true;
        // missedTrainAtStation was set false above, so this is true.
        ro.changeDestination     = !ro.missedTrainAtStation;
    }

    /**
     * missedTransfer, previousTransferMade and stayOnBoard end false in both branches.
     */
    public final void applyArrivalFlags(String walkTime, RouteOptions ro,
                                    ClockTime current, ClockTime cacheExpiry2,
                                    ClockTime transferDeadline, PlannerViewState state) {
        boolean hasCacheExpiry = cacheExpiry2.isSet();
        if (!hasCacheExpiry) {
            ro.checkedInTooLate      = buffer.isAfter(arrivalTimes)
                                      && current.isAfter(arrivalTimes)
                                      && arrivalTimes.minutesUntil(current) <= 15;
            ro.notTransferChecked    = false;
            ro.missedTrainAtStation  = false;
            ro.trainMissed           = transferDeadline.minutesUntil(current) <= 5;
            ro.firstTrainIsBus       = Journey.getTrainTypeName(state.stateW.trainName)
                                       .equals("Bus");
            ro.missedTransfer        = false;
            ro.transferMissed        = false;
            ro.previousTransferMade  = false;
            ro.stayOnBoard           = false;
        } else {
            ro.checkedInTooLate      = false;
            ro.missedTrainAtStation  = false;
            ro.trainMissed           = false;
            ro.missedTransfer        = false;
            ro.transferMissed        = (transferDeadline.minutesUntil(current) <= 5);
            ro.previousTransferMade  = false;
            ro.notTransferChecked    = ro.transferMissed
                                       && state.stateW.hasCheckIn
                                       && !Journey.isTransferAllowed(
                                              state.stateS.vehicleType, state.stateW.vehicleType)
                                       && state.indexZ != 0 && state.stateW.kt != 0;
            ro.stayOnBoard           = false;
            applyDestinationFlags(ro, state.stateS.destination,
                                  !state.stateS.isLastStopActive()
                                  || cacheExpiry2.minutesUntil(current) <= 15);
        }
        // Equal to the plain && of both tests.
        ro.transferOtherwise = !state.stateW.trainName.equals(walkTime)
                               && !highlighted ? true : false;
        ro.alternativeRoute  = true;
        ro.changeDestination = true;
    }

    // ── Views ─────────────────────────────────────────────────────────────────

    public final void layoutIncheckView(ClockTime current, PlannerViewState state, SpelingView out) {
        int nextStopMin = current.minutesUntil(state.stateW.checkInTime);
        // yellow when two minutes or less remain, green otherwise
        out.setKleur(nextStopMin <= 2 ? -256 : -16711936);
        out.setIncheckTijd(current.minutesUntil(state.stateW.checkInTime));
        // Fires only at exactly 1 minute, so a tick from 2 straight to 0 gives no alert.
        if (current.minutesUntil(state.stateW.checkInTime) == 1) {
            out.startAlert();
        }
        out.setAnimationAngle(
            current.minutesUntil(state.stateW.checkInTime) <= 1 ?
            360.0f : 90.0f
        );
        // Width 120 at scale 1.5 gives 80. A zero scale gives Infinity, which Math.round turns
        // into Integer.MAX_VALUE, or NaN and so 0 when the size is 0 too.
        out.rightInset = Math.round(out.getBreedte() / scale);
        out.bottomInset = Math.round(out.getHoogte() / scale);
        OvercheckenView overcheckTop = state.overcheckTop;
        // Top 40 and height 30 give 72.
        out.leftInset  = overcheckTop.top
                          + overcheckTop.height + 2;
        if (state.sizeO == 6) {
            // Left 10, width 100 and rightInset 80 give 48.
            out.topInset = overcheckTop.left
                           + overcheckTop.width
                           - out.rightInset + 18;
        } else {
            out.topInset = overcheckTop.left + 4;
        }
    }

    /**
     * Moves state.departureSign by rightInset + 2 on every call, and also state.overcheckTop
     * unless sizeO is 6. Repeated calls keep shifting them.
     */
    public final void layoutWachtView(ClockTime current, PlannerViewState state, SpelingView out, Journey journey) {
        out.setWachtTijd(current.minutesUntil(journey.transferTime));
        ClockTime transferTime = journey.transferTime;
        if (current.minutesUntil(transferTime) == 1) {
            out.startAlert();
        }
        out.setAnimationAngle(
            current.minutesUntil(transferTime) <= 1 ?
            360.0f : 90.0f
        );
        out.rightInset = Math.round(out.getBreedte() / scale);
        out.bottomInset = Math.round(out.getHoogte() / scale);
        OvercheckenView overcheckTop = state.overcheckTop;
        out.leftInset  = LayoutMath.stackOffset(overcheckTop.height, out.bottomInset, 2, overcheckTop.top);
        VertrekBordView departureSign;
        if (state.sizeO == 6) {
            out.topInset = overcheckTop.left - out.rightInset;
            departureSign = state.departureSign;
            departureSign.left -= out.rightInset + 2;
        } else {
            out.topInset  = overcheckTop.left;
            overcheckTop.left += out.rightInset + 2;
            departureSign = state.departureSign;
            departureSign.left += out.rightInset + 2;
        }
    }

    // ── Statistics ────────────────────────────────────────────────────────────

    public final void computeStatistics(ArrayList list, int nextStopOrdinal) {
        // Only the counters are reset per call. buffer, area, arrivalWindow, bestSecondStart/End,
        // bannerBounds and bestThirdEnd keep their values from earlier calls and take part in the
        // comparisons below.
        colIndex  = 0;
        lateCount = 0;
        bodyOffset = 0;
        gridX     = 0;
        changeCount  = 0;
        counter        = 0;
        extraCount      = 0;
        if (list.size() <= 0) {
            // All three fields now hold the same ClockTime instance as now.
            area        = buffer = now;
        } else {
            for (Object obj : list) {
                // The cast is outside the try, so an element that is not a TripAdvice ends the
                // whole call with ClassCastException instead of being marked.
                TripAdvice tripAdvice2 = (TripAdvice) obj;
                TripOptions trainCode =
                    new TripOptions();
                Journey trainName =
                    new Journey();
                StringBuilder sb                = new StringBuilder(50);
                ClockTime     accessibilityCode = new ClockTime();
                ClockTime     exitBlock         = new ClockTime();
                ClockTime     prevExitBlock     = new ClockTime();
                // Any exception in here marks the advice preferMinimalWalk and skips its window
                // and category counting. That includes the NullPointerExceptions thrown below for
                // an unknown segment or an out-of-range time. Fields already written to the
                // advice, such as departure, keep their new values.
                try {
                    ArrayList objList = tripAdvice2.segments;
                    // Kept as arrivalTime when the segments hold no Journey, including when the
                    // segment list is null.
                    int arrivalPlus = -32768;
                    if (objList != null) {
                        boolean firstLeg = true;
                        // A TripOptions segment applies to the Journeys after it until another
                        // replaces it. If none comes before a Journey, the fresh TripOptions
                        // created above is used with its defaults.
                        for (Object segment : objList) {
                            ReisOnderdeel trainCode2 = (ReisOnderdeel) segment;
                            if (trainCode2 instanceof TripOptions) {
                                TripOptions trainAny =
                                    (TripOptions) trainCode2;
                                // firstLeg stays true until the first Journey, so every
                                // TripOptions before it resets accessibilityCode and appends its
                                // check-in time again.
                                if (firstLeg) {
                                    accessibilityCode = new ClockTime(trainAny.checkinTime);
                                    sb.append(accessibilityCode);
                                } else if (trainName.asp != null) {
                                    trainAny.getClass();
                                }
                                trainCode = trainAny;
                                continue;
                            }

                            if (!(trainCode2 instanceof
                            Journey)) {
                                throw new NullPointerException("De beweging is wandeling noch treinrit");
                            }

                            trainName =
                                (Journey) trainCode2;
                            ClockTime arrival = trainName.arrival;
                            int plusArrival = trainName.plusArrival;
                            // Each Journey appends "-name.from.destination." and a one-character
                            // code. The optional ".T", ".V" or "." part and the pit part follow.
                            sb.append('-');
                            sb.append(trainName.trainName);
                            sb.append('.');
                            sb.append(trainName.fromStation);
                            sb.append('.');
                            sb.append(trainName.destination);
                            sb.append('.');
                            int kaartCode = trainCode.kaartCode;
                            ClockTime checkinTime = trainCode.checkinTime;
                            // A set kaartCode gives its letter. Otherwise a later leg without
                            // override gives X, O or 0, tested by hasUwk then hasOp. The first leg
                            // or an override gives 1.
                            if (kaartCode != 0) {
                                sb.append(TripOptions.kaartLetterOf(kaartCode));
                            } else if (!firstLeg && !trainCode.hasOverride) {
                                if (trainCode.hasUwk) {
                                    sb.append('X');
                                } else if (trainCode.hasOp) {
                                    sb.append('O');
                                } else {
                                    sb.append('0');
                                }
                            } else {
                                sb.append('1');
                            }

                            int checkinHhmm = checkinTime.hhmm;
                            int pit = trainName.pit;
                            // Compares raw hhmm values, so a 2350 check-in before a 0010 departure
                            // does not count as earlier and gets no ".T". A negative check-in hhmm
                            // never gets it.
                            if (checkinHhmm >= 0 && checkinHhmm < trainName.getSpeedWithOffset().hhmm) {
                                sb.append(".T");
                            } else {
                                int variant = trainCode.checkinVariant.hhmm;
                                // Grouped as variant < 0 || (variant != 855 && variant != 1825) ||
                                // variant <= now.hhmm || variant == check-in hhmm. So ".V" is
                                // written only when the variant is one of those two values, is
                                // later than now and differs from the check-in time.
                                if (variant < 0 || variant != 855 && variant != 1825
                                    || (variant <= now.hhmm || variant == checkinTime.hhmm)) {
                                    // With nextStopOrdinal 0 or 2, both separators are written
                                    // even when their part is empty.
                                    if (pit != 0 || nextStopOrdinal == 0 || nextStopOrdinal == 2) {
                                        sb.append(".");
                                    }
                                } else {
                                    sb.append(".V");
                                }
                            }

                            if (pit != 0) {
                                sb.append(".");
                                char c;
                                // Pit codes other than 1, 13 and 14 are written as '?'.
                                switch (pit) {
                                    case 1:
                                        c = 'M';
                                        break;
                                    case 13:
                                        c = 'V';
                                        break;
                                    case 14:
                                        c = 'A';
                                        break;
                                    default:
                                        c = '?';
                                }

                                sb.append(c);
                            } else if (nextStopOrdinal == 0 || nextStopOrdinal == 2) {
                                sb.append(".");
                            }

                            ClockTime departure = trainName.getSpeedWithOffset();
                            if (firstLeg) {
                                if (accessibilityCode == trainName.getSpeedWithOffset()) {
                                    tripAdvice2.departure = trainName.speed;
                                    tripAdvice2.departureTime = trainName.plusSpeed;
                                } else {
                                    tripAdvice2.departure = accessibilityCode;
                                    tripAdvice2.departureTime = 0;
                                }

                                // Adding 1440 before the modulo wraps across midnight. Check-in
                                // 2350 (1430 min) and departure 0010 (10 min) give (10 + 1440 -
                                // 1430) % 1440 = 20.
                                int waitMinutes = (ClockTime.toMinutes(departure.hhmm) + 1440
                                                   - ClockTime.toMinutes(checkinTime.hhmm)) % 1440;
                                // A wait over 300 minutes throws, and the catch above marks the
                                // advice.
                                if (waitMinutes != -32768 && (waitMinutes < 0 || waitMinutes > 300)) {
                                    throw new NullPointerException("Onrealistische wachttijd");
                                }

                                // Later legs subtract this spelingCount while the same TripOptions
                                // is still in effect.
                                trainCode.spelingCount = waitMinutes;
                                trainCode.sequenceLimit = 0;
                            } else {
                                int walkMinutes;
                                if (prevExitBlock.isBefore(departure)) {
                                    // Gap from the previous leg's exit to this departure, minus
                                    // spelingCount. Exit 10:00, departure 10:12 and spelingCount 4
                                    // give 8. No gap gives 0.
                                    walkMinutes = prevExitBlock.minutesUntil(departure) - trainCode.spelingCount;
                                } else {
                                    walkMinutes = 0;
                                }

                                // A result outside 0..300 throws and marks the advice, for
                                // instance when spelingCount exceeds the gap.
                                if (walkMinutes != -32768 && (walkMinutes < 0 || walkMinutes > 300)) {
                                    throw new NullPointerException("Onrealistische looptijd");
                                }

                                trainCode.sequenceLimit = walkMinutes;
                            }

                            firstLeg = false;
                            ClockTime nextExit = new ClockTime(plusArrival, arrival);
                            trainName.getSpeedWithOffset().minutesUntil(trainName.getArrivalWithOffset());
                            prevExitBlock = nextExit;
                            arrivalPlus = plusArrival;
                            exitBlock = arrival;
                        }
                    }

                    // With no Journey these become the fresh ClockTime and -32768.
                    tripAdvice2.arrival = exitBlock;
                    tripAdvice2.arrivalTime = arrivalPlus;
                    accessibilityCode.minutesUntil(exitBlock);
                    tripAdvice2.info = sb.toString();
                    // buffer keeps the earliest departure window but ignores candidates 10 or more
                    // hours earlier. The second test lets a departure after 20:00 replace one
                    // before 04:00. Buffer 0130 and candidate 2315 give 2315.
                    if (!buffer.isSet()) {
                        buffer = tripAdvice2.departureWindow();
                    } else {
                        if (tripAdvice2.departureWindow().isBefore(buffer)
                            && tripAdvice2.departureWindow().minutesUntil(buffer) < 10 * 60) {
                            buffer = tripAdvice2.departureWindow();
                        }

                        if (tripAdvice2.departureWindow().hhmm > 20 * 100
                            && buffer.hhmm < 4 * 100) {
                            buffer = tripAdvice2.departureWindow();
                        }
                    }

                    // area keeps the latest arrival window by the mirrored rules. An arrival
                    // before 04:00 replaces one after 20:00.
                    if (!area.isSet()) {
                        area = tripAdvice2.arrivalWindow();
                    } else {
                        if (tripAdvice2.arrivalWindow().isAfter(area)
                            && area.minutesUntil(tripAdvice2.arrivalWindow()) < 10 * 60) {
                            area = tripAdvice2.arrivalWindow();
                        }

                        if (area.hhmm > 20 * 100
                            && tripAdvice2.arrivalWindow().hhmm < 4 * 100) {
                            area = tripAdvice2.arrivalWindow();
                        }
                    }

                    if (tripAdvice2.firstLast) {
                        ++colIndex;
                    }

                    if (tripAdvice2.fastest) {
                        ++lateCount;
                        if (!arrivalWindow.isSet()) {
                            arrivalWindow = tripAdvice2.arrivalWindow();
                        } else if (tripAdvice2.arrivalWindow().isBefore(arrivalWindow)
                                   && tripAdvice2.arrivalWindow().minutesUntil(arrivalWindow) < 10 * 60) {
                            arrivalWindow = tripAdvice2.arrivalWindow();
                        }
                    }

                    // Start and end always come from the same advice, the easiest one arriving
                    // earliest.
                    if (tripAdvice2.easiest) {
                        ++bodyOffset;
                        if (!bestSecondStart.isSet()) {
                            bestSecondStart = tripAdvice2.arrivalWindow();
                            bestSecondEnd = tripAdvice2.departureWindow();
                        } else if (tripAdvice2.arrivalWindow().isBefore(bestSecondStart)
                                   && tripAdvice2.arrivalWindow().minutesUntil(bestSecondStart) < 10 * 60) {
                            bestSecondStart = tripAdvice2.arrivalWindow();
                            bestSecondEnd = tripAdvice2.departureWindow();
                        }
                    }

                    if (tripAdvice2.cheapest) {
                        ++gridX;
                        if (!bannerBounds.isSet()) {
                            bannerBounds = tripAdvice2.arrivalWindow();
                            bestThirdEnd = tripAdvice2.departureWindow();
                        } else if (tripAdvice2.arrivalWindow() == bannerBounds) {
                            if (tripAdvice2.departureWindow().isAfter(bestThirdEnd)
                                && bestThirdEnd.minutesUntil(tripAdvice2.departureWindow()) < 10 * 60) {
                                bestThirdEnd = tripAdvice2.departureWindow();
                            }
                        } else if (tripAdvice2.arrivalWindow().isBefore(bannerBounds)
                                   && tripAdvice2.arrivalWindow().minutesUntil(bannerBounds) < 10 * 60) {
                            bannerBounds = tripAdvice2.arrivalWindow();
                            bestThirdEnd = tripAdvice2.departureWindow();
                        }
                    }

                    if (tripAdvice2.safest) {
                        ++changeCount;
                    }

                    if (tripAdvice2.shortest) {
                        ++counter;
                    }

                    if (tripAdvice2.forbidden) {
                        ++extraCount;
                    }
                } catch (Exception e) {
                    tripAdvice2.preferMinimalWalk = true;
                }
            }

            // When no advice is marked fastest, the earliest arrival over the whole list is used,
            // failed advices included.
            if (lateCount == 0) {
                for (Object o : list) {
                    if (arrivalWindow.isSet() && (!((TripAdvice) o).arrivalWindow().isBefore(arrivalWindow)
                        || ((TripAdvice) o).arrivalWindow().minutesUntil(arrivalWindow) >= 10 * 60)) continue;
                    arrivalWindow = ((TripAdvice) o).arrivalWindow();
                }
            }

            // Fallback when no advice is easiest: earliest arrival, and among equal arrivals the
            // latest departure.
            if (bodyOffset == 0) {
                for (Object tripAdvice : list) {
                    if (bestSecondStart.isSet()) {
                        if (((TripAdvice) tripAdvice).arrivalWindow().equals(bestSecondStart)) {
                            if (!((TripAdvice) tripAdvice).departureWindow().isAfter(bestSecondEnd)
                                || bestSecondEnd.minutesUntil(((TripAdvice) tripAdvice).departureWindow()) >= 10 * 60)
                                continue;
                        } else {
                            if (!((TripAdvice) tripAdvice).arrivalWindow().isBefore(bestSecondStart)
                                || ((TripAdvice) tripAdvice).arrivalWindow().minutesUntil(bestSecondStart) >= 10 * 60) continue;
                            bestSecondStart = ((TripAdvice) tripAdvice).arrivalWindow();
                        }
                    } else {
                        bestSecondStart = ((TripAdvice) tripAdvice).arrivalWindow();
                    }
                    bestSecondEnd = ((TripAdvice) tripAdvice).departureWindow();
                }
            }

            // Same fallback for cheapest, kept in bannerBounds and bestThirdEnd.
            if (gridX == 0) {
                for (Object o : list) {
                    if (!bannerBounds.isSet()) {
                        bannerBounds = ((TripAdvice) o).arrivalWindow();
                    } else {
                        if (!((TripAdvice) o).arrivalWindow().equals(bannerBounds)) {
                            if (((TripAdvice) o).arrivalWindow().isBefore(bannerBounds)
                                && ((TripAdvice) o).arrivalWindow().minutesUntil(bannerBounds) < 10 * 60) {
                                bannerBounds = ((TripAdvice) o).arrivalWindow();
                                bestThirdEnd = ((TripAdvice) o).departureWindow();
                            }
                            continue;
                        }
                        if (!((TripAdvice) o).departureWindow().isAfter(bestThirdEnd)
                            || bestThirdEnd.minutesUntil(((TripAdvice) o).departureWindow()) >= 10 * 60)
                            continue;
                    }
                    bestThirdEnd = ((TripAdvice) o).departureWindow();
                }
            }
        }

        // A category becomes its prefer flag only when exactly one advice carries it. The fallback
        // prefer flags apply when no advice carries it. The avoid flags mark advices matching the
        // tracked windows. Failed advices are set here too.
        for (Object propertyName : list) {
            ((TripAdvice) propertyName).preferFewestChanges   = ((TripAdvice) propertyName).firstLast  && colIndex  == 1;
            ((TripAdvice) propertyName).preferComfort   = ((TripAdvice) propertyName).fastest    && lateCount   == 1;
            ((TripAdvice) propertyName).preferDirect    = ((TripAdvice) propertyName).easiest    && bodyOffset  == 1;
            ((TripAdvice) propertyName).preferQuietest = ((TripAdvice) propertyName).cheapest   && gridX     == 1;
            ((TripAdvice) propertyName).preferScenic      = ((TripAdvice) propertyName).shortest   && counter      == 1;
            if (((TripAdvice) propertyName).forbidden) {
                int forbiddenCount = extraCount;
            }
            ((TripAdvice) propertyName).preferLowWalk = colIndex == 0                           && !((TripAdvice) propertyName).preferStb;
            ((TripAdvice) propertyName).preferLateDeparture       = lateCount == 0                             && !((TripAdvice) propertyName).preferStb;
            ((TripAdvice) propertyName).preferEarlyArrival      = bodyOffset == 0;
            ((TripAdvice) propertyName).preferAccessible = gridX == 0                                  && !((TripAdvice) propertyName).preferStb;
            ((TripAdvice) propertyName).preferBikeFriendly      = (((TripAdvice) propertyName).firstLast || ((TripAdvice) propertyName).preferLowWalk)
                                                       && changeCount == 0                        && !((TripAdvice) propertyName).preferStb;
            ((TripAdvice) propertyName).preferNoStairs           = counter      == 0;
            ((TripAdvice) propertyName).avoidCrowds     = (((TripAdvice) propertyName).fastest   || ((TripAdvice) propertyName).preferLateDeparture)
                                                       && arrivalWindow.equals(((TripAdvice) propertyName).arrivalWindow());
            ((TripAdvice) propertyName).avoidTransfers   = (((TripAdvice) propertyName).easiest   || ((TripAdvice) propertyName).preferEarlyArrival)
                                                       && bestSecondStart.equals(((TripAdvice) propertyName).arrivalWindow())
                                                       && bestSecondEnd.equals(((TripAdvice) propertyName).departureWindow());
            ((TripAdvice) propertyName).avoidDelays       = (((TripAdvice) propertyName).cheapest  || ((TripAdvice) propertyName).preferAccessible)
                                                       && bannerBounds.equals(((TripAdvice) propertyName).arrivalWindow())
                                                       && bestThirdEnd.equals(((TripAdvice) propertyName).departureWindow());
        }

        // drop advices whose priority turns out zero, except those that failed to parse
        if (nextStopOrdinal != 1 && nextStopOrdinal != 3) {
            // Runs backwards so a removal does not shift entries still to visit. Advices marked
            // preferMinimalWalk, here or before the call, keep their count and stay.
            for (int i = list.size() - 1; i >= 0; --i) {
                TripAdvice tripAdvice3 =
                    (TripAdvice) list.get(i);
                if (!tripAdvice3.preferMinimalWalk) {
                    tripAdvice3.count = tripAdvice3.priorityCode();
                    if (tripAdvice3.count == 0) {
                        list.remove(i);
                    }
                }
            }
        }

    }
}
