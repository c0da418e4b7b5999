/*
 * Draws a train composition, or a bus track, as a strip of numbered parts between two stop shapes,
 * laid along the x or y axis. onMeasure sizes the long side with computeLength, and onDraw walks a
 * shared cursor Point through a stop drawer, a track drawer and a closing stop drawer; each of
 * these moves the Point it is given and returns a new Point at its end. While drawing, labelCursor
 * gathers the position where the end circles go, and auxCursor anchors the gradient marker bands.
 * Layout comes from the attributes read in the two-argument constructor, from parseSegments and
 * from setters that invalidate. initPaints must run before any draw, because it creates the paints
 * and all three cursors.
 */
package nl.telvodex.planner.view.onderweg;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import advice.StyleableAttrs;

import app.codes.Journey;
import app.codes.Point;

import androidx.core.content.ContextCompat;

import app.graphics.PaintFactory;

import app.state.BoxGeometry;

import app.store.StringUtils;

import java.util.ArrayList;

/**
 * Reports its box to BoxGeometry from startX, startY and spanY; every length field below is in
 * pixels and is a multiple of density.
 */
public class TreinView extends View implements BoxGeometry {
    /**
     * Pitch of one numbered unit less one density: segmentLength / 4 - density = 9 density, so a
     * unit plus its density gap is 10 density and four of them fill segmentLength.
     */
    public final float stepSize;
    public final float tileWidth;
    public final float tickWidth;
    public final float gapSmall;
    public final float arrowSize;
    /**
     * Integer resource; all three text paints use (baseTextSize - 6) * density as their size.
     */
    public final int baseTextSize;
    /**
     * Pixels per sp from TypedValue.applyDimension; each size in the constructors is a multiple of
     * it.
     */
    public final float density;
    public final float circleSize;
    /**
     * Outer colour of every marker band gradient, and markerColor is the colour at the track edge.
     */
    public final int gradientColor;
    /**
     * uiMode masked with 48; vertical track labels on flipped parts pick their paint by colour
     * only when this is not 32.
     */
    public final int nightMode;
    public final float segmentLength;
    public final float blockSize;
    /**
     * A "bus" prefix switches to the bus drawing and bus colours; for placeholder tracks the text
     * is drawn on the track.
     */
    public String label;
    public int startX;
    public int startY;
    /**
     * offsetY is recomputed by updateDimensions; both are read back through getArrowOffsetX/Y and
     * toString.
     */
    public int offsetX;
    public int offsetY;
    /**
     * Draws the whole track as one selected block with no numbers and switches updateColors to the
     * highlight colours.
     */
    public boolean highlighted;
    /**
     * Skips most shadow, highlight and backing fills drawn behind the parts and stops.
     */
    public boolean noShadow;
    public boolean shadow, isolated;
    /**
     * When true, onDraw uses the horizontal drawers and onMeasure puts computeLength on the width,
     * so the track runs along x.
     */
    public boolean vertical;
    /**
     * Values 13 and 14 pick which end the stops sit at and where the marker bands go; other values
     * use the default layouts.
     */
    public int direction;
    /**
     * Desired sizes including padding, kept by onMeasure before resolving against the specs and
     * read by onDraw to size bands.
     */
    public int measuredWidth;
    public int measuredHeight;
    public int platform;
    /**
     * Unit count used instead of segmentCount whenever segmentCount is zero or less.
     */
    public int placeholderCount;
    /**
     * Number of units to label; zero or less draws a placeholder block (or a bus track) instead of
     * numbered parts.
     */
    public int segmentCount;
    /**
     * Units per part, parallel to signs, filled by parseSegments; the track drawers put a single
     * part of segmentCount here when it is null or empty.
     */
    public int[] counts;
    /**
     * Per part: -1 draws it crossed out with no labels, 1 flipped (vertical track only), 0 plain.
     */
    public int[] signs;
    public Point cursor;
    /**
     * Set by onDraw at the track start and moved by the track drawer a number of steps along the
     * track; the end circles are drawn at its final value.
     */
    public Point labelCursor;
    /**
     * Anchor for the marker bands, kept apart from cursor because the track drawers move the Point
     * they receive.
     */
    public Point auxCursor;
    public Paint shadowPaint;
    public Paint outlinePaint;
    public Paint linePaint;
    public Paint fillPaint;
    public Paint labelPaint;
    public Paint selectedPaint;
    public Paint highlightPaint;
    public Paint hatchPaint;
    public Paint accentPaint;
    public Paint markerPaint;
    public Paint tickPaint;
    public Paint numberPaint;
    public Paint textPaint;
    public int textHeight;
    /**
     * Rebuilt by every stop drawer call, so it only ever holds the last stop shape.
     */
    public Path path;
    public Paint trackPaint;
    public Paint dashedTrackPaint;
    /**
     * Reused by the bus track for its solid and offset dashed centre lines.
     */
    public Path upperPath;
    public Path lowerPath;
    /**
     * A trailing spacer stop and the matching extra length need both showSpacer and spacerAtEnd;
     * showSpacer alone also drops shadowPaint alpha to 128.
     */
    public boolean showSpacer;
    public boolean spacerAtEnd;
    public Paint dotFillPaint;
    public Paint dotStrokePaint;
    /**
     * Reverses the parsed part order and, in the vertical track, turns off the count-up numbering
     * that reverse would choose.
     */
    public boolean reversed;
    /**
     * Height in layout units for BoxGeometry; 59 by default, the same value updateDimensions gives
     * for zero or four units.
     */
    public int spanY;
    public int routeColor;
    public int routeDashColor;
    public int markerColor;
    /**
     * 0 draws no end circles; 1, 13 and 14 choose where along the numbered labels the circle
     * lands, any other value puts it past the last one.
     */
    public int endMarker;
    public boolean showStar;
    public String[] stationNames;
    /**
     * When above zero, places the circle at this label number instead, after clamping it into
     * minIndex..maxIndex.
     */
    public int fixedIndex;
    /**
     * Lowest and highest label index of the plain or flipped parts in the last vertical draw; used
     * to clamp fixedIndex.
     */
    public int minIndex;
    public int maxIndex;
    public int routeCode;
    public int zeroIndex;
    /**
     * Per part flag parsed from a comma list; a set flag draws that part hatched with numbers in
     * numberPaint and keeps them out of minIndex..maxIndex.
     */
    public boolean[] highlightFlags;

    /**
     * Gradient strip arrowSize high just below a tileWidth-high row, extent long, fading from
     * markerColor at the row edge to gradientColor outward; a new Paint and shader are built on
     * each call.
     */
    public final void drawHorizontalBand(Canvas c, Point pt, float extent) {
        LinearGradient grad = new LinearGradient(
            pt.x, pt.y + tileWidth,
            pt.x, pt.y + tileWidth + arrowSize,
            markerColor, gradientColor, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setShader(grad);
        c.drawRect(new RectF(pt.x, pt.y + tileWidth, pt.x + extent, pt.y + tileWidth + arrowSize), paint);
    }

    /**
     * Closes the band at the right end of a row: a strip arrowSize wide to the right of pt, plus
     * half-size patches over the top and bottom corners whose gradients run diagonally toward pt.
     */
    public final void drawCornerShadows(Canvas c, Point pt) {
        LinearGradient diagonal = new LinearGradient(
            pt.x + arrowSize, pt.y,
            pt.x, pt.y,
            gradientColor, markerColor, Shader.TileMode.CLAMP);
        Paint diagonalPaint = new Paint();
        diagonalPaint.setShader(diagonal);
        c.drawRect(new RectF(pt.x, pt.y, pt.x + arrowSize, pt.y + tileWidth), diagonalPaint);

        LinearGradient diagonal2 = new LinearGradient(
            pt.x + arrowSize / 2.0f, pt.y - arrowSize / 2.0f,
            pt.x, pt.y,
            gradientColor, markerColor, Shader.TileMode.CLAMP);
        Paint diagonal2Paint = new Paint();
        diagonal2Paint.setShader(diagonal2);
        c.drawRect(new RectF(pt.x - density, pt.y - arrowSize / 2.0f, pt.x + arrowSize / 2.0f, pt.y), diagonal2Paint);

        LinearGradient diagonal3 = new LinearGradient(
            pt.x, pt.y + tileWidth,
            pt.x + arrowSize / 2.0f, pt.y + tileWidth + arrowSize / 2.0f,
            markerColor, gradientColor, Shader.TileMode.CLAMP);
        Paint diagonal3Paint = new Paint();
        diagonal3Paint.setShader(diagonal3);
        c.drawRect(new RectF(pt.x - density, pt.y + tileWidth, pt.x + arrowSize / 2.0f, pt.y + tileWidth + arrowSize / 2.0f), diagonal3Paint);
    }

    /**
     * Gradient strip arrowSize wide to the right of a tileWidth-wide column, extent tall.
     */
    public final void drawVerticalBand(Canvas c, Point pt, float extent) {
        LinearGradient grad = new LinearGradient(
            pt.x + tileWidth, pt.y,
            pt.x + tileWidth + arrowSize, pt.y,
            markerColor, gradientColor, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setShader(grad);
        c.drawRect(new RectF(pt.x + tileWidth, pt.y, pt.x + tileWidth + arrowSize, pt.y + extent), paint);
    }

    /**
     * Draws one stop shape across a tileWidth-wide column plus two short ticks, moves pt down past
     * it and returns a copy of pt. Both branches move pt by 19 density (density + density +
     * blockSize, or blockSize + density + density), the stopLength computeLength reserves.
     */
    public final Point drawVerticalStop(Canvas c, Point pt, boolean top) {
        // Inset of each tick from the column side: with density 2, (20 - 6) / 2 = 7 px, so the
        // ticks start 7 px in from each side and run 6 px toward the centre.
        float safeSpace = (tileWidth / 2.0f - tickWidth) / 2.0f;
        if (!top) {
            pt.y += density;
            c.drawLine(Math.round(pt.x + safeSpace), pt.y, PaintFactory.roundSum(pt.x, safeSpace, tickWidth), pt.y, linePaint);
            c.drawLine(Math.round(pt.x - safeSpace + tileWidth), pt.y, Math.round(pt.x - safeSpace + tileWidth - tickWidth), pt.y, linePaint);
        }

        float shortSide = gapSmall;
        float longSide = blockSize;
        if (!top) {
            pt.y += density;
            // Shadows the field and equals blockSize - gapSmall = 9 density, the height of the
            // straight-sided part before the apex.
            float stepSize = longSide - shortSide;
            // Flat top across the column, sides down stepSize, apex at the centre blockSize below:
            // a shape pointing down, away from a track above it.
            path = new Path();
            path.setFillType(Path.FillType.WINDING);
            path.moveTo(pt.x, pt.y);
            path.lineTo(Math.round(pt.x + tileWidth), pt.y);
            path.lineTo(Math.round(pt.x + tileWidth), Math.round(pt.y + stepSize));
            path.lineTo(Math.round(tileWidth / 2.0f + pt.x), Math.round(pt.y + longSide));
            path.lineTo(pt.x, Math.round(pt.y + stepSize));
            path.close();
            // The shadow fill goes first so the outline stays on top of it.
            if (!noShadow) {
                c.drawPath(path, shadowPaint);
            }
            c.drawPath(path, outlinePaint);
            pt.y += longSide;
        } else {
            // Mirror shape for the top stop: apex at the top centre, shoulders gapSmall lower,
            // flat bottom near blockSize, so it points away from the track below.
            path = new Path();
            path.setFillType(Path.FillType.WINDING);
            path.moveTo(Math.round(tileWidth / 2.0f + pt.x), pt.y);
            path.lineTo(Math.round(pt.x + tileWidth), Math.round(pt.y + shortSide));
            path.lineTo(Math.round(pt.x + tileWidth), PaintFactory.sumMinus(pt.y, longSide, density));
            path.lineTo(pt.x, PaintFactory.sumMinus(pt.y, longSide, density));
            path.lineTo(pt.x, Math.round(pt.y + shortSide));
            path.close();
            if (!noShadow) {
                c.drawPath(path, shadowPaint);
            }
            c.drawPath(path, outlinePaint);
            pt.y += longSide + density;
        }

        // The top stop puts its ticks after the shape and the bottom stop before it, so in both
        // cases the ticks sit on the side facing the track.
        if (top) {
            c.drawLine(Math.round(pt.x + safeSpace), pt.y, PaintFactory.roundSum(pt.x, safeSpace, tickWidth), pt.y, linePaint);
            c.drawLine(Math.round(pt.x - safeSpace + tileWidth), pt.y, Math.round(pt.x - safeSpace + tileWidth - tickWidth), pt.y, linePaint);
            pt.y += density;
        }

        return new Point(pt.x, pt.y);
    }

    /**
     * Same stop as drawVerticalStop turned to run along x, moving pt.x instead; here the top
     * branch advances blockSize + density = 18 density and the other branch 20 density.
     */
    public final Point drawHorizontalStop(Canvas c, Point pt, boolean top) {
        float safeSpace = (tileWidth / 2.0f - tickWidth) / 2.0f;
        if (!top) {
            pt.x += density;
            c.drawLine(pt.x, Math.round(pt.y + safeSpace), pt.x, PaintFactory.roundSum(pt.y, safeSpace, tickWidth), linePaint);
            c.drawLine(pt.x, Math.round(pt.y - safeSpace + tileWidth), pt.x, Math.round(pt.y - safeSpace + tileWidth - tickWidth), linePaint);
        }

        float shortSide = gapSmall;
        float longSide = blockSize;
        if (!top) {
            pt.x += density;
            float stepSize = longSide - shortSide;
            path = new Path();
            path.setFillType(Path.FillType.WINDING);
            path.moveTo(pt.x, pt.y);
            path.lineTo(pt.x, Math.round(pt.y + tileWidth));
            path.lineTo(Math.round(pt.x + stepSize), Math.round(pt.y + tileWidth));
            path.lineTo(Math.round(pt.x + longSide), Math.round(tileWidth / 2.0f + pt.y));
            path.lineTo(Math.round(pt.x + stepSize), pt.y);
            path.close();
            if (!noShadow) {
                c.drawPath(path, shadowPaint);
            }
            c.drawPath(path, outlinePaint);
            pt.x += longSide + density;
        } else {
            path = new Path();
            path.setFillType(Path.FillType.WINDING);
            path.moveTo(pt.x, Math.round(tileWidth / 2.0f + pt.y));
            path.lineTo(Math.round(pt.x + shortSide), Math.round(pt.y + tileWidth));
            path.lineTo(PaintFactory.sumMinus(pt.x, longSide, density), Math.round(pt.y + tileWidth));
            path.lineTo(PaintFactory.sumMinus(pt.x, longSide, density), pt.y);
            path.lineTo(Math.round(pt.x + shortSide), pt.y);
            path.close();
            if (!noShadow) {
                c.drawPath(path, shadowPaint);
            }
            c.drawPath(path, outlinePaint);
            pt.x += longSide;
        }

        if (top) {
            c.drawLine(pt.x, Math.round(pt.y + safeSpace), pt.x, PaintFactory.roundSum(pt.y, safeSpace, tickWidth), linePaint);
            c.drawLine(pt.x, Math.round(pt.y - safeSpace + tileWidth), pt.x, Math.round(pt.y - safeSpace + tileWidth - tickWidth), linePaint);
            pt.x += density;
        }

        return new Point(pt.x, pt.y);
    }

    /**
     * Circle of diameter circleSize whose bounding box starts at pt, filled and then stroked.
     */
    public final void drawEndCircles(Canvas c, Point pt) {
        c.drawCircle(pt.x + circleSize / 2.0f, pt.y + circleSize / 2.0f, circleSize / 2.0f, dotFillPaint);
        c.drawCircle(pt.x + circleSize / 2.0f, pt.y + circleSize / 2.0f, circleSize / 2.0f, dotStrokePaint);
    }

    /**
     * Draws the track body downward from pt in one of four modes (bus, highlighted, placeholder,
     * numbered parts), returns the point below it and moves labelCursor.y to the end circle's
     * spot. It also rewrites minIndex, maxIndex and fixedIndex, and may replace counts and signs;
     * reverse picks the part order and numbering direction.
     */
    public final Point drawVerticalTrack(Canvas c, Point pt, boolean reverse) {
        float safeSpace = (tileWidth / 2.0f - tickWidth) / 2.0f;
        int segments = segmentCount <= 0 ? placeholderCount : segmentCount;
        boolean showTrack = isBus();
        float trackLength = segmentLength;
        float trackHeight;
        // Bus mode: the solid line starts at pt.y and the dashed copy 3 density lower; with the
        // 3-on 3-off dashes applyRouteColors sets when routeDashColor is non-zero, the two
        // patterns interleave and the colours alternate every 3 density. labelCursor is left where
        // it was.
        if (showTrack) {
            if (highlighted) {
                if (!noShadow) {
                    c.drawRect(pt.x, pt.y, Math.round(pt.x + tileWidth), Math.round(pt.y + trackLength), highlightPaint);
                }
            } else {
                upperPath.reset();
                upperPath.moveTo(pt.x + tileWidth / 2.0f, pt.y);
                upperPath.lineTo(pt.x + tileWidth / 2.0f, pt.y + trackLength);
                c.drawPath(upperPath, trackPaint);
                lowerPath.reset();
                lowerPath.moveTo(pt.x + tileWidth / 2.0f, density * 3.0f + pt.y);
                lowerPath.lineTo(pt.x + tileWidth / 2.0f, pt.y + trackLength);
                c.drawPath(lowerPath, dashedTrackPaint);
            }
            c.drawRect(pt.x, pt.y, Math.round(tileWidth + pt.x), Math.round(pt.y + trackLength), fillPaint);
            trackHeight = trackLength;
        } else {
            // numbered: labels drawn so far; skipped: positions before the first numbered label
            float numbered = 4.0f;
            float indicator = 0.0f;
            float skipped;
            // Highlighted mode: 10 density per unit, so 6 units give 60 density, else
            // segmentLength; numbered is 0, so the circle offset is 0, or -0.5 step when endMarker
            // is 1.
            if (highlighted) {
                if (segments > 0) {
                    trackHeight = (density + stepSize) * segments;
                } else {
                    trackHeight = trackLength;
                }
                if (!noShadow) {
                    c.drawRect(pt.x, pt.y, Math.round(pt.x + tileWidth), Math.round(pt.y + trackHeight), highlightPaint);
                }
                c.drawRect(pt.x, pt.y, Math.round(tileWidth + pt.x), Math.round(pt.y + trackHeight), selectedPaint);
                if (showStar) {
                    c.drawText("*", pt.x + tileWidth / 2.0f - density * 2.0f, density * 4.0f + (pt.y + textHeight / 2), textPaint);
                }
                numbered = 0.0f;
                skipped = 0.0f;
            } else if (segmentCount <= 0) {
                minIndex = 1;
                if (segments <= 0) {
                    maxIndex = 4;
                    trackHeight = trackLength;
                } else {
                    numbered = segments + 0.0f;
                    maxIndex = segments;
                    trackHeight = (density + stepSize) * segments;
                }
                if (!noShadow) {
                    c.drawRect(pt.x, pt.y, Math.round(pt.x + tileWidth), Math.round(pt.y + trackHeight), labelPaint);
                }
                c.drawRect(pt.x, pt.y, Math.round(tileWidth + pt.x), Math.round(pt.y + trackHeight), fillPaint);
                skipped = 0.0f;
            } else {
                // Numbered mode; without parsed parts, the whole composition becomes one unsigned
                // part of segmentCount units, stored back into the fields so later draws and the
                // gap checks below see it.
                int countsLength;
                if (counts != null && counts.length > 0) {
                    countsLength = counts.length;
                } else {
                    counts = new int[]{segmentCount};
                    signs = new int[]{0};
                    countsLength = 1;
                }
                // minIndex starts high so the first plain part lowers it; if every part is crossed
                // out or flagged, 99 and 0 remain.
                minIndex = 99;
                maxIndex = 0;
                int index = 1;
                numbered = 0.0f;
                skipped = 0.0f;

                // Per part: a density-thick separator before every part except the first, then its
                // body by sign, then one label per unit, then pt.y moves past it.
                for (int i = 0; i < countsLength; i++) {
                    if (i > 0) {
                        if (!noShadow) {
                            c.drawRect(Math.round(pt.x + safeSpace), pt.y, Math.round(pt.x - safeSpace + tileWidth), pt.y + density, labelPaint);
                        }
                        pt.y += density;
                    }

                    int count;
                    boolean crossedOut;
                    boolean flipped;
                    // reverse with reversed unset reads parts first to last, otherwise last to
                    // first; counts {3,5} draw 3 then 5 in the first case and 5 then 3 in the
                    // second.
                    if (reverse && !reversed) {
                        count = counts[i];
                        crossedOut = signs[i] < 0;
                        flipped = signs[i] > 0;
                    } else {
                        count = counts[countsLength - i - 1];
                        crossedOut = signs[signs.length - i - 1] < 0;
                        flipped = signs[signs.length - i - 1] > 0;
                    }

                    float labelOffset = density * 2.0f;
                    // Part length is 10 density per unit less 2 density: with density 2 and 3
                    // units, 60 - 4 = 56 px, and pt.y then moves 58 px at the end of the part.
                    int trackPos = Math.round((stepSize + density) * count - labelOffset);
                    // Crossed-out parts get an X and an inner outline but no labels; index still
                    // jumps past their units, and they count toward skipped only while no label
                    // has been numbered.
                    if (crossedOut) {
                        if (!noShadow) {
                            c.drawRect(pt.x + density, pt.y, PaintFactory.sumMinus(pt.x, tileWidth, density), Math.round(pt.y + trackPos), highlightPaint);
                        }
                        c.drawLine(pt.x + density, pt.y, PaintFactory.sumMinus(pt.x, tileWidth, density), Math.round(pt.y + trackPos), tickPaint);
                        c.drawLine(pt.x + density, Math.round(pt.y + trackPos), PaintFactory.sumMinus(pt.x, tileWidth, density), pt.y, tickPaint);
                        c.drawRect(density * 1.5f + pt.x, pt.y + density * 0.5f, PaintFactory.sumMinus(pt.x, tileWidth, density * 1.5f), PaintFactory.sumMinus(pt.y, trackPos, density * 0.5f), tickPaint);
                        index += count;
                        if (numbered == 0.0f) {
                            skipped += count;
                        }
                    } else {
                        boolean[] trackBypass = highlightFlags;
                        if (trackBypass != null && trackBypass.length > i && (reverse && trackBypass[i] || !reverse && trackBypass[countsLength - i - 1])) {
                            if (!noShadow) {
                                c.drawRect(pt.x + density, pt.y, PaintFactory.sumMinus(pt.x, tileWidth, density), Math.round(pt.y + trackPos), hatchPaint);
                                c.drawRect(density * 0.5f + pt.x, pt.y + density * 0.5f, PaintFactory.sumMinus(pt.x, tileWidth, density * 0.5f), PaintFactory.sumMinus(pt.y, trackPos, density * 0.5f), tickPaint);
                            }
                        } else {
                            // Example: two plain parts {3,5} give minIndex 1 and maxIndex 8.
                            if (index < minIndex) {
                                minIndex = index;
                            }

                            if (index + count - 1 > maxIndex) {
                                maxIndex = index + count - 1;
                            }

                            // Flipped parts are filled with markerPaint and outlined in
                            // accentPaint; plain parts get a labelPaint backing and a fillPaint
                            // body inset half a density.
                            if (flipped) {
                                c.drawRect(pt.x, pt.y, Math.round(pt.x + tileWidth), Math.round(pt.y + trackPos), markerPaint);
                                c.drawRect(density * 0.5f + pt.x, pt.y + density * 0.5f, PaintFactory.sumMinus(pt.x, tileWidth, density * 0.5f), PaintFactory.sumMinus(pt.y, trackPos, density * 0.5f), accentPaint);
                            } else {
                                if (!noShadow) {
                                    c.drawRect(pt.x, pt.y, Math.round(pt.x + tileWidth), Math.round(pt.y + trackPos), labelPaint);
                                }
                                c.drawRect(density * 0.5f + pt.x, pt.y + density * 0.5f, PaintFactory.sumMinus(pt.x, tileWidth, density * 0.5f), PaintFactory.sumMinus(pt.y, trackPos, density * 0.5f), fillPaint);
                            }
                        }

                        for (int j = 0; j < count; j++) {
                            // Counting up shows index itself; counting down shows segmentCount -
                            // index + 1, so with 8 units index 1 reads "8" and index 8 reads "1".
                            String labelText = reverse && !reversed ? String.valueOf(index) : String.valueOf(segmentCount - index + 1);
                            // One-digit labels sit 2 density left of centre, longer ones 5
                            // density, which keeps them roughly centred in the column.
                            float textX = tileWidth / 2.0f + pt.x - (labelText.length() < 2 ? labelOffset : density * 5.0f);
                            // One label row per stepSize inside the part, dropped 4 density plus
                            // half the text height.
                            float textY = density * 4.0f + (j * stepSize + pt.y + textHeight / 2);
                            boolean[] flags = highlightFlags;
                            // Labels of flagged parts use numberPaint and do not raise numbered;
                            // they add to skipped only while numbered is still 0.
                            if (flags != null && flags.length > i && (reverse && flags[i] || !reverse && flags[flags.length - i - 1])) {
                                c.drawText(labelText, textX, textY, numberPaint);
                                if (numbered == 0.0f) {
                                    skipped += 1.0f;
                                }
                            } else {
                                // On flipped parts, and only when nightMode is not 32, textPaint
                                // is used if labelPaint's colour counts as dark to
                                // StringUtils.isColorDark, otherwise labelPaint itself draws the
                                // text.
                                if (flipped && nightMode != 32) {
                                    if (StringUtils.isColorDark(labelPaint.getColor())) {
                                        c.drawText(labelText, textX, textY, textPaint);
                                    } else {
                                        c.drawText(labelText, textX, textY, labelPaint);
                                    }
                                } else {
                                    c.drawText(labelText, textX, textY, textPaint);
                                }
                                numbered += 1.0f;
                            }
                            index++;
                        }
                    }

                    // Moves past the part plus one density, where the next part's separator
                    // begins.
                    pt.y += trackPos + density;
                }
                trackHeight = trackLength;
            }

            // endMarker 1 centres the circle on the numbered labels (8 labels give 3.5 steps);
            // with reverse, 13 leaves 0 and 14 takes the last label, numbered - 1; without reverse
            // 13 and 14 swap those roles; any other value goes past the last label.
            if (reverse) {
                if (endMarker == 1) {
                    indicator = numbered / 2.0f - 0.5f;
                } else if (endMarker != 13) {
                    if (endMarker == 14) {
                        indicator = numbered - 1.0f;
                    } else {
                        indicator = numbered;
                    }
                }
            } else if (endMarker == 1) {
                indicator = numbered / 2.0f - 0.5f;
            } else if (endMarker == 13) {
                indicator = numbered - 1.0f;
            } else if (endMarker != 14) {
                indicator = numbered;
            }

            // The clamp writes back into the field, so later draws start from the clamped value;
            // in highlighted mode minIndex and maxIndex keep what an earlier draw left, 0 at
            // first, which clamps fixedIndex to 0.
            if (fixedIndex > 0) {
                if (fixedIndex < minIndex) {
                    fixedIndex = minIndex;
                }
                if (fixedIndex > maxIndex) {
                    fixedIndex = maxIndex;
                }
                // With reverse, skipped is subtracted here and added back below, so the circle
                // lands fixedIndex - 1 steps down (fixedIndex 3 gives 2 steps); otherwise it is
                // segments - fixedIndex (8 and 3 give 5).
                if (reverse) {
                    indicator = fixedIndex - 1 - skipped;
                } else {
                    indicator = segments - fixedIndex;
                }
            }

            // Example: stepSize 18 px, skipped 2 and indicator 3.5 move the circle 99 px down.
            labelCursor.y += (skipped + indicator) * stepSize;
            // each gap between train parts shifts the marker a little further
            if (counts != null && counts.length > 0 && counts[0] <= indicator) {
                labelCursor.y += density * 2.0f;
            }

            // Example: counts {4,4,4} and indicator 5 pass only the first check (4 <= 5, not 8 <=
            // 5), adding one 2-density shift; counts are read in stored order here whatever order
            // the parts were drawn in.
            if (counts != null && counts.length > 1 && counts[0] + counts[1] <= indicator) {
                labelCursor.y += density * 2.0f;
            }

            if (counts != null && counts.length > 2 && counts[0] + counts[1] + counts[2] <= indicator) {
                labelCursor.y += density * 2.0f;
            }
        }

        // Rotates 90 degrees for reverse and 270 otherwise around the centre of a segmentLength
        // block; bus labels are skipped, so only placeholder text is drawn here, and pt is put
        // back afterwards.
        if (!highlighted && (segmentCount <= 0 || isBus())) {
            pt.x += tileWidth / 2.0f;
            pt.y += trackLength / 2.0f;
            c.save();
            c.rotate(reverse ? 90.0f : 270.0f, pt.x, pt.y);
            if (!label.startsWith("bus")) {
                c.drawText(label, density * 2.0f + (pt.x - trackLength / 2.0f), pt.y + textHeight / 2, textPaint);
            }

            c.restore();
            pt.x -= tileWidth / 2.0f;
            pt.y -= trackLength / 2.0f;
        }

        // Numbered compositions have already moved pt part by part inside the loop. Only
        // highlighted, placeholder and bus tracks advance by the whole height here.
        if (highlighted || segmentCount <= 0 || isBus()) {
            pt.y += trackHeight;
        }
        return new Point(pt.x, pt.y);
    }

    /**
     * Draws the track body along x from pt and moves labelCursor.x to the end circle's spot,
     * mirroring drawVerticalTrack. It has no bus mode, no fixedIndex, no flipped styling and no
     * minIndex/maxIndex, and with reverse it always reads parts first to last, whatever reversed
     * holds.
     */
    public final Point drawHorizontalTrack(Canvas c, Point pt, boolean reverse) {
        float safeSpace = (tileWidth / 2.0f - tickWidth) / 2.0f;
        int segments = segmentCount <= 0 ? placeholderCount : segmentCount;
        float offset = 0.0f;
        float length = segmentLength;
        float numbered;
        float skipped;
        // Highlighted length is 10 density per unit when a count exists, else segmentLength.
        if (highlighted) {
            if (segments > 0) {
                length = (density + stepSize) * segments;
            }
            if (!noShadow) {
                c.drawRect(pt.x, pt.y, Math.round(pt.x + length), Math.round(pt.y + tileWidth), highlightPaint);
            }
            c.drawRect(pt.x, pt.y, Math.round(pt.x + length), Math.round(pt.y + tileWidth), selectedPaint);
            numbered = 0.0f;
            skipped = 0.0f;
        } else {
            // Placeholder mode keeps numbered at 4 unless placeholderCount gives a unit count.
            numbered = 4.0f;
            if (segmentCount <= 0) {
                if (segments > 0) {
                    float segmentsF = segments;
                    length = (density + stepSize) * segmentsF;
                    numbered = segmentsF + 0.0f;
                }

                if (!noShadow) {
                    c.drawRect(pt.x, pt.y, Math.round(pt.x + length), Math.round(pt.y + tileWidth), labelPaint);
                }

                c.drawRect(pt.x, pt.y, Math.round(pt.x + length), Math.round(pt.y + tileWidth), fillPaint);
                skipped = 0.0f;
            } else {
                int countsLength;
                if (counts != null && counts.length > 0) {
                    countsLength = counts.length;
                } else {
                    counts = new int[]{segmentCount};
                    signs = new int[]{0};
                    countsLength = 1;
                }

                int labelX = 1;
                numbered = 0.0f;
                skipped = 0.0f;

                for (int trackSegmentPos = 0; trackSegmentPos < countsLength; ++trackSegmentPos) {
                    if (trackSegmentPos > 0) {
                        if (!noShadow) {
                            c.drawRect(pt.x, Math.round(pt.y + safeSpace), pt.x + density, Math.round(pt.y - safeSpace + tileWidth), labelPaint);
                        }

                        pt.x += density;
                    }

                    int segCount;
                    boolean crossedOut;
                    if (reverse) {
                        segCount = counts[trackSegmentPos];
                        crossedOut = signs[trackSegmentPos] < 0;
                    } else {
                        segCount = counts[countsLength - trackSegmentPos - 1];
                        crossedOut = signs[signs.length - trackSegmentPos - 1] < 0;
                    }

                    // Part width is 10 density per unit less one density, so a part plus its
                    // separator spans exactly its units: density 2 and 3 units give 59 px, and
                    // pt.x moves 60.
                    int offsetWidth = Math.round((stepSize + density) * segCount - density);
                    // Crossed-out parts get only the X, with no inner rectangle.
                    if (crossedOut) {
                        if (!noShadow) {
                            c.drawRect(pt.x, pt.y, Math.round(offsetWidth + pt.x), Math.round(pt.y + tileWidth), highlightPaint);
                        }
                        c.drawLine(pt.x, pt.y, Math.round(pt.x + offsetWidth), Math.round(pt.y + tileWidth), tickPaint);
                        c.drawLine(Math.round(pt.x + offsetWidth), pt.y, pt.x, Math.round(pt.y + tileWidth), tickPaint);
                        labelX += segCount;
                        if (numbered == 0.0f) {
                            skipped += segCount;
                        }
                    } else {
                        // Flagged parts get only the highlightPaint backing and no fillPaint body.
                        boolean[] shifted = highlightFlags;
                        if (shifted != null && shifted.length > trackSegmentPos && (reverse && shifted[trackSegmentPos] || !reverse && shifted[countsLength - trackSegmentPos - 1])) {
                            if (!noShadow) {
                                c.drawRect(pt.x, pt.y, Math.round(offsetWidth + pt.x), Math.round(pt.y + tileWidth), highlightPaint);
                            }
                        } else {
                            if (!noShadow) {
                                c.drawRect(pt.x, pt.y, Math.round(offsetWidth + pt.x), Math.round(pt.y + tileWidth), labelPaint);
                            }

                            c.drawRect(pt.x, pt.y, Math.round(offsetWidth + pt.x), Math.round(pt.y + tileWidth), fillPaint);
                        }

                        for (int j = 0; j < segCount; ++j) {
                            String lbl;
                            if (reverse) {
                                lbl = String.valueOf(labelX);
                            } else {
                                lbl = String.valueOf(segmentCount - labelX + 1);
                            }

                            // wider labels alternate up and down so they do not overlap
                            float shift;
                            // Single-digit labels other than "9" stay on the centre line; the rest
                            // move 2 density up when labelX is odd and 2 density down when it is
                            // even, so labelX 10 and 11 land on opposite sides.
                            if (lbl.length() <= 1 && !lbl.equals("9")) {
                                shift = 0.0f;
                            } else {
                                shift = density * -2.0f;
                                if (labelX % 2 == 0) {
                                    shift = density * 2.0f;
                                }
                            }

                            boolean[] shiftedArray = highlightFlags;
                            if (shiftedArray != null && shiftedArray.length > trackSegmentPos && (reverse && shiftedArray[trackSegmentPos] || !reverse && shiftedArray[shiftedArray.length - trackSegmentPos - 1])) {
                                // x steps by stepSize per unit from 4 density into the part; y is
                                // the tile centre plus half the text height plus the shift.
                                c.drawText(lbl, density * 4.0f + (j * stepSize + pt.x), pt.y + textHeight / 2 + tileWidth / 2.0f + shift, numberPaint);
                                if (numbered == 0.0f) {
                                    skipped += 1.0f;
                                }
                            } else {
                                c.drawText(lbl, density * 4.0f + (j * stepSize + pt.x), pt.y + textHeight / 2 + tileWidth / 2.0f + shift, textPaint);
                                numbered += 1.0f;
                            }

                            ++labelX;
                        }
                    }

                    pt.x += offsetWidth + density;
                }
            }
        }

        // Same endMarker mapping as drawVerticalTrack; with 13 under reverse, or 14 without it,
        // the offset stays 0.
        if (reverse) {
            if (endMarker == 1) {
                offset = numbered / 2.0f - 0.5f;
            } else if (endMarker != 13) {
                if (endMarker == 14) {
                    offset = numbered - 1.0f;
                } else {
                    offset = numbered;
                }
            }
        } else if (endMarker == 1) {
            offset = numbered / 2.0f - 0.5f;
        } else if (endMarker == 13) {
            offset = numbered - 1.0f;
        } else if (endMarker != 14) {
            offset = numbered;
        }

        labelCursor.x += (skipped + offset) * stepSize;
        // Only placeholder tracks get their label, drawn unrotated at the track start.
        if (!highlighted && segmentCount <= 0) {
            c.drawText(label, density * 2.0f + pt.x, pt.y + textHeight / 2 + tileWidth / 2.0f, textPaint);
        }

        // Numbered parts already moved pt.x inside the loop; only highlighted and placeholder
        // tracks advance by the whole length here.
        if (highlighted || segmentCount <= 0) {
            pt.x += length;
        }
        return new Point(pt.x, pt.y);
    }

    /**
     * The BoxGeometry getters below report startX as both left edges, startY as the top, startY +
     * spanY as the bottom and an inset of 0.
     */
    @Override
    public final int getInsetLeft() {
        return 0;
    }

    @Override
    public final int getLeftEdge() {
        return startX;
    }

    @Override
    public final int getContentBottom() {
        return startY + spanY;
    }

    @Override
    public final int getTopEdge() {
        return startY;
    }

    @Override
    public final int getBlockHeight() {
        return spanY;
    }

    @Override
    public final int getContentLeft() {
        return startX;
    }

    /**
     * A null label never counts as a bus.
     */
    public final boolean isBus() {
        return label != null && label.startsWith("bus");
    }

    /**
     * Vertical views return offsetY and others offsetX; when a marker exists and the flag is set,
     * arrowSize / density (8) is taken off, so offsetY 10 gives 2. With vertical set and direction
     * not 13 the flag is ignored.
     */
    public final int getArrowOffsetX(boolean direction) {
        if (vertical) {
            if (this.direction != 13) {
                return offsetY;
            } else {
                return hasMarker() && direction ? offsetY - (int) (arrowSize / density) : offsetY;
            }
        } else {
            return hasMarker() && direction ? offsetX - (int) (arrowSize / density) : offsetX;
        }
    }

    /**
     * Swaps axes like getArrowOffsetX; for non-vertical views the subtraction also needs direction
     * 14.
     */
    public final int getArrowOffsetY(boolean direction) {
        if (vertical) {
            return hasMarker() && direction ? offsetX - (int) (arrowSize / density) : offsetX;
        } else {
            return hasMarker() && direction && this.direction == 14 ? offsetY - (int) (arrowSize / density) : offsetY;
        }
    }

    /**
     * updateDimensions then recomputes offsetY and spanY from the new count and requests layout.
     */
    public final void setSegmentCount(int count) {
        segmentCount = count;
        updateDimensions(count);
    }

    // A leading '+' or '-' on a part sets its sign to 1 or -1, otherwise 0
    public final void parseSegments(String segments, boolean reversed) {
        // A null or empty string leaves counts and signs as they were.
        if (segments != null && !segments.isEmpty()) {
            String[] parts = segments.split(",");
            // Example: "3,+2,-1" with reversed becomes "-1", "+2", "3", giving counts {1,2,3} and
            // signs {-1,1,0}.
            if (reversed) {
                String[] reverse = new String[parts.length];
                int last = parts.length - 1;

                for (int i = last; i >= 0; --i) {
                    reverse[i] = parts[last - i];
                }

                parts = reverse;
            }

            // Needed because "," alone splits into zero parts, since split drops trailing empty
            // strings.
            if (parts.length > 0) {
                signs = new int[parts.length];
                counts = new int[parts.length];

                for (int trackIndex = 0; trackIndex < parts.length; ++trackIndex) {
                    String trackNum = parts[trackIndex];
                    // Every part must have at least one character, because charAt(0) is read
                    // unconditionally; an empty middle part as in "3,,2" fails here.
                    char firstChar = trackNum.charAt(0);
                    switch (firstChar) {
                        case '+':
                            signs[trackIndex] = 1;
                            trackNum = trackNum.substring(1);
                            break;
                        case '-':
                            signs[trackIndex] = -1;
                            trackNum = trackNum.substring(1);
                            break;
                        default:
                            signs[trackIndex] = 0;
                    }

                    counts[trackIndex] = StringUtils.parseInt(trackNum);
                }
            }
        }
    }

    /**
     * Only invalidates; onMeasure swaps axes on this flag, so the size changes only on the next
     * layout pass.
     */
    public final void setVertical(boolean isVertical) {
        vertical = isVertical;
        invalidate();
    }

    public final void setDirection(int dir) {
        direction = dir;
        invalidate();
    }

    /**
     * updateColors runs before invalidate because the route colour is derived from the label.
     */
    public final void setLabel(String trackLabel) {
        label = trackLabel;
        updateColors();
        invalidate();
    }

    /**
     * offsetY = round(10 * (3 - count / 2)): 4 units give 10, 8 give -10, 3 give 15, and zero or
     * less counts as 4. spanY is count * 10 + 19, so 4 units give 59, the same as no count.
     */
    public final void updateDimensions(int count) {
        float shift = 3.0f - (count <= 0 ? 4 : count) / 2.0f;
        offsetY = Math.round((stepSize + density) * shift / density);
        spanY = count <= 0 ? 59 : count * 10 + 19;
        invalidate();
        requestLayout();
    }

    /**
     * Resets cursor to the padding on every frame, insets it for the marker bands, then draws one
     * of four layouts chosen by vertical and direction 13.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        cursor.x = getPaddingLeft();
        cursor.y = getPaddingTop();
        if (vertical) {
            // Vertical views with a marker move down by arrowSize, and for direction 13 also right
            // by arrowSize - density, leaving room for the bands.
            if (hasMarker()) {
                cursor.y += arrowSize;
                if (direction == 13) {
                    cursor.x += arrowSize - density;
                }
            }
        } else if (hasMarker()) {
            cursor.x += arrowSize;
            if (direction == 14) {
                cursor.y += arrowSize - density;
            }
        }

        // Along x with direction 13: optional spacer stop, track in forward order, bands over the
        // drawn length, closing stop, then the end circles.
        if (vertical) {
            if (direction == 13) {
                if (showSpacer && spacerAtEnd) {
                    cursor = drawHorizontalStop(canvas, cursor, true);
                }

                labelCursor.x = cursor.x;
                // (tileWidth - circleSize) / 2 = 5 density centres the circle across the tile.
                labelCursor.y = cursor.y + (tileWidth - circleSize) / 2.0f;
                auxCursor.x = cursor.x;
                auxCursor.y = cursor.y;
                cursor = drawHorizontalTrack(canvas, cursor, false);
                if (hasMarker()) {
                    drawLeftBand(canvas, auxCursor);
                    drawTopBarLength(canvas, auxCursor, cursor.x - auxCursor.x);
                    drawHorizontalBand(canvas, auxCursor, cursor.x - auxCursor.x);
                    // One density back from the track end, so the corner patches overlap the last
                    // drawn column.
                    auxCursor.x = cursor.x - density;
                    drawCornerShadows(canvas, auxCursor);
                }

                cursor = drawHorizontalStop(canvas, cursor, false);
                if (endMarker != 0) {
                    drawEndCircles(canvas, labelCursor);
                }
            } else {
                // Along x otherwise: labels and bands start past the first stop, blockSize + 2
                // density = 19 density in.
                labelCursor.x = cursor.x + blockSize + density + density;
                labelCursor.y = cursor.y + (tileWidth - circleSize) / 2.0f;
                if (hasMarker()) {
                    auxCursor.x = cursor.x + blockSize + density + density;
                    auxCursor.y = cursor.y;
                    drawLeftBand(canvas, auxCursor);
                }

                cursor = drawHorizontalStop(canvas, cursor, true);
                // Leaves out a trailing spacer stop of 19 density; the band then runs from the
                // cursor to that width, less arrowSize and left padding, plus one density.
                int width = measuredWidth - (showSpacer && spacerAtEnd ? (int) (blockSize + density + density) : 0);
                if (hasMarker()) {
                    float paddingLeft = getPaddingLeft();
                    drawTopBarLength(canvas, auxCursor, (float) width - cursor.x - (float) ((int) arrowSize) - paddingLeft + density);
                    drawHorizontalBand(canvas, auxCursor, (float) width - cursor.x - (float) ((int) arrowSize) - paddingLeft + density);
                }

                cursor = drawHorizontalTrack(canvas, cursor, true);
                if (hasMarker()) {
                    auxCursor.x = cursor.x - 1.0f;
                    auxCursor.y = cursor.y;
                    drawCornerShadows(canvas, auxCursor);
                }

                if (showSpacer && spacerAtEnd) {
                    cursor = drawHorizontalStop(canvas, cursor, false);
                }

                if (endMarker != 0) {
                    drawEndCircles(canvas, labelCursor);
                }
            }
        } else if (direction == 13) {
            if (hasMarker()) {
                auxCursor.x = cursor.x;
                auxCursor.y = cursor.y + blockSize + density + density;
                drawTopBand(canvas, auxCursor);
            }

            cursor = isBus() ? drawTerminatorTicks(canvas, cursor) : drawVerticalStop(canvas, cursor, true);
            labelCursor.x = cursor.x;
            labelCursor.y = cursor.y;
            // Same trailing spacer allowance as the width case, using bottom padding instead.
            int height = measuredHeight - (showSpacer && spacerAtEnd ? (int) (blockSize + density + density) : 0);
            if (hasMarker()) {
                float paddingBottom = getPaddingBottom();
                drawLeftBarLength(canvas, cursor, (float) height - cursor.y - (float) ((int) arrowSize) - paddingBottom);
                drawVerticalBand(canvas, cursor, (float) height - cursor.y - (float) ((int) arrowSize) - paddingBottom);
            }

            cursor = drawVerticalTrack(canvas, cursor, true);
            if (hasMarker()) {
                drawBottomBand(canvas, cursor);
            }

            if (showSpacer && spacerAtEnd) {
                cursor = drawVerticalStop(canvas, cursor, false);
            }

            if (endMarker != 0) {
                labelCursor.x += (tileWidth - circleSize) / 2.0f;
                drawEndCircles(canvas, labelCursor);
            }
        } else {
            if (showSpacer && spacerAtEnd) {
                cursor = drawVerticalStop(canvas, cursor, true);
            }

            auxCursor.x = cursor.x;
            auxCursor.y = cursor.y;
            labelCursor.x = cursor.x;
            labelCursor.y = cursor.y;
            cursor = drawVerticalTrack(canvas, cursor, false);
            if (hasMarker()) {
                drawLeftBarLength(canvas, auxCursor, cursor.y - auxCursor.y);
                drawVerticalBand(canvas, auxCursor, cursor.y - auxCursor.y);
                drawTopBand(canvas, auxCursor);
                drawBottomBand(canvas, cursor);
            }

            cursor = isBus() ? drawTerminatorTicks(canvas, cursor) : drawVerticalStop(canvas, cursor, false);
            if (endMarker != 0) {
                labelCursor.x += (tileWidth - circleSize) / 2.0f;
                drawEndCircles(canvas, labelCursor);
            }
        }
    }

    /**
     * The long side comes from computeLength and the short side is tileWidth plus 2 * arrowSize
     * when a marker exists; with density 2 and a marker that is 40 + 32 = 72 px before padding.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        measuredWidth = horizontalPadding;
        int width;
        if (vertical) {
            width = computeLength();
        } else {
            width = Math.round(tileWidth);
            if (hasMarker()) {
                width = (int) (arrowSize * 2.0f + width);
            }
        }

        measuredWidth = width + horizontalPadding;
        int widthSize = View.resolveSizeAndState(measuredWidth, widthMeasureSpec, 0);
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        measuredHeight = verticalPadding;
        int height;
        if (vertical) {
            height = Math.round(tileWidth);
            if (hasMarker()) {
                height = (int) (arrowSize * 2.0f + height);
            }
        } else {
            height = computeLength();
        }

        measuredHeight = height + verticalPadding;
        this.setMeasuredDimension(widthSize, View.resolveSizeAndState(measuredHeight, heightMeasureSpec, 0));
    }

    /**
     * applyRouteColors runs first because the non-highlighted branch reads routeColor, which it
     * sets from the label. setAlpha follows each setColor because setColor also replaces alpha.
     */
    public final void updateColors() {
        Context context = this.getContext();
        this.applyRouteColors(context, this.label, this.trackPaint, this.dashedTrackPaint);
        if (this.highlighted) {
            this.shadowPaint.setColor(ContextCompat.getColor(context, 2131099891));
            this.labelPaint.setColor(ContextCompat.getColor(context, 2131099891));
            this.shadowPaint.setAlpha(192);
            this.labelPaint.setAlpha(192);
            this.outlinePaint.setColor(ContextCompat.getColor(context, 2131099851));
            this.linePaint.setColor(ContextCompat.getColor(context, 2131099851));
            this.fillPaint.setColor(ContextCompat.getColor(context, 2131099851));
            this.textPaint.setColor(ContextCompat.getColor(context, 2131099851));
        } else {
            this.shadowPaint.setColor(this.routeColor);
            if (this.showSpacer) {
                this.shadowPaint.setAlpha(128);
            }

            this.labelPaint.setColor(this.routeColor);
            // Text colour comes from one of two resources, chosen by whether the route colour
            // counts as dark.
            if (StringUtils.isColorDark(this.routeColor)) {
                this.textPaint.setColor(ContextCompat.getColor(context, 2131099849));
            } else {
                this.textPaint.setColor(ContextCompat.getColor(context, 2131099852));
            }

            this.outlinePaint.setColor(ContextCompat.getColor(context, 2131099848));
            this.outlinePaint.setColor(-16777216);
            this.linePaint.setColor(ContextCompat.getColor(context, 2131099848));
            this.linePaint.setColor(-16777216);
            this.fillPaint.setColor(ContextCompat.getColor(context, 2131099848));
            this.fillPaint.setColor(-16777216);
        }
    }

    /**
     * spanY defaults to 59, matching updateDimensions for no count. The cursors are created here,
     * so onDraw depends on this having run; updateColors at the end applies the label's colours.
     */
    public final void initPaints(Context context) {
        if (this.spanY == 0) {
            this.spanY = 59;
        }

        this.outlinePaint = new Paint(1);
        this.outlinePaint.setStrokeWidth(this.density);
        this.shadowPaint = PaintFactory.create(this.outlinePaint, Paint.Style.STROKE, 1);
        this.shadowPaint.setStrokeWidth(0.0F);
        this.linePaint = PaintFactory.create(this.shadowPaint, Paint.Style.FILL, 1);
        this.linePaint.setStrokeWidth(this.density);
        this.fillPaint = new Paint(1);
        this.fillPaint.setStrokeWidth(this.density);
        this.labelPaint = PaintFactory.create(this.fillPaint, Paint.Style.STROKE, 1);
        this.labelPaint.setStrokeWidth(0.0F);
        this.labelPaint.setStyle(Paint.Style.FILL);
        this.labelPaint.setTextSize((float) (this.baseTextSize - 6) * this.density);
        this.labelPaint.setTextAlign(Paint.Align.LEFT);
        this.labelPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, 0));
        this.selectedPaint = new Paint(1);
        this.selectedPaint.setStrokeWidth(this.density);
        this.selectedPaint.setStyle(Paint.Style.STROKE);
        this.highlightPaint = PaintFactory.create(context, 2131099851, this.selectedPaint, 1);
        this.highlightPaint.setStrokeWidth(0.0F);
        this.highlightPaint.setStyle(Paint.Style.FILL);
        this.highlightPaint.setColor(ContextCompat.getColor(context, 2131099891));
        this.highlightPaint.setAlpha(192);
        this.hatchPaint = new Paint(1);
        this.hatchPaint.setStrokeWidth(0.0F);
        this.hatchPaint.setStyle(Paint.Style.FILL);
        this.accentPaint = PaintFactory.create(context, 2131099892, this.hatchPaint, 1);
        this.accentPaint.setStrokeWidth(this.density);
        this.accentPaint.setStyle(Paint.Style.STROKE);
        this.accentPaint.setColor(ContextCompat.getColor(context, 2131099848));
        this.accentPaint.setColor(-16777216);
        this.markerPaint = new Paint(1);
        this.markerPaint.setStrokeWidth(0.0F);
        this.markerPaint.setStyle(Paint.Style.FILL);
        this.markerPaint.setColor(ContextCompat.getColor(context, 2131099890));
        this.tickPaint = new Paint(1);
        this.tickPaint.setStrokeWidth(this.density);
        this.tickPaint.setStyle(Paint.Style.STROKE);
        this.numberPaint = PaintFactory.create(context, 2131099932, this.tickPaint, 1);
        this.numberPaint.setTextSize((float) (this.baseTextSize - 6) * this.density);
        this.numberPaint.setTextAlign(Paint.Align.LEFT);
        this.numberPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, 0));
        this.textPaint = PaintFactory.create(context, 2131099788, this.numberPaint, 1);
        this.textPaint.setTextSize((float) (this.baseTextSize - 6) * this.density);
        this.textPaint.setTextAlign(Paint.Align.LEFT);
        this.textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, 0));
        // textHeight is the height of the bounds of "C8"; the drawers add half of it to centre
        // labels vertically.
        Rect digitBounds = new Rect();
        this.textPaint.getTextBounds("C8", 0, 2, digitBounds);
        this.textHeight = digitBounds.height();
        this.trackPaint = new Paint(1);
        this.upperPath = new Path();
        this.dashedTrackPaint = new Paint(1);
        this.lowerPath = new Path();
        this.dotFillPaint = new Paint(1);
        this.dotFillPaint.setStrokeWidth(0.0F);
        this.dotFillPaint.setStyle(Paint.Style.FILL);
        this.dotStrokePaint = PaintFactory.create(context, 2131099835, this.dotFillPaint, 1);
        this.dotStrokePaint.setStrokeWidth(this.density);
        this.dotStrokePaint.setStyle(Paint.Style.STROKE);
        this.dotStrokePaint.setColor(-16777216);
        this.cursor = new Point(0.0F, 0.0F);
        this.labelCursor = new Point(0.0F, 0.0F);
        this.auxCursor = new Point(0.0F, 0.0F);
        this.updateColors();
    }

    /**
     * With no track number, routeColor goes on solidPaint, and only when routeDashColor is
     * non-zero do both paints become tileWidth-wide strokes with 3-density on and off dashes. With
     * a track number, routeColor (and routeDashColor, for labels starting with "bus") is resolved
     * first and the method recurses once with null. The bus check reads the label field, and for
     * other labels routeDashColor keeps its earlier value.
     */
    public final void applyRouteColors(Context context, String trackNumber, Paint solidPaint, Paint dashedPaint) {
        if (trackNumber == null) {
            solidPaint.setColor(routeColor);
            if (routeDashColor != 0) {
                solidPaint.setStrokeWidth(tileWidth);
                solidPaint.setStyle(Paint.Style.STROKE);
                float dashLength = density * 3.0f;
                solidPaint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashLength}, 0.0f));
                dashedPaint.setColor(routeDashColor);
                dashedPaint.setStyle(Paint.Style.STROKE);
                dashedPaint.setStrokeWidth(tileWidth);
                dashedPaint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashLength}, 0.0f));
            }
        } else {
            if (label.startsWith("bus")) {
                routeColor = Journey.getOperatorColor(context, routeCode);
                routeDashColor = Journey.getOperatorSecondaryColor(context, routeCode);
            } else {
                routeColor = Journey.getProductIcon(context, trackNumber);
            }

            applyRouteColors(context, null, solidPaint, dashedPaint);
        }
    }

    /**
     * markerColor is read with a default of 0, which here means no marker bands and no inset.
     */
    public final boolean hasMarker() {
        return markerColor != 0;
    }

    /**
     * Copies the list into a new array; the array overload below keeps the caller's array itself.
     */
    public void setTreinStellen(ArrayList<String> stations) {
        int size = stations.size();
        stationNames = new String[size];

        for (int i = 0; i < size; ++i) {
            stationNames[i] = stations.get(i);
        }
    }

    /**
     * Density 2 and 6 units with no spacer or marker: 20 * 6 + 38 = 158 px; a placeholder is 19 +
     * 40 density = 118 px; a trailing spacer adds 19 density and a marker adds arrowSize once.
     */
    public final int computeLength() {
        int segments = segmentCount <= 0 ? placeholderCount : segmentCount;
        float spacer;
        if (showSpacer && spacerAtEnd) {
            spacer = blockSize + density + density;
        } else {
            spacer = 0.0f;
        }

        float stopLength = blockSize + density + density;
        int length = (int) Math.ceil(segments <= 0
                ? (double) (stopLength + segmentLength + spacer)
                : (double) ((density + stepSize) * segments + stopLength + spacer));
        return hasMarker() ? (int) (length + arrowSize) : length;
    }

    @Override
    public final String toString() {
        // The local int shadows the field, so this.label is used for the text. Example: platform
        // 5, startX 3, startY 7 and offsetY 10 give "([5], 3, 7+10) " followed by the label and
        // the chosen character.
        int label = highlighted ? (direction == 13 ? 9651 : (direction == 14 ? 9661 : 63)) : (direction == 13 ? 9650 : (direction == 14 ? 9660 : 63));
        return "([" + platform + "], " + startX + (offsetX != 0 ? "+" + offsetX : "") + ", " + startY + (offsetY != 0 ? "+" + offsetY : "") + ") " + this.label + ' ' + (char) label;
    }

    /**
     * Bus tracks end with just the two ticks and a one-density advance instead of a stop shape.
     */
    public final Point drawTerminatorTicks(Canvas c, Point pt) {
        float safeSpace = (tileWidth / 2.0f - tickWidth) / 2.0f;
        c.drawLine(Math.round(pt.x + safeSpace), pt.y, PaintFactory.roundSum(pt.x, safeSpace, tickWidth), pt.y, linePaint);
        c.drawLine(Math.round(pt.x - safeSpace + tileWidth), pt.y, Math.round(pt.x - safeSpace + tileWidth - tickWidth), pt.y, linePaint);
        pt.y += density;
        return new Point(pt.x, pt.y);
    }

    /**
     * Gradient strip arrowSize high above a column's top edge, with patches over its two top
     * corners.
     */
    public final void drawTopBand(Canvas c, Point pt) {
        LinearGradient diag1 = new LinearGradient(
            pt.x, pt.y - arrowSize,
            pt.x, pt.y,
            gradientColor, markerColor, Shader.TileMode.CLAMP);
        Paint diag1Paint = new Paint();
        diag1Paint.setShader(diag1);
        c.drawRect(new RectF(pt.x, pt.y - arrowSize, pt.x + tileWidth, pt.y), diag1Paint);

        LinearGradient diag2 = new LinearGradient(
            pt.x - arrowSize / 2.0f, pt.y - arrowSize / 2.0f,
            pt.x, pt.y,
            gradientColor, markerColor, Shader.TileMode.CLAMP);
        Paint diag2Paint = new Paint();
        diag2Paint.setShader(diag2);
        c.drawRect(new RectF(pt.x - arrowSize / 2.0f, pt.y - arrowSize / 2.0f, pt.x, pt.y), diag2Paint);

        LinearGradient diag3 = new LinearGradient(
            pt.x + tileWidth, pt.y,
            pt.x + tileWidth + arrowSize / 2.0f, pt.y - arrowSize / 2.0f,
            markerColor, gradientColor, Shader.TileMode.CLAMP);
        Paint diag3Paint = new Paint();
        diag3Paint.setShader(diag3);
        c.drawRect(new RectF(pt.x + tileWidth, pt.y - arrowSize / 2.0f, pt.x + tileWidth + arrowSize / 2.0f, pt.y + density), diag3Paint);
    }

    /**
     * Strip arrowSize high above a row, lineLength long, fading upward.
     */
    public final void drawTopBarLength(Canvas c, Point pt, float lineLength) {
        LinearGradient leftDiag = new LinearGradient(
            pt.x, pt.y - arrowSize,
            pt.x, pt.y,
            gradientColor, markerColor, Shader.TileMode.CLAMP);
        Paint leftPaint = new Paint();
        leftPaint.setShader(leftDiag);
        c.drawRect(new RectF(pt.x, pt.y - arrowSize, pt.x + lineLength, pt.y), leftPaint);
    }

    /**
     * Strip arrowSize wide to the left of a row's start, with patches by its top and bottom
     * corners.
     */
    public final void drawLeftBand(Canvas c, Point pt) {
        LinearGradient grad = new LinearGradient(
            pt.x, pt.y,
            pt.x - arrowSize, pt.y,
            markerColor, gradientColor, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setShader(grad);
        c.drawRect(new RectF(pt.x - arrowSize, pt.y, pt.x, pt.y + tileWidth), paint);

        LinearGradient grad2 = new LinearGradient(
            pt.x - arrowSize / 2.0f, pt.y - arrowSize / 2.0f,
            pt.x, pt.y,
            gradientColor, markerColor, Shader.TileMode.CLAMP);
        Paint paint2 = new Paint();
        paint2.setShader(grad2);
        c.drawRect(new RectF(pt.x - arrowSize / 2.0f, pt.y - arrowSize / 2.0f, pt.x + density, pt.y), paint2);

        LinearGradient grad3 = new LinearGradient(
            pt.x, pt.y + tileWidth,
            pt.x - arrowSize / 2.0f, pt.y + tileWidth + arrowSize / 2.0f,
            markerColor, gradientColor, Shader.TileMode.CLAMP);
        Paint paint3 = new Paint();
        paint3.setShader(grad3);
        c.drawRect(new RectF(pt.x - arrowSize / 2.0f, pt.y + tileWidth + arrowSize / 2.0f, pt.x + density, pt.y + tileWidth), paint3);
    }

    /**
     * Strip arrowSize wide to the left of a column, barLength tall, fading leftward.
     */
    public final void drawLeftBarLength(Canvas c, Point pt, float barLength) {
        LinearGradient grad = new LinearGradient(
            pt.x - arrowSize, pt.y,
            pt.x, pt.y,
            gradientColor, markerColor, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setShader(grad);
        c.drawRect(new RectF(pt.x - arrowSize, pt.y, pt.x, pt.y + barLength), paint);
    }

    /**
     * Strip below a column's bottom edge, with patches by its two bottom corners.
     */
    public final void drawBottomBand(Canvas c, Point pt) {
        LinearGradient leftArrow = new LinearGradient(
            pt.x, pt.y,
            pt.x, pt.y + arrowSize,
            markerColor, gradientColor, Shader.TileMode.CLAMP);
        Paint leftPaint = new Paint();
        leftPaint.setShader(leftArrow);
        c.drawRect(new RectF(pt.x, pt.y, pt.x + tileWidth, pt.y + arrowSize), leftPaint);

        LinearGradient middleGrad = new LinearGradient(
            pt.x - arrowSize / 2.0f, pt.y + arrowSize / 2.0f,
            pt.x, pt.y,
            gradientColor, markerColor, Shader.TileMode.CLAMP);
        Paint middlePaint = new Paint();
        middlePaint.setShader(middleGrad);
        c.drawRect(new RectF(pt.x - arrowSize / 2.0f, pt.y - density, pt.x, pt.y + arrowSize / 2.0f), middlePaint);

        LinearGradient rightArrow = new LinearGradient(
            pt.x + tileWidth, pt.y,
            pt.x + tileWidth + arrowSize / 2.0f, pt.y + arrowSize / 2.0f,
            markerColor, gradientColor, Shader.TileMode.CLAMP);
        Paint rightPaint = new Paint();
        rightPaint.setShader(rightArrow);
        c.drawRect(new RectF(pt.x + tileWidth, pt.y - density, pt.x + tileWidth + arrowSize / 2.0f, pt.y + arrowSize / 2.0f), rightPaint);
    }

    public void setTreinStellen(String[] stations) {
        stationNames = stations;
    }

    /**
     * With density 2: tile 40, block 34, gap 16, segment 80, tick 6, step 18, circle 20 and arrow
     * 16 px. The attribute-backed fields keep their defaults here, and initPaints runs last
     * because it reads these sizes.
     */
    public TreinView(Context context) {
        super(context);
        nightMode = getResources().getConfiguration().uiMode & 48;
        zeroIndex = -99;
        density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1.0F, getResources().getDisplayMetrics());
        baseTextSize = getResources().getInteger(2131361799);
        tileWidth = 20.0f * density;
        blockSize = 17.0f * density;
        gapSmall = 8.0f * density;
        segmentLength = 40.0f * density;
        tickWidth = 3.0f * density;
        stepSize = (segmentLength / 4.0f) - density;
        circleSize = 10.0f * density;
        arrowSize = 8.0f * density;
        gradientColor = ContextCompat.getColor(getContext(), 2131099858);
        initPaints(context);
    }

    /**
     * Reads layout and style attributes by index from StyleableAttrs.attrIds before building
     * paints.
     */
    public TreinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        nightMode = getResources().getConfiguration().uiMode & 48;
        zeroIndex = -99;
        density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1.0F, getResources().getDisplayMetrics());
        baseTextSize = getResources().getInteger(2131361799);
        tileWidth = 20.0f * density;
        blockSize = 17.0f * density;
        gapSmall = 8.0f * density;
        segmentLength = 40.0f * density;
        tickWidth = 3.0f * density;
        stepSize = (segmentLength / 4.0f) - density;
        circleSize = 10.0f * density;
        arrowSize = 8.0f * density;
        gradientColor = ContextCompat.getColor(getContext(), 2131099858);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.attrIds, 0, 0);
        label = typedArray.getString(76);
        highlighted = typedArray.getBoolean(63, false);
        noShadow = typedArray.getBoolean(6, false);
        showSpacer = typedArray.getBoolean(41, false);
        vertical = typedArray.getBoolean(20, false);
        String str = typedArray.getString(90);
        if (str != null) {
            // Only the first character of the string is used.
            routeCode = Journey.charToType(str.charAt(0));
        }

        str = typedArray.getString(56);
        if (str != null) {
            direction = Point.secondLetterValue(str.charAt(0));
        }

        spacerAtEnd = typedArray.getBoolean(91, false);
        reversed = typedArray.getBoolean(43, false);
        showStar = typedArray.getBoolean(1, false);
        markerColor = typedArray.getColor(19, 0);
        str = typedArray.getString(51);
        // endMarker and fixedIndex are read only when this string is non-empty.
        if (str != null && !str.isEmpty()) {
            endMarker = Point.secondLetterValue(str.charAt(0));
            fixedIndex = typedArray.getInt(58, 0);
        }

        segmentCount = typedArray.getInt(4, 0);
        placeholderCount = typedArray.getInt(55, 0);
        // Runs after reversed is read because parseSegments uses it.
        parseSegments(typedArray.getString(9), reversed);
        str = typedArray.getString(5);
        // Only entries equal to "1" are true, so "0,1" gives {false, true}; without the attribute
        // an empty array is stored.
        if (str != null && !str.isEmpty()) {
            String[] values = str.split(",");
            highlightFlags = new boolean[values.length];

            for (int valuesIndex = 0; valuesIndex < values.length; ++valuesIndex) {
                highlightFlags[valuesIndex] = values[valuesIndex].equals("1");
            }
        } else {
            highlightFlags = new boolean[0];
        }

        // Comma list stored as the station names.
        str = typedArray.getString(78);
        if (str != null && !str.isEmpty()) {
            String[] valuesHighlight = str.split(",");
            if (valuesHighlight.length > 0) {
                stationNames = new String[valuesHighlight.length];
                System.arraycopy(valuesHighlight, 0, stationNames, 0, valuesHighlight.length);
            }
        }

        // initPaints comes last so updateColors sees the label and highlighted values just read.
        typedArray.recycle();
        initPaints(context);
    }

    public String[] getTreinStellen() {
        return stationNames;
    }
}
