package app.board.layout;

import android.view.View;

import java.util.ArrayList;
import app.codes.CodeTable;
import app.codes.ClockTime;
import app.codes.Journey;
import app.codes.RouteCode;
import app.codes.RouteOptions;
import app.state.TrackView;
import nl.telvodex.planner.view.onderweg.BrugView;
import nl.telvodex.planner.view.onderweg.RailsView;
import nl.telvodex.planner.view.onderweg.TrapView;
import nl.telvodex.planner.view.onderweg.TunnelView;

// Places rails, signs, tunnels, stairs and bridges on the board and updates the route options of a stop.
public final class TrackLayout {

    public float scale;
    /**
     * updateState compares all times against this field rather than reading a clock.
     */
    public ClockTime now = new ClockTime();
    public ClockTime buffer = new ClockTime();
    public ClockTime cursorArea;
    public String caption;
    public String fifthLine;
    public String trainNumber;
    public String colour;
    public int mode = 0;
    public boolean highlighted;
    public int lateCount = 0;
    public int bodyOffset = 0;
    public int changeCount = 0;
    public String fromStation;
    public int counter = 0;
    public String[] lookupKeys;


    /**
     * Never returns null. Gives an empty RouteCode when there are no codes, value is null or
     * empty, or no candidate ranks nonzero. Otherwise gives the first candidate in table order
     * with a nonzero rank.
     */
    public final RouteCode findMatch(String key, String value) {
        RouteCode match = new RouteCode();
        String[] codes = CodeTable.findEntries(this.lookupKeys, key);
        if (codes.length <= 0 || value == null || value.isEmpty()) {
            return match;
        }
        for (String aCode : codes) {
            RouteCode candidate = new RouteCode(aCode);
            int result = candidate.matchRank(value);
            if (result != 0) {
                return candidate;
            }
        }
        return match;
    }

    /**
     * Adds the stairs, tunnels or bridge for stateS.lr to the view lists. startIndex and endIndex
     * only feed the side lookups.
     */
    public final void placeObjects(PlannerViewState state, int startIndex, int endIndex) {
        // Nothing is placed without stateS or when lr is 0. Case 3 and unknown values return
        // without placing anything.
        if (state.stateS != null && state.stateS.lr != 0) {
            int timeUntil = state.stateS.getMinutesUntil(state.stateW.getSpeedWithOffset());
            switch (state.stateS.lr) {
                case 3:
                default:
                    return;
                case 7:
                case 8:
                case 9:
                case 10:
                    // With flagG only one mirrored stair is placed and the method ends; no tunnel
                    // or transfer stair follows.
                    if (state.flagG) {
                        TrapView trapRight = new TrapView(state.context, state.animX.offset, state.platformView.left + 75);
                        trapRight.maxLevel = state.stateS.getMinutesUntil(state.stateW.getSpeedWithOffset());
                        trapRight.invalidate();
                        trapRight.mirrored = true;
                        trapRight.invalidate();
                        // indexH 13 or 0 puts the stair below the platform, 25 px per line; any
                        // other value puts it 20 px above the top.
                        if (state.indexH == 13 || state.indexH == 0) {
                            trapRight.originY = state.platformView.top + 25 * state.platformView.lineCount;
                            trapRight.setAlleenKlimmen(9);
                        } else {
                            trapRight.originY = state.platformView.top - 20;
                            trapRight.setAlleenKlimmen(6);
                        }
                        state.listE.add(trapRight);
                        return;
                    }
                    int signalState = resolveSide(state, getSignalState(state, startIndex, endIndex, state.indexT));
                    TrapView trap = new TrapView(state.context, state.animX.offset, state.platformView.left + 29);
                    positionStairs(state, trap, signalState);
                    if (state.stateS.lr == 9) {
                        trap.setAlleenKlimmen(9);
                    }
                    if (state.stateS.lr == 10) {
                        trap.setAlleenKlimmen(10);
                    }
                    state.listE.add(trap);
                    if (state.stateS.lr == 9) {
                        // The float scale is subtracted and the result truncated by the int cast.
                        TunnelView tunnelLeft = new TunnelView(state.context, state.animX.offset, state.platformView.left + 25 * state.indexZz - (int) this.scale);
                        tunnelLeft.setLevelLimit(timeUntil);
                        // Copies the stair's height, so this must follow positionStairs.
                        tunnelLeft.offsetY = trap.originY;
                        tunnelLeft.setTrapBedekking(9);
                        state.listC.add(tunnelLeft);
                    }
                    if (state.stateS.lr == 10) {
                        TunnelView tunnelRight = new TunnelView(state.context, state.animX.offset, state.platformView.left + 29);
                        tunnelRight.setLevelLimit(timeUntil);
                        tunnelRight.offsetY = trap.originY;
                        tunnelRight.setTrapBedekking(10);
                        state.listC.add(tunnelRight);
                    }
                    // Exactly two entries add a transfer stair at index 1. Three or more add none
                    // here, unlike the tunnel group, which handles up to index 2.
                    if (state.stateS.bpList.size() == 2) {
                        int transferState = getTrackIndex(state, 1);
                        TrapView trapTransfer = new TrapView(state.context, state.animX.offset, state.platformView.left + 29);
                        positionStairs(state, trapTransfer, transferState);
                        state.listE.add(trapTransfer);
                        return;
                    }
                    return;
                case 11:
                case 15:
                    int bridgeState = getTrackStateTwo(state, startIndex, endIndex, state.stateS.pit);
                    BrugView bridge = new BrugView(state.context, state.animY.offset, state.indexZz, state.platformSign.flags, state.platformView.left + 25 * state.indexZz);
                    bridge.state = timeUntil;
                    bridge.updateColors();
                    bridge.invalidate();
                    boolean isTrap = state.stateS.lr == 15;
                    // originX loses the 25 * indexZz added in the constructor, so the raised
                    // bridge starts at platformView.left. The 20 px it rises is taken from the top
                    // rails (top moves up, height grows, bottom stays) and added to the sign
                    // height and offsetT.
                    if (bridgeState == 13 || isTrap) {
                        bridge.originY = state.platformView.top - 20;
                        bridge.originX -= state.indexZz * 25;
                        bridge.setBuitenom(isTrap);
                        bridge.setVerdiepingLinks(state.animY.offset);
                        bridge.setVerdiepingRechts(state.animX.offset);
                        bridge.setPoortjes(state.stateW.isOp);
                        state.offsetS -= 20;
                        state.railsTop.top -= 20;
                        state.railsTop.height += 20;
                        state.platformSign.phase = 1;
                        state.offsetT += 20;
                        state.platformSign.signHeight += 20;
                    } else {
                        // Level bridges have no span and sit 1 px further left. States other than
                        // 14 and 0 keep the constructor's height.
                        bridge.startSpan = 0;
                        bridge.endSpan = 0;
                        bridge.originX--;
                        bridge.invalidate();
                        bridge.setPoortjes(state.stateW.isOp);
                        if (bridgeState == 14) {
                            bridge.originY = state.platformView.top + 160;
                        }
                        if (bridgeState == 0) {
                            bridge.originY = state.platformView.top + 80;
                            // Drops to 68 when the left seat starts below the default 80 px, or
                            // the right seat does while the sign mode is positive.
                            if (((RailsView) state.seatLeft).top > bridge.originY
                                    || (((RailsView) state.seatRight).top > bridge.originY && state.platformSign.mode > 0)) {
                                bridge.originY = state.platformView.top + 68;
                            }
                            // unusedFlag marks seats already shortened, so a second bridge never
                            // cuts the same 104 px twice.
                            if (((RailsView) state.seatLeft).left < ((TrackView) state.painter).left
                                    && ((RailsView) state.seatLeft).marked
                                    && ((RailsView) state.seatLeft).selected
                                    && !((RailsView) state.seatLeft).unusedFlag) {
                                ((RailsView) state.seatLeft).height -= 104;
                                ((RailsView) state.seatLeft).top += 104;
                                ((RailsView) state.seatLeft).unusedFlag = true;
                                state.trainMain.verticalShift += 4;
                                if (state.flagX) {
                                    // With flagX set, listB must not be empty; get(size - 1)
                                    // throws otherwise.
                                    RailsView railsLeft = (RailsView) state.listB.get(state.listB.size() - 1);
                                    if (railsLeft.left + railsLeft.width > state.platformView.left
                                            && railsLeft.selected
                                            && !railsLeft.unusedFlag) {
                                        railsLeft.height -= 104;
                                        railsLeft.top += 104;
                                        railsLeft.unusedFlag = true;
                                        state.trainSecond.verticalShift += 4;
                                        state.railsTop.height += 104;
                                    }
                                }
                            }
                        }
                    }
                    state.listD.add(bridge);
                    return;
                case 12:
                case 13:
                case 14:
                    int oppositeState = getOppositeSignalState(state, startIndex, endIndex, state.indexT);
                    oppositeState = resolveSide(state, oppositeState);
                    TunnelView tunnel = new TunnelView(state.context, state.animX.offset, state.platformView.left + 36);
                    positionTunnel(state, tunnel, oppositeState);
                    if (state.stateS.lr == 13) {
                        tunnel.setAlleenAfdalen(9);
                    }
                    if (state.stateS.lr == 14) {
                        if (state.flagG) {
                            tunnel.setAlleenAfdalen(7);
                            tunnel.offsetX = ((TrackView) state.painter).left - 12;
                            tunnel.offsetY = ((TrackView) state.painter).getCenterY() - 8;
                            tunnel.compact = true;
                        } else {
                            tunnel.setAlleenAfdalen(10);
                        }
                    }
                    if (state.flagG) {
                        // Centres the tunnel on the platform, e.g. 4 lines: top + (100 - 20) / 2 =
                        // top + 40. With flagG this replaces any offsetY set above, including the
                        // compact one.
                        tunnel.offsetY = state.platformView.top + (state.platformView.lineCount * 25 - 20) / 2;
                    }
                    state.listC.add(tunnel);
                    // tunnel is reassigned for each transfer, so code after these blocks sees the
                    // last one placed. Transfers beyond index 2 get no tunnel.
                    if (state.stateS.bpList.size() >= 2) {
                        int transferOpp = getTrackIndex(state, 1);
                        tunnel = new TunnelView(state.context, state.animX.offset, state.platformView.left + 36);
                        positionTunnel(state, tunnel, transferOpp);
                        state.listC.add(tunnel);
                    }
                    if (state.stateS.bpList.size() >= 3) {
                        int transferOpp2 = getTrackIndex(state, 2);
                        tunnel = new TunnelView(state.context, state.animX.offset, state.platformView.left + 36);
                        positionTunnel(state, tunnel, transferOpp2);
                        state.listC.add(tunnel);
                    }
                    if (state.flagG || state.stateS.lr != 14) {
                        return;
                    }
                    // Covers the last placed tunnel with a stair view.
                    TrapView trapLeftView = new TrapView(state.context, state.animX.offset, state.platformView.left + 29);
                    trapLeftView.maxLevel = timeUntil;
                    trapLeftView.invalidate();
                    trapLeftView.originY = tunnel.offsetY;
                    trapLeftView.setTunnelBedekking(6);
                    state.listE.add(trapLeftView);
                    return;
            }
        }
    }

    public final void placeSegment(PlannerViewState state, boolean highlighted, String stationCode, int splitPattern, boolean flipDirection) {
        int alignmentCode;
        TunnelView tunnel;
        // alignmentCode is 9 only for offsetV 9. Any offsetV other than 9 or 6 reaches the centred
        // branch below.
        if (state.offsetV == 9) {
            alignmentCode = 9;
        } else if (state.offsetV == 6) {
            alignmentCode = 6;
        } else {
            alignmentCode = 6;
        }
        if (state.offsetV == 9) {
            state.platformSign.setAlignment(9);
            state.platformSign.flags = state.platformView.lineCount;
            // E.g. 3 lines give a minimum width of 95.
            state.platformSign.setMinimumContentWidth(20 + 25 * state.platformView.lineCount);
            // Flipped, the platform ends at xPos, 25 px per line; otherwise xPos snaps to the
            // platform's content left.
            if (flipDirection) {
                state.platformView.left = state.xPos - 25 * state.platformSign.flags;
                state.indexA = 9;
                state.flagB = true;
            } else {
                state.xPos = state.platformView.getContentLeft();
                state.railsTop.left = state.xPos;
                state.indexA = 6;
                state.flagB = false;
            }
            if (state.trainThird != null) {
                // The current top rails become the centre seat, moved down 23 px with the bottom
                // fixed. A new 20 x 211 top rail then starts 25 px to the right.
                state.trainThird.pendingIndex = state.trainSecond.pendingIndex;
                state.seatCenter = state.railsTop;
                ((RailsView) state.seatCenter).trackIndex = state.platformView.state;
                ((RailsView) state.seatCenter).top += 23;
                ((RailsView) state.seatCenter).height -= 23;
                // First stop with split pattern 13 and no alternate match cuts a further 90 px. A
                // seat left with no height is not listed.
                if (state.stateW.isFirstStopActive() && splitPattern == 13 && !matchesAlternateDestination(state.platformSign, state.platformView)) {
                    ((RailsView) state.seatCenter).height -= 90;
                }
                if (((RailsView) state.seatCenter).height > 0) {
                    state.listB.add((RailsView) state.seatCenter);
                }
                state.flagI = true;
                state.xPos += 25;
                state.platformSign.setMinimumContentWidth(state.platformSign.minimumContentWidth + 25);
                state.railsTop = new RailsView(state.context, state.xPos, state.offsetS, 20, 211, View.generateViewId(), state.platformView.state);
                state.railsTop.setHighlighted(highlighted);
                state.seatRight = state.railsTop;
            }
            // The sign ends 15 px right of xPos, sized by the wider of text plus margin and
            // minimum width. E.g. text 80 + margin 10 against minimum 95 gives xPos - 80.
            state.platformSign.left = state.xPos - (Math.max(state.platformSign.textWidthDp + state.platformSign.margin, state.platformSign.minimumContentWidth) - 15);
            adjustRailsForView(splitPattern, state, matchesAlternateDestination(state.platformSign, state.platformView));
        } else if (alignmentCode == 6 && state.offsetV == 6) {
            state.platformSign.setAlignment(6);
            state.platformView.left = state.xPos + 20;
            state.platformSign.flags = state.platformView.lineCount;
            state.platformSign.setMinimumContentWidth(20 + 25 * state.platformView.lineCount);
            state.sizeO = 6;
            // The flip maps indexA the other way round from the offsetV 9 branch.
            if (flipDirection) {
                state.indexA = 6;
                state.flagB = true;
            } else {
                state.indexA = 9;
                state.flagB = false;
            }

            if (state.trainThird != null) {
                state.seatCenter = state.railsTop;
                ((RailsView) state.seatCenter).trackIndex = state.platformView.state;
                ((RailsView) state.seatCenter).top += 23;
                ((RailsView) state.seatCenter).height -= 23;

                // Same rule as the other side, but tested with matchesDestination.
                if (state.stateW.isFirstStopActive() && splitPattern == 13 && !matchesDestination(state.platformSign, state.platformView)) {
                    ((RailsView) state.seatCenter).height -= 90;
                }
                if (((RailsView) state.seatCenter).height > 0) {
                    state.listB.add((RailsView) state.seatCenter);
                }
                state.flagI = true;
                // This side grows leftwards, so the new rail sits 25 px to the left.
                state.xPos -= 25;
                state.platformSign.setMinimumContentWidth(state.platformSign.minimumContentWidth + 25);
                state.railsTop = new RailsView(state.context, state.xPos, state.offsetS, 20, 211, View.generateViewId(), state.platformView.state);
                state.railsTop.setHighlighted(highlighted);
                state.seatRight = state.railsTop;
            }
            state.platformSign.left = state.xPos - 5;
            adjustRailsForView(splitPattern, state, matchesDestination(state.platformSign, state.platformView));
        } else {
            state.platformSign.setAlignment(6);
            state.platformSign.flags = state.platformView.lineCount;
            state.platformSign.setMinimumContentWidth(25 * state.platformView.lineCount);
            state.platformSign.updateMargin(15 + 25 * state.platformView.lineCount / 2);
            // Centres the platform on xPos with integer division, e.g. 3 lines: 75 / 2 = 37, so
            // left = xPos - 27 and the sign 5 px further left.
            state.platformView.left = state.xPos - 25 * state.platformView.lineCount / 2 + 10;
            state.platformSign.left = state.xPos - 25 * state.platformView.lineCount / 2 + 5;
            state.indexA = 6;
            state.flagB = true;
            if (state.trainThird != null) {
                // The centred layout never adds a centre seat, so the third train is dropped.
                state.trainThird = null;
            }
        }
        int previousCode = state.animY.offset;
        String[] codeEntries = CodeTable.findEntries(this.lookupKeys, stationCode);
        if (codeEntries.length <= 0) {
            return;
        }
        // Only the first entry whose offset differs from animY's offset decides. Every branch
        // below returns, so at most one stair or tunnel is placed, and none when all entries share
        // animY's offset.
        for (String entry : codeEntries) {
            int entryCode = new RouteCode(entry).offset;
            if (previousCode != entryCode) {
                // The branch is chosen by animY's own offset, not by the entry's; the entry only
                // serves for the comparison.
                RouteCode routeData = state.animY;
                TrackView trackEndPoint = state.platformView;
                if (routeData.offset == -1) {
                    TrapView trap;
                    ArrayList list;
                    if (state.offsetV == 9) {
                        trap = new TrapView(state.context, routeData.offset, trackEndPoint.left - (trackEndPoint.insetLeft + 15));
                        trap.originY = trackEndPoint.top + 80;
                        trap.setAlleenKlimmen(9);
                    } else {
                        trap = new TrapView(state.context, routeData.offset, trackEndPoint.left + trackEndPoint.insetLeft - 20);
                        trap.originY = trackEndPoint.top + 80;
                        trap.setAlleenKlimmen(6);
                    }
                    trap.setPoortjes(false);
                    list = state.listE;
                    list.add(trap);
                    return;
                } else if (routeData.offset == 1) {
                    if (state.offsetV == 9) {
                        tunnel = new TunnelView(state.context, routeData.offset, trackEndPoint.left - 55);
                        tunnel.offsetY = trackEndPoint.top + 80;
                        tunnel.setAlleenAfdalen(9);
                    } else {
                        tunnel = new TunnelView(state.context, routeData.offset, trackEndPoint.left + trackEndPoint.insetLeft - 20);
                        tunnel.offsetY = trackEndPoint.top + 80;
                        tunnel.setAlleenAfdalen(6);
                    }
                    // stationCode is dereferenced here, so it must not be null once entries were
                    // found.
                    if (stationCode.equals("AS") && routeData.variant == 6) {
                        tunnel.setBuitenom(true);
                    }
                    tunnel.setPoortjes(false);
                    state.listC.add(tunnel);
                    return;
                } else if (routeData.offset == 2) {
                    if (state.offsetV == 9) {
                        tunnel = new TunnelView(state.context, routeData.offset, trackEndPoint.left - (trackEndPoint.insetLeft + 5));
                        tunnel.offsetY = trackEndPoint.top + 80;
                        tunnel.setAlleenAfdalen(10);
                    } else {
                        tunnel = new TunnelView(state.context, routeData.offset, trackEndPoint.left + trackEndPoint.insetLeft - 20);
                        tunnel.offsetY = trackEndPoint.top + 80;
                        tunnel.setAlleenAfdalen(7);
                    }
                    tunnel.setPoortjes(false);
                    state.listC.add(tunnel);
                    return;
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Fills routeConfig for the current stop, measured against now. Without a check-in time the
     * first-leg flags are set; otherwise the transfer and stay-on-board flags.
     */
    public final void updateState(String outgoingTrain, RouteOptions routeConfig, ClockTime checkedTime, ClockTime arrivalTime, ClockTime journeyStart, PlannerViewState state) {
        if (!checkedTime.isSet()) {
            routeConfig.checkedInTooLate = false;
            // Late check-in means at most 15 minutes after the journey start. E.g. with a start of
            // 10:00, now 10:15 is late and 10:16 is not. The isAfter test keeps minutesUntil
            // non-negative.
            if (arrivalTime.isAfter(journeyStart) && this.now.isAfter(journeyStart) && journeyStart.minutesUntil(this.now) <= 15) {
                routeConfig.checkedInTooLate = true;
            }
            routeConfig.noTransferCheck = false;
            routeConfig.notTransferChecked = false;
            // missedTrainAtStation and trainMissed are always opposites, chosen by whether now
            // equals the sign's model time.
            if (this.now.equals(state.platformSign.model)) {
                routeConfig.missedTrainAtStation = false;
                routeConfig.trainMissed = true;
            } else {
                routeConfig.missedTrainAtStation = true;
                routeConfig.trainMissed = false;
            }
            if (Journey.getTrainTypeName(state.stateW.trainName).equals("Bus")) {
                routeConfig.firstTrainIsBus = true;
            } else {
                routeConfig.firstTrainIsBus = false;
            }
            routeConfig.missedTransfer = false;
            routeConfig.transferMissed = false;
            routeConfig.previousTransferMade = false;
            routeConfig.stayOnBoard = false;
        } else {
            routeConfig.checkedInTooLate = false;
            routeConfig.missedTrainAtStation = false;
            routeConfig.trainMissed = false;
            if (this.now.equals(state.platformSign.model)) {
                routeConfig.missedTransfer = false;
                routeConfig.transferMissed = true;
                routeConfig.previousTransferMade = false;
                // Raised only when all four conditions hold; a time other than the model time
                // clears it below.
                if (state.stateW.hasCheckIn && !Journey.isTransferAllowed(state.stateS.vehicleType, state.stateW.vehicleType) && state.indexZ != 0 && state.stateW.kt != 0) {
                    routeConfig.notTransferChecked = true;
                } else {
                    routeConfig.notTransferChecked = false;
                }
            } else {
                // In this path previousTransferMade always equals missedTransfer.
                routeConfig.missedTransfer = true;
                routeConfig.transferMissed = false;
                routeConfig.previousTransferMade = true;
                routeConfig.notTransferChecked = false;
            }
            if (this.now.isNotAfter(state.stateS.getAdjustedArrival())) {
                // E.g. with an adjusted arrival of 10:20, now 10:16 stays on board and 10:14 does
                // not.
                if (this.now.minutesUntil(state.stateS.getAdjustedArrival()) <= 5) {
                    routeConfig.stayOnBoard = true;
                } else {
                    routeConfig.stayOnBoard = false;
                }
                // transferOtherwise is only written in this path; otherwise it keeps its earlier
                // value.
                routeConfig.transferOtherwise = false;
                if (!state.stateW.trainName.equals(outgoingTrain) && !this.highlighted) {
                    routeConfig.transferOtherwise = true;
                }
            } else {
                routeConfig.stayOnBoard = false;
                boolean isLastStop = state.stateS.isLastStopActive();
                // Passes false only at the last stop more than 15 minutes after check-in.
                if (!isLastStop || (checkedTime.minutesUntil(this.now) <= 15)) {
                    addRecentName(routeConfig, state.stateS.destination, true);
                } else {
                    addRecentName(routeConfig, state.stateS.destination, false);
                }
            }
            // At the last stop this overrides the 5-minute rule.
            if (state.stateS.isLastStopActive()) {
                routeConfig.stayOnBoard = false;
            }
        }
        // Both are set on every call, whichever path ran.
        routeConfig.alternativeRoute = true;
        routeConfig.changeDestination = true;
    }

}
