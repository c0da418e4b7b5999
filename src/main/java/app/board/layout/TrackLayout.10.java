package app.board.layout;

import android.view.View;

import java.util.ArrayList;
import app.codes.ClockTime;
import app.codes.Connection2;
import app.codes.Journey;
import nl.telvodex.planner.view.onderweg.BrugView;
import nl.telvodex.planner.view.onderweg.KlokView;
import nl.telvodex.planner.view.onderweg.OvercheckenView;
import nl.telvodex.planner.view.onderweg.PlaatsnaamBordView;
import nl.telvodex.planner.view.onderweg.RailsView;
import nl.telvodex.planner.view.onderweg.TrapView;
import nl.telvodex.planner.view.onderweg.TunnelView;
import nl.telvodex.planner.view.onderweg.VertrekBordView;
import platform.PlatformBlock;

/**
 * Builds the platform-scene views (stairs, tunnels, bridges, clocks and check-in icons) and
 * registers each in the matching list on the PlannerViewState.
 */
public final class TrackLayout {
    public ClockTime buffer = new ClockTime();
    public boolean highlighted;
    public String caption;
    public int counter = 0;

    /**
     * Used as a divisor for icon sizes in addClockView and addOvercheckenView, so it must be
     * nonzero; also used as a pixel offset for tunnel x positions.
     */
    public float scale;
    public String fromStation;

    // Adds the stairs, tunnel or bridge views that belong to the current segment type.
    public final void addSegmentViews(PlannerViewState state, int x, int y) {
        Journey journey = state.journey;
        if (journey != null && journey.segmentType != 0) {
            // Computed once and reused below as the level limit or delay for every view this call
            // creates.
            int minutes = journey.getMinutesUntil(state.stationInfo.getTime());
            Journey current = state.journey;
            int type = current.segmentType;
            // Type 3, and any type without a case, adds no views.
            if (type != 3) {
                View view;
                ArrayList targetList;
                // Branches that break share the single targetList.add(view) after the switch;
                // branches that return have already added their views or add none.
                switch (type) {
                    case 7:
                    case 8:
                    case 9:
                    case 10: {
                        // In the mirrored layout only types 9 and 10 produce views; types 7 and 8
                        // return without adding anything.
                        if (state.mirroredLayout) {
                            if (type == 9) {
                                TrapView overkapping = new TrapView(state.context, state.leftSide.verdieping, state.platform.left + 75);
                                overkapping.maxLevel = state.journey.getMinutesUntil(state.stationInfo.getTime());
                                overkapping.invalidate();
                                overkapping.mirrored = true;
                                overkapping.invalidate();
                                // After a type 13 or 0 segment the stairs start below the
                                // carriages: 4 carriages with top 100 give originY 200.
                                if ((state.previousSegmentType == 13) || (state.previousSegmentType == 0)) {
                                    overkapping.originY = state.platform.carriages * 25 + state.platform.top;
                                    overkapping.setAlleenKlimmen(9);
                                } else {
                                    overkapping.originY = state.platform.top - 20;
                                    overkapping.setAlleenKlimmen(6);
                                }
                                state.trapViews.add(overkapping);
                            }
                            if (state.journey.segmentType == 10) {
                                int side = TrackLayout.resolveSide(state, TrackLayout.getOppositeSignalState(state, x, y, state.trackLevel));
                                TunnelView tunneltje = new TunnelView(state.context, state.rightSide.verdieping);
                                view = tunneltje;
                                TrackLayout.positionTunnel(state, tunneltje, side);
                                tunneltje.setAlleenAfdalen(10);
                                PlatformBlock painter = (PlatformBlock) state.painter;
                                tunneltje.originX = painter.left + 16;
                                // Centres the tunnel on the painter block and then raises it by
                                // 11: 4 carriages put it at centerY - 50 - 11.
                                tunneltje.originY = painter.centerY() - state.platform.carriages * 25 / 2 - 11;
                                tunneltje.mirrored = true;
                                targetList = state.tunnelViews;
                                break;
                            }
                            return;
                        }
                        int side = TrackLayout.resolveSide(state, TrackLayout.getSignalState(state, x, y, state.trackLevel));
                        // The x offset grows with levelCount: left 300 and levelCount 2 give 300 -
                        // 95 + 29 = 234.
                        TrapView treppen = new TrapView(state.context, state.leftSide.verdieping, state.platform.left - ((state.levelCount * 25) + 45) + 29);
                        TrackLayout.positionStairs(state, treppen, side);
                        if (state.journey.segmentType == 9) {
                            treppen.setAlleenKlimmen(6);
                        }
                        if (state.journey.segmentType == 10) {
                            treppen.setAlleenKlimmen(7);
                        }
                        state.trapViews.add(treppen);
                        if (state.journey.segmentType == 9) {
                            TunnelView tunneltje = new TunnelView(state.context, state.leftSide.verdieping, state.platform.left - 25 + (int) scale);
                            tunneltje.setLevelLimit(minutes);
                            // The tunnel copies the stairs' originY, so positionStairs must run
                            // first.
                            tunneltje.originY = treppen.originY;
                            tunneltje.setTrapBedekking(6);
                            state.tunnelViews.add(tunneltje);
                        }
                        if (state.journey.segmentType == 10) {
                            TunnelView tunneltje2 = new TunnelView(state.context, state.leftSide.verdieping, state.platform.left - ((state.levelCount * 25) + 45) + 29);
                            tunneltje2.setLevelLimit(minutes);
                            tunneltje2.originY = treppen.originY;
                            tunneltje2.setTrapBedekking(7);
                            state.tunnelViews.add(tunneltje2);
                        }
                        // A second entry in bpList gets its own stairs, placed for track index 1.
                        if (state.journey.bpList.size() == 2) {
                            int trackIndex = TrackLayout.getTrackIndex(state, 1);
                            TrapView treppen2 = new TrapView(state.context, state.leftSide.verdieping, state.platform.left - ((state.levelCount * 25) + 45) + 29);
                            view = treppen2;
                            TrackLayout.positionStairs(state, treppen2, trackIndex);
                            targetList = state.trapViews;
                            break;
                        }
                        return;
                    }
                    case 11:
                    case 15: {
                        int signal = TrackLayout.getTrackStateTwo(state, x, y, current.pit);
                        int levels = state.plaatsnaamBord.levels;
                        BrugView bruggetje1 = new BrugView(state.context, state.rightSide.verdieping, state.levelCount, levels, state.platform.left - 45 - levels * 25);
                        view = bruggetje1;
                        bruggetje1.vertraging = minutes;
                        bruggetje1.updateStyle();
                        view.invalidate();
                        // Type 15 always takes the raised branch, whatever the signal returns.
                        boolean buitenom = state.journey.segmentType == 15;
                        if ((signal == 13) || buitenom) {
                            bruggetje1.originY = state.platform.top - 20;
                            bruggetje1.setBuitenom(buitenom);
                            bruggetje1.setVerdiepingRechts(state.rightSide.verdieping);
                            bruggetje1.setVerdiepingLinks(state.leftSide.verdieping);
                            bruggetje1.setPoortjes(state.stationInfo.poortjes);
                            // The board grows 20 upward and its bottom stays fixed. The rails do
                            // the same, and the place-name board moves down 20 to leave room for
                            // the bridge.
                            state.boardTop -= 20;
                            state.boardHeight += 20;
                            PlaatsnaamBordView bord = state.plaatsnaamBord;
                            bord.top += 20;
                            RailsView rails = state.rails;
                            rails.top -= 20;
                            rails.height += 20;
                            bord.style = 1;
                        } else {
                            bruggetje1.linkerOverspanning = 0;
                            bruggetje1.rechterOverspanning = 0;
                            // After the decrement, origin x shifts right by levels * 25; 2 levels
                            // move it by 50.
                            bruggetje1.originX--;
                            view.invalidate();
                            bruggetje1.setPoortjes(state.stationInfo.poortjes);
                            bruggetje1.originX = state.plaatsnaamBord.levels * 25 + bruggetje1.originX;
                            if (signal == 14) {
                                bruggetje1.originY = state.platform.top + 160;
                            }
                            if (signal == 0) {
                                int top = state.platform.top;
                                int brugY = bruggetje1.originY = top + 80;
                                RailsView rails = state.rails;
                                // Rails with both a head and a tail are shortened by 14 to make
                                // room for the bridge.
                                if (rails.hasHead && rails.hasTail) {
                                    rails.height -= 14;
                                }
                                // When the second rails start below the bridge, the bridge moves
                                // up to platform top + 68 instead of + 80.
                                if (((RailsView) state.secondRails).top > brugY) {
                                    top += 68;
                                    bruggetje1.originY = top;
                                }
                            }
                        }
                        targetList = state.brugViews;
                        break;
                    }
                    case 12:
                    case 14: {
                        int side = TrackLayout.resolveSide(state, TrackLayout.getOppositeSignalState(state, x, y, state.trackLevel));
                        TunnelView tunneltje4 = new TunnelView(state.context, state.leftSide.verdieping, state.platform.left - ((state.levelCount * 25) + 45) + 36);
                        TrackLayout.positionTunnel(state, tunneltje4, side);
                        if (state.journey.segmentType == 13) {
                            tunneltje4.setAlleenAfdalen(6);
                        }
                        if (state.journey.segmentType == 14) {
                            tunneltje4.setAlleenAfdalen(7);
                            if (state.mirroredLayout) {
                                PlatformBlock painter = (PlatformBlock) state.painter;
                                tunneltje4.originX = painter.left - 12;
                                tunneltje4.originY = painter.centerY() - 8;
                                tunneltje4.mirrored = true;
                            }
                        }
                        state.tunnelViews.add(tunneltje4);
                        // In the non-mirrored layout, type 14 also gets a stairs cover at the
                        // tunnel's y, so this must follow positionTunnel.
                        if ((!state.mirroredLayout) && (state.journey.segmentType == 14)) {
                            TrapView overkapping3 = new TrapView(state.context, state.leftSide.verdieping, state.platform.left - ((state.levelCount * 25) + 45) + 29);
                            overkapping3.maxLevel = minutes;
                            overkapping3.invalidate();
                            overkapping3.originY = tunneltje4.originY;
                            overkapping3.setTunnelBedekking(9);
                            state.trapViews.add(overkapping3);
                        }
                        if (state.journey.bpList.size() == 2) {
                            int trackIndex = TrackLayout.getTrackIndex(state, 1);
                            TunnelView tunneltje5 = new TunnelView(state.context, state.leftSide.verdieping, state.platform.left - ((state.levelCount * 25) + 45) + 36);
                            view = tunneltje5;
                            TrackLayout.positionTunnel(state, tunneltje5, trackIndex);
                            targetList = state.tunnelViews;
                            break;
                        }
                        return;
                    }
                    case 13: {
                        if (state.mirroredLayout) {
                            int side = TrackLayout.resolveSide(state, TrackLayout.getOppositeSignalState(state, x, y, state.trackLevel));
                            TunnelView tunneltje = new TunnelView(state.context, state.leftSide.verdieping, state.platform.left + 36);
                            view = tunneltje;
                            TrackLayout.positionTunnel(state, tunneltje, side);
                            tunneltje.setAlleenAfdalen(9);
                            // After a type 13 or 14 segment the tunnel is recentred on the
                            // carriages: 4 carriages with top 100 give (100 - 20) / 2 + 100 = 140.
                            if ((state.previousSegmentType != 13) && (state.previousSegmentType != 14)) {
                                targetList = state.tunnelViews;
                                break;
                            }
                            tunneltje.originY = (state.platform.carriages * 25 - 20) / 2 + state.platform.top;
                            targetList = state.tunnelViews;
                            break;
                        }
                        int signal = TrackLayout.getSignalState(state, x, y, current.pit);
                        // These stairs sit one floor below the left side's floor, at the painter
                        // block's left + 29.
                        TrapView treppen = new TrapView(state.context, state.leftSide.verdieping - 1, ((PlatformBlock) state.painter).left + 29);
                        TrackLayout.positionStairs(state, treppen, signal);
                        if (state.journey.segmentType == 13) {
                            treppen.setAlleenKlimmen(9);
                        }
                        state.trapViews.add(treppen);
                        if (state.journey.segmentType == 13) {
                            int painterLeft = ((PlatformBlock) state.painter).left;
                            TunnelView tunneltje6 = new TunnelView(state.context, state.leftSide.verdieping - 1, state.levelCount * 25 + painterLeft - (int) scale);
                            tunneltje6.setLevelLimit(minutes);
                            tunneltje6.originY = treppen.originY;
                            tunneltje6.setTrapBedekking(9);
                            state.tunnelViews.add(tunneltje6);
                        }
                        return;
                    }
                    default:
                        return;
                }
                targetList.add(view);
            }
        }
    }

    // kloktijden
    public final void addClockView(PlannerViewState state, Connection2 conn, ClockTime vertrekTijd) {
        state.departureClock = new KlokView(state.context);
        state.departureClock.tijd = vertrekTijd;
        state.departureClock.updateStyle();
        state.departureClock.invalidate();
        KlokView departure = state.departureClock;
        int vertraging = departure.vertraging = conn.originDelay;
        // The delay is stored both as a number and as a ClockTime built from it and the departure
        // time.
        departure.extraTijd = new ClockTime(vertraging, departure.tijd);
        departure.updateStyle();
        departure.invalidate();
        state.departureClock.setAankomst(false);
        state.departureClock.iconWidth = Math.round(state.departureClock.getBreedte() / this.scale);
        state.departureClock.iconHeight = Math.round(state.departureClock.getHoogte() / this.scale);
        // Leaves a 2 pixel gap between the clock and the board.
        state.departureClock.originX = state.plaatsnaamBord.left - (state.departureClock.iconWidth + 2);
        if (state.rails.isBus()) {
            // For a bus the clock moves 36 further left.
            state.departureClock.originX -= 36;
        }
        // Both clocks take the smaller x, so they end up left-aligned at whichever sits further
        // left.
        state.departureClock.originX = Math.min(state.departureClock.originX, state.arrivalClock.originX);
        state.arrivalClock.originX = Math.min(state.departureClock.originX, state.arrivalClock.originX);
        state.departureClock.originY = state.plaatsnaamBord.top;
        // The arrival clock stacks 2 pixels under the departure clock.
        state.arrivalClock.originY = state.departureClock.getBottom() + 2;
        // If the stack extends past the board, everything moves up by the overflow. Clock heights
        // 30 and 30 with board height 50 give 62 - 50 = 12. The board moves up only half of that,
        // 6, so it stays centred on the stack.
        if (state.arrivalClock.getBottom() > state.plaatsnaamBord.getBottom()) {
            int totalHeight = (state.departureClock.iconHeight + 2) + state.arrivalClock.iconHeight;
            int overflow = totalHeight - state.plaatsnaamBord.height;
            state.boardTop -= overflow;
            state.rails.top -= overflow;
            state.rails.height += overflow;
            state.plaatsnaamBord.top -= overflow / 2;
            state.departureClock.originY -= overflow;
            state.arrivalClock.originY -= overflow;
        }
        // Only the departure clock is added to klokViews here.
        state.klokViews.add(state.departureClock);
    }

    // over checking
    public final void addOvercheckenView(PlannerViewState state, Journey ritAan, boolean overlapVorigEnEersteConn, ClockTime st2) {
        (state.overcheckenView = new OvercheckenView(state.context)).setVervoerder2(ritAan.vervoerder);
        int kaartType = ritAan.kt;
        // The card type is stored on the state even when it is 0, but the view is only told about
        // nonzero values.
        state.kaartType = kaartType;
        if (kaartType != 0) {
            state.overcheckenView.setKaartType(kaartType);
        }
        state.overcheckenView.iconWidth = Math.round(state.overcheckenView.getBreedte() / this.scale);
        state.overcheckenView.iconHeight = Math.round(state.overcheckenView.getHoogte() / this.scale);
        OvercheckenView overchecken = state.overcheckenView;
        VertrekBordView bord = state.vertrekBord;
        overchecken.originY = bord.top;
        int newLeft;
        // Layout mode 6 puts the icon at the board's right edge and moves the board's left edge
        // out by icon width + 2. Left 100, width 200 and icon 20 give icon x 280 and new left 78.
        if (state.layoutMode == 6) {
            int left = bord.left;
            int right = bord.width + left;
            int iconWidth = overchecken.iconWidth;
            overchecken.originX = right - iconWidth;
            newLeft = left - (iconWidth + 2);
        } else {
            // Otherwise the icon takes the board's old left and the board starts after it plus a 2
            // pixel gap: left 100 and icon 20 give 122. The board's width is unchanged.
            newLeft = (overchecken.originX = bord.left) + overchecken.iconWidth + 2;
        }
        bord.left = newLeft;
        // The icon is faded only when the previous trip overlaps the first connection and the
        // transfer time is after st2.
        if (overlapVorigEnEersteConn && ritAan.transferTime.isAfter(st2)) {
            state.overcheckenView.setSemiTransparant(true);
        }
        state.overcheckViews.add(state.overcheckenView);
    }
}
