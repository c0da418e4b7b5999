package app.board.layout;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import codes.BoardData;
import app.codes.RouteOptions;
import app.codes.ClockTime;
import app.codes.Journey;
import app.codes.Connection2;
import app.codes.TripOptions;
import app.compat.ColorResolver;
import graphics.PaintFactory;
import app.state.Drawable2;
import app.state.TrackView;
import app.store.StringUtils;
import nl.telvodex.planner.view.onderweg.BrugView;
import nl.telvodex.planner.view.onderweg.RailsView;
import nl.telvodex.planner.view.onderweg.TijdPijlView;
import nl.telvodex.planner.view.onderweg.ToeslagView;
import nl.telvodex.planner.view.onderweg.TrapView;
import nl.telvodex.planner.view.onderweg.TreinView;
import nl.telvodex.planner.view.onderweg.TunnelView;

/**
 * Static layout helpers that move views held in PlannerViewState; each one edits the shared state
 * in place, so the order of calls decides the final positions.
 */
public final class TrackLayout {
    public String title;
    public String subtitle;
    public String note;
    public BoardData data;
    public ClockTime time;
    public boolean active;
    public ClockTime firstTime;
    public ClockTime lastTime;
    public ClockTime startTime = new ClockTime();
    public ClockTime endTime = new ClockTime();
    public int offset = 0;
    public int width = 0;
    public int height = 0;

    /**
     * Places the main clock. A bus in seatLeft overrides both sizeP and left at the end, so the
     * earlier left calculation only counts for non-bus rails.
     */
    public static void positionClock(PlannerViewState state, int offsetI) {
        state.clockMain.top = PaintFactory.interpolate(57, state.clockMain.height, 2, state.metrics.top);
        if (!((RailsView) state.seatLeft).isBus() && (offsetI == 13 || offsetI == 0)) {
            // Interpolates a second time from the already-moved top, so the offset is applied
            // twice for sides 13 and 0.
            state.clockMain.top = PaintFactory.interpolate(57, state.clockMain.height, 2, state.clockMain.top);
        }
        if (state.sizeP == 6) {
            state.clockMain.left = state.platformSign.left - (state.clockMain.width + 2 + state.rowCount * 20);
        } else {
            state.clockMain.left = state.platformSign.left + 5 + Math.max(state.platformSign.width, state.platformSign.textLeft + state.platformSign.textWidth) + state.rowCount * 20 + 5;
            if (!state.flagG && state.flagX) {
                String name = state.platformSign.name;
                boolean reversed = state.platformSign.reversed;
                String current = state.animY.currentValue();
                // Without reversal this needs name >= current; with reversal it needs name <=
                // current. An equal name passes either way.
                if ((name.compareTo(current) >= 0 || reversed) && (name.compareTo(current) <= 0 || !reversed) && state.offsetV == 9) {
                    state.clockMain.left += 25;
                }
            }
        }
        if (((RailsView) state.seatLeft).isBus()) {
            state.sizeP = 9;
            state.clockMain.left = ((RailsView) state.seatLeft).left + 34;
        } else if (state.sizeP == state.sizeO) {
            if (state.flagX && !state.flagG) {
                if (state.sizeP == 6) {
                    state.clockMain.left = state.clockMain.left - 20;
                } else {
                    state.clockMain.left = state.clockMain.left + 20;
                }
            }
            if (StringUtils.overlapsVertically(state.clockMain, state.departureSign)) {
                // Lifts the departure sign by half the clock height plus gap, then puts the clock
                // 2px below it. Example: clock height 30 lifts it by 16.
                state.departureSign.top -= (state.clockMain.height + 2) / 2;
                state.clockMain.top = state.departureSign.top + state.departureSign.height + 2;
            }
        }
    }

    /**
     * Builds listB from the rails views. listB must not be empty here, or get(size - 1) throws.
     */
    public static void collectRails(PlannerViewState state) {
        // Drops a trailing seatLeft that has no height, so it is not drawn.
        if (((RailsView) state.seatLeft).height <= 0 && state.listB.get(state.listB.size() - 1) == state.seatLeft) {
            state.listB.remove(state.listB.size() - 1);
        }
        // A railsRight with height replaces railsTop; the old railsTop is kept in the list if it
        // is visible and is not seatCenter.
        if (state.railsRight.height != 0) {
            if (state.railsTop.height > 0 && state.railsTop != state.seatCenter) {
                state.listB.add(state.railsTop);
            }
            // Keeps railsLeft from pointing at the replaced railsTop.
            if (state.railsLeft == state.railsTop) {
                state.railsLeft = state.railsRight;
            }
            state.railsTop = state.railsRight;
        }
        if (state.railsLeft != state.railsTop && state.railsLeft.height > 0) {
            state.listB.add(state.railsLeft);
        }
        Drawable2 rails = state.seatCenter;
        // seatCenter is added only when it is none of the views handled above, so no view is
        // listed twice.
        if (rails != null && ((RailsView) rails).height > 0 && rails != state.railsTop && rails != state.seatLeft && rails != state.railsLeft) {
            state.listB.add((RailsView) rails);
        }
    }

    public static void positionSurcharge(PlannerViewState state, final ToeslagView surcharger, boolean inOns, Journey stateS) {
        if (stateS.discount) {
            surcharger.setKorting(true);
        }

        surcharger.top = state.departureSign.top + state.departureSign.height + 2;
        // Left is set only when both hold; otherwise the surcharge view keeps its current left.
        if (inOns && stateS.hasTicket) {
            surcharger.left = state.overcheckTop.left + state.overcheckTop.width + 2;
        }
    }

    public static void positionDepartureBoard(PlannerViewState state) {
        // Example: platformSign.left 300, sign width 80, rowCount 2 gives 300 - (80 + 2 + 40) =
        // 178.
        state.departureSign.left = state.platformSign.left - (state.departureSign.width + 2 + state.rowCount * 20);
        if (state.flagX) {
            if (state.offsetV == 1) {
                state.departureSign.left = state.departureSign.left - 70;
                state.departureSign.left = PaintFactory.interpolate(state.platformView.width, 20, 2, state.departureSign.left);
            } else {
                state.departureSign.left -= 20;
            }
        }
    }

    public static void positionDepartureBoardTop(PlannerViewState state) {
        // Right of the platform sign, past whichever is wider, its box or its text. Example: left
        // 100, width 60, text ending at 70, one row gives 100 + 5 + 70 + 20 + 7 = 202.
        state.departureSign.left = state.platformSign.left + 5 + Math.max(state.platformSign.width, state.platformSign.textLeft + state.platformSign.textWidth) + state.rowCount * 20 + 7;
        if (state.flagX && !state.flagG) {
            if (state.rowCount > 0) {
                state.departureSign.left += 45;
            } else if (state.offsetV == 1) {
                state.departureSign.left = state.railsTop.left + 25;
            } else {
                state.departureSign.left += 30;
            }
        }
    }

    public static int resolveSide(PlannerViewState state, int offsetI) {
        // With no exits the caller's side is returned unchanged. A null exits list would throw.
        if (state.stateS.exits.size() < 1) {
            return offsetI;
        }
        return getTrackIndex(state, 0);
    }

    public static void positionDepartureBoardX(PlannerViewState state, int offsetI) {
        if (state.railsTop.isBus()) {
            state.departureSign.top = state.platformSign.top - 62;
            state.railsTop.direction = 0;
            state.trainSecond.direction = 0;
            return;
        }
        state.departureSign.top = PaintFactory.interpolate(state.platformSign.height, state.departureSign.height, 2, state.platformSign.top);
        if (offsetI == 13) {
            state.departureSign.top -= (state.platformSign.height - state.departureSign.height) / 2 - 23;
        } else if (offsetI == 14) {
            state.departureSign.top += state.departureSign.height;
        }
    }

    // Maps the compass letter of an exit to the board side (13 or 14); 'C' gives 0.
    public static int getTrackIndex(PlannerViewState state, int side) {
        int trackIndex = 0;
        final String h = state.stateS.exits.get(side);
        // An empty exit name throws here. A letter not listed keeps trackIndex 0 and still yields
        // 13 or 14, by comparison with typeIndex.
        switch (h.charAt(0)) {
            case 'C':
                return 0;
            case 'N':
                trackIndex = 2;
                break;
            case 'O':
                trackIndex = 3;
                break;
            case 'Z':
                trackIndex = 4;
                break;
            case 'W':
                trackIndex = 5;
                break;
        }

        if (trackIndex == state.animY.typeIndex) {
            // flagY swaps the two sides.
            return (state.flagY ? 13 : 14);
        }
        return (state.flagY ? 14 : 13);
    }

    public static void positionTrainLabel(PlannerViewState state, TreinView rail, final Drawable2 rails) {
        if (rails == null) {
            return;
        }
        // Binds the label to the first rails it gets; later calls keep that id and direction even
        // if other rails are passed.
        if (rail.railsId <= 0) {
            rail.railsId = rails.getId();
            rail.direction = ((RailsView) rails).direction;
        }
        RailsView rails2 = ((RailsView) rails);
        if (rails2.isBus()) {
            rail.top = rails2.top + 8;
        } else {
            rail.top = state.platformSign.top + 75;
            if (rail.aligned) {
                rail.left = state.platformView.left + 52;
            }
            if (state.offsetV == 9) {
                if (state.animY.isPlatformStop(state.titleV, state.flagY)) {
                    if (rails2.hasPlatform) {
                        int top = rail.top;
                        // Example: base top is platformSign.top + 75. On side 13 with rails wider
                        // than 20 the result is +75 - 55 + 6 = +26.
                        rail.top = top - 49;
                        if (rail.side == 13) {
                            rail.top = top - 55;
                        }
                        if (rails2.width <= 20) {
                            return;
                        }
                        rail.top = rail.top + 6;
                    } else {
                        // Paths that set labelOffset return at once and leave top where it is.
                        rail.labelOffset = -52;
                        return;
                    }
                } else if (state.animY.isNamedStop(state.titleV, state.flagY)) {
                    if (!rails2.hasPlatform) {
                        rail.labelOffset = 52;
                        return;
                    } else if (!rails2.isLong) {
                        rail.top = rail.top + 40;
                        if (StringUtils.isInRange(rail.carriages, 1, 3)) {
                            // 1 carriage adds 30, 3 carriages add 10.
                            rail.top = rail.top + (4 - rail.carriages) * 10;
                        }
                        return;
                    }
                    rail.top = rail.top + 49;
                } else {
                    rail.labelOffset = (state.platformSign.lineCount * 20);
                    return;
                }
            } else if (state.offsetV == 6) {
                if (state.animY.isLateStop(state.titleV, state.flagY)) {
                    if (rails2.hasPlatform) {
                        int top = rail.top;
                        rail.top = top - 49;
                        if (rail.side == 13) {
                            rail.top = top - 55;
                        }
                        if (rails2.width <= 20) {
                            return;
                        }
                        rail.top = rail.top + 6;
                    } else {
                        rail.labelOffset = -52;
                        return;
                    }
                } else if (state.animY.isEarlyStop(state.titleV, state.flagY)) {
                    if (rails2.hasPlatform) {
                        rail.top += 40;
                    } else {
                        rail.labelOffset = 52;
                        return;
                    }
                } else {
                    rail.labelOffset = (rail.labelSize(false) + state.platformSign.lineCount * 20);
                    return;
                }
            } else {
                // Any other offsetV only sets the label offset.
                rail.labelOffset = state.flagX ? 103 : -62;
                return;
            }
        }
    }

    public static void setupRail(int directionI, PlannerViewState state, boolean inTod) {
        state.railsTop.width = 20;
        // Tall 211px rails only for offsetV 6 and 9.
        if (state.offsetV == 6 || state.offsetV == 9) {
            state.railsTop.height = 211;
            // Moves top up by 8 and grows height by 8, so the bottom edge stays put. Each call
            // grows it again.
            if (!inTod && ((RailsView) state.seatLeft).isBus()) {
                ((RailsView) state.seatLeft).top -= 8;
                ((RailsView) state.seatLeft).height += 8;
            }
        }
        state.railsTop.top = state.offsetS;
        state.railsTop.direction = directionI;
    }

    public static void shiftRailsForScroll(PlannerViewState state, int offsetV) {
        int amount;
        // A null journey or layoutMode 0 leaves the layout untouched; modes 1 to 3 are handled
        // alike.
        if (state.stateS == null || state.stateS.layoutMode == 0) {
            return;
        }
        switch (state.stateS.layoutMode) {
            case 1:
            case 2:
            case 3:
                ((TrackView)state.painter).compact = true;
                ((TrackView)state.painter).invalidate();
                // compact was set just above, so only an empty code and a matching name decide
                // this branch.
                if (((TrackView)state.painter).compact && ((TrackView)state.painter).code.isEmpty() && ((TrackView)state.painter).name.equals(state.titleU)) {
                    ((TrackView)state.painter).left += 22;
                    state.platformSign.left += 22;
                    state.platformSign.setWidth(state.platformSign.width - 22);
                    // The painter already took 22 from the platform sign, so with 23 more below it
                    // narrows by 45 in total, as in the other branch.
                    amount = 23;
                } else {
                    amount = 45;
                }
                state.spanWidth -= amount;
                state.platformView.left -= amount;
                state.platformSign.setWidth(state.platformSign.width - amount);
                state.railsTop.left -= amount;
                if (state.railsRight.height > 0) {
                    state.railsRight.left -= amount;
                }
                if (state.trainThird != null) {
                    state.trainThird.shift = 0;
                    ((RailsView) state.seatCenter).left -= amount;
                    // With a third train, railsTop ends at -amount + 25 from where it was.
                    state.railsTop.left += 25;
                }
                state.platformView.compact = true;
                state.platformView.invalidate();
                // Gives back 22 when the platform view lacks a name or code.
                if (offsetV == 6 && (state.platformView.name.isEmpty() || state.platformView.code.isEmpty())) {
                    state.railsTop.left += 22;
                    state.spanWidth += 22;
                    if (state.flagX) {
                        ((RailsView) state.seatRight).left += 22;
                        state.platformSign.left += 20;
                    }
                } else if (state.platformView.name.equals(((TrackView)state.painter).name) && (state.platformView.name.isEmpty() || state.platformView.code.isEmpty())) {
                    if (state.trainThird != null) {
                        ((RailsView) state.seatCenter).left -= 20;
                    }
                    state.railsTop.left -= 20;
                    state.railsRight.left -= 20;
                    state.spanWidth -= 20;
                    state.platformView.left -= 20;
                    state.platformSign.setWidth(state.platformSign.width - 20);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Acts only for offsetV 2. The checks run in order and the last overlap wins; each puts the
     * arrow 4px left of the view it hits.
     */
    public static void adjustArrowTimes(ClockTime adjust, PlannerViewState state, TijdPijlView arrow, int offsetV) {
        if (offsetV == 2 && adjust.matches(state.platformSign.time)) {
            // Re-anchors only when the arrow sits exactly at the platform-sign spot. It then goes
            // left of whichever of clock or rails is further left.
            if (arrow.left == state.platformSign.left - (arrow.width + 4)) {
                arrow.left = Math.min(state.clockMain.left, state.railsTop.left) - (arrow.width + 4);
            }
        }
        if (offsetV == 2 && StringUtils.overlapsHorizontally(state.platformSign, arrow)) {
            arrow.left = state.platformSign.left - (arrow.width + 4);
        }
        if (offsetV == 2 && StringUtils.overlapsHorizontally(state.clockMain, arrow)) {
            arrow.left = state.clockMain.left - (arrow.width + 4);
        }
        if (offsetV == 2 && StringUtils.overlapsHorizontally(state.railsTop, arrow)) {
            arrow.left = state.railsTop.left - (arrow.width + 4);
        }
    }

    public static String stripPlatformSuffix(String trackStr) {
        // Removes every occurrence of both suffixes, including the leading space.
        return trackStr.replace(" (voor)", "").replace(" (achter)", "");
    }

    public static void positionArrow(PlannerViewState state, TijdPijlView arrowView) {
        // Moves the arrow top to the clock bottom but keeps its bottom. Example: clock bottom 120,
        // arrow top 100, height 60 gives top 120, height 40. A negative shift stretches the arrow
        // upward.
        int shift = state.clockMain.getBottom() - arrowView.top;
        arrowView.height -= shift;
        arrowView.top += shift;
        arrowView.left = PaintFactory.interpolate(state.clockMain.width, arrowView.width, 2, state.clockMain.left);
        if (state.rowCount > 0) {
            if (StringUtils.overlapsHorizontally(state.departureSign, arrowView)
                    && StringUtils.overlapsVertically(state.departureSign, arrowView)) {
                if (state.sizeO == 9) {
                    state.departureSign.left = state.clockMain.getRight();
                } else {
                    state.departureSign.left = state.clockMain.left - state.departureSign.width;
                }
            }
        }
    }

    public static void positionStairs(PlannerViewState state, TrapView stairsTop, int offsetI) {
        stairsTop.minutes = state.stateS.getMinutesUntil(state.stateW.getTime());
        stairsTop.invalidate();
        // Shifts by 25 on every call while indexZz is 1.
        if (state.indexZz == 1) {
            stairsTop.left -= 25;
        }
        // For sides other than 13, 14 and 0 the current top is kept.
        if (offsetI == 13) {
            stairsTop.top = state.platformView.top + 25;
        }
        if (offsetI == 14) {
            stairsTop.top = state.platformView.top + 135;
        }
        if (offsetI == 0) {
            stairsTop.top = state.platformView.top + 80;
        }
        stairsTop.setPoortjes(state.stateW.hasGates);
    }

    public static int getTrackColor(char color, Context context) {
        int i;
        switch (color) {
            case 'H':
                i = 2131099696;
                break;
            case 'M':
                i = 2131099683;
                break;
            case 'L':
                i = 2131099794;
                break;
            default:
                // Any other letter passes 0 to ColorResolver.
                i = 0;
                break;
        }
        return ColorResolver.resolve(context, i);
    }

    public static void positionTunnel(PlannerViewState state, TunnelView rail, int offsetI) {
        rail.setMinutes(state.stateS.getMinutesUntil(state.stateW.getTime()));
        if (state.indexZz == 1) {
            rail.left -= 25;
        }
        if (offsetI == 13) {
            rail.top = state.platformView.top + 20;
        }
        if (offsetI == 14) {
            rail.top = state.platformView.top + 140;
        }
        if (offsetI == 0) {
            rail.top = state.platformView.top + 80;
        }
        rail.setPoortjes(state.stateW.hasGates);
    }

    public static void addRecentName(RouteOptions tijden, String rItem, boolean geldig) {
        // Skips invalid names and duplicates. New names go first, so the list runs newest to
        // oldest; nothing here limits its length.
        if (!geldig || tijden.recentNames.contains(rItem)) {
            return;
        }
        tijden.recentNames.add(0, rItem);
    }

    public static int newViewId() {
        // View.generateViewId gives ids that do not clash with ids from resources.
        return View.generateViewId();
    }

    /**
     * Appends "-code.from.to.X" plus optional time and position fields. Gates take priority over
     * all ticket states.
     */
    public static void appendRouteKey(StringBuilder builder, String from, String to, Journey aStateS) {
        builder.append('-');
        builder.append(aStateS.code);
        builder.append('.');
        builder.append(from);
        builder.append('.');
        builder.append(to);
        builder.append('.');
        if (aStateS.hasGates) {
            builder.append("O");
        } else if (!aStateS.hasTicket) {
            builder.append("0");
        } else if (aStateS.ticketType != 0) {
            builder.append(TripOptions.kaartLetterOf(aStateS.ticketType));
        } else {
            builder.append("1");
        }

        if (aStateS.departure.isSet() && !aStateS.departure.equals(aStateS.getTime())) {
            builder.append(".T");
        } else if (aStateS.arrival.isSet()) {
            builder.append(".V");
        } else if (aStateS.position != 0) {
            // Keeps an empty time field, so the position letter stays in the same field. Examples:
            // "-c.A.B.1.T.M" and "-c.A.B.1..M".
            builder.append(".");
        }

        if (aStateS.position != 0) {
            builder.append(".");
            char src;
            switch (aStateS.position) {
                case 1:
                    src = 'M';
                    break;
                case 14:
                    src = 'A';
                    break;
                case 13:
                    src = 'V';
                    break;
                default:
                    src = '?';
                    break;
            }
            builder.append(src);
        }
    }

    public static void addBridgeIfMissing(PlannerViewState state) {
        int minutesUntilStart = state.stateS.getMinutesUntil(state.stateW.getTime());
        // A bridge is added only when the journey start is already in the past; no check is made
        // for an existing one.
        if (minutesUntilStart < 0) {
            final BrugView brugRect = new BrugView(state.context, state.animY.style, 0, 0, state.platformView.left + 2);
            brugRect.minutes = minutesUntilStart;
            brugRect.updateSize();
            brugRect.invalidate();
            brugRect.top = state.platformView.top + 80;
            state.listD.add(brugRect);
        }
    }

    /**
     * Returns null without connections. With no stops it falls back to fromName, which may itself
     * be null.
     */
    public static String getFirstStopName(Journey tripLinkS) {
        final ArrayList<Connection2> list = tripLinkS.connections;
        if (list != null && list.size() > 0) {
            if (list.get(0).stops != null && list.get(0).stops.size() > 0) {
                return list.get(0).stops.get(0);
            } else {
                return list.get(0).fromName;
            }
        } else {
            return null;
        }
    }

    /**
     * Mirror of getFirstStopName: last stop of the last connection, else its toName.
     */
    public static String getLastStopName(Journey tripLinkS) {
        final ArrayList<Connection2> list = tripLinkS.connections;
        if (list != null && list.size() > 0) {
            if (list.get(list.size() - 1).stops != null && list.get(list.size() - 1).stops.size() > 0) {
                return list.get(list.size() - 1).stops.get(list.get(list.size() - 1).stops.size() - 1);
            } else {
                return list.get(list.size() - 1).toName;
            }
        } else {
            return null;
        }
    }
}
