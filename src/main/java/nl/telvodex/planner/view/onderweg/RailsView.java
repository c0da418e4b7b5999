/*
 * Draws a schematic track piece as a custom Android view: a striped bus lane, a vertical two-rail
 * track with sleepers that may end in a U-turn, a double curve or a sideways S-bend, or a
 * horizontal compact form with quarter curves at its ends. Layout attributes or setters fill the
 * style fields, and each setter that affects the drawing calls invalidate. onMeasure and onDraw
 * branch on the same flags (compact, bus, curve, alternate, altStyle). The draw helpers share one
 * RectF and take and return a Point cursor, often moving the passed point too, so each piece
 * starts where the previous one ended. The left, top, width and height fields only serve the
 * Drawable2 getters and toString, never the drawing.
 */
package nl.telvodex.planner.view.onderweg;

import app.graphics.PaintFactory;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import advice.StyleableAttrs;

import app.codes.Point;

import androidx.core.content.ContextCompat;

import app.state.Drawable2;

public class RailsView extends View implements Drawable2 {
    /**
     * Pixels per scaled pixel, so every size below follows both screen density and the user's font
     * scale. Field initializers run after the View constructor, which is why getResources()
     * already works here. With a value of 2, busWidth is 64 px and trackWidth 32 px.
     */
    public final float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1.0f, getResources().getDisplayMetrics());
    public final float busWidth = 32 * density;
    public final float trackWidth = 16 * density;
    /**
     * Side space so that track plus both margins fills a 20-density slot: with density 2, (40 -
     * 32) / 2 = 4 px per side. The S-bends and onMeasure shift by this whole slot.
     */
    public final float margin = (20 * density - trackWidth) / 2.0f;
    public final float step = 6 * density;
    public Paint linePaint;
    public Paint thinPaint;
    public Paint fillPaint;
    public RectF arcRect;
    /**
     * Only its "bus" prefix is checked, by isBus. It is read from the layout attribute in the
     * attribute constructor and decides both the drawing branch and the line color.
     */
    public String lineType = null;
    public boolean highlighted = false;
    /**
     * Curve code, compared against 0, 6 and 9 in onDraw and drawCrossbar. hasCurve must be kept in
     * step with it, as the attribute constructor and setEndStyle do.
     */
    public int endStyle = 0;
    public boolean hasHead = false;
    public boolean marked = false;
    /**
     * Same codes as endStyle but for the straight track: 0 is straight, and 6 and 9 select the two
     * mirrored S-bends in onDraw. Any nonzero value adds a second slot to the measured width of a
     * non-curved track.
     */
    public int altStyle = 0;
    public boolean alternate = false;
    /**
     * left, top, width and height hold a placement passed to the seven-argument constructor and
     * setters. They are reported through the Drawable2 getters and toString but never read by
     * onDraw or onMeasure.
     */
    public int left;
    public int top;
    public int width;
    public int height;
    /**
     * Track length in pixels along the main axis: the height of vertical and bus pieces, the width
     * of compact ones. Constructors without attributes leave it 0, and at 0 drawStraightVertical
     * draws nothing.
     */
    public int lengte;
    /**
     * Stays -99 until the seven-argument constructor or setTrackIndex gives a value; only the
     * getter and toString read it.
     */
    public int trackIndex = -99;
    public final float gap = 10 * density;
    /**
     * Horizontal extent of a crossbar and vertical half-size of the U-turn ellipse; radius is the
     * same value under a second name.
     */
    public final float baseSize = 20 * density;
    public final float radius = baseSize;
    /**
     * Horizontal extent of a U-turn. With two margins it gives the 50-density width onMeasure
     * reserves for curved pieces.
     */
    public final float span = 46 * density;
    public final float extra = 40 * density;
    public final float spacing = 8 * density;
    public final float offset = 30 * density;
    public final float inset = 7 * density;
    public boolean compact;
    // true when the track ends in a curve to the left (6) or to the right (9)
    public boolean hasCurve = false;
    /**
     * Distance the cursor is pulled back after a crossbar so the rails overlap it; equal to the
     * sleeper step.
     */
    public final float hookGap = step;
    public boolean unusedFlag;
    public boolean selected;
    public int direction;
    public boolean hasPlatform;

    public RailsView(Context context) {
        super(context);
        this.lengte = 0;
        initPaints();
    }

    public RailsView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.lengte = 0;
        // The index numbers below select entries of this array in the order of
        // StyleableAttrs.attrIds.
        TypedArray ta = context.getTheme().obtainStyledAttributes(
                attributeSet, StyleableAttrs.attrIds, 0, 0);
        lineType = ta.getString(76);
        // Defaults to the track width, rounded to whole pixels, when the attribute is absent.
        lengte = ta.getDimensionPixelSize(30, Math.round(trackWidth));
        // Point.firstLetterValue turns only the first character into a code. An absent attribute
        // leaves the code at 0.
        String endStyleString = ta.getString(44);
        if (endStyleString != null) {
            endStyle = Point.firstLetterValue(endStyleString.charAt(0));
        }
        String altString = ta.getString(94);
        if (altString != null) {
            altStyle = Point.firstLetterValue(altString.charAt(0));
        }
        // Derived after endStyle is read, because drawStraightVertical, drawCrossbar and onMeasure
        // test hasCurve rather than endStyle.
        hasCurve = endStyle == 6 || endStyle == 9;
        alternate = ta.getBoolean(49, false);
        hasHead = ta.getBoolean(70, false);
        marked = ta.getBoolean(15, false);
        highlighted = ta.getBoolean(57, false);
        compact = ta.getBoolean(20, false);
        // Recycled before initPaints. lineType is already set, so updateColors picks the bus or
        // rail line color for this view.
        ta.recycle();
        initPaints();
    }

    public RailsView(Context context, int id) {
        super(context);
        this.lengte = 0;
        this.setId(id);
        initPaints();
    }

    /**
     * Takes a placement for the Drawable2 getters only. Drawing still depends on the style fields,
     * and lengte starts at 0.
     */
    public RailsView(Context context, int left, int top, int width, int height, int id, int trackIndex) {
        super(context);
        this.lengte = 0;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.trackIndex = trackIndex;
        this.setId(id);
        initPaints();
    }

    public final boolean isBus() {
        return lineType != null && lineType.startsWith("bus");
    }

    /**
     * Redraws after a length change, because the cursor maths in onDraw reads lengte on every
     * pass.
     */
    public void setLengte(int lengte) {
        this.lengte = lengte;
        invalidate();
    }

    /**
     * Reports the stored width field, not the measured View width.
     */
    @Override
    public final int getInsetLeft() {
        return width;
    }

    @Override
    public final int getContentLeft() {
        return left + width;
    }

    @Override
    public final int getContentBottom() {
        return top + height;
    }

    @Override
    public final int getTopEdge() {
        return top;
    }

    @Override
    public final int getBlockHeight() {
        return height;
    }

    @Override
    public final int getLeftEdge() {
        return left;
    }

    /**
     * For example "(10,20) 30,40,2" for left 10, top 20, width 30, height 40 and track index 2.
     */
    @Override
    public final String toString() {
        return "(" + left + "," + top + ") " + width + "," + height + "," + trackIndex;
    }

    public final int getTrackIndex() {
        return trackIndex;
    }

    public final void setMarked(boolean marked) {
        this.marked = marked;
        invalidate();
    }

    /**
     * No invalidate here, because onDraw does not read height; the same holds for setTopEdge and
     * setTrackIndex.
     */
    public final void setHeight(int height) {
        this.height = height;
    }

    public final void setCompact(boolean b) {
        this.compact = b;
        this.invalidate();
    }

    /**
     * Keeps hasCurve in step with the new code, as the attribute constructor does. Any value other
     * than 6 or 9 clears it.
     */
    public final void setEndStyle(int endStyle) {
        this.endStyle = endStyle;
        hasCurve = endStyle == 6 || endStyle == 9;
        invalidate();
    }

    public final void enableAlternate() {
        this.alternate = true;
        invalidate();
    }

    /**
     * Colors live on the Paint objects, so updateColors has to run before the redraw can show
     * them.
     */
    public final void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        updateColors();
        invalidate();
    }

    public final void enableHead() {
        this.hasHead = true;
        invalidate();
    }


    @Override
    public final void onDraw(Canvas canvas) {
        Point point;
        // Compact form is a horizontal track starting at the padding. Code 9 puts a curve drawn by
        // drawCurveRight before the straight part, and code 6 puts one drawn by drawCurveLeft
        // after it.
        if (compact) {
            point = new Point(getPaddingLeft(), getPaddingTop());
            if (endStyle == 9) {
                // The curve is drawn one density pixel less than a margin lower, and the shift is
                // undone afterwards so the cursor keeps its row. drawCurveRight moves it 45
                // density to the right.
                point.y += margin - density;
                point = this.drawCurveRight(canvas, point);
                point.y -= margin - density;
            }
            if (endStyle == 0) {
                point = this.drawStraightHorizontal(canvas, lengte, point);
            } else {
                // With a curve, the straight part sits lower by span minus a 20-density slot and
                // is shortened by the rounded span minus one. With density 2 that is 92 - 40 = 52
                // px down and lengte - 91 px long.
                point.y += span - (trackWidth + margin + margin);
                point = this.drawStraightHorizontal(canvas, lengte - Math.round(span) + 1, point);
                point.y -= span - (trackWidth + margin + margin);
            }
            if (endStyle == 6) {
                point.y += margin - density;
                point = this.drawCurveLeft(canvas, point);
                point.y -= margin - density;
            }
            return;
        }

        point = new Point(getPaddingLeft(), getPaddingTop());
        // Bus lane: a rectangle busWidth wide and lengte tall drawn with thinPaint, two edge
        // lines, and a dashed center line.
        if (isBus()) {
            int verticalCenter = lengte;
            // background
            canvas.drawRect(point.x, point.y, Math.round(point.x + busWidth), Math.round(point.y + verticalCenter), thinPaint);
            // left vertical line
            canvas.drawLine(Math.round(point.x + density / 2), point.y, Math.round(point.x + density / 2), Math.round(point.y + verticalCenter), linePaint);
            // right vertical line
            canvas.drawLine(PaintFactory.roundSumMinus(point.x, busWidth, density / 2), point.y, PaintFactory.roundSumMinus(point.x, busWidth, density / 2), Math.round(point.y + verticalCenter), linePaint);
            // strokes
            float stroke = spacing;
            // Dashes are spacing long with equal gaps, start half a spacing down and are clipped
            // to the length. With density 2 they cover 8-24, 40-56, 72-88 px and so on. With
            // lengte 0 the loop does not run.
            float start = spacing / 2;
            while (start <= verticalCenter) {
                canvas.drawLine(Math.round(point.x + busWidth / 2), Math.round(point.y + start), Math.round(point.x + busWidth / 2), Math.round(point.y + Math.min(start + stroke, verticalCenter)), linePaint);
                start += 2 * spacing;
            }
            point.y += verticalCenter;
            return;
        }
        // The track has some hooks at the ends
        float h = hookGap;
        // Horizontal length on the curve ends
        float r = gap;
        // Hook width, the same as the base size of the hook, so everthing fits in a square with diagonal lines
        float d = radius;
        // Curved track: an optional head crossbar, a first straight leg, then either the double
        // curve (alternate) or a U-turn, a second leg, and an optional crossbar.
        if (hasCurve) {
            if (hasHead) {
                point = this.drawCrossbar(canvas, point, true);
                // Pulls the cursor back by hookGap so the first leg overlaps the crossbar just
                // drawn.
                point.y -= h;
            }
            // Because hasCurve is set, drawStraightVertical shortens this leg by radius + hookHalf
            // to leave room for the curve inside lengte. If that leaves zero or less, nothing is
            // drawn and the same point comes back.
            Point headTail = this.drawStraightVertical(canvas, lengte, point);
            if (endStyle == 6 || endStyle == 9) {
                // Same value as the hookHalf used by the draw helpers: (16 - 10) / 2 = 3 density.
                // This puts the arcs on the rail lines.
                float innerSpace = (trackWidth - r) / 2;
                if (alternate) {
                    // drawCurveLeft places its arcs 45 density back from its start. Started at the
                    // point drawCurveRight returns, it uses the same outer rectangle and adds the
                    // neighbouring quarter of one ellipse.
                    Point pointCurveLeft = this.drawCurveRight(canvas, headTail);
                    headTail = this.drawCurveLeft(canvas, pointCurveLeft);
                } else {
                    // Top curve
                    arcRect.set(PaintFactory.roundSum(headTail.x, margin, innerSpace), Math.round(headTail.y - d),
                            Math.round(headTail.x + margin - innerSpace + span), Math.round(headTail.y + d));
                    // outer 180 deg interrupted
                    canvas.drawArc(arcRect, 0, 180, false, linePaint);
                    // Inner rail: the same half ellipse with its left, right and top edges moved
                    // in by the rail gap r.
                    arcRect.set(Math.round(headTail.x + margin + innerSpace + r), Math.round(headTail.y - d + r),
                            Math.round(headTail.x + margin - innerSpace - r + span), PaintFactory.roundSumMinus(headTail.y, d, r));
                    canvas.drawArc(arcRect, 0, 180, false, linePaint);
                    // Seven sleepers fanned around the bend, from the left leg through the bottom
                    // to the right leg.
                    canvas.drawLine(                        headTail.x + margin + 1 * density, headTail.y + 6 * density, headTail.x + margin + trackWidth + 1 * density, headTail.y + 2 * density, linePaint);
                    canvas.drawLine(                        headTail.x + margin +  5 * density, headTail.y + 14 * density, headTail.x + margin + trackWidth + 2 * density, headTail.y + 3.5f * density, linePaint);
                    canvas.drawLine(                        headTail.x + margin + 13 * density, headTail.y + 20 * density, headTail.x + margin + trackWidth + 4 * density, headTail.y + 5 * density,linePaint);
                    canvas.drawLine(                        headTail.x + margin + 23 * density, headTail.y + 22.5f * density, headTail.x + margin + trackWidth + 7 * density, headTail.y + 6 * density, linePaint);
                    canvas.drawLine(                        headTail.x + margin + 33 * density, headTail.y + 20 * density, headTail.x + margin + trackWidth + 10 * density, headTail.y + 5 * density, linePaint);
                    canvas.drawLine(                        headTail.x + margin + 41 * density, headTail.y + 14 * density, headTail.x + margin + trackWidth + 12 * density, headTail.y + 3.5f * density, linePaint);
                    canvas.drawLine(                        headTail.x + margin + 45 * density, headTail.y + 6 * density, headTail.x + margin + trackWidth + 13 * density, headTail.y + 2 * density, linePaint);
                    // Moves the cursor to the second leg: 45 - 10 - 2 - 3 = 30 density right.
                    // drawCrossbar adds the same 30 density for code 9.
                    headTail.x = headTail.x + 45 * density - r - margin - innerSpace;
                }
                // Undoes the first leg's travel. y had gained lengte - radius - hookHalf, and
                // subtracting lengte - d - innerSpace returns it to the first leg's top, since d
                // equals radius and innerSpace equals hookHalf. This holds only when the first leg
                // was actually drawn.
                headTail.y -= lengte - d - innerSpace;
                headTail = this.drawStraightVertical(canvas, lengte, new Point(headTail.x, headTail.y));
                // The foot crossbar goes at y 0. For code 9, the x set here cancels the 30-density
                // shift (plus extra when alternate) that drawCrossbar applies, so the bar lands at
                // x 0.
                if (marked) {
                    headTail.y = 0;
                    if (endStyle == 9) {
                        headTail.x = 0 - 30 * density;
                        if (alternate) {
                            headTail.x = headTail.x - 40 * density;
                        }
                    }
                    this.drawCrossbar(canvas, headTail, true);
                }
            } else if (marked) {
                // Reached only when hasCurve is true while endStyle is neither 6 nor 9, which the
                // public fields allow.
                headTail.y -= h;
                this.drawCrossbar(canvas, headTail, false);
            }
        } else {
            // Straight track or S-bend: an optional crossbar on top, the rails, then an optional
            // head crossbar at the bottom.
            if (marked) {
                if(altStyle == 9){
                    // For code 9 the track starts in the right-hand slot, so the top crossbar is
                    // moved one 20-density slot right and moved back afterwards.
                    point.x += margin+trackWidth+margin;
                }
                point = this.drawCrossbar(canvas, point, false);
                // Pull-back so the rails overlap the crossbar.
                point.y -= h;
                if(altStyle == 9){
                    point.x -= margin+trackWidth+margin;
                }
            }
            if (altStyle == 0) {
                point = this.drawStraightVertical(canvas, lengte, point);
            } else {
                if (altStyle == 6) {
                    // S-bend to the right: two straight halves of (lengte - d) / 2 rounded, joined
                    // by arcs that drop round(offset * 0.9) and shift one slot right. The second
                    // half is shortened by inset. With density 1 and lengte 100 the cursor travels
                    // 40 + 27 + 33 = 100.
                    int half = Math.round((lengte-d)/ 2.0f);
                    Point headTail = this.drawStraightVertical(canvas, half, point);
                    float innerSpace = (trackWidth - r) / 2;
                    // Top curve
                    arcRect.set(PaintFactory.roundSum(headTail.x, margin, innerSpace), Math.round(headTail.y - d),
                            Math.round(headTail.x + margin - innerSpace + span), Math.round(headTail.y+d));
                    // outer 70 deg interrupted
                    canvas.drawArc(arcRect, 110, 70, false, linePaint);
                    arcRect.set(Math.round(headTail.x + margin + innerSpace + r), Math.round(headTail.y - d + r),
                            Math.round(headTail.x + margin - innerSpace - r + span), PaintFactory.roundSumMinus(headTail.y, d, r));
                    // outer 90 deg interrupted
                    canvas.drawArc(arcRect, 90, 90, false, linePaint);
                    canvas.drawLine(headTail.x + margin + 1 * density, headTail.y + 6 * density, headTail.x + margin + trackWidth + 1 * density, headTail.y + 2 * density, linePaint);
                    canvas.drawLine(headTail.x + margin + 5 * density, headTail.y + 14 * density, headTail.x + margin + trackWidth + 2 * density, headTail.y + 4.5f * density, linePaint);
                    // Moves the cursor to the right-hand slot and down to where the lower straight
                    // half begins.
                    headTail.x = headTail.x + margin + trackWidth + margin;
                    headTail.y = headTail.y + Math.round(offset*0.9f); // inner part is a bit smaller
                    // Inner arcs are set 24 density left of the new slot and drawn at 310-360 and
                    // 300-360 degrees, the upper right, leading into the lower straight.
                    arcRect.set(
                            Math.round(headTail.x + margin - trackWidth + innerSpace - 24*density),
                            PaintFactory.roundSumMinus(headTail.y - d, r, 2*density),
                            Math.round(headTail.x + margin - trackWidth - innerSpace - 24*density + span),
                            Math.round(headTail.y + d - r + 2*density));
                    // inner 50 deg interrupted
                    canvas.drawArc(arcRect, 310, 50, false, linePaint);
                    arcRect.set(
                            Math.round(headTail.x + margin - trackWidth + innerSpace + r - 24*density),
                            Math.round(headTail.y - d),
                            PaintFactory.roundSum(headTail.x + margin - trackWidth - innerSpace - 24*density, r, span),
                            Math.round(headTail.y + d));
                    // inner 60 deg interrupted
                    canvas.drawArc(arcRect, 300, 60, false, linePaint);

                    // Three sleepers on the lower part of the bend, placed relative to the moved
                    // cursor.
                    canvas.drawLine(
                            headTail.x + margin-9f*density, headTail.y-9f*density, headTail.x + margin + trackWidth - 11f*density, headTail.y-18.5f*density, linePaint);
                    canvas.drawLine(
                            headTail.x + margin - 3f*density, headTail.y-5f*density, headTail.x + margin + trackWidth - 5f*density, headTail.y-14.5f*density, linePaint);
                    canvas.drawLine(
                            headTail.x + margin - 1*density, headTail.y-2f*density, headTail.x + margin + trackWidth - 1*density, headTail.y-6f*density, linePaint);

                    headTail = new Point(headTail.x, headTail.y);
                    // The lower half is inset shorter, and its end point becomes the cursor for
                    // the head crossbar.
                    point = this.drawStraightVertical(canvas, Math.round(half - inset), headTail);
                } else if (altStyle == 9) {
                    // Mirror image of code 6: the first half runs in the right-hand slot and the
                    // bend leads back to the left slot. The final point comes from headTail, so
                    // the head crossbar lands in the left slot.
                    int half = Math.round((lengte-d)/ 2.0f);
                    point.x += margin+trackWidth+margin;
                    Point headTail = this.drawStraightVertical(canvas, half, point);
                    float innerSpace = (trackWidth - r) / 2;
                    headTail.x = headTail.x - (margin+trackWidth+margin);
                    // Top curve
                    arcRect.set(
                            Math.round(headTail.x + margin + innerSpace - r), Math.round(headTail.y - d),
                            Math.round(headTail.x + margin - innerSpace - r + span), Math.round(headTail.y + d));

                    // outer 70 deg interrupted
                    canvas.drawArc(arcRect, 0, 70, false, linePaint);
                    arcRect.set(Math.round(headTail.x + margin + innerSpace - r + r), Math.round(headTail.y - d + r),
                            Math.round(headTail.x + margin - innerSpace - r - r + span), PaintFactory.roundSumMinus(headTail.y, d, r));
                    // outer 80 deg interrupted
                    canvas.drawArc(arcRect, 0, 80, false, linePaint);
                    canvas.drawLine(headTail.x + trackWidth + 4 * density, headTail.y + 0 * density, headTail.x + trackWidth + 6 * density + trackWidth, headTail.y + 4f * density, linePaint);
                    canvas.drawLine(headTail.x + trackWidth + 1 * density, headTail.y + 5.5f * density, headTail.x + trackWidth + 2 * density + trackWidth, headTail.y + 12.5f * density, linePaint);
                    // The lower part of the bend drops round(offset * 0.9), as with code 6. Its
                    // inner arcs start at 180 degrees and sweep toward the top, the upper left.
                    headTail.y = headTail.y + Math.round(offset*0.9f); // inner part is a bit smaller
                    arcRect.set(
                            Math.round(headTail.x + margin + innerSpace + r),
                            Math.round(headTail.y - d + r - 2*density),
                            Math.round(headTail.x + margin - innerSpace + r + span),
                            Math.round(headTail.y + d - r + 2*density));
                    // inner 50 deg interrupted
                    canvas.drawArc(arcRect, 180, 50, false, linePaint);
                    arcRect.set(
                            Math.round(headTail.x + margin + innerSpace),
                            Math.round(headTail.y - d),
                            Math.round(headTail.x + margin - innerSpace + span),
                            Math.round(headTail.y + d));
                    // inner 65 deg interrupted
                    canvas.drawArc(arcRect, 180, 65, false, linePaint);
                    canvas.drawLine(
                            headTail.x + margin+9f*density, headTail.y-18f*density, headTail.x + margin + trackWidth + 11f*density, headTail.y-9f*density, linePaint);
                    canvas.drawLine(
                            headTail.x + margin + 4f*density, headTail.y-14.5f*density, headTail.x + margin + trackWidth + 6f*density, headTail.y-5f*density, linePaint);
                    canvas.drawLine(
                            headTail.x + margin + 1f*density, headTail.y-6f*density, headTail.x + margin + trackWidth + 1f*density, headTail.y-2f*density, linePaint);
                    headTail = new Point(headTail.x, headTail.y);
                    point = this.drawStraightVertical(canvas, Math.round(half - inset), headTail);
                }
            }
            // Head crossbar under the rails, after pulling the cursor back by h so they overlap.
            if (hasHead) {
                point.y -= h;
                this.drawCrossbar(canvas, point, true);
            }
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width and height follow the same flags as onDraw. The sums are ints, so each += of a
        // float truncates. With density 2, a straight track gives 4 + 32 + 4 = 40 px, an S-bend 80
        // px, a curve 92 + 8 = 100 px, plus 80 when alternate, each plus padding.
        int _width = getPaddingLeft() + getPaddingRight();
        if (compact) {
            _width += lengte;
        } else {
            if (isBus()) {
                _width += busWidth;
            } else {
                if (hasCurve) {
                    // 50 density: the second leg's slot starts 30 density right and is itself 20
                    // density wide.
                    _width += span+margin+margin;
                } else {
                    _width += (int) (margin + trackWidth + margin);
                    if (altStyle != 0) {
                        _width += margin + trackWidth + margin;
                    }
                }
                if (alternate) {
                    _width += extra;
                }
            }
        }
        // No child state is merged, so the state argument is 0.
        int _w = View.resolveSizeAndState(_width, widthMeasureSpec, 0);


        int _height = getPaddingTop() + getPaddingBottom();
        if (compact) {
            _height += span;
        } else {
            _height += lengte;
            if (alternate) {
                // The double curve adds one radius of height below lengte.
                _height += radius;
            }
        }
        int _h = View.resolveSizeAndState(_height, heightMeasureSpec, 0);

        setMeasuredDimension(_w, _h);
    }

    public final void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    public final void setTopEdge(int top) {
        this.top = top;
    }

    /**
     * Resource ids are resolved through ContextCompat on every call. When highlighted, lines and
     * thin paint share one color; otherwise the line color depends on isBus.
     */
    public final void updateColors() {
        if (highlighted) {
            linePaint.setColor(ContextCompat.getColor(this.getContext(), 2131099930));
            fillPaint.setColor(ContextCompat.getColor(this.getContext(), 2131099931));
            thinPaint.setColor(ContextCompat.getColor(this.getContext(), 2131099930));
        } else {
            fillPaint.setColor(ContextCompat.getColor(this.getContext(), 2131099743));
            thinPaint.setColor(ContextCompat.getColor(this.getContext(), 2131099738));
            linePaint.setColor(ContextCompat.getColor(this.getContext(), isBus() ? 2131099849 : 2131099743));
        }
    }

    /**
     * Order matters: PaintFactory.create derives thinPaint from linePaint and fillPaint from
     * thinPaint, and updateColors needs all three. arcRect must exist before any draw helper runs.
     */
    public final void initPaints() {
        // linePaint is the outer line
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeWidth(density);
        // thinPaint is the fill between the outer lines
        thinPaint = PaintFactory.create(linePaint, Paint.Style.STROKE, 1);
        // A stroke width of 0 is a hairline in Android, one pixel wide whatever the scale.
        thinPaint.setStrokeWidth(0);
        // fillpaint is used to draw the bumpers with square ends
        fillPaint = PaintFactory.create(thinPaint, Paint.Style.FILL, 1);
        // Equals the 3-density band w in drawCrossbar, so a line drawn through a band's middle
        // fills exactly that band.
        fillPaint.setStrokeWidth(density * 3);
        arcRect = new RectF();
        updateColors();
    }

    /**
     * Quarter curve whose rectangle is placed 45 density left of begin, which is the rectangle
     * drawCurveRight uses from that point. The arcs are swept 0-90 degrees (right to bottom), with
     * eleven sleepers along them. The ellipse is four radii tall. Returns begin.x - gap - margin +
     * extra - hookHalf, 25 density right of begin with density 1, at the same y.
     */
    public final Point drawCurveLeft(Canvas canvas, Point begin) {
        float _bumperHalf = gap;
        float _hookHalf = (trackWidth - _bumperHalf) / 2.0f;
        RectF arc = arcRect;
        float _r2 = 2 * radius;
        float top = begin.y - _r2;
        float right = begin.x - 45 * density + margin + span - _hookHalf + extra;
        float bottom = begin.y + (_r2);
        arc.set(
                PaintFactory.roundSum(begin.x - 45 * density, margin, _hookHalf),
                Math.round(top),
                Math.round(right),
                Math.round(bottom));
        canvas.drawArc(arc, 0, 90, false, linePaint);
        arcRect.set(
                Math.round(begin.x - 45*density + margin + _hookHalf + _bumperHalf),
                Math.round(begin.y - _r2 + _bumperHalf),
                Math.round(begin.x - 45*density + margin + span + extra - _hookHalf - _bumperHalf),
                PaintFactory.roundSumMinus(_r2, begin.y, _bumperHalf));
        canvas.drawArc(arcRect, 0, 90, false, linePaint);
        canvas.drawLine(PaintFactory.scaledSumMinus(density, 46.2f, begin.x+margin, 45*density), begin.y+41.9f*density, PaintFactory.scaledSumMinus(density, 29f, begin.x+margin+trackWidth, 45*density), begin.y+29.9f*density, linePaint);
        canvas.drawLine(PaintFactory.scaledSumMinus(density, 52.6f, begin.x+margin, 45*density), begin.y+40.9f*density, PaintFactory.scaledSumMinus(density, 33, begin.x+margin+trackWidth, 45*density), begin.y+29.2f*density, linePaint);
        canvas.drawLine(PaintFactory.scaledSumMinus(density, 58.7f, begin.x+margin, 45*density), begin.y+39.1f*density, PaintFactory.scaledSumMinus(density, 36.9f, begin.x+margin+trackWidth, 45*density), begin.y+27.9f*density, linePaint);
        canvas.drawLine(PaintFactory.scaledSumMinus(density, 64.5f, begin.x+margin, 45*density), begin.y+36.4f*density, PaintFactory.scaledSumMinus(density, 40.5f, begin.x+margin+trackWidth, 45*density), begin.y+26.0f*density, linePaint);
        canvas.drawLine(PaintFactory.scaledSumMinus(density, 69.8f, begin.x+margin, 45*density), begin.y+32.8f*density, PaintFactory.scaledSumMinus(density, 43.8f, begin.x+margin+trackWidth, 45*density), begin.y+23.5f*density, linePaint);
        canvas.drawLine(PaintFactory.scaledSumMinus(density, 74.5f, begin.x+margin, 45*density), begin.y+28.6f*density, PaintFactory.scaledSumMinus(density, 46.8f, begin.x+margin+trackWidth, 45*density), begin.y+20.4f*density, linePaint);
        canvas.drawLine(PaintFactory.scaledSumMinus(density, 78.5f, begin.x+margin, 45*density), begin.y+23.7f*density, PaintFactory.scaledSumMinus(density, 49.3f, begin.x+margin+trackWidth, 45*density), begin.y+16.9f*density, linePaint);
        canvas.drawLine(PaintFactory.scaledSumMinus(density, 81.7f, begin.x+margin, 45*density), begin.y+18.2f*density, PaintFactory.scaledSumMinus(density, 51.3f, begin.x+margin+trackWidth, 45*density), begin.y+13f*density, linePaint);
        canvas.drawLine(PaintFactory.scaledSumMinus(density, 84.1f, begin.x+margin, 45*density), begin.y+12.4f*density, PaintFactory.scaledSumMinus(density, 52.8f, begin.x+margin + trackWidth, 45*density), begin.y+8.8f*density, linePaint);
        canvas.drawLine(PaintFactory.scaledSumMinus(density, 85.5f, begin.x+margin, 45*density), begin.y+6.3f*density, PaintFactory.scaledSumMinus(density, 53.7f, begin.x+margin + trackWidth, 45*density), begin.y+4.5f*density, linePaint);
        canvas.drawLine(PaintFactory.scaledSumMinus(density, 86f, begin.x+margin, 45*density), begin.y+0, PaintFactory.scaledSumMinus(density, 54f, begin.x + margin + trackWidth, 45*density), begin.y+0, linePaint);
        return new Point(begin.x - _bumperHalf - margin + extra - _hookHalf, begin.y);
    }

    /**
     * Quarter curve from the rail ends at begin. The arcs sweep 90-180 degrees (bottom to left) of
     * an ellipse four radii tall whose left edge lines up with the left rail, so the curve runs
     * down and to the right. Eleven sleepers fan out from a flat one at begin.y. Returns a point
     * 45 density right at the same y; begin is not changed.
     */
    public final Point drawCurveRight(Canvas canvas, Point begin) {
        float _bumperHalf = gap;
        float _hookHalf = (trackWidth - _bumperHalf) / 2.0f;
        RectF arc = arcRect;
        float _r2 = 2 * radius;
        float top = begin.y - _r2;
        float right = begin.x + margin + span - _hookHalf + extra;
        float bottom = begin.y + (_r2);
        arc.set(
                PaintFactory.roundSum(begin.x, margin, _hookHalf),
                Math.round(top),
                Math.round(right),
                Math.round(bottom));
        canvas.drawArc(arc, 90, 90, false, linePaint);
        arcRect.set(
                Math.round(begin.x + margin + _hookHalf + _bumperHalf),
                Math.round(begin.y - _r2 + _bumperHalf),
                Math.round(begin.x + margin + span + extra - _hookHalf - _bumperHalf),
                Math.round(begin.y + _r2 - _bumperHalf));
        canvas.drawArc(arcRect, 90, 90, false, linePaint);
        canvas.drawLine(density*0+begin.x + margin, density*0+begin.y + density*0, density*0+(begin.x + margin + trackWidth), density*0+begin.y + density*0, linePaint);
        canvas.drawLine(density*0.5f+begin.x + margin, density*6.3f+begin.y+density*0, density*0.3f+(begin.x + margin + trackWidth), density*4.5f+begin.y+density*0, linePaint);
        canvas.drawLine(density*1.9f+begin.x + margin, density*12.4f+begin.y+density*0, density*1.2f+(begin.x + margin + trackWidth), density*8.8f+begin.y+density*0, linePaint);
        canvas.drawLine(density*4.3f+begin.x + margin, density*18.2f+begin.y+density*0, density*2.7f+(begin.x + margin + trackWidth), density*13f+begin.y+density*0, linePaint);
        canvas.drawLine(density*7.5f+begin.x + margin, density*23.7f+begin.y+density*0, density*4.7f+(begin.x + margin + trackWidth), density*16.9f+begin.y+density*0, linePaint);
        canvas.drawLine(density*11.5f+begin.x + margin, density*28.6f+begin.y+density*0, density*7.2f+(begin.x + margin + trackWidth), density*20.4f+begin.y+density*0, linePaint);
        canvas.drawLine(density*16.2f+begin.x + margin, density*32.8f+begin.y+density*0, density*10.2f+(begin.x+margin + trackWidth), density*23.5f+begin.y+density*0, linePaint);
        canvas.drawLine(density*21.5f+begin.x + margin, density*36.4f+begin.y+density*0, density*13.5f+(begin.x + margin + trackWidth), density*26f+begin.y+density*0, linePaint);
        canvas.drawLine(density*27.3f+begin.x + margin, density*39.1f+begin.y+density*0, density*17.1f+(begin.x + margin + trackWidth), density*27.9f+begin.y+density*0, linePaint);
        canvas.drawLine(density*33.4f+begin.x + margin, density*40.9f+begin.y+density*0, density*21f+(begin.x+margin + trackWidth), density*29.2f+begin.y+density*0, linePaint);
        canvas.drawLine(density*39.8f+begin.x + margin, density*41.9f+begin.y+density*0, density*25f+(begin.x + margin + trackWidth), density*29.9f+begin.y+density*0, linePaint);
        return new Point(begin.x + 45 * density, begin.y);
    }

    /**
     * Draws two rails gap apart inside the margins and sleepers every step, starting half a step
     * down: with density 1 and length 20, at 3, 9 and 15. With hasCurve the length first loses
     * radius + hookHalf. On zero or negative length the same Point object comes back unchanged;
     * otherwise begin.y is moved down as well and a copy is returned.
     */
    public final Point drawStraightVertical(Canvas canvas, int length, Point begin) {
        float _length = length;
        float _bumperHalf = gap;
        float _hookHalf = (trackWidth - _bumperHalf) / 2.0f;
        if (hasCurve) {
            _length -= radius + _hookHalf;
        }
        if(_length<=0){
            return begin;
        }
        canvas.drawLine(PaintFactory.roundSum(begin.x, margin, _hookHalf), begin.y, PaintFactory.roundSum(begin.x, margin, _hookHalf), Math.round(begin.y + _length), linePaint);
        canvas.drawLine(Math.round(begin.x + margin + _hookHalf + _bumperHalf), begin.y, Math.round(begin.x + margin + _hookHalf + _bumperHalf), Math.round(begin.y + _length), linePaint);
        for (float i = step / 2; i <= _length; i+=step) {
            canvas.drawLine(Math.round(begin.x + margin), Math.round(begin.y+i), PaintFactory.roundSum(begin.x, margin, trackWidth), Math.round(begin.y+i), linePaint);
        }

        begin.y += _length;
        return new Point(begin.x, begin.y);
    }

    /**
     * Horizontal twin of drawStraightVertical without the curve shortening. It draws rails along x
     * and sleepers every step across the track, moves begin.x by the length and returns a copy. A
     * zero or negative length returns begin itself.
     */
    public final Point drawStraightHorizontal(Canvas canvas, int length, Point begin) {
        int _length = length;
        float _bumperHalf = gap;
        float _hookHalf = (trackWidth - _bumperHalf) / 2.0f;
        if (_length <= 0) {
            return begin;
        }
        // x is hier de y-as
        canvas.drawLine(begin.x, PaintFactory.roundSum(begin.y, margin, _hookHalf), Math.round(begin.x + _length), PaintFactory.roundSum(begin.y, margin, _hookHalf), linePaint);
        canvas.drawLine(begin.x, Math.round(begin.y + margin + _hookHalf + _bumperHalf), Math.round(begin.x + _length), Math.round(begin.y + margin + _hookHalf + _bumperHalf), linePaint);
        for (float j = step/2; j <= _length; j+=step) {
            canvas.drawLine(Math.round(begin.x + j), Math.round(begin.y+margin), Math.round(begin.x + j), PaintFactory.roundSum(begin.y, margin, trackWidth), linePaint);
        }
        begin.x += _length;
        return new Point(begin.x, begin.y);
    }

    /**
     * Draws a buffer as two 3-density bands: a full bar from h to baseSize - h, and a band with
     * two short pieces starting offset = 3.5 + 1.5 = 5 density in from each end. The flag picks
     * which band comes first, and the curved and straight branches choose opposite orders. Each
     * band moves begin.y down by w, so the cursor ends 6 density lower, and a copy is returned.
     */
    public final Point drawCrossbar(Canvas canvas, Point begin, boolean crossbarAfterShaft) {
        float w = 3 * density;
        float h = w / 2;
        float t = (baseSize / 2 - w) / 2;
        float offset = t + h;
        if (hasCurve) {
            if (endStyle == 9) {
                // Code 9 puts the bar over the second leg, 30 density right, with extra added when
                // alternate. The shift is undone before returning, so begin.x ends unchanged.
                begin.x += 30 * density;
                if (alternate) {
                    begin.x += extra;
                }
            }
            if (!crossbarAfterShaft) {
                canvas.drawLine(Math.round(begin.x + offset), Math.round(begin.y + h), PaintFactory.roundSum(begin.x, offset, w), Math.round(begin.y + h), fillPaint);
                canvas.drawLine(PaintFactory.roundSumMinus(begin.x, baseSize, offset), Math.round(begin.y + h), Math.round(begin.x + baseSize - offset - w), Math.round(begin.y + h), fillPaint);
                begin.y += w;
            }
            canvas.drawLine(Math.round(begin.x + h), Math.round(begin.y + h), PaintFactory.roundSumMinus(begin.x, baseSize, h), Math.round(begin.y + h), fillPaint);
            begin.y += w;
            if (crossbarAfterShaft) {
                canvas.drawLine(Math.round(begin.x + offset), Math.round(begin.y + h), PaintFactory.roundSum(begin.x, offset, w), Math.round(begin.y + h), fillPaint);
                canvas.drawLine(PaintFactory.roundSumMinus(begin.x, baseSize, offset), Math.round(begin.y + h), Math.round(begin.x + baseSize - offset - w), Math.round(begin.y + h), fillPaint);
                begin.y += w;
            }
            if (endStyle == 9) {
                begin.x -= 30 * density;
                if (alternate) {
                    begin.x -= extra;
                }
            }
        } else {
            if (crossbarAfterShaft) {
                canvas.drawLine(Math.round(begin.x + offset), Math.round(begin.y + h), PaintFactory.roundSum(begin.x, offset, w), Math.round(begin.y + h), fillPaint);
                canvas.drawLine(PaintFactory.roundSumMinus(begin.x, baseSize, offset), Math.round(begin.y + h), Math.round(begin.x + baseSize - offset - w), Math.round(begin.y + h), fillPaint);
                begin.y += w;
            }
            canvas.drawLine(Math.round(begin.x + h), Math.round(begin.y + h), PaintFactory.roundSumMinus(begin.x, baseSize, h), Math.round(begin.y + h), fillPaint);
            begin.y += w;
            if (!crossbarAfterShaft) {
                canvas.drawLine(Math.round(begin.x + offset), Math.round(begin.y + h), PaintFactory.roundSum(begin.x, offset, w), Math.round(begin.y + h), fillPaint);
                canvas.drawLine(PaintFactory.roundSumMinus(begin.x, baseSize, offset), Math.round(begin.y + h), Math.round(begin.x + baseSize - offset - w), Math.round(begin.y + h), fillPaint);
                begin.y += w;
            }
        }
        return new Point(begin.x, begin.y);
    }
}
