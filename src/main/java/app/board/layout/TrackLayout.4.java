package app.board.layout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import app.codes.ClockTime;
import app.codes.Connection2;
import app.codes.StationRegistry;
import nl.telvodex.planner.view.onderweg.PerronView;
import nl.telvodex.planner.view.onderweg.RailsView;
import app.state.TrackView;
import util.LayoutMath;

public final class TrackLayout {
    public String colour;
    public String trainNumber;
    public ClockTime area = new ClockTime();
    public ClockTime buffer = new ClockTime();
    public String destination;
    public String origin;
    public boolean highlighted;
    public String currentName;
    public String platform;
    public String caption;
    public int changeCount = 0;
    public String fifthLine;
    /**
     * Wrapping Arrays.asList in an ArrayList allows adding and removing codes; the list reference
     * itself is final.
     */
    public final ArrayList<String> categoryCodes = new ArrayList<>(
            Arrays.asList("Hh", "Ak", "Hn", "Ha", "Ld", "Ae", "Rt", "Ro", "Ht", "Ei", "Af", "Si", "Hl", "Dv", "Zp", "Zl"));

    public static void arrangeViews(int newBatteryState, PlannerViewState state, boolean newVolumeEnabled) {
        // sizeP reads platformSign.active as it is before the toggleDirection call below. Moving
        // that call above this block changes the result.
        if (state.flagG && state.offsetV == 9 && (state.flagX ^ state.platformSign.active)) {
            state.sizeP = 6;
        } else if (state.flagG && state.offsetV == 9) {
            state.sizeP = 9;
        } else if (state.flagG && state.offsetV == 6 && (state.flagX ^ state.platformSign.active)) {
            state.sizeP = 6;
        } else if (state.flagG && state.offsetV == 6) {
            state.sizeP = 9;
        }

        if (state.flagG && state.offsetV == 9) {
            if (!state.platformSign.active) {
                toggleDirection(state);
            }

            state.platformSign.setAlignment(1);
            state.platformSign.updateMargin(0);
            state.platformSign.setMinimumContentWidth(180);
            state.platformSign.left = ((TrackView) state.painter).left + (((TrackView) state.painter).insetLeft / 2) - 95;
            state.railX = ((TrackView) state.painter).left + (((TrackView) state.painter).insetLeft / 2) - 90;
            state.platformView.left = state.railX;
            if (state.platformView.lineCount == 1) {
                if (((TrackView) state.painter).state > state.platformView.state) {
                    state.indexH = 14;
                    // With one line this is contentBottom - 100.
                    state.platformView.top = ((TrackView) state.painter).getContentBottom() - (state.platformView.lineCount * 25 + 75);
                } else {
                    state.indexH = 13;
                    state.platformView.top = ((TrackView) state.painter).top + 55;
                }
            } else {
                state.platformView.top = ((TrackView) state.painter).getCenterY() - 25;
                state.indexH = 0;
            }

            state.railsTop.setCompact(true);
            state.railsTop.trackIndex = state.platformView.state;
            state.railsTop.left = state.platformView.left;
            state.railsTop.height = 46;
            state.railsTop.width = 225;
            if (state.flagX == state.flagY) {
                if (state.platformView.lineCount == 1 && ((TrackView) state.painter).state > state.platformView.state) {
                    // With one line this equals platformView.top.
                    state.railsTop.top = state.platformView.top + 25 * state.platformView.lineCount - 25;
                    if (((TrackView) state.painter).state > state.platformView.state) {
                        ((TrackView) state.painter).setColorIndex(state.platformView.top - ((TrackView) state.painter).top + 25 * state.platformView.lineCount);
                    }
                } else {
                    state.railsTop.top = state.platformView.top - 45;
                    if (((TrackView) state.painter).state > state.platformView.state) {
                        ((TrackView) state.painter).setColorIndex(state.platformView.top - ((TrackView) state.painter).top - 5);
                    }
                }
            } else {
                state.railsTop.top = state.platformView.top + 25 * state.platformView.lineCount - 25;
                if (((TrackView) state.painter).state > state.platformView.state) {
                    ((TrackView) state.painter).setColorIndex(state.platformView.top - ((TrackView) state.painter).top + 25 * state.platformView.lineCount);
                }
            }

            if (state.flagX) {
                state.railsTop.setEndStyle(9);
                state.railsTop.left = state.platformView.left - 45;
                state.railX = state.railsTop.left;
            } else {
                state.sizeO = 6;
                state.railsTop.setEndStyle(6);
                state.railsTop.left = state.platformView.left;
                state.railX += 205;
            }

            // seatRight holds the same object as railsTop, so the later top shifts on railsTop are
            // also seen through seatRight.
            state.seatRight = state.railsTop;
            // The right rail runs from offsetS down to railsTop.top, so its height is railsTop.top
            // - offsetS.
            setRailsBounds(state.railsRight, state.railX, state.offsetS, 20, state.railsTop.top - state.offsetS, state.railsTop.trackIndex);
            state.railsRight.setHighlighted(newVolumeEnabled);
            // The third train gets its vertical layout only when trainThird exists and the volume
            // flag is off.
            if (state.trainThird != null && !newVolumeEnabled) {
                state.trainThird.setVertical(true);
                setRailsBounds(state.railsLeft, state.railsTop.left, state.railsTop.top, state.railsTop.width, 20, state.platformView.state);
                // seatCenter now refers to railsLeft, so the RailsView casts below edit railsLeft
                // itself.
                state.seatCenter = state.railsLeft;
                state.railsLeft.setCompact(true);
                ((RailsView) state.seatCenter).left = state.platformView.left;
                ((RailsView) state.seatCenter).width = 180;
                state.trainThird.offsetY = 0;
                state.flagI = true;
                if (state.flagX == state.flagY) {
                    if (state.platformView.lineCount != 1 || ((TrackView) state.painter).state <= state.platformView.state) {
                        ((RailsView) state.seatCenter).top = state.platformView.top - 20;
                        // railsTop.top and railsRight.height move by the same 20, so railsRight,
                        // which starts at offsetS, still ends exactly at railsTop.top.
                        state.railsTop.top -= 20;
                        state.railsRight.height -= 20;
                    } else {
                        ((RailsView) state.seatCenter).top = state.platformView.top + 25 * state.platformView.lineCount;
                        state.railsTop.top += 20;
                        state.railsRight.height += 20;
                    }
                } else {
                    ((RailsView) state.seatCenter).top = state.platformView.top + 25 * state.platformView.lineCount;
                    state.railsTop.top += 20;
                    state.railsRight.height += 20;
                }
            }

            state.trainSecond.setVertical(true);
            if (state.flagX) {
                state.trainSecond.setDirection(14);
            }
        } else if (state.flagG && state.offsetV == 6) {
            if (!state.platformSign.active) {
                toggleDirection(state);
            }

            state.platformSign.setAlignment(1);
            state.platformSign.updateMargin(0);
            state.platformSign.setMinimumContentWidth(180);
            state.platformSign.left = ((TrackView) state.painter).left + (((TrackView) state.painter).insetLeft / 2) - 95;
            state.railX = ((TrackView) state.painter).left + (((TrackView) state.painter).insetLeft / 2) - 90;
            state.platformView.left = state.railX;
            if (state.platformView.lineCount == 1) {
                // The single-line platform goes to the top only when the painter state is greater
                // and flagX is off; otherwise it goes to the bottom.
                if (((TrackView) state.painter).state > state.platformView.state && !state.flagX) {
                    state.indexH = 13;
                    state.platformView.top = ((TrackView) state.painter).top + 55;
                } else {
                    state.indexH = 14;
                    // With one line this is contentBottom - 80, 20 lower than the offsetV 9 case.
                    state.platformView.top = ((TrackView) state.painter).getContentBottom() - (state.platformView.lineCount * 25 + 55);
                }
            } else {
                state.platformView.top = ((TrackView) state.painter).getCenterY() - 25;
                state.indexH = 0;
            }

            state.railsTop.setCompact(true);
            state.railsTop.left = state.platformView.left;
            state.railsTop.top = state.platformView.top + 25 * state.platformView.lineCount - 25;
            state.railsTop.height = 46;
            state.railsTop.width = 225;
            if (state.flagX == state.flagY) {
                state.railsTop.setEndStyle(9);
                state.railsTop.left = state.platformView.left - 45;
                state.railX = state.railsTop.left;
                if (((TrackView) state.painter).state > state.platformView.state) {
                    ((TrackView) state.painter).setColorIndex(state.platformView.top - ((TrackView) state.painter).top + 25 * state.platformView.lineCount);
                } else {
                    state.railsTop.top = state.platformView.top - 45;
                }
            } else {
                state.sizeO = 6;
                state.railsTop.setEndStyle(6);
                state.railsTop.left = state.platformView.left;
                state.railX += 205;
                if (state.platformView.lineCount == 1 && ((TrackView) state.painter).state > state.platformView.state) {
                    state.railsTop.top = state.platformView.top - 45;
                    if (((TrackView) state.painter).state > state.platformView.state) {
                        ((TrackView) state.painter).setColorIndex(state.platformView.top - ((TrackView) state.painter).top);
                    }
                } else if (((TrackView) state.painter).state > state.platformView.state) {
                    ((TrackView) state.painter).setColorIndex(state.platformView.top - ((TrackView) state.painter).top + 25 * state.platformView.lineCount);
                }
            }

            // This branch passes a fixed track index of -99 where the offsetV 9 branch passes
            // railsTop.trackIndex.
            setRailsBounds(state.railsRight, state.railX, state.offsetS, 20, state.railsTop.top - state.offsetS, -99);
            state.railsRight.setHighlighted(newVolumeEnabled);
            if (state.trainThird != null && !newVolumeEnabled) {
                state.trainThird.setVertical(true);
                setRailsBounds(state.railsLeft, state.railsTop.left, state.railsTop.top, state.railsTop.width, 20, state.platformView.state);
                state.seatCenter = state.railsLeft;
                state.railsLeft.setCompact(true);
                ((RailsView) state.seatCenter).left = state.platformView.left;
                ((RailsView) state.seatCenter).width = 180;
                state.trainThird.offsetY = 0;
                state.flagI = true;
                // Java binds && tighter than ||, so this reads as (one line, painter state
                // greater, not flagX) or (two lines, painter state less). Equal states fall to the
                // else branch.
                if (state.platformView.lineCount == 1 && (((TrackView) state.painter).state > state.platformView.state && !state.flagX) || state.platformView.lineCount == 2 && ((TrackView) state.painter).state < state.platformView.state) {
                    ((RailsView) state.seatCenter).top = state.platformView.top - 20;
                    state.railsTop.top -= 20;
                    state.railsRight.height -= 20;
                } else {
                    ((RailsView) state.seatCenter).top = state.platformView.top + 25 * state.platformView.lineCount;
                    state.railsTop.top += 20;
                    state.railsRight.height += 20;
                }
            }

            state.trainSecond.setVertical(true);
            if (state.flagX) {
                state.trainSecond.setDirection(14);
            }
        } else if (state.offsetV == 9) {
            state.platformSign.setAlignment(9);
            int newOffset = state.indexZz * 25;
            // The extra width is indexZz*25 plus 65 when the sign has an offset, else plus 45. For
            // example, indexZz 2 gives 115 or 95.
            newOffset = state.platformSign.offset > 0 ? newOffset + 65 : newOffset + 45;
            state.platformSign.setMinimumContentWidth(state.platformSign.minimumContentWidth + newOffset);
            // platformView.left works out to contentLeft + 45 whatever indexZz is. Only the rails
            // and the sign width grow by 25 per index.
            state.railX = ((TrackView) state.painter).getContentLeft() + 45 + state.indexZz * 25;
            state.railsTop.left = state.railX;
            state.platformView.left = state.railX - state.indexZz * 25;
            if (state.trainThird != null) {
                setRailsBounds(state.railsLeft, state.railX, state.railsTop.top, state.railsTop.width, state.railsTop.height, state.platformView.state);
                state.seatCenter = state.railsLeft;
                state.railsLeft.trackIndex = state.platformView.state;
                // Moving the top down 23 and cutting the height by 23 keeps railsLeft's bottom
                // where setRailsBounds put it.
                state.railsLeft.top = state.railsLeft.top + 23;
                state.railsLeft.height = state.railsLeft.height - 23;
                setRailsBounds(state.railsTop, state.railX, state.offsetS, 20, 211, state.railsLeft.trackIndex);
                state.railsTop.setHighlighted(newVolumeEnabled);
                state.seatRight = state.railsTop;
                state.flagI = true;
                // These 25 extra units of sign width match the 25 that railsTop moves right of
                // seatCenter below.
                state.platformSign.setMinimumContentWidth(state.platformSign.minimumContentWidth + 25);
                state.railsTop.left = ((RailsView) state.seatCenter).left + 25;
            }

            if (state.stateW.isEnabled()) {
                state.railsTop.enableHead();
                state.railsTop.height -= 8;
                if (newBatteryState == 13 && !state.flagX) {
                    state.railsTop.selected = true;
                    if (!matchesAlternateDestination(state.platformSign, state.platformView)) {
                        state.railsTop.height -= 90;
                        state.railsTop.unusedFlag = true;
                    }
                }
            }

            if (state.flagX) {
                state.railsTop.setEndStyle(6);
                state.trainSecond.setDirection(14);
                state.trainSecond.platform = state.railsTop.getId();
                state.platformSign.setAlignment(1);
                state.platformSign.updateMargin(0);
                state.platformSign.left = state.railsTop.getBottomEdge() - state.platformSign.signWidth + 5;
                state.railsTop.top = state.railsTop.top + 23;
                state.railsTop.height -= 23;
                state.railsTop.width += 30;
                state.railX = state.railsTop.left + 30;
                int newSpan = 23;
                if (newBatteryState == 14 && !matchesAlternateDestination(state.platformSign, state.platformView)) {
                    // The top moves down 90 and the height drops 90, so the bottom stays put. The
                    // right rail's span grows from 23 to 113 to cover the gap.
                    state.railsTop.top = state.railsTop.top + 90;
                    state.railsTop.height -= 90;
                    newSpan += 90;
                    state.railsTop.unusedFlag = true;
                }

                setRailsBounds(state.railsRight, state.railX, state.offsetS, 20, newSpan, state.platformView.state);
                state.railsRight.setHighlighted(newVolumeEnabled);
            } else {
                // flagI set by a third-train layout moves the sign 25 further right.
                int newLeft = state.platformView.getContentLeft() + 20;
                if (state.flagI) {
                    newLeft += 25;
                }

                state.platformSign.left = newLeft - state.platformSign.signWidth + 5;
            }

            resetPlaceSign(state.platformSign);
            shiftRailsForScroll(state, 9);
        } else if (state.offsetV == 6) {
            state.platformSign.setAlignment(9);
            state.platformSign.updateMargin(state.platformView.insetLeft + 20);
            state.railX = 25 + ((TrackView) state.painter).getContentLeft();
            int newOffset = state.indexZz * 25;
            // mode 0 adds 45, any other mode adds 25; for example, indexZz 1 gives 70 or 50.
            newOffset = state.platformSign.mode == 0 ? newOffset + 45 : newOffset + 25;
            state.platformSign.setMinimumContentWidth(state.platformSign.minimumContentWidth + newOffset);
            state.railsTop.left = state.railX;
            // railX + 20 is contentLeft + 45, the same platform start as the other non-flagG
            // branches.
            state.platformView.left = state.railX + 20;
            state.platformSign.left = state.platformView.getContentLeft() - state.platformSign.signWidth + 5;
            if (state.trainThird != null) {
                state.seatCenter = state.railsTop;
                state.railsTop.trackIndex = state.platformView.state;
                state.active = true;
            }

            if (state.stateW.isEnabled()) {
                state.railsTop.enableHead();
                state.railsTop.height -= 8;
                if (newBatteryState == 13 && !state.flagX) {
                    state.railsTop.selected = true;
                    if (!matchesDestination(state.platformSign, state.platformView)) {
                        state.railsTop.height -= 90;
                        state.railsTop.unusedFlag = true;
                    }
                }
            }

            if (state.flagX) {
                state.railsTop.setEndStyle(6);
                state.railsTop.enableAlternate();
                state.railsTop.top = state.railsTop.top + 23;
                state.railsTop.height -= 23;
                state.trainSecond.setDirection(14);
                state.trainSecond.platform = state.railsTop.getId();
                state.platformSign.setAlignment(1);
                state.platformSign.updateMargin(0);
                state.platformSign.left = state.platformView.getContentLeft() - state.platformSign.signWidth + 5;
                if (state.indexZz == 1) {
                    state.platformSign.setMinimumContentWidth(state.platformSign.minimumContentWidth + 20);
                }

                // A 20-wide right rail placed 70 into the 90-wide railsTop ends on railsTop's
                // right edge.
                state.railX = state.railsTop.left + 70;
                state.railsTop.width = 90;
                int newSpan = 23;
                if (newBatteryState == 14 && !matchesDestination(state.platformSign, state.platformView)) {
                    state.railsTop.top = state.railsTop.top + 90;
                    state.railsTop.height -= 90;
                    newSpan += 90;
                    state.railsTop.unusedFlag = true;
                }

                setRailsBounds(state.railsRight, state.railX, state.offsetS, 20, newSpan, state.platformView.state);
                state.railsRight.setHighlighted(newVolumeEnabled);
            }

            shiftRailsForScroll(state, 6);
        } else {
            int newStart = state.indexZz * 25 + 45;
            // indexZz 1 gives 70 for mode 0, or 50 otherwise.
            newStart = state.platformSign.mode == 0 ? newStart : newStart - 20;
            state.platformSign.setMinimumContentWidth(state.platformSign.minimumContentWidth + newStart);
            state.platformView.left = 45 + ((TrackView) state.painter).getContentLeft();
            state.platformSign.left = state.platformView.getContentLeft() - state.platformSign.signWidth + 5;
            state.railX = LayoutMath.midOffset(state.platformView.insetLeft, 20, 2, state.platformSign.getRightEdge() - 5 - state.platformView.insetLeft);
            state.railsTop.left = state.railX;
            if (!state.flagX) {
                state.platformSign.setAlignment(9);
                // The margin is 25 + offset*20 + (insetLeft-20)/2 with integer division. For
                // example, offset 1 and insetLeft 60 give 65.
                state.platformSign.updateMargin(20 + state.platformSign.offset * 20 + 5 + (state.platformView.insetLeft - 20) / 2);
            } else {
                state.platformSign.setAlignment(1);
                state.platformSign.updateMargin(0);
                state.trainSecond.setDirection(14);
                state.railsTop.setEndStyle(6);
                state.railsTop.enableAlternate();
                state.railsTop.left = state.railX;
                state.railsTop.width = 90;
                state.railsTop.height = 45;
                state.railsTop.top = state.platformView.getContentBottom();
                // Same as the offsetV 6 branch: 70 into a 90-wide strip plus a 20-wide rail
                // reaches the strip's right edge.
                state.railX += 70;
                setRailsBounds(state.railsRight, state.railX, state.offsetS, 20, state.railsTop.top - state.platformSign.top, -99);
                state.railsRight.setHighlighted(state.railsTop.highlighted);
            }
        }
    }

    public static void addPerronView(int startX, PlannerViewState state, boolean endY) {
        if (!endY && ((RailsView) state.seatLeft).isBus()) {
            // n is 1 without stops, else 2, and Java's integer division truncates toward zero. n=2
            // gives (50-32)/2 = 9, so the rail moves 9 left; n=1 gives (25-32)/2 = -3, so it moves
            // 3 right. Every offsetV but 9 adds 20 more to the left.
            state.railX = ((RailsView) state.seatLeft).left - ((state.animY.hasNoStops() ? 1 : 2) * 25 - 32) / 2 + (state.offsetV != 9 ? -20 : 0);
            state.railsTop.left = state.railX;
        }

        // flagG is only ever set here, never cleared.
        if (state.platformSign.flags > 0 && state.animX.mode != state.animY.mode && state.animX.mode != state.animY.kind && state.stateS.type != 15) {
            state.flagG = true;
        }

        // indexZz grows by 1 or 2 on every call, before the constructor runs, and the new total
        // times 25 is passed. For example, indexZz 0 with stops becomes 2 and passes 50; a second
        // call passes 100.
        PerronView view = new PerronView(state.context, state.railX, state.offsetS + 23, (state.indexZz += state.animY.hasNoStops() ? 1 : 2) * 25, startX, stripPlatformSuffix(state.animY.destLong), stripPlatformSuffix(state.animY.originLong), stripPlatformSuffix(state.animY.originShort), stripPlatformSuffix(state.animY.destShort));
        state.platformView = view;
        if (state.flagG) {
            view.highlighted = true;
            view.invalidate();
        }
    }

    public static void positionTrainLabel(PlannerViewState state) {
        int newId = state.railsTop.getId();
        state.trainFourth.platform = newId;
        if (state.railsTop.isBus()) {
            state.trainFourth.startY = state.railsTop.top + 8;
            state.trainFourth.offsetX = 14;
        } else {
            int newStartY = state.railsTop.top;
            state.trainFourth.startY = newStartY + 55;
            if (state.offsetW == 6) {
                if (state.animY.matchesDirectionFour(state.titleU, state.flagY)) {
                    state.trainFourth.startY -= 46;
                    return;
                }

                if (!state.animY.matchesDirectionThree(state.titleU, state.flagY)) {
                    return;
                }

                // From a rails top T, these paths end at T+9, T+104, or T+11 when the rail is
                // unused.
                newStartY = state.trainFourth.startY;
                state.trainFourth.startY = newStartY + 49;
                if (!state.railsTop.unusedFlag) {
                    return;
                }

                newStartY -= 44;
            } else if (state.offsetW == 9) {
                if (state.animY.matchesDirectionTwo(state.titleU, state.flagY)) {
                    state.trainFourth.startY -= 46;
                    return;
                }

                if (!state.animY.matchesDirectionOne(state.titleU, state.flagY)) {
                    return;
                }

                newStartY = state.trainFourth.startY;
                state.trainFourth.startY = newStartY + 49;
                if (!state.railsTop.unusedFlag) {
                    return;
                }

                newStartY -= 44;
            }

            // Other directions fall back to the rails' top; an unused rail puts the label 44 above its earlier position.
            state.trainFourth.startY = newStartY;
        }

    }

    /**
     * offsetS moves up 25 and railsTop takes it as its top while gaining 25 in height.
     */
    public static void updateSignWithMap(PlannerViewState state, HashMap codeToMapping, Connection2 connection, double midpoint) {
        state.offsetS -= 25;
        state.railsTop.top = state.offsetS;
        state.railsTop.height += 25;
        state.platformSign.setText(StationRegistry.lookupCode(state.emptyText, codeToMapping));
        state.platformSign.dark = true;
        state.platformSign.updatePaints();
        state.platformSign.invalidate();
        state.platformSign.setAlignment(6);
        if (!state.railsTop.isBus()) {
            state.platformSign.updateMargin(25);
            state.platformSign.left = state.railX - 5;
        } else {
            state.platformSign.updateMargin(0);
            state.platformSign.left = state.railX + 14 + 23;
        }

        state.platformSign.top = state.offsetS;
        state.platformSign.signHeight = 23;
        int minutes = connection.getOriginPlatformWithDelay().minutesUntil(new ClockTime(connection.destinationDelay, connection.destinationPlatform));
        // The first argument is round(midpoint * minutes) minus 1, or minus 2 when midpoint is
        // above 0.5. With 30 minutes, midpoint 0.5 gives 14; with 40 minutes, midpoint 0.75 gives
        // 28.
        ClockTime newModel = new ClockTime((int) Math.round(midpoint * minutes + (double) (-1 - (midpoint > 0.5 ? 1 : 0))), connection.getOriginPlatformWithDelay());
        state.platformSign.model = newModel;
    }

    public static void positionSpelingView(PlannerViewState state) {
        // The speeding view sits 2 above the departure sign, flush left for buses and 59 to the
        // right otherwise.
        state.speedingView.top = state.departureSign.top - state.speedingView.height - 2;
        if (state.railsTop.isBus()) {
            state.speedingView.left = state.departureSign.left + 0;
        } else {
            state.speedingView.left = state.departureSign.left + 59;
        }

    }

    public static void adjustTreinViews(PlannerViewState state) {
        // active is set true in the offsetV 6 branch of arrangeViews, and this method does nothing
        // until it is true.
        if (state.trainThird != null && state.active) {
            // A segment count of zero or less counts as 4. Both unset gives 22 + 8*10/2 = 62;
            // counts 1 and 2 give 22 + 30/2 = 37.
            int newAdvance = 22 + ((state.trainThird.segmentCount > 0 ? state.trainThird.segmentCount : 4) + (state.trainSecond.segmentCount > 0 ? state.trainSecond.segmentCount : 4)) * 10 / 2;
            if (state.flagX) {
                state.trainSecond.startY -= newAdvance;
                if (state.platformSign.alignment == 0) {
                    // The sign aligns toward the side of seatCenter that has less room inside it;
                    // a tie picks alignment 6.
                    if (((RailsView) state.seatCenter).left - state.platformSign.left <= state.platformSign.getRightEdge() - ((RailsView) state.seatCenter).getBottomEdge()) {
                        state.platformSign.setAlignment(6);
                        state.platformSign.updateMargin(((RailsView) state.seatCenter).getBottomEdge() - state.platformSign.left);
                    } else {
                        // The old width is saved so that the left can be pulled back by the growth
                        // after the margin change. This keeps the sign's right edge in place.
                        int newWidth = state.platformSign.signWidth;
                        state.platformSign.setAlignment(9);
                        state.platformSign.updateMargin(state.platformSign.getRightEdge() - ((RailsView) state.seatCenter).left);
                        state.platformSign.left -= state.platformSign.signWidth - newWidth;
                    }
                }

                // This clamps the second train so its arrow stays at least 38 above the platform
                // view's top; a higher position is kept as is.
                if (state.trainSecond.startY + state.trainSecond.getArrowOffsetY(false) <= state.platformView.top - 38) {
                    return;
                }

                state.trainSecond.startY = state.platformView.top - 38;
                state.trainSecond.offsetY = 0;
            } else {
                state.trainSecond.startY += newAdvance;
                // This clamps the second train so it starts no higher than 17 above the platform
                // view's content bottom.
                if (state.trainSecond.startY >= state.platformView.getContentBottom() - 17) {
                    return;
                }

                state.trainSecond.startY = state.platformView.getContentBottom() - 17;
                state.trainSecond.offsetY = 0;
            }

        }
    }

}
