package app.board.layout;

import app.codes.ClockTime;
import app.codes.Connection2;
import app.codes.Journey;
import graphics.PaintFactory;
import java.util.ArrayList;
import java.util.Arrays;
import nl.telvodex.planner.view.onderweg.KlokView;
import nl.telvodex.planner.view.onderweg.PlaatsnaamBordView;
import nl.telvodex.planner.view.onderweg.RailsView;
import nl.telvodex.planner.view.onderweg.TreinView;
import app.state.Drawable2;
import state.TrackBlock;

// Positions the rails, place-name signs, trains and clock of the journey view.
public final class TrackLayout {
    public float scale;
    public String headerText;
    public String subHeaderText;
    public String departureText;
    public String arrivalText;
    public String platformText;
    public String trainText;
    public String noteText;
    public boolean started;
    public boolean compact;
    public ClockTime startTime = new ClockTime();
    public ClockTime endTime = new ClockTime();
    public int startIndex = 0;
    public int endIndex = 0;
    public ClockTime departureTime = new ClockTime();
    public ClockTime arrivalTime = new ClockTime();
    /**
     * The copy makes the list resizable. final fixes only the field reference, not the list
     * contents.
     */
    public final ArrayList stationCodes = new ArrayList<>(Arrays.asList(new String[]{"Hh", "Ak", "Hn", "Ha", "Ld", "Ae", "Rt",
            "Ro", "Ht", "Ei", "Af", "Si", "Hl", "Dv", "Zp", "Zl"}));

    /**
     * Lays out the rails for one stop, branching on state.direction: 9, 6, or anything else. Steps
     * mutate the shared cursor, sign and rails in order, and later checks read the transferCount,
     * signExtended and merged values set by earlier ones.
     */
    public static void layoutRails(PlannerViewState state, boolean active, int fromSide, int toSide) {
        int direction = state.direction;
        if (direction == 9) {
            state.sign.align(9);
            int railsX = state.cursorX = state.trackBlock.right();
            RailsView rails = state.mainRails;
            rails.trackIndex = state.trackBlock.trackIndex;
            rails.left = railsX;
            PlaatsnaamBordView sign = state.sign;
            // With no left marks the sign takes position 8 and its label grows by 20. Otherwise it
            // takes position 6.
            if (sign.leftMarks == 0) {
                state.signPosition = 8;
                sign.setMinPrimaryLabelWidth(sign.minPrimaryLabelWidth + 20);
            } else {
                state.signPosition = 6;
            }
            // Transfer case before arrival. The increment at the end makes every later
            // transferCount check take the transfer path, so the steps after this block depend on
            // it running first.
            if (state.sign.leftMarks > 0 && !state.stops.isEmpty() && !state.arrived && fromSide == 14 && toSide == 13) {
                RailsView previous = (RailsView) state.previousRails;
                previous.top += 177;
                previous.height -= 177;
                // Cursor, sign and block shift left 20 together, keeping their relative spacing
                // for the side rails placed at shiftedX.
                int shiftedX = state.cursorX -= 20;
                state.sign.left -= 20;
                TrackBlock block = state.trackBlock;
                block.left -= 20;
                RailsView side = state.sideRails;
                side.trackIndex = block.trackIndex;
                side.left = shiftedX;
                RailsView main = state.mainRails;
                side.width = main.width + 20;
                side.top = main.top + 23;
                side.height = main.height - 26;
                side.railStyle = 6;
                side.invalidate();
                RailsView previousRails = (RailsView) state.previousRails;
                if (previousRails.highlighted) {
                    previousRails.setHighlighted(false);
                    state.sideRails.setHighlighted(true);
                }
                state.sideRails.setOnGoing(((RailsView) state.previousRails).onGoing);
                TreinView train = state.train;
                train.textStartX = train.getTextIndent(false) - 20;
                setRailsBounds(state.mainRails, state.cursorX, state.cursorY + 23, 40, 188, state.trackBlock.trackIndex);
                RailsView mainRails = state.mainRails;
                state.activeRails = mainRails;
                mainRails.railStyle = 9;
                mainRails.invalidate();
                if (state.journey.hasHead()) {
                    ((RailsView) state.activeRails).showHead();
                }
                ((RailsView) state.activeRails).setOnGoing(active);
                int connectorX = state.cursorX += 20;
                setRailsBounds(state.connectorRails, connectorX, state.cursorY, 20, 23, state.trackBlock.trackIndex);
                state.connectorRails.setOnGoing(active);
                state.sign.align(1);
                state.sign.adjustContainer(0);
                state.transferCount++;
            }
            // Same transfer case after arrival. It is exclusive with the block above through the
            // arrived flag, so transferCount rises by at most one here.
            if (state.sign.leftMarks > 0 && !state.stops.isEmpty() && state.arrived && fromSide == 14 && toSide == 13) {
                RailsView previous = (RailsView) state.previousRails;
                previous.top += 188;
                int previousHeight = previous.height;
                previous.height = previousHeight - 188;
                state.cursorX -= 20;
                PlaatsnaamBordView shiftedSign = state.sign;
                shiftedSign.left -= 20;
                TrackBlock block = state.trackBlock;
                block.left -= 20;
                RailsView main = state.mainRails;
                // The main rails, previous rails, sign, block, train and cursor all move up 25
                // together so they stay aligned. The train may be null and is skipped then.
                main.top -= 25;
                previous.top -= 25;
                // Net effect of the 188-down and 25-up moves is 163 on both top and height, so the
                // bottom edge of the previous rails stays put. For example, top 0 and height 400
                // become top 163 and height 237.
                previous.height = previousHeight - 163;
                shiftedSign.top -= 25;
                block.top -= 25;
                TreinView train = state.train;
                if (train != null) {
                    train.top -= 25;
                }
                state.cursorY -= 25;
                RailsView side = state.sideRails;
                side.trackIndex = block.trackIndex;
                side.width = main.width + 20;
                side.left = main.left - 20;
                side.top = main.top + 23;
                side.height = main.height - 15;
                side.railStyle = 6;
                side.invalidate();
                RailsView previousRails = (RailsView) state.previousRails;
                if (previousRails.highlighted) {
                    previousRails.setHighlighted(false);
                    state.sideRails.setHighlighted(true);
                }
                state.sideRails.setOnGoing(((RailsView) state.previousRails).onGoing);
                TreinView movingTrain = state.train;
                movingTrain.textStartX = movingTrain.getTextIndent(false) - 20;
                setRailsBounds(state.mainRails, state.cursorX, state.cursorY + 23, 20, 90, state.trackBlock.trackIndex);
                state.mainRails.setOnGoing(active);
                state.mainRails.top += 112;
                if (state.journey.hasHead()) {
                    state.mainRails.showHead();
                }
                state.activeRails = state.mainRails;
                state.sign.align(1);
                state.sign.adjustContainer(0);
                state.transferCount++;
            }
            PlaatsnaamBordView currentSign = state.sign;
            if (currentSign.leftMarks > 0 && state.transferCount == 0 && fromSide == toSide) {
                if (state.settings.combineSigns) {
                    currentSign.leftMarks = 0;
                    ((RailsView) state.previousRails).setHighlighted(false);
                    RailsView previous = (RailsView) state.previousRails;
                    int shift;
                    if (previous.shortFlag) {
                        shift = 98;
                    } else {
                        shift = 188;
                    }
                    previous.top += shift;
                    previous.height -= shift;
                    state.merged = true;
                } else {
                    state.pendingTransfer = null;
                }
            }
            // A train with the same name and number continues on the previous rails.
            if (!state.train.trainName.equals(state.previousTrain.trainName) || state.train.trainNumber != state.previousTrain.trainNumber
                    || state.arrived || state.merged || ((RailsView) state.previousRails).top >= state.trackBlock.bottom()) {
                PlaatsnaamBordView labelSign = state.sign;
                int leftMarks = labelSign.leftMarks;
                // Apart from the leftMarks and transferCount checks, this excludes only the case
                // fromSide 13, toSide 14 and not yet arrived, which the next branch handles.
                if (leftMarks != 0 && state.transferCount <= 0 && (fromSide != 13 || toSide != 14 || state.arrived)) {
                    labelSign.setMinPrimaryLabelWidth(labelSign.minPrimaryLabelWidth + 25);
                    int shiftedX = state.cursorX += 25;
                    state.signExtended = true;
                    setRailsBounds(state.mainRails, shiftedX, state.cursorY, 20, 211, state.trackBlock.trackIndex);
                    state.mainRails.setOnGoing(active);
                    state.activeRails = state.mainRails;
                } else if (state.pendingTransfer == null) {
                    if (leftMarks > 0 && state.transferCount == 0 && fromSide == 13 && toSide == 14 && !state.arrived) {
                        RailsView previous = (RailsView) state.previousRails;
                        if (!previous.shortFlag) {
                            int top = previous.top;
                            previous.top = top + 93;
                            int height = previous.height;
                            previous.height = height - 93;
                            previous.shortFlag = true;
                            if (previous.highlighted && !state.mainRails.selected) {
                                // Together with the 93 above, a highlighted previous rails moves
                                // 190 in total when the main rails are not selected. For example,
                                // top 0 and height 300 become 190 and 110.
                                top += 97;
                                previous.top = top;
                                height -= 97;
                                previous.height = height;
                            }
                        }
                        state.mainRails.height -= 93;
                    }
                } else {
                    RailsView detached = state.mainRails;
                    state.detachedRails = detached;
                    detached.trackIndex = state.trackBlock.trackIndex;
                    detached.top += 23;
                    detached.height -= 23;
                    labelSign.setMinPrimaryLabelWidth(labelSign.minPrimaryLabelWidth + 25);
                    state.cursorX += 25;
                    state.signExtended = true;
                    if (state.sign.leftMarks > 0) {
                        ((RailsView) state.previousRails).setHighlighted(false);
                    }
                    setRailsBounds(state.sideRails, state.cursorX, state.cursorY, 20, 211, state.trackBlock.trackIndex);
                    RailsView side = state.sideRails;
                    state.mainRails = side;
                    side.setOnGoing(active);
                    state.activeRails = state.mainRails;
                }
            } else {
                RailsView previous = (RailsView) state.previousRails;
                previous.top += 188;
                previous.height -= 188;
            }
            if (state.journey.hasHead() && state.transferCount == 0) {
                state.mainRails.showHead();
                state.mainRails.height -= 8;
            }
            if (state.transferCount == 0) {
                placeSign(state, state.mainRails.left);
            } else {
                // Puts the sign's right edge 25 past the block's right edge. For example, right
                // 300 and signWidth 80 give left 245, so the sign ends at 325.
                state.sign.left = state.trackBlock.right() + 20 - state.sign.signWidth + 5;
            }
            if (state.arrived) {
                state.sign.adjustContainer(0);
                // signExtended guards the 25 widening so it is applied at most once per call.
                if (!state.signExtended) {
                    PlaatsnaamBordView arrivalSign = state.sign;
                    if (arrivalSign.leftMarks > 0 && state.transferCount == 0) {
                        state.signExtended = true;
                        arrivalSign.setMinPrimaryLabelWidth(arrivalSign.minPrimaryLabelWidth + 25);
                        int shiftedX = state.cursorX += 25;
                        state.mainRails.left = shiftedX;
                    }
                }
                placeSign(state, state.mainRails.left);
                state.mainRails.setRoundedEnd(6);
                state.previousTrain.setTrackColor(14);
                // Ties the previous train to the final main rails by id.
                state.previousTrain.railsId = state.mainRails.getId();
                int connectorHeight;
                // A transfer end is 70 wider with a 135-high connector. Otherwise it is 30 wider.
                if (state.transferCount > 0) {
                    state.mainRails.enableAlternate();
                    RailsView main = state.mainRails;
                    state.cursorX = main.left + 70;
                    main.width += 70;
                    connectorHeight = 135;
                } else {
                    RailsView main = state.mainRails;
                    int left = main.left;
                    state.cursorX = left + 30;
                    main.width += 30;
                    // Height grows by 2 and top moves up 2, so the bottom edge stays fixed.
                    main.height += 2;
                    main.top -= 2;
                    placeSign(state, left);
                    RailsView previous = (RailsView) state.previousRails;
                    // The main rails, previous rails, sign, block, train and cursor all move up 25
                    // together so they stay aligned. The train may be null and is skipped then.
                    previous.top -= 25;
                    previous.height += 25;
                    PlaatsnaamBordView arrivalSign = state.sign;
                    arrivalSign.top -= 25;
                    TrackBlock block = state.trackBlock;
                    block.top -= 25;
                    TreinView train = state.train;
                    if (train != null) {
                        train.top -= 25;
                    }
                    state.cursorY -= 25;
                    if (fromSide == 14 && !matchesAlternateDestination(arrivalSign, block)) {
                        RailsView endRails = state.mainRails;
                        if (!endRails.shortFlag) {
                            endRails.top += 90;
                            endRails.height -= 90;
                            // 113 is the usual 23 plus the 90 just taken off the end rails, so the
                            // connector still meets their moved top.
                            connectorHeight = 113;
                        } else {
                            connectorHeight = 23;
                        }
                    } else {
                        connectorHeight = 23;
                    }
                }
                setRailsBounds(state.connectorRails, state.cursorX, state.cursorY, 20, connectorHeight, state.trackBlock.trackIndex);
                state.connectorRails.setOnGoing(active);
                state.sign.align(1);
            }
            resetPlaceSign(state.sign);
        } else if (direction == 6) {
            state.orientation = 6;
            state.signPosition = 0;
            state.flipped = false;
            state.sign.align(6);
            state.cursorX = state.trackBlock.left - 20;
            PlaatsnaamBordView sign = state.sign;
            // With right marks the sign takes position 9. Otherwise it takes position 11 and its
            // label grows by 20.
            if (sign.rightMarks > 0) {
                state.signPosition = 9;
            } else {
                state.signPosition = 11;
                sign.setMinPrimaryLabelWidth(sign.minPrimaryLabelWidth + 20);
            }
            if (state.sign.rightMarks > 0 && !state.stops.isEmpty() && !state.arrived && fromSide == 14 && toSide == 13) {
                RailsView previous = (RailsView) state.previousRails;
                previous.top += 180;
                previous.height -= 180;
                state.trainShift = -20;
                RailsView main = state.mainRails;
                int left = main.left;
                state.cursorX = left;
                state.sign.left = left + 15;
                TrackBlock block = state.trackBlock;
                // Shifts right by 20 where direction 9 shifts left, so the side rails sit on the
                // opposite side.
                block.left += 20;
                RailsView side = state.sideRails;
                side.trackIndex = block.trackIndex;
                side.left = left;
                side.width = main.width + 20;
                side.top = main.top + 23;
                side.height = block.height;
                side.railStyle = 9;
                side.invalidate();
                RailsView previousRails = (RailsView) state.previousRails;
                if (previousRails.highlighted) {
                    previousRails.setHighlighted(false);
                    state.sideRails.setHighlighted(true);
                }
                TreinView train = state.train;
                train.textStartX = train.getTextIndent(false) + 20;
                setRailsBounds(state.mainRails, state.cursorX, state.cursorY + 23, 40, 180, state.trackBlock.trackIndex);
                RailsView mainRails = state.mainRails;
                state.activeRails = mainRails;
                mainRails.railStyle = 6;
                mainRails.invalidate();
                state.mainRails.setOnGoing(active);
                if (state.journey.hasHead()) {
                    state.mainRails.showHead();
                }
                TreinView previousTrain = state.previousTrain;
                previousTrain.textStartX = previousTrain.getTextIndent(false) + 20;
                setRailsBounds(state.connectorRails, state.cursorX, state.cursorY, 20, 23, state.trackBlock.trackIndex);
                state.connectorRails.setOnGoing(active);
                state.sign.align(1);
                state.sign.adjustContainer(0);
                state.transferCount++;
            }
            PlaatsnaamBordView currentSign = state.sign;
            if (currentSign.rightMarks > 0 && state.transferCount == 0 && fromSide == toSide) {
                if (state.settings.combineSigns) {
                    currentSign.rightMarks = 0;
                    ((RailsView) state.previousRails).setHighlighted(false);
                    RailsView previous = (RailsView) state.previousRails;
                    previous.top += 188;
                    previous.height -= 188;
                    state.merged = true;
                } else {
                    state.pendingTransfer = null;
                }
            }
            // Without a transfer, the sign starts 25 and the rails 20 left of the block.
            if (state.transferCount < 1) {
                PlaatsnaamBordView startSign = state.sign;
                int blockLeft = state.trackBlock.left;
                startSign.left = blockLeft - 25;
                state.mainRails.left = blockLeft - 20;
            }
            // A train with the same name and number continues on the previous rails.
            if (state.train.trainName.equals(state.previousTrain.trainName) && state.train.trainNumber == state.previousTrain.trainNumber
                    && !state.arrived && ((RailsView) state.previousRails).top < state.trackBlock.bottom()) {
                RailsView previous = (RailsView) state.previousRails;
                previous.top += 188;
                previous.height -= 188;
            } else {
                PlaatsnaamBordView labelSign = state.sign;
                int rightMarks = labelSign.rightMarks;
                // Apart from the rightMarks and transferCount checks, this excludes only the case
                // fromSide 13, toSide 14 and not yet arrived, which the next branch handles.
                if (rightMarks != 0 && state.transferCount <= 0 && (fromSide != 13 || toSide != 14 || state.arrived)) {
                    labelSign.setMinPrimaryLabelWidth(labelSign.minPrimaryLabelWidth + 25);
                    int shiftedX = state.cursorX -= 25;
                    state.signExtended = true;
                    setRailsBounds(state.mainRails, shiftedX, state.cursorY, 20, 211, state.trackBlock.trackIndex);
                    state.mainRails.setOnGoing(active);
                    state.activeRails = state.mainRails;
                } else if (state.pendingTransfer == null) {
                    if (rightMarks > 0 && state.transferCount == 0 && fromSide == 13 && toSide == 14 && !state.arrived) {
                        RailsView previous = (RailsView) state.previousRails;
                        if (!previous.shortFlag) {
                            int top = previous.top;
                            previous.top = top + 93;
                            int height = previous.height;
                            previous.height = height - 93;
                            previous.shortFlag = true;
                            if (previous.highlighted && !state.mainRails.selected) {
                                top += 97;
                                previous.top = top;
                                height -= 97;
                                previous.height = height;
                            }
                        }
                        RailsView main = state.mainRails;
                        main.height -= 93;
                        main.shortFlag = true;
                    }
                } else {
                    RailsView detached = state.mainRails;
                    state.detachedRails = detached;
                    detached.trackIndex = state.trackBlock.trackIndex;
                    detached.top += 23;
                    detached.height -= 23;
                    // After a merge, the detached rails keep the onGoing state of the previous
                    // rails.
                    if (state.merged) {
                        detached.setOnGoing(((RailsView) state.previousRails).onGoing);
                    }
                    PlaatsnaamBordView extendedSign = state.sign;
                    extendedSign.setMinPrimaryLabelWidth(extendedSign.minPrimaryLabelWidth + 25);
                    state.cursorX -= 25;
                    state.signExtended = true;
                    if (state.sign.rightMarks > 0) {
                        ((RailsView) state.previousRails).setHighlighted(false);
                    }
                    setRailsBounds(state.sideRails, state.cursorX, state.cursorY, 20, 211, state.trackBlock.trackIndex);
                    RailsView side = state.sideRails;
                    state.mainRails = side;
                    side.setOnGoing(active);
                    state.activeRails = state.mainRails;
                }
            }
            if (state.journey.hasHead() && state.transferCount == 0) {
                state.mainRails.showHead();
                if (!state.arrived) {
                    state.mainRails.height -= 8;
                    if (!matchesDestination(state.sign, state.trackBlock)) {
                        RailsView main = state.mainRails;
                        if (!main.shortFlag) {
                            main.height -= 90;
                            main.shortFlag = true;
                        }
                    }
                }
            }
            if (state.transferCount == 0) {
                state.sign.left = state.mainRails.left - 5;
            } else {
                state.sign.left = state.connectorRails.left + 15;
            }
            if (state.arrived) {
                if (fromSide == 14 && !matchesDestination(state.sign, state.trackBlock)) {
                    state.mainRails.needsShortening = true;
                }
                state.sign.adjustContainer(0);
                // signExtended guards the 25 widening so it is applied at most once per call.
                if (!state.signExtended) {
                    PlaatsnaamBordView arrivalSign = state.sign;
                    if (arrivalSign.rightMarks > 0 && state.transferCount == 0) {
                        state.signExtended = true;
                        arrivalSign.setMinPrimaryLabelWidth(arrivalSign.minPrimaryLabelWidth + 25);
                        int shiftedX = state.cursorX -= 25;
                        state.mainRails.left = shiftedX;
                    }
                }
                PlaatsnaamBordView arrivalSign = state.sign;
                RailsView main = state.mainRails;
                arrivalSign.left = main.left - 5;
                main.setRoundedEnd(9);
                state.previousTrain.setTrackColor(14);
                state.previousTrain.railsId = state.mainRails.getId();
                state.previousTrain.textStartX = 30;
                int connectorHeight;
                if (state.transferCount > 0) {
                    state.mainRails.enableAlternate();
                    RailsView extended = state.mainRails;
                    state.cursorX = extended.left - 70;
                    extended.width += 70;
                    connectorHeight = 135;
                } else {
                    RailsView shifted = state.mainRails;
                    // Left and cursor both move 30 left while width grows by 30, so the right edge
                    // of the rails stays fixed.
                    shifted.left = state.cursorX = shifted.left - 30;
                    shifted.width += 30;
                    // Height grows by 2 and top moves up 2, so the bottom edge stays fixed.
                    shifted.height += 2;
                    shifted.top -= 2;
                    RailsView previous = (RailsView) state.previousRails;
                    int previousTop = previous.top -= 25;
                    previous.height += 25;
                    Drawable2 detached = state.detachedRails;
                    if (detached != null) {
                        RailsView side = state.sideRails;
                        if (side != null && side == shifted) {
                            int top = shifted.top;
                            ((RailsView) detached).top = top;
                        } else {
                            ((RailsView) detached).top = previousTop;
                        }
                    }
                    // The sign, block, train and cursor move up 25 together, matching the previous
                    // rails above. The train may be null and is skipped then.
                    state.sign.top -= 25;
                    state.trackBlock.top -= 25;
                    TreinView train = state.train;
                    if (train != null) {
                        train.top -= 25;
                    }
                    state.cursorY -= 25;
                    connectorHeight = 23;
                }
                setRailsBounds(state.connectorRails, state.cursorX, state.cursorY, 20, connectorHeight, state.trackBlock.trackIndex);
                state.connectorRails.setOnGoing(active);
                state.sign.align(1);
                RailsView endRails = state.mainRails;
                if (!endRails.shortFlag && endRails.needsShortening) {
                    endRails.shortFlag = true;
                    endRails.top += 90;
                    endRails.height -= 90;
                    state.connectorRails.height += 90;
                }
            }
            resetPlaceSign(state.sign);
        } else {
            PlaatsnaamBordView sign = state.sign;
            TrackBlock block = state.trackBlock;
            int signRight = block.left - 5;
            int rightMarks = sign.rightMarks;
            // The sign ends 5 left of the block and takes 20 per mark. For example, block left 100
            // with 1 mark gives signRight 95 and sign left 75.
            int signLeft = sign.left = signRight - rightMarks * 20;
            state.mainRails.left = PaintFactory.computeOffset(block.width, 20, 2, rightMarks * 20 + (signLeft + 5));
            if (!state.arrived) {
                sign.align(6);
                PlaatsnaamBordView waitingSign = state.sign;
                int marksWidth = waitingSign.rightMarks * 20 + 5;
                // With blockWidth 100 and 1 right mark, the argument is 40 + 25 + 20 = 85.
                waitingSign.adjustContainer((state.trackBlock.width - 20) / 2 + marksWidth + 20);
            } else {
                sign.align(1);
                state.sign.adjustContainer(0);
                state.previousTrain.setTrackColor(14);
                state.mainRails.setRoundedEnd(6);
                state.mainRails.enableAlternate();
                RailsView main = state.mainRails;
                main.left = state.cursorX;
                main.width = 90;
                main.height = 45;
                main.top = state.trackBlock.bottom();
                int connectorX = state.cursorX += 70;
                PlaatsnaamBordView arrivalSign = state.sign;
                if (arrivalSign.middleMarks > 0) {
                    int blockWidth = state.trackBlock.width;
                    // Adds half the block width past a 20 margin, using integer division. A
                    // blockWidth of 100 adds 60 to both cursorX and the rails' left.
                    state.cursorX = (blockWidth - 20) / 2 + 20 + connectorX;
                    RailsView centered = state.mainRails;
                    int left = centered.left;
                    centered.left = (blockWidth - 20) / 2 + 20 + left;
                }
                // The connector spans from the sign top down to the rails top, which was set to
                // the block bottom above.
                setRailsBounds(state.connectorRails, state.cursorX, state.cursorY, 20, state.mainRails.top - arrivalSign.top, -99);
                state.connectorRails.setOnGoing(state.mainRails.onGoing);
            }
        }
    }

    /**
     * Only with a transfer, the train moves up 12 and the previous train down 6. Otherwise nothing
     * changes.
     */
    public static void reduceTimetableSpeed(PlannerViewState state) {
        if (state.transferCount > 0) {
            state.train.top -= 12;
            state.previousTrain.top += 6;
        }
    }

    /**
     * Creates a new TreinView that replaces state.train, then positions it and the sign. The track
     * block is added to blocks only when the side classifies as 6 or 9.
     */
    public final void buildTrain(PlannerViewState state, ArrayList blocks, ClockTime now, boolean reversed, Connection2 connection, Connection2 nextConnection, ClockTime referenceTime) {
        PlaatsnaamBordView sign = state.sign;
        sign.darkTheme = false;
        sign.updatePaints();
        sign.invalidate();
        TreinView train = new TreinView(state.context);
        state.train = train;
        int trackIndex = state.mainRails.trackIndex;
        train.trackIndex = trackIndex;
        train.setTrainName(state.journey.trainName);
        // Marks the train delayed when now is before the time built from -1 and referenceTime, or
        // not before the planned time.
        if (now.isBefore(new ClockTime(-1, referenceTime)) || now.isNotBefore(connection.plannedTime)) {
            TreinView delayedTrain = state.train;
            delayedTrain.delayed = true;
            delayedTrain.updateColors();
            delayedTrain.invalidate();
        }
        if (reversed) {
            TreinView reversedTrain = state.train;
            reversedTrain.reversed = true;
            reversedTrain.updateColors();
            reversedTrain.invalidate();
        }
        if (state.journey.fixedUnits > 0) {
            TreinView fixedTrain = state.train;
            fixedTrain.fixedUnits = state.unitCount;
            fixedTrain.invalidate();
        }
        Journey journey = state.journey;
        int segmentCount = journey.segmentCount;
        // Segment counts outside 0..20 count as unknown.
        if ((segmentCount > 20 || segmentCount < 0 ? -1 : segmentCount) > 0) {
            state.train.setSegmentCount(state.unitCount);
            TreinView segmentedTrain = state.train;
            String composition = state.composition;
            // Separators are stripped before parsing, and a null composition stays null.
            segmentedTrain.parseSegments(composition == null ? null : composition.replace("-", "").replace("+", ""), false);
            boolean[] highlights = state.highlightedUnits;
            // The highlight array is assigned only if at least one entry is true. Null, empty or
            // all-false arrays leave the train's highlights untouched.
            if (highlights != null && highlights.length > 0) {
                boolean anyHighlighted = false;
                for (int index = highlights.length - 1; index >= 0; index--) {
                    if (highlights[index]) {
                        anyHighlighted = true;
                        break;
                    }
                }
                if (anyHighlighted) {
                    state.train.segmentHighlights = state.highlightedUnits;
                }
            }
        } else if (journey.carriageCount > 0) {
            TreinView sizedTrain = state.train;
            int units = state.unitCount;
            sizedTrain.unitCount = units;
            // A unit count of zero or less falls back to the train's defaultUnitCount.
            sizedTrain.updateDimensions(units <= 0 ? sizedTrain.defaultUnitCount : units);
        }
        TreinView styledTrain = state.train;
        styledTrain.vehicleType = state.journey.vehicleType;
        styledTrain.updateColors();
        styledTrain.invalidate();
        state.train.setTrackColor(reversed ? 14 : 13);
        state.train.railsId = state.mainRails.getId();
        // The cursor moves up 186, and the train is then placed 75 below the new cursor inside a
        // 211-high sign.
        state.cursorY -= 186;
        PlaatsnaamBordView placedSign = state.sign;
        placedSign.signHeight = 211;
        placedSign.adjustContainer(25);
        TreinView placedTrain = state.train;
        placedTrain.top = state.cursorY + 75;
        char typeCode = state.journey.typeCode;
        if (typeCode != ' ') {
            placedTrain.featureColor = getTrackColor(typeCode, state.context);
        }
        state.sign.left = state.cursorX - 5;
        String origin = connection.origin;
        String destination = connection.destination;
        // sideInfo is stored even when empty. When it is not empty, nextConnection must be
        // non-null for the classify call.
        if (!(state.sideInfo = findMatch(origin, destination)).isEmpty()) {
            int side = state.sideInfo.classify(destination, nextConnection.origin);
            state.sign.primaryLabel = state.sideInfo.getLabel();
            state.sign.lineCount = state.sideInfo.isWide() ? 1 : 2;
            PlaatsnaamBordView labelledSign = state.sign;
            labelledSign.setMinPrimaryLabelWidth(labelledSign.lineCount * 25 + 20);
            addPlatform(state, state.cursorY + 23, state.sign.lineCount * 25);
            // The assignment records the swap in state before the block sides are swapped.
            if (state.sidesSwapped = state.sideInfo.matchesText(state.departureStation)) {
                state.trackBlock.swapSpoorSides();
                state.sign.swapped = true;
            }
            int platform = state.sideInfo.platform;
            // The platform only ever raises the train's track index above the main rails' index
            // read earlier. The main rails follow only when that index was -99.
            if (platform > trackIndex) {
                state.train.trackIndex = platform;
                if (trackIndex == -99) {
                    state.mainRails.trackIndex = platform;
                }
            }
            if (side == 6) {
                PlaatsnaamBordView leftSign = state.sign;
                leftSign.leftMarks = 1;
                leftSign.align(9);
                PlaatsnaamBordView alignedSign = state.sign;
                // Places the sign so its wider of (minPrimaryLabelWidth - 25) and textWidth, plus
                // 10, fits left of the cursor. The block ends at the cursor.
                alignedSign.left = state.cursorX - Math.max(alignedSign.minPrimaryLabelWidth - 25, alignedSign.textWidth) - 10;
                TrackBlock block = state.trackBlock;
                block.left = state.cursorX - block.width;
                blocks.add(block);
            } else if (side == 9) {
                PlaatsnaamBordView rightSign = state.sign;
                rightSign.rightMarks = 1;
                int cursorX = state.cursorX;
                rightSign.left = cursorX - 5;
                TrackBlock block = state.trackBlock;
                block.left = cursorX + 20;
                blocks.add(block);
            }
        }
    }

    /**
     * Puts the clock 2 left of the sign and offsets it vertically against the sign height. Halt
     * rails move it a further 36 left.
     */
    public final void positionClock(PlannerViewState state, Connection2 connection, ClockTime time) {
        addClock(state, scale, time, connection.delay);
        KlokView clock = state.clock;
        PlaatsnaamBordView sign = state.sign;
        clock.x = sign.left - (clock.clockWidth + 2);
        int signTop = sign.top;
        clock.y = PaintFactory.computeOffset(sign.signHeight, clock.clockHeight, 2, signTop);
        if (state.mainRails.isHalt()) {
            state.clock.x -= 36;
        }
    }
}
