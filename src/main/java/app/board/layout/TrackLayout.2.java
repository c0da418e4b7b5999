package app.board.layout;

import java.util.ArrayList;
import java.util.HashMap;
import app.codes.ClockTime;
import app.codes.Connection2;
import app.codes.StationRegistry;
import app.compat.ColorResolver;
import paint.PaintFactory;
import app.state.TrackView;
import app.store.StringUtils;

import nl.telvodex.planner.R;
import nl.telvodex.planner.view.onderweg.BovenBordView;
import nl.telvodex.planner.view.onderweg.PerronView;
import nl.telvodex.planner.view.onderweg.PlaatsnaamBordView;
import nl.telvodex.planner.view.onderweg.RailsView;
import nl.telvodex.planner.view.onderweg.SpelingView;
import nl.telvodex.planner.view.onderweg.TijdPijlView;
import nl.telvodex.planner.view.onderweg.TreinView;
import nl.telvodex.planner.view.onderweg.VertrekBordView;

// Fills and positions the train, departure board and rail views of a journey.
public final class TrackLayout {

    public static final int MAX_RT_BITS = 20;

    public String title;
    public String subtitle;
    public String detail;
    public String note;
    public ClockTime markTime;
    public boolean active;
    public ClockTime limitTime;
    public ClockTime startTime = new ClockTime();
    public ClockTime endTime = new ClockTime();

    public static void populateTrainView(PlannerViewState s, HashMap stations, boolean hasReplacements) {
        s.trainSecond = new TreinView(s.context);
        s.trainSecond.setLabel(s.stateW.trainName);
        if ( s.stateW.pit != 0 ) {
            s.trainSecond.endMarker = s.stateW.pit;
            s.trainSecond.invalidate();
            if ( s.stateW.rtbit > 0 ) {
                s.trainSecond.startMarker = s.stateW.rtbit;
                s.trainSecond.invalidate();
            }
        }
        StationRegistry.lookupName(s.stateW.fromStation, stations);
        s.trainSecond.spacer = !s.stateW.isOmitted();
        s.trainSecond.recalculate();
        s.trainSecond.invalidate();
        if ( !s.stateW.isOmitted() ) {
            s.trainSecond.spaceLast = s.stateW.hasVo;
            s.trainSecond.recalculate();
            s.trainSecond.invalidate();
        }

        // Values outside 0..MAX_RT_BITS become -1. Zero also fails the check below, so both use
        // rrtbValue instead (e.g. rtbValue 25 gives -1).
        s.frameIndex = ( s.stateW.rtbValue <= MAX_RT_BITS && s.stateW.rtbValue >= 0 ) ? s.stateW.rtbValue : -1;
        if ( s.frameIndex > 0 ) {
            s.trainSecond.setSegmentCount(s.frameIndex);
            String text = "";
            if ( s.stateW.rtbPoints == null ) {
                text = String.valueOf(s.stateW.rtbValue);
            } else if ( !s.stateW.rtbPoints.contains("-") ) {
                text = s.stateW.rtbPoints;
            } else {
                // keep only the entries that are neither negative nor zero
                StringBuilder builder = new StringBuilder();
                for (String point : StringUtils.split(',', s.stateW.rtbPoints)) {
                    // The pass "3,-1,0,5" becomes "3,5". If every entry is dropped, text stays the
                    // empty string.
                    if ( point.charAt(0) != '-' && !point.equals("0") ) {
                        // Every kept entry gets a leading comma, and substring(1) drops only the
                        // first one.
                        builder.append(",");
                        builder.append(point);
                    }
                }
                if ( builder.length() > 0 ) {
                    text = builder.substring(1);
                }
            }
            s.nullableText = text;
            s.trainSecond.parseSegments(s.nullableText, false);
            s.flags = s.stateW.rtbFlags;
            if ( s.flags != null && s.flags.length > 0 ) {
                // The flags are handed over only when at least one is true. The scan order does
                // not change the result.
                for (int i = s.flags.length - 1; i >= 0; i--) {
                    if ( s.flags[i] ) {
                        s.trainSecond.highlightFlags = s.flags;
                        break;
                    }
                }
            }
        }  else {
            s.frameIndex = s.stateW.rrtbValue;
            if ( s.frameIndex > 0 ) {
                s.trainSecond.shownCount = s.frameIndex;
                s.trainSecond.showSegments(s.frameIndex <= 0 ? s.trainSecond.segmentCount : s.frameIndex);
            } else if ( !hasReplacements && s.trainSecond.label.equals(s.trainMain.label) ) {
                // use the segments of the main train
                s.trainSecond.setSegmentCount(( s.frameIndex = s.trainMain.segmentCount ) );
                TreinView main = s.trainMain;
                String[] signed;
                if ( main.segmentSigns == null ) {
                    signed = null;
                } else {
                    signed = new String[main.segmentSigns.length];
                    // This stops at the shorter array, so a segments array shorter than the signs
                    // leaves the tail of signed unset.
                    int count = Math.min(main.segmentSigns.length, main.segments.length);
                    for (int i = 0; i < count; i++) {
                        int sign = main.segmentSigns[i];
                        // A sign of -1 gives "-" and a sign of 1 gives "+". Any other sign gives
                        // no prefix, so sign 1 with segment 4 gives "+4".
                        signed[i] = (sign != -1 ? sign != 1 ? "" : "+" : "-") + main.segments[i];
                    }
                }
                s.trainSecond.parseSegments(StringUtils.join(signed, ','), false);
            }
        }
        s.trainSecond.route = s.stateW.vehicleType;
        s.trainSecond.recalculate();
        s.trainSecond.invalidate();
        s.trainSecond.setFrameTop(13);
        // A space means no direction, and the middle color is then left unchanged.
        if ( s.stateW.direction != ' ') {
            s.trainSecond.middleColor = TrackLayout.getTrackColor(s.stateW.direction, s.context);
        }
    }

    public static void buildDepartureBoard(PlannerViewState s, HashMap stations,
                                            ClockTime now, float pxPerDp) {
        s.departureSign = new VertrekBordView(s.context);
        s.departureSign.setTijd(s.stateW.speed);
        s.departureSign.setTreinNummer(s.stateW.trainName);
        s.departureSign.setVervoerder(s.stateW.vehicleType);
        s.departureSign.track = s.stateW.line == null ? "" : s.stateW.line;
        s.departureSign.setVertraging(s.stateW.plusSpeed);
        s.departureSign.setSpoor(TrackLayout.stripPlatformSuffix(s.stateV));
        // A non-empty ohbCode takes precedence over the end station.
        s.departureSign.setEindStation(StationRegistry.lookupCode(( s.stateW.ohbCode != null && !s.stateW.ohbCode.isEmpty() ) ? s.stateW.ohbCode : s.stateW.endStation, stations));
        // Pixel sizes are divided by the density and rounded, so 90 px at 3.0 px per dp gives 30.
        s.departureSign.scaledWidth = Math.round(s.departureSign.getBreedte() / pxPerDp );
        s.departureSign.scaledHeight = Math.round(s.departureSign.getHoogte() / pxPerDp );
        s.sizeO = 9;
        // These are reset so a caller sees null whenever the conditions below build no sign or
        // speeding view.
        s.upperSignLeft = null;
        s.speedingView = null;
        if ( s.trainThird != null ) {
            // A first departure still ahead fills the left sign from stop 0's alternative data,
            // and the right sign from the first arrival. Otherwise the first-arrival data moves to
            // the left sign.
            if ( s.stateW.getFirstDeparture().isNotBefore(now)) {
                s.upperSignLeft = new BovenBordView(s.context);
                s.upperSignLeft.state = ( s.stateW.stops != null && s.stateW.stops.size() > 0 ) ? ((Connection2) s.stateW.stops.get(0)).altPlatform : null;
                s.upperSignLeft.invalidate();
                s.upperSignLeft.extra = ( s.stateW.stops != null && s.stateW.stops.size() > 0 ) ? ((Connection2) s.stateW.stops.get(0)).altDelay : 0;
                s.upperSignLeft.invalidate();
                s.stateW.getFirstLine();
                s.upperSignLeft.invalidate();
                s.upperSignLeft.label = StationRegistry.lookupCode(( s.stateW.stops != null && s.stateW.stops.size() > 0 ) ? ((Connection2) s.stateW.stops.get(0)).altCarrierDetail : null, stations);
                s.upperSignLeft.invalidate();
                // upperSignRight is reset only in this branch. The other branch leaves its earlier
                // value untouched.
                s.upperSignRight = null;
                if ( s.stateW.getFirstStation() != null && s.stateW.getAdjustedFirstTime() != null && s.stateW.getAdjustedFirstTime().isNotBefore(now) ) {
                    s.upperSignRight = new BovenBordView(s.context);
                    s.upperSignRight.state = s.stateW.getFirstArrival();
                    s.upperSignRight.invalidate();
                    s.upperSignRight.extra = s.stateW.getFirstStopIndex();
                    s.upperSignRight.invalidate();
                    s.stateW.getFirstStation();
                    s.upperSignRight.invalidate();
                    s.upperSignRight.label = StationRegistry.lookupCode(( s.stateW.stops != null && s.stateW.stops.size() > 0 ) ? ((Connection2) s.stateW.stops.get(0)).alt2CarrierDetail : null, stations);
                    s.upperSignRight.invalidate();
                }
            } else if ( s.stateW.getFirstStation() != null && s.stateW.getAdjustedFirstTime() != null && s.stateW.getAdjustedFirstTime().isNotBefore(now) ) {
                s.upperSignLeft = new BovenBordView(s.context);
                s.upperSignLeft.state = s.stateW.getFirstArrival();
                s.upperSignLeft.invalidate();
                s.upperSignLeft.extra = s.stateW.getFirstStopIndex();
                s.upperSignLeft.invalidate();
                s.stateW.getFirstStation();
                s.upperSignLeft.invalidate();
                s.upperSignLeft.label = StationRegistry.lookupCode(( s.stateW.stops == null || s.stateW.stops.size() <= 0 ) ? null : ((Connection2) s.stateW.stops.get(0)).alt2CarrierDetail, stations);
                s.upperSignLeft.invalidate();
            }
        }

        // Display speeding view
        if ( s.upperSignLeft == null && !s.stateW.isOmitted() && ( s.stateW.getFirstUwkTime() != null )) {
            // With no adjusted arrival this stays 200 below now, so the check below fails and the
            // penalty keeps its now-based value. The speeding view is then always drawn at 90
            // degrees.
            ClockTime arrivalT = new ClockTime(now.value - 200);
            if ( now.isBefore(s.stateW.getFirstUwkTime())) {
                // One minute is taken off as margin. For example, 7 minutes until the first uwk
                // time gives a penalty of 6.
                int penalty = ( now.minutesUntil(s.stateW.getFirstUwkTime()) - 1);
                if ( s.stateS != null && s.stateS.arrival != null ) {
                    arrivalT = s.stateS.getAdjustedArrival();
                }
                // An arrival still to come measures the wait from the arrival, with no one-minute
                // margin. An arrival at or after the uwk time leaves no wait at all.
                if ( arrivalT.isAfter(now) ) {
                    if ( arrivalT.isBefore(s.stateW.getFirstUwkTime())) {
                        penalty = ( arrivalT.minutesUntil(s.stateW.getFirstUwkTime()));
                    } else {
                        penalty = 0;
                    }
                }
                // Below one minute no speeding view is built, so speedingView stays null.
                if ( penalty >= 1 ) {
                    s.speedingView = new SpelingView(s.context);
                    s.speedingView.setInstapTijd(penalty);
                    if ( now.isNotBefore(arrivalT) ) {
                        s.speedingView.setAngle(90.0f);
                    }
                    s.speedingView.scaledWidth = Math.round(s.speedingView.getBreedte() / pxPerDp );
                    s.speedingView.scaledHeight = Math.round(s.speedingView.getHoogte() / pxPerDp );
                }
            }
        }
    }

    public static void setupTimeArrow(PlannerViewState s, ClockTime now, TijdPijlView t, float pxPerDp) {
        t.originY = s.platformSign.getBottomEdge();
        t.arrowHeight = 40;
        t.originX = PaintFactory.centerOffset(s.platformSign.signWidth, t.scaledWidth, 2, s.platformSign.signLeft);
        t.setGestippeld(true);
        t.setMinuten(now.minutesUntil(s.stateW.getSpeedWithOffset()));
        t.scaledWidth = Math.round(t.getBreedte() / pxPerDp );
    }

    public static void layoutRails(PlannerViewState s, boolean bigTrain) {
        if ( s.railsTop.isBus() ) {
            // Bus layouts need an offsetT of at least 25.
            if ( s.offsetT < 25 ) {
                s.offsetT = 25;
            }
            s.platformSign.setAlignment(1);
            s.platformSign.updateMargin(0);
            s.railsTop.railWidth = 32;
            s.railsTop.railHeight = 70;
            // Top and height are both 70, so the bus rail ends exactly at offsetS.
            s.railsTop.railTop = s.offsetS - 70;
            s.trainSecond.offsetX = 14;
            s.railsTop.railLeft = PaintFactory.centerOffset(s.platformSign.signWidth, 32, 2, s.platformSign.signLeft);
            s.trainSecond.platformId = s.seatRight.getId();
        } else {
            s.railsTop.railWidth = 20;
            s.railsTop.railHeight = 0;
            s.railsTop.railTop = s.offsetS;
            s.railsTop.railLeft = s.offsetR;
            if ( bigTrain ) {
                s.offsetT = 108;
                s.platformSign.setAlignment(6);
                s.platformSign.updateMargin(25);
                s.railsTop.railHeight = 100;
            }
        }
    }

    public static void widenRails(PlannerViewState s) {
        if ( !s.flagX ) {
            s.railsTop.railHeight = 90;
            // The 67 moves from offsetS to offsetT. It is applied only without flagX, and it adds
            // up again on every call.
            s.offsetT += 67;
            s.offsetS -= 67;
        }
    }

    public static void applyWarningIcon(PlannerViewState s, String warningTitle, String warningBody) {
        s.controller.setImageResource(R.drawable.icon_warning);
        s.controller.setBackgroundColor(ColorResolver.resolve(s.context, R.color.Stoptrein30));
        s.controller.setExtra1(warningTitle);
        s.controller.setExtra2(warningBody);
    }

    public static void adjustPlatformWidth(PlannerViewState s, int buttonType) {
        int adjustPlus;
        if ( s.stateS != null && s.stateS.lr != 0
                && ( s.stateS.lr == 1 || s.stateS.lr == 2 || s.stateS.lr == 3 )) {
            ((TrackView) s.painter).alternateHead = true;
            ((TrackView) s.painter).invalidate();
            if ( ((TrackView) s.painter).spoorLinksVoor.isEmpty()
                    && ((TrackView) s.painter).spoorLinksAchter.equals(s.stateU) ) {
                // Both branches shrink the minimum width by 45 in total: 22 here plus 23 below.
                // Only this branch also moves the painter's leftOffset by 22, and signLeft moves
                // by 23 instead of 45.
                adjustPlus = 23;
                ((TrackView) s.painter).leftOffset -= 22;
                s.platformSign.setMinimumContentWidth(s.platformSign.minimumContentWidth - 22);
            } else {
                adjustPlus = 45;
            }
            s.platformSign.setMinimumContentWidth(s.platformSign.minimumContentWidth - adjustPlus);
            s.platformSign.signLeft += adjustPlus;
            // offsetR follows the shift, but 2 short of it.
            s.offsetR = s.offsetR + adjustPlus - 2;
            s.platformView.leftOffset += adjustPlus;
            s.railsTop.railLeft += adjustPlus;
            if ( s.railsRight.railHeight > 0 ) {
                s.railsRight.railLeft += adjustPlus;
            }
            if ( s.trainThird != null ) {
                s.trainThird.offsetX = 0;
                ((RailsView) s.seatCenter).railLeft += adjustPlus;
            }
            s.platformView.showPlatformSeats = true;
            s.platformView.invalidate();
            // Button type 9 with an empty margin pulls the rails back 22 again.
            if ( buttonType == 9 && ( s.platformView.rightMargin.isEmpty() || s.platformView.leftMargin.isEmpty() )) {
                s.railsTop.railLeft -= 22;
                s.offsetR -= 22;
                if ( s.flagX ) {
                    s.railsRight.railLeft -= 22;
                    s.platformSign.signLeft -= 20;
                    s.platformSign.setMinimumContentWidth(s.platformSign.minimumContentWidth + 20);
                    // When the right margin equals spoorLinksAchter, the 20 taken off signLeft and
                    // added to the width is restored. The rails and offsets also move 20 back to
                    // the right.
                    if ( s.platformView.rightMargin.equals(((TrackView) s.painter).spoorLinksAchter) ) {
                        if ( s.trainThird != null ) {
                            ((RailsView) s.seatCenter).railLeft += 20;
                        }
                        s.railsTop.railLeft += 20;
                        s.railsRight.railLeft += 20;
                        s.offsetR += 20;
                        s.platformView.leftOffset += 20;
                        s.platformSign.setMinimumContentWidth(s.platformSign.minimumContentWidth - 20);
                        s.platformSign.signLeft += 20;
                    }
                }
            }
        }
    }

    public static void adjustRailsForCode14(int buttonType, PlannerViewState s, boolean bigTrain) {
        if ( buttonType == 14 ) {
            s.railsTop.hideBottom = true;
            if ( !bigTrain ) {
                // Moving the top down by 90 and shrinking the height by 90 keeps the bottom edge
                // where it was.
                s.railsTop.railTop += 90;
                s.railsTop.railHeight -= 90;
                s.railsTop.hasBall = true;
            }
        }
    }

    public static void adjustRailsForView(int buttonType, PlannerViewState s, boolean bigTrain) {
        if ( s.stateW.isFirstStopActive() ) {
            s.railsTop.enableHead();
            // The head takes 8 off the height. For button type 13 without a big train, 3 of it is
            // added back below.
            s.railsTop.railHeight -= 8;
            if ( buttonType == 13 ) {
                s.railsTop.hideBottom = true;
            }
        }
        if ( buttonType == 13 && !bigTrain ) {
            s.railsTop.railHeight -= 90;
            s.railsTop.hasBall = true;
            if ( s.stateW.isFirstStopActive() ) {
                s.railsTop.railHeight += 3;
            }
        }
    }

    // Centers the sign when it is at least 40 wider than its text.
    public static void resetPlaceSign(PlaatsnaamBordView s) {
        // A text width of 100 needs a minimum content width of at least 140 before the sign is
        // centered.
        if ( s.minimumContentWidth >= ( s.textWidth + 40 ) ) {
            s.setAlignment(1);
            s.updateMargin(0);
        }
    }
}
