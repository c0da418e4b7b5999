package app.board.layout;

import java.util.ArrayList;
import java.util.Arrays;
import app.codes.ClockTime;
import state.BordView;
import app.state.Measurable;
import app.state.TrackView;
import util.IntMath;
import nl.telvodex.planner.view.onderweg.PlaatsnaamBordView;
import nl.telvodex.planner.view.onderweg.RailsView;
import nl.telvodex.planner.view.onderweg.TreinView;

/**
 * Static helpers that position the sign, platform and rail views of a PlannerViewState. These
 * methods never read the instance fields.
 */
public final class TrackLayout {
    public String firstText;
    public String secondText;
    public String thirdText;
    public String fourthText;
    public String fifthText;
    public String sixthText;
    public ClockTime clockTime = new ClockTime();
    public final ArrayList categoryCodes = new ArrayList(Arrays.asList("Hh", "Ak", "Hn", "Ha", "Ld", "Ae", "Rt", "Ro", "Ht", "Ei", "Af", "Si", "Hl", "Dv", "Zp", "Zl"));

    /**
     * This first decides the flags from whether the station is listed. While the sign label is
     * empty only reversed is set, and mirrored keeps its earlier value.
     */
    public static void applyStationName(PlannerViewState viewState, String station) {
        if (viewState.platformSign.label.isEmpty()) {
            viewState.reversed = !viewState.stationList.isListed(station);
        } else {
            // mirrored is true when exactly one of these holds: reversed is set, or the station is
            // unlisted. For example, reversed true with a listed station gives mirrored true.
            viewState.mirrored = viewState.reversed ^ (!viewState.stationList.isListed(station));
        }
        // Only side values 9 and 6 are exchanged, and only outside the centered layout. Other side
        // values stay as they are.
        if (viewState.mirrored && !viewState.centered) {
            int side = viewState.side;
            if (side == 9) {
                side = 6;
            } else if (side == 6) {
                side = 9;
            }
            viewState.side = side;
        }
        TreinView treinView = viewState.trainThird;
        if (treinView != null && viewState.reversed) {
            // Any direction other than 13, not just 14, becomes 13. A direction of 14 becomes 13
            // and 13 becomes 14.
            if (treinView.direction == 13) {
                treinView.direction = 14;
            } else {
                treinView.direction = 13;
            }
        }
    }

    // Positions the place-name sign, the platform and the rails for the current side and direction.
    public static void arrangeSigns(int direction, PlannerViewState viewState, boolean highlighted) {
        int railsHeight;
        // Branch order matters. The centered tests come first, so a centered view with side 9 or 6
        // never reaches the plain side-9 or side-6 branch. Any other side value falls through to
        // the last branch.
        if (viewState.centered && viewState.side == 9) {
            viewState.platformEndStyle = 6;
            // toggleDirection flips both reversed and mirrored. The later mirrored != reversed
            // test gives the same result either way, but tests of mirrored alone see the flipped
            // value.
            if (viewState.platformSign.active) {
                toggleDirection(viewState);
            }
            viewState.platformSign.setAlignment(1);
            viewState.platformSign.updateMargin(0);
            viewState.platformSign.setMinimumContentWidth(180);
            // Integer division truncates here. For example, painter left 100 and insetLeft 301
            // give a sign left of 100 + 150 - 95 = 155, with the anchor at 160.
            viewState.platformSign.left = (((TrackView) viewState.painter).left + (((TrackView) viewState.painter).insetLeft / 2)) - 95;
            viewState.anchorX = viewState.platformSign.left + 5;
            viewState.platformView.left = viewState.anchorX;
            if (viewState.platformView.lineCount == 1) {
                viewState.platformDirection = 13;
                viewState.platformView.top = ((TrackView) viewState.painter).top + 55;
            } else {
                viewState.platformView.top = ((TrackView) viewState.painter).getCenterY() - 25;
                viewState.platformDirection = 0;
            }
            viewState.railsTop.setCompact(true);
            // Rails of height 46 starting 45 above the platform end 1 below the platform top.
            viewState.railsTop.top = viewState.platformView.top - 45;
            viewState.railsTop.height = 46;
            viewState.railsTop.width = 225;
            // When exactly one of mirrored and reversed is set, the rails start 45 left of the
            // platform and the anchor sits at their left edge. Otherwise the anchor moves 205
            // right, which is 20 short of the 225-wide rails' right end, leaving room for the
            // 20-wide railsRight.
            if (viewState.mirrored != viewState.reversed) {
                viewState.railsTop.setEndStyle(9);
                viewState.railsTop.left = viewState.platformView.left - 45;
                viewState.anchorX = viewState.railsTop.left;
            } else {
                viewState.railsEndStyle = 6;
                viewState.railsTop.setEndStyle(6);
                viewState.railsTop.left = viewState.platformView.left;
                viewState.anchorX += 205;
            }
            if (((TrackView) viewState.painter).state > viewState.platformView.state) {
                TrackView trackView = (TrackView) viewState.painter;
                trackView.setOnLeftColor(viewState.platformView.top - trackView.top);
            }
            setRailsBounds(viewState.railsRight, viewState.anchorX, viewState.anchorY, 20, viewState.railsTop.top - viewState.anchorY, -99);
            viewState.railsRight.setHighlighted(highlighted);
            if (viewState.trainThird != null && !highlighted) {
                viewState.trainThird.setVertical(true);
                setRailsBounds(viewState.railsLeft, viewState.railsTop.left, viewState.railsTop.top, viewState.railsTop.width, 20, viewState.platformView.state);
                viewState.seatCenter = viewState.railsLeft;
                viewState.railsLeft.setCompact(true);
                RailsView seat = (RailsView) viewState.seatCenter;
                seat.left = viewState.platformView.left;
                seat.width = 180;
                seat.top = viewState.platformView.top - 20;
                viewState.splitRails = true;
                // Moving railsTop up 20 and shortening railsRight by 20 keeps railsRight's bottom,
                // which is anchorY plus its height, equal to railsTop.top.
                viewState.railsTop.top -= 20;
                viewState.railsRight.height -= 20;
            }
            viewState.trainSecond.setVertical(true);
            if (viewState.mirrored) {
                viewState.trainSecond.setDirection(14);
            }
        } else if (viewState.centered && viewState.side == 6) {
            viewState.platformEndStyle = 6;
            if (viewState.platformSign.active) {
                toggleDirection(viewState);
            }
            viewState.platformSign.setAlignment(1);
            viewState.platformSign.updateMargin(0);
            viewState.platformSign.setMinimumContentWidth(180);
            viewState.platformSign.left = (((TrackView) viewState.painter).left + (((TrackView) viewState.painter).insetLeft / 2)) - 95;
            viewState.anchorX = viewState.platformSign.left + 5;
            viewState.platformView.left = viewState.anchorX;
            if (viewState.platformView.lineCount == 1) {
                // A single-line platform goes 25 + 75 = 100 above the content bottom when the
                // painter's state exceeds the platform's. Otherwise it goes 55 below the painter
                // top.
                if (((TrackView) viewState.painter).state > viewState.platformView.state) {
                    viewState.platformDirection = 14;
                    viewState.platformView.top = ((TrackView) viewState.painter).getContentBottom() - (viewState.platformView.lineCount * 25 + 75);
                } else {
                    viewState.platformDirection = 13;
                    viewState.platformView.top = ((TrackView) viewState.painter).top + 55;
                }
            } else {
                viewState.platformView.top = ((TrackView) viewState.painter).getCenterY() - 25;
                viewState.platformDirection = 0;
            }
            viewState.railsTop.setCompact(true);
            viewState.railsTop.trackIndex = viewState.platformView.state;
            viewState.railsTop.height = 46;
            viewState.railsTop.width = 225;
            if (viewState.mirrored != viewState.reversed) {
                if (viewState.platformView.lineCount == 1 && ((TrackView) viewState.painter).state > viewState.platformView.state) {
                    // With lineCount 1 this equals the platform top. Each extra line moves the
                    // rails down another 25.
                    viewState.railsTop.top = (viewState.platformView.top + (viewState.platformView.lineCount * 25)) - 25;
                    if (((TrackView) viewState.painter).state > viewState.platformView.state) {
                        ((TrackView) viewState.painter).setOnLeftColor((viewState.platformView.top - ((TrackView) viewState.painter).top) + (viewState.platformView.lineCount * 25));
                    }
                } else {
                    viewState.railsTop.top = (viewState.platformView.top + (viewState.platformView.lineCount * 25)) - 25;
                    if (((TrackView) viewState.painter).state > viewState.platformView.state) {
                        TrackView trackView = (TrackView) viewState.painter;
                        trackView.setOnLeftColor((viewState.platformView.top - trackView.top) + 50);
                    }
                }
            } else if (viewState.platformView.lineCount == 1 && ((TrackView) viewState.painter).state > viewState.platformView.state) {
                viewState.railsTop.top = viewState.platformView.top - 45;
                if (((TrackView) viewState.painter).state > viewState.platformView.state) {
                    ((TrackView) viewState.painter).setOnLeftColor((viewState.platformView.top - ((TrackView) viewState.painter).top) - 5);
                }
            } else {
                viewState.railsTop.top = (viewState.platformView.top + (viewState.platformView.lineCount * 25)) - 25;
                if (((TrackView) viewState.painter).state > viewState.platformView.state) {
                    TrackView trackView2 = (TrackView) viewState.painter;
                    trackView2.setOnLeftColor((viewState.platformView.top - trackView2.top) + (viewState.platformView.lineCount * 25));
                }
            }
            // Unlike the side-9 centered branch, here mirrored alone picks the end style,
            // regardless of reversed.
            if (viewState.mirrored) {
                viewState.railsEndStyle = 9;
                viewState.platformEndStyle = 9;
                viewState.railsTop.setEndStyle(9);
                viewState.railsTop.left = viewState.platformView.left - 45;
                viewState.anchorX = viewState.railsTop.left;
            } else {
                viewState.railsEndStyle = 6;
                viewState.railsTop.setEndStyle(6);
                viewState.railsTop.left = viewState.platformView.left;
                viewState.anchorX += 205;
            }
            viewState.seatRight = viewState.railsTop;
            setRailsBounds(viewState.railsRight, viewState.anchorX, viewState.anchorY, 20, viewState.railsTop.top - viewState.anchorY, viewState.railsTop.trackIndex);
            viewState.railsRight.setHighlighted(highlighted);
            if (viewState.trainThird != null && !highlighted) {
                viewState.trainThird.setVertical(true);
                setRailsBounds(viewState.railsLeft, viewState.railsTop.left, viewState.railsTop.top, viewState.railsTop.width, 20, viewState.platformView.state);
                viewState.seatCenter = viewState.railsLeft;
                viewState.railsLeft.setCompact(true);
                RailsView seat = (RailsView) viewState.seatCenter;
                seat.left = viewState.platformView.left;
                seat.width = 180;
                viewState.trainThird.offsetY = 0;
                viewState.splitRails = true;
                // The seat goes below the platform lines or 20 above it. railsTop moves the same
                // 20 in the same direction, and railsRight's height changes by the same amount so
                // the two still meet.
                if (viewState.mirrored != viewState.reversed) {
                    seat.top = (viewState.platformView.lineCount * 25) + viewState.platformView.top;
                    viewState.railsTop.top += 20;
                    viewState.railsRight.height += 20;
                } else if (viewState.platformView.lineCount != 1 || ((TrackView) viewState.painter).state <= viewState.platformView.state) {
                    seat.top = (viewState.platformView.lineCount * 25) + viewState.platformView.top;
                    viewState.railsTop.top += 20;
                    viewState.railsRight.height += 20;
                } else {
                    seat.top = viewState.platformView.top - 20;
                    viewState.railsTop.top -= 20;
                    viewState.railsRight.height -= 20;
                }
            }
            viewState.trainSecond.setVertical(true);
            if (viewState.mirrored) {
                viewState.trainSecond.setDirection(14);
            }
        } else if (viewState.side == 9) {
            // For example, 2 tracks give a margin of 75. The minimum width grows by 95 when offset
            // is 0 and by 75 otherwise.
            int margin = (viewState.trackCount * 25) + 25;
            if (viewState.mirrored) {
                viewState.platformSign.setAlignment(1);
                viewState.platformSign.updateMargin(0);
            } else {
                viewState.platformSign.setAlignment(6);
                viewState.platformSign.updateMargin(margin);
            }
            viewState.platformSign.setMinimumContentWidth(viewState.platformSign.minimumContentWidth + (viewState.platformSign.offset == 0 ? margin + 20 : margin));
            // The sign's left edge is contentLeft + mode*20 - minimumContentWidth - 5. This is
            // computed after the width change above, so the order of these two lines matters.
            viewState.platformSign.left = ((((TrackView) viewState.painter).getContentLeft() + (viewState.platformSign.mode * 20)) - viewState.platformSign.minimumContentWidth) - 5;
            viewState.anchorX = viewState.platformSign.left + 5;
            viewState.platformView.left = viewState.anchorX;
            // The rails start after the track columns, at 25 per track.
            viewState.railsTop.left = viewState.anchorX + (viewState.trackCount * 25);
            if (viewState.trainThird != null) {
                viewState.seatCenter = viewState.railsTop;
                viewState.active = true;
            }
            if (viewState.settings.showsHeads()) {
                viewState.railsTop.enableHead();
                viewState.railsTop.height -= 8;
                // Showing heads always trims 8. For direction 13 on an unmirrored view without a
                // matching alternate destination, a further 90 is trimmed and unusedFlag is set.
                if (direction == 13 && !viewState.mirrored) {
                    viewState.railsTop.selected = true;
                    if (!matchesAlternateDestination(viewState.platformSign, viewState.platformView)) {
                        viewState.railsTop.height -= 90;
                        viewState.railsTop.unusedFlag = true;
                    }
                }
                if (direction == 14 && viewState.mirrored) {
                    viewState.railsTop.selected = true;
                }
            }
            if (viewState.mirrored) {
                viewState.trainSecond.setDirection(14);
                viewState.railsTop.setEndStyle(9);
                viewState.railsTop.enableAlternate();
                viewState.trainSecond.offsetX = 70;
                if (viewState.trainThird != null) {
                    viewState.trainThird.pendingIndex = viewState.platformView.state;
                    viewState.trainThird.offsetX = viewState.trainSecond.getArrowOffsetX(false);
                }
                // With a single track the sign gains 25 on its left and its width grows by 25, so
                // its right edge stays put.
                if (viewState.trackCount == 1) {
                    viewState.platformSign.left -= 25;
                    viewState.platformSign.setMinimumContentWidth(viewState.platformSign.minimumContentWidth + 25);
                }
                viewState.anchorX = viewState.platformSign.left - 15;
                viewState.railsTop.left = viewState.anchorX;
                viewState.railsTop.width = 90;
                // railsHeight equals the total downward shift of railsTop: 23, or 23 + 90 = 113
                // when the head part is trimmed as well.
                viewState.railsTop.height -= 23;
                viewState.railsTop.top += 23;
                if (direction == 14 && !matchesAlternateDestination(viewState.platformSign, viewState.platformView)) {
                    viewState.railsTop.height -= 90;
                    viewState.railsTop.top += 90;
                    viewState.railsTop.unusedFlag = true;
                    railsHeight = 113;
                } else {
                    railsHeight = 23;
                }
                setRailsBounds(viewState.railsRight, viewState.anchorX, viewState.anchorY, 20, railsHeight, -99);
                viewState.railsRight.setHighlighted(highlighted);
            }
            adjustPlatformWidth(viewState, 9);
        } else if (viewState.side == 6) {
            viewState.platformSign.setAlignment(6);
            // For example, 2 tracks give 95, or 115 when offset is 0.
            int signSpace = (viewState.trackCount * 25) + 45;
            if (viewState.platformSign.offset == 0) {
                signSpace = (viewState.trackCount * 25) + 65;
            }
            viewState.platformSign.setMinimumContentWidth(viewState.platformSign.minimumContentWidth + signSpace);
            viewState.platformSign.left = (((TrackView) viewState.painter).left - (viewState.platformSign.offset * 20)) - signSpace;
            viewState.platformSign.left -= 5;
            viewState.anchorX = viewState.platformSign.left + 5;
            viewState.railsTop.left = viewState.anchorX;
            viewState.platformView.left = viewState.railsTop.left + 20;
            if (viewState.trainThird != null && !highlighted) {
                // railsLeft must copy railsTop's bounds before the next setRailsBounds call reuses
                // railsTop as the 20 by 211 vertical piece at the anchor. Swapping these two calls
                // would copy the vertical piece instead.
                setRailsBounds(viewState.railsLeft, viewState.railsTop.left, viewState.railsTop.top, viewState.railsTop.width, viewState.railsTop.height, viewState.platformView.state);
                viewState.seatCenter = viewState.railsLeft;
                viewState.railsLeft.trackIndex = viewState.platformView.state;
                viewState.railsLeft.top += 23;
                viewState.railsLeft.height -= 23;
                setRailsBounds(viewState.railsTop, viewState.anchorX, viewState.anchorY, 20, 211, viewState.railsLeft.trackIndex);
                viewState.seatRight = viewState.railsTop;
                viewState.splitRails = true;
                // The sign grows 25 to the left, and the anchor and the vertical rails sit 25 left
                // of the copied seat.
                viewState.platformSign.setMinimumContentWidth(viewState.platformSign.minimumContentWidth + 25);
                viewState.platformSign.left -= 25;
                viewState.anchorX = ((RailsView) viewState.seatCenter).left - 25;
                viewState.railsTop.left = viewState.anchorX;
            }
            if (viewState.settings.showsHeads()) {
                viewState.railsTop.enableHead();
                viewState.railsTop.height -= 8;
                if (direction == 13 && !viewState.mirrored) {
                    viewState.railsTop.selected = true;
                    // The side-6 branch checks the left spoor pair through matchesDestination,
                    // while side 9 uses the right pair.
                    if (!matchesDestination(viewState.platformSign, viewState.platformView)) {
                        viewState.railsTop.height -= 90;
                        viewState.railsTop.unusedFlag = true;
                    }
                }
            }
            if (viewState.mirrored) {
                viewState.trainSecond.setDirection(14);
                viewState.railsTop.setEndStyle(9);
                viewState.trainSecond.offsetX = 30;
                viewState.platformSign.setAlignment(1);
                viewState.platformSign.updateMargin(0);
                viewState.railsTop.top += 23;
                viewState.railsTop.height += 10 - 5;
                // Shifting left 30 while widening by 30 keeps railsTop's right edge in place.
                viewState.anchorX -= 30;
                viewState.railsTop.left -= 30;
                viewState.railsTop.width += 30;
                if (direction == 14 && !matchesDestination(viewState.platformSign, viewState.platformView)) {
                    // This uses the same 23 / 113 split as the side-9 branch, where 113 = 23 + 90
                    // follows the extra 90 shift of railsTop.top.
                    railsHeight = 113;
                    viewState.railsTop.top += 90;
                    viewState.railsTop.height -= 90;
                    viewState.railsTop.unusedFlag = true;
                } else {
                    railsHeight = 23;
                }
                setRailsBounds(viewState.railsRight, viewState.anchorX, viewState.anchorY, 20, railsHeight, viewState.platformView.state);
                viewState.railsRight.setHighlighted(highlighted);
            }
            resetPlaceSign(viewState.platformSign);
            adjustPlatformWidth(viewState, 6);
        } else {
            // For example, 2 tracks with painter left 400 give 400 - 70 - 25 = 305.
            viewState.platformView.left = (((TrackView) viewState.painter).left - ((viewState.trackCount * 25) + 20)) - 25;
            viewState.platformSign.setMinimumContentWidth(viewState.platformSign.minimumContentWidth + (viewState.platformSign.offset == 0 ? (viewState.trackCount * 25) + 45 : (viewState.trackCount * 25) + 25));
            viewState.anchorX = viewState.platformView.left;
            viewState.platformSign.left = viewState.platformView.left - 5;
            viewState.railsTop.left = IntMath.divideDifference(viewState.platformView.insetLeft, 20, 2, viewState.platformView.left);
            if (!viewState.mirrored) {
                viewState.platformSign.setAlignment(6);
                viewState.platformSign.updateMargin((viewState.platformView.insetLeft - 20) / 2 + 25);
            } else {
                viewState.platformSign.setAlignment(1);
                viewState.platformSign.updateMargin(0);
                viewState.trainSecond.setDirection(14);
                viewState.railsTop.setEndStyle(9);
                viewState.railsTop.enableAlternate();
                viewState.trainSecond.offsetX = 70;
                viewState.anchorX = ((viewState.platformView.left - 90) + (viewState.platformView.insetLeft - 20) / 2) + 20;
                viewState.railsTop.left = viewState.anchorX;
                viewState.railsTop.width = 90;
                viewState.railsTop.height = 45;
                viewState.railsTop.top = viewState.platformView.getContentBottom();
                setRailsBounds(viewState.railsRight, viewState.anchorX, viewState.anchorY, 20, viewState.railsTop.top - viewState.platformSign.top, -99);
                // The highlight here comes from railsTop, not from the highlighted parameter.
                viewState.railsRight.setHighlighted(viewState.railsTop.highlighted);
            }
        }
    }

    /**
     * The sign's right edge lands 25 past position, for example position 300 and signWidth 120
     * give left 205.
     */
    public static void placeSign(PlannerViewState viewState, int position) {
        viewState.platformSign.setAlignment(9);
        viewState.platformSign.left = (position - viewState.platformSign.signWidth) + 25;
    }

    /**
     * bordView must be a PlaatsnaamBordView and measurable a TrackView, or the casts throw. For
     * "Groningen" with a right-front spoor starting with 2 or 3 the result is always false.
     * Otherwise the front and back right spoor are compared after stripMarkers.
     */
    public static boolean matchesAlternateDestination(BordView bordView, Measurable measurable) {
        if (((PlaatsnaamBordView) bordView).text.equals("Groningen") && (((TrackView) measurable).spoorRechtsVoor.startsWith("2") || ((TrackView) measurable).spoorRechtsVoor.startsWith("3"))) {
            return false;
        }
        TrackView trackView = (TrackView) measurable;
        return TrackView.stripMarkers(trackView.spoorRechtsVoor).equals(TrackView.stripMarkers(trackView.spoorRechtsAchter));
    }

    /**
     * This is the left-side counterpart of matchesAlternateDestination. It follows the same casts
     * and the same "Groningen" rule, applied to the left front and back spoor.
     */
    public static boolean matchesDestination(BordView bordView, Measurable measurable) {
        if (((PlaatsnaamBordView) bordView).text.equals("Groningen") && (((TrackView) measurable).spoorLinksVoor.startsWith("2") || ((TrackView) measurable).spoorLinksVoor.startsWith("3"))) {
            return false;
        }
        TrackView trackView = (TrackView) measurable;
        return TrackView.stripMarkers(trackView.spoorLinksVoor).equals(TrackView.stripMarkers(trackView.spoorLinksAchter));
    }

    /**
     * This flips reversed and mirrored together, so their difference is preserved. It flips the
     * third train's direction by the same 13/14 rule and then swaps the platform's spoor sides.
     */
    public static void toggleDirection(PlannerViewState viewState) {
        viewState.reversed ^= true;
        viewState.mirrored ^= true;
        TreinView treinView = viewState.trainThird;
        if (treinView != null) {
            if (treinView.direction == 13) {
                treinView.direction = 14;
            } else {
                treinView.direction = 13;
            }
        }
        viewState.platformView.swapSpoorSides();
    }
}
