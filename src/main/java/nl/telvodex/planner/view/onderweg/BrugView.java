/*
 * Draws a horizontal strip of height verticalSpace made of a left span of overspanL half-gaps, a
 * central span of len, and a right span of overspanR half-gaps, all measured in units of one
 * scaled pixel. With buitenom set, a widened centre block and stepped tracks are added on each
 * side, shaped by the levels vLinks and vRechts; with poortjes set, drawSegment adds two pillar
 * marks. updateColors and colorFor choose colours from the levels, and a negative btopLinks
 * overrides them. The setters change these flags and levels and redraw; onMeasure sizes the view
 * from the two overspans and padding only.
 */
package nl.telvodex.planner.view.onderweg;

import app.graphics.PaintFactory;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import advice.StyleableAttrs;

import app.codes.Point;

import androidx.core.content.ContextCompat;

import app.state.BoxGeometry;

public class BrugView extends View implements BoxGeometry {

    /**
     * Raw pixel sizes reported through BoxGeometry; unlike the drawing sizes below, they are not
     * multiplied by unit.
     */
    public final int baseWidth = 45;
    public final int baseHeight = 20;

    /**
     * Any negative value makes updateColors and colorFor use a single colour for every part; the
     * default 999 keeps the level-based colours.
     */
    public int btopLinks = 999;
    public int vLinks = 0;
    public int vRechts = 0;
    public int overspanL;
    public int overspanR;
    public int originY;
    public int originX;
    public boolean buitenom;
    public boolean poortjes;

    /**
     * Every size below is a multiple of unit and must stay declared after it. vGap is two
     * half-gaps of 25 units each, vSegmentHeight works out to 10 units, and the step widths are
     * built from vSegmentWidth, 5 units.
     */
    public final float unit = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1.0F, getResources().getDisplayMetrics());
    public final float verticalSpace = 20.0F * unit;
    public final float len = 45.0F * unit;
    public final float vGap = 50.0F * unit;
    public final float vSegmentHeight = verticalSpace - 10.0F * unit;
    public final float vSegmentWidth = unit * 5.0F;
    public final float vStrokeWidth = 3.0F * unit;
    public final float vPilarWidth = 5.0F * unit;
    public final float vPilarHeight = unit * 6.0F;

    public Paint tickPaint;
    public Paint railPaint;
    public Paint trackPaint;
    public Paint linePaint;
    public Paint leftPaint;
    public Paint rightPaint;
    public Paint centerPaint;
    public Paint edgePaint;

    /**
     * The given level becomes both side levels; initPaints runs after originX is set because it
     * may shift it.
     */
    public BrugView(Context context, int level, int lo, int ro, int x) {
        super(context);
        this.level = level;
        vLinks = vRechts = level;
        overspanL = lo;
        overspanR = ro;
        originX = x;
        initPaints();
    }

    public BrugView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.attrIds, 0, 0);
        level = a.getInt(84, 0);
        // Absent side levels fall back to attribute 84, so that one attribute can set both sides.
        vLinks = a.getInt(85, level);
        vRechts = a.getInt(86, level);
        overspanL = a.getInt(2, 0);
        overspanR = a.getInt(3, 0);
        btopLinks = a.getInt(62, 999);
        buitenom = a.getBoolean(12, false);
        poortjes = a.getBoolean(52, false);
        a.recycle();
        initPaints();
    }

    /**
     * leftPaint and rightPaint must already exist, so this works only after initPaints has created
     * them. Levels -1, 0, 1 and 2 each pick a colour, and any other level gets the same colour as
     * level 0.
     */
    public final void updateColors() {
        Context context = getContext();
        if (btopLinks < 0) {
            leftPaint.setColor(ContextCompat.getColor(context, 2131099932));
            rightPaint.setColor(ContextCompat.getColor(context, 2131099932));
        } else {
            switch (vLinks) {
                case -1:
                    leftPaint.setColor(ContextCompat.getColor(context, 2131099824));
                    break;
                case 0:
                    leftPaint.setColor(ContextCompat.getColor(context, 2131099823));
                    break;
                case 1:
                    leftPaint.setColor(ContextCompat.getColor(context, 2131099821));
                    break;
                case 2:
                    leftPaint.setColor(ContextCompat.getColor(context, 2131099822));
                    break;
                default:
                    leftPaint.setColor(ContextCompat.getColor(context, 2131099823));
                    break;
            }
            switch (vRechts) {
                case -1:
                    rightPaint.setColor(ContextCompat.getColor(context, 2131099824));
                    break;
                case 0:
                    rightPaint.setColor(ContextCompat.getColor(context, 2131099823));
                    break;
                case 1:
                    rightPaint.setColor(ContextCompat.getColor(context, 2131099821));
                    break;
                case 2:
                    rightPaint.setColor(ContextCompat.getColor(context, 2131099822));
                    break;
                default:
                    rightPaint.setColor(ContextCompat.getColor(context, 2131099823));
                    break;
            }
        }
    }

    public final void initPaints() {
        // With no overspan on either side, originX moves one pixel left; because this sits in
        // initPaints, each call made with zero overspans shifts it again.
        if (overspanL + overspanR == 0) {
            originX--;
        }

        // Each paint after the first is built through PaintFactory from the one before and then
        // adjusted; updateColors comes last because it sets the colours of leftPaint and
        // rightPaint.
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeWidth(unit);
        linePaint.setColor(ContextCompat.getColor(getContext(), 2131099744));
        leftPaint = PaintFactory.create(linePaint, Paint.Style.STROKE, Paint.ANTI_ALIAS_FLAG);
        leftPaint.setStrokeWidth(0);
        rightPaint = PaintFactory.create(leftPaint, Paint.Style.FILL, Paint.ANTI_ALIAS_FLAG);
        rightPaint.setStrokeWidth(0);
        centerPaint = PaintFactory.create(rightPaint, Paint.Style.FILL, Paint.ANTI_ALIAS_FLAG);
        centerPaint.setStrokeWidth(0);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setColor(ContextCompat.getColor(getContext(), 2131099794));
        edgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        edgePaint.setStrokeWidth(1);
        edgePaint.setColor(ContextCompat.getColor(getContext(), 2131099848));
        trackPaint = PaintFactory.create(edgePaint, Paint.Style.STROKE, Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStrokeWidth(0);
        railPaint = PaintFactory.create(trackPaint, Paint.Style.FILL, Paint.ANTI_ALIAS_FLAG);
        railPaint.setStrokeWidth(vStrokeWidth);
        railPaint.setColor(ContextCompat.getColor(getContext(), 2131099683));
        tickPaint = PaintFactory.create(railPaint, Paint.Style.STROKE, 0);
        tickPaint.setStrokeWidth(unit * 1.0F);
        tickPaint.setColor(ContextCompat.getColor(getContext(), 2131099848));
        tickPaint.setStyle(Paint.Style.STROKE);

        updateColors();
    }

    /**
     * Colour for step index 1 to 4 of a track at level -1, 0, 1 or 2, with one colour for
     * everything when btopLinks is negative. Any other index or level leaves the resource id at 0
     * and returns 0, a fully transparent colour, so that step paints nothing visible.
     */
    public final int colorFor(int level, int index) {
        int color = 0;
        if (btopLinks < 0) {
            color = 2131099932;
        } else
            switch (index) {
                case 1:
                    switch (level) {
                        case -1:
                            color = 2131099871;
                            break;
                        case 0:
                            color = 2131099884;
                            break;
                        case 1:
                            color = 2131099875;
                            break;
                        case 2:
                            color = 2131099879;
                            break;
                    }
                    break;
                case 2:
                    switch (level) {
                        case -1:
                            color = 2131099872;
                            break;
                        case 0:
                            color = 2131099885;
                            break;
                        case 1:
                            color = 2131099876;
                            break;
                        case 2:
                            color = 2131099880;
                            break;
                    }
                    break;
                case 3:
                    switch (level) {
                        case -1:
                            color = 2131099873;
                            break;
                        case 0:
                            color = 2131099886;
                            break;
                        case 1:
                            color = 2131099877;
                            break;
                        case 2:
                            color = 2131099881;
                            break;
                    }
                    break;
                case 4:
                    switch (level) {
                        case -1:
                            color = 2131099874;
                            break;
                        case 0:
                            color = 2131099887;
                            break;
                        case 1:
                            color = 2131099878;
                            break;
                        case 2:
                            color = 2131099882;
                            break;
                    }
                    break;
            }
        if (color != 0)
            return ContextCompat.getColor(getContext(), color);
        return 0;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // hem is the padded origin; drawSegment moves its x, which each poortjes block restores,
        // and its y is never changed.
        Point hem = new Point(getPaddingLeft(), getPaddingTop());
        float halfUnit = unit * 0.5F;
        // Each overspan step widens a side by 25 units, so overspanL 2 with unit 2 px puts the
        // central span's left edge 100 px right of the padding.
        float vGap_2 = vGap / 2f;

        // Left span, inset half a unit from the view's left edge and ending where the central span
        // begins.
        canvas.drawRect(
                /* left   */ halfUnit + hem.x,
                /* top    */ hem.y + halfUnit,
                /* right  */ Math.round(overspanL * vGap_2 + hem.x),
                /* bottom */ PaintFactory.sumMinus(hem.y, verticalSpace, halfUnit),
                /* paint  */ leftPaint);

        // Right span, from the end of the central span (len past the left span) to overspanR
        // half-gaps further, less half a unit.
        canvas.drawRect(
                /* left   */ Math.round(overspanL * vGap_2 + hem.x + len),
                /* top    */ halfUnit + hem.y,
                /* right  */ Math.round(overspanR * vGap_2 + (overspanL * vGap_2 + hem.x + len)) - halfUnit,
                /* bottom */ PaintFactory.sumMinus(hem.y, verticalSpace, halfUnit),
                /* paint  */ rightPaint);

        if (buitenom) {
            float fourUnits = 4.0F * unit;
            float threeUnits = unit * 3.0F;
            // The centre block reaches 4 units plus 2 units per level step past the left span end,
            // and 3 units plus 2 per level step past the central span; with vLinks 1 it starts 8
            // units left, with vLinks -1 only 4.
            canvas.drawRect(
                    Math.round(overspanL * vGap_2 + hem.x - fourUnits - (vLinks + 1) * 2 * unit),
                    halfUnit + hem.y,
                    Math.round((vRechts + 1) * 2 * unit + (threeUnits + (overspanL * vGap_2 + hem.x + len))),
                    PaintFactory.sumMinus(hem.y, verticalSpace, halfUnit), centerPaint);
            if (poortjes) {
                // drawSegment moves the point it is given, so the start is restored afterwards
                float startX = hem.x;
                // The first pillar moves 4 units right for each level below 2: with vLinks 0 and
                // overspanL 0 it sits 8 - 6 = 2 units right of the start.
                hem.x = (2 - vLinks) * 4 * unit + (overspanL * vGap_2 + startX - unit * 6.0F);
                Point p = drawSegment(canvas, hem);
                // The second pillar is placed back from one full vGap past the left span end, by 4
                // units plus 4 per level below 2; with vRechts 0 and overspanL 0 it starts at 50 -
                // 4 - 8 = 38 units.
                p.x = overspanL * vGap_2 + startX + vGap - fourUnits - (2 - vRechts) * 4 * unit;
                hem = drawSegment(canvas, p);
                hem.x = startX;
            }
            // Only levels -1 and 1 draw steps on the left; other levels draw none. level is
            // overwritten here, so after drawing it holds the last side level that drew steps.
            switch (vLinks) {
                case -1: {
                    level = vLinks;
                    // Four steps rising to the right, starting 15 units (three segment widths)
                    // left of the left span end, with widths 3, 4, 5 and 7 units and heights 10,
                    // 12, 16 and 20 units, the last filling the full verticalSpace; each has a
                    // one-pixel edge line on its left side.
                    float x0 = Math.round(overspanL * vGap_2 + hem.x - vSegmentWidth * 3.0F);
                    float y0 = 5.0F * unit + hem.y;
                    trackPaint.setColor(colorFor(level, 1));
                    float twoUnits = unit * 2.0F;
                    float bottom0 = y0 + vSegmentHeight;
                    canvas.drawRect(x0, y0, x0 + vSegmentWidth - twoUnits, bottom0, trackPaint);
                    canvas.drawRect(x0, y0, x0 + 1.0F, bottom0, edgePaint);
                    float x1 = vSegmentWidth - twoUnits + x0;
                    float y1 = y0 - unit;
                    trackPaint.setColor(colorFor(level, 2));
                    float bottom1 = y1 + vSegmentHeight + twoUnits;
                    canvas.drawRect(x1, y1, x1 + vSegmentWidth - unit, bottom1, trackPaint);
                    canvas.drawRect(x1, y1, x1 + 1.0F, bottom1, edgePaint);
                    float x2 = vSegmentWidth - unit + x1;
                    float y2 = y1 - twoUnits;
                    trackPaint.setColor(colorFor(level, 3));
                    float x3 = x2 + vSegmentWidth;
                    float bottom2 = unit * 6.0F + (y2 + vSegmentHeight);
                    canvas.drawRect(x2, y2, x3, bottom2, trackPaint);
                    canvas.drawRect(x2, y2, x2 + 1.0F, bottom2, edgePaint);
                    float y3 = y2 - twoUnits;
                    trackPaint.setColor(colorFor(level, 4));
                    float bottom3 = unit * 10.0F + (y3 + vSegmentHeight);
                    canvas.drawRect(x3, y3, x3 + 1.0F, bottom3, edgePaint);
                    trackPaint.setColor(colorFor(level, 4));
                    canvas.drawRect(x3 + unit, y3, unit * 8.0F + x3, bottom3, trackPaint);
                    break;
                }
                case 1: {
                    level = vLinks;
                    float x0 = Math.round(overspanL * vGap_2 + hem.x - 3.0F * vSegmentWidth);
                    float y0 = hem.y;
                    trackPaint.setColor(colorFor(level, 1));
                    float x1 = x0 + vSegmentWidth;
                    float bottom0 = y0 + verticalSpace;
                    canvas.drawRect(x0, y0, x1, bottom0, trackPaint);
                    canvas.drawRect(x0, y0, x0 + 1.0F, bottom0, edgePaint);
                    float twoUnits = unit * 2.0F;
                    float y1 = twoUnits + y0;
                    trackPaint.setColor(colorFor(level, 2));
                    float bottom1 = y1 + verticalSpace - fourUnits;
                    canvas.drawRect(x1, y1, x1 + vSegmentWidth - unit, bottom1, trackPaint);
                    canvas.drawRect(x1, y1, x1 + 1.0F, bottom1, edgePaint);
                    float x2 = vSegmentWidth - unit + x1;
                    float y2 = y1 + unit;
                    trackPaint.setColor(colorFor(level, 3));
                    float bottom2 = y2 + verticalSpace - unit * 6.0F;
                    canvas.drawRect(x2, y2, x2 + vSegmentWidth - twoUnits, bottom2, trackPaint);
                    canvas.drawRect(x2, y2, x2 + 1.0F, bottom2, edgePaint);
                    float x3 = vSegmentWidth - twoUnits + x2;
                    float y3 = y2 + unit;
                    canvas.drawRect(x3, y3, x3 + 1.0F, y3 + verticalSpace - unit * 8.0F, edgePaint);
                    break;
                }
            }
            switch (vRechts) {
                case -1: {
                    level = vRechts;
                    // Mirrors the left level -1 case, starting 4 units inside the central span's
                    // end: widths 7, 5, 4 and 3 units with heights 20, 16, 12 and 10 units, each
                    // with a one-pixel edge line ending one pixel before its right side.
                    float x0 = Math.round(overspanL * vGap_2 + hem.x + len - fourUnits);
                    float y0 = hem.y;
                    trackPaint.setColor(colorFor(level, 4));
                    float x1 = 7.0F * unit + x0;
                    float bottom0 = 10.0F * unit + (y0 + vSegmentHeight);
                    canvas.drawRect(x0, y0, x1, bottom0, trackPaint);
                    trackPaint.setColor(colorFor(level, 4));
                    canvas.drawRect(x1 - 2.0F, y0, x1 - 1.0F, bottom0, edgePaint);
                    float twoUnits = unit * 2.0F;
                    float y1 = twoUnits + y0;
                    trackPaint.setColor(colorFor(level, 3));
                    float x2 = x1 + vSegmentWidth;
                    float bottom1 = 6.0F * unit + (y1 + vSegmentHeight);
                    canvas.drawRect(x1, y1, x2, bottom1, trackPaint);
                    canvas.drawRect(x2 - 2.0F, y1, x2 - 1.0F, bottom1, edgePaint);
                    float y2 = twoUnits + y1;
                    trackPaint.setColor(colorFor(level, 2));
                    float x3 = x2 + vSegmentWidth - unit;
                    float bottom2 = y2 + vSegmentHeight + twoUnits;
                    canvas.drawRect(x2, y2, x3, bottom2, trackPaint);
                    canvas.drawRect(x3 - 2.0F, y2, x3 - 1.0F, bottom2, edgePaint);
                    float x4 = vSegmentWidth - unit + x2;
                    float y3 = y2 + unit;
                    trackPaint.setColor(colorFor(level, 1));
                    float x5 = x4 + vSegmentWidth - twoUnits;
                    float bottom3 = y3 + vSegmentHeight;
                    canvas.drawRect(x4, y3, x5, bottom3, trackPaint);
                    canvas.drawRect(x5 - 2.0F, y3, x5 - 1.0F, bottom3, edgePaint);
                    break;
                }
                case 1: {
                    level = vRechts;
                    float x0 = Math.round(overspanL * vGap_2 + hem.x + len + threeUnits);
                    float y0 = fourUnits + hem.y;
                    trackPaint.setColor(colorFor(level, 4));
                    canvas.drawRect(x0 - 2.0F, y0, x0 - 1.0F, y0 + verticalSpace - 8.0F * unit, edgePaint);
                    float y1 = y0 - unit;
                    trackPaint.setColor(colorFor(level, 3));
                    float twoUnits = unit * 2.0F;
                    float x1 = x0 + vSegmentWidth - twoUnits;
                    float bottom1 = y1 + verticalSpace - 6.0F * unit;
                    canvas.drawRect(x0, y1, x1, bottom1, trackPaint);
                    canvas.drawRect(x1 - 2.0F, y1, x1 - 1.0F, bottom1, edgePaint);
                    float x2 = vSegmentWidth - twoUnits + x0;
                    float y2 = y1 - unit;
                    trackPaint.setColor(colorFor(level, 2));
                    float x3 = x2 + vSegmentWidth - unit;
                    float bottom2 = y2 + verticalSpace - fourUnits;
                    canvas.drawRect(x2, y2, x3, bottom2, trackPaint);
                    canvas.drawRect(x3 - 2.0F, y2, x3 - 1.0F, bottom2, edgePaint);
                    float x4 = vSegmentWidth - unit + x2;
                    float y3 = y2 - twoUnits;
                    trackPaint.setColor(colorFor(level, 1));
                    float x5 = x4 + vSegmentWidth;
                    float bottom3 = y3 + verticalSpace;
                    canvas.drawRect(x4, y3, x5, bottom3, trackPaint);
                    canvas.drawRect(x5 - 2.0F, y3, x5 - 1.0F, bottom3, edgePaint);
                    break;
                }
            }

        } else {
            // Both overspans 0 widens the single block by 3 units, matching the extra width
            // onMeasure gives that case.
            float voffset = 0;
            if (overspanR + overspanL == 0) {
                voffset = 3 * unit;
            }
            // Takes leftPaint when there is a left span, otherwise rightPaint.
            canvas.drawRect(
                    /* left   */ Math.round(overspanL * vGap_2 + hem.x),
                    /* top    */ halfUnit + hem.y,
                    /* right  */ Math.round(overspanL * vGap_2 + hem.x + len + voffset),
                    /* bottom */ PaintFactory.sumMinus(hem.y, verticalSpace, halfUnit),
                    /* paint  */ overspanL > 0 ? leftPaint : rightPaint);

            if (poortjes) {
                // drawSegment moves the point it is given, so the start is restored afterwards
                float startX = hem.x;
                Point p = drawSegment(canvas, hem);
                // The second pillar sits 41 units right of the left span end: a full vGap less the
                // pillar width and 4 units.
                p.x = overspanL * vGap_2 + startX + vGap - vPilarWidth - 4.0F * unit;
                hem = drawSegment(canvas, p);
                hem.x = startX;
            }
        }
        // With no overspans only top and bottom lines are drawn, 1 + 45 + 2 = 48 units long, the
        // same 45 + 3 units onMeasure reserves.
        if (overspanR + overspanL == 0) {
            float x = hem.x;
            float y = halfUnit + hem.y;
            float twoUnits = unit * 2.0F;
            canvas.drawLine(x, y, Math.round(x + unit + len + twoUnits), halfUnit + hem.y, linePaint);
            canvas.drawLine(
                    /* left   */ hem.x,
                    /* top    */ PaintFactory.sumMinus(hem.y, verticalSpace, halfUnit),
                    /* right  */ Math.round(hem.x + unit + len + twoUnits),
                    /* bottom */ PaintFactory.sumMinus(hem.y, verticalSpace, halfUnit),
                    linePaint);
        } else {
            float x = hem.x;
            // Outline spanning both overspans and the central span, with the same half-unit inset
            // at each end as the side spans.
            canvas.drawRect(
                    /* left   */ halfUnit + x,
                    /* top    */ hem.y + halfUnit,
                    /* right  */ Math.round(vGap_2 * overspanR + (overspanL * vGap_2 + x + len)) - halfUnit,
                    /* bottom */ PaintFactory.sumMinus(hem.y, verticalSpace, halfUnit),
                    linePaint);
        }
    }

    /**
     * Set from the constructor or attribute 84 and overwritten in onDraw by the side level being
     * drawn; colorFor receives it as an argument.
     */
    public int level;

    /**
     * Draws one pillar vPilarWidth wide: a short tick below the top rail and one above the bottom
     * rail at its centre, plus a rail stroke along the top and bottom edges. It moves the given
     * point 5 units right and returns a new point at that same spot, so callers that reuse their
     * start must restore x.
     */
    public final Point drawSegment(Canvas canvas, Point p) {
        canvas.drawLine(p.x + vPilarWidth / 2, p.y + vStrokeWidth - unit, p.x + vPilarWidth / 2, p.y + vStrokeWidth + vPilarHeight, tickPaint);
        canvas.drawLine(p.x + vPilarWidth / 2, p.y + verticalSpace - vStrokeWidth - vPilarHeight, p.x + vPilarWidth / 2, p.y + verticalSpace - vStrokeWidth + unit, tickPaint);
        canvas.drawLine(p.x, p.y + vStrokeWidth / 2, p.x + vPilarWidth, p.y + vStrokeWidth / 2, railPaint);
        canvas.drawLine(p.x, p.y + verticalSpace - vStrokeWidth / 2, p.x + vPilarWidth, p.y + verticalSpace - vStrokeWidth / 2, railPaint);
        p.x += vPilarWidth;
        return new Point(p.x, p.y);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int paddingWidth = getPaddingLeft() + getPaddingRight();
        float vGap_2 = vGap / 2f;
        // The two overspans in half-gaps plus len and padding; with overspanL 2, overspanR 1 and
        // unit 2 px that is 150 + 90 = 240 px.
        int w = (int) (overspanR * vGap_2 + (overspanL * vGap_2 + len) + paddingWidth);

        int h = (int) (getPaddingBottom() + getPaddingTop() + verticalSpace);

        // Both overspans 0 adds 3 units, the room the single block and end lines use in onDraw.
        if (overspanL + overspanR == 0) {
            w += 3 * unit;
        }

        w = resolveSizeAndState(w, widthMeasureSpec, 0);
        h = resolveSizeAndState(h, heightMeasureSpec, 0);
        setMeasuredDimension(w, h);
    }

    /**
     * Format (x,y) [overspanL] vLinks [overspanR]vRechts, for example (3,0) [2] 1 [1]0.
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append('(').append(originX).append(',').append(originY).append(')');
        sb.append(" [").append(overspanL).append("] ").append(vLinks);
        sb.append(" [").append(overspanR).append("]").append(vRechts);
        return sb.toString();
    }

    /**
     * The measured size depends on neither flag, so a redraw without a new layout is enough.
     */
    public void setBuitenom(boolean checked) {
        buitenom = checked;
        invalidate();
    }

    public void setPoortjes(boolean checked) {
        poortjes = checked;
        invalidate();
    }

    /**
     * Colours follow the side level, so they are chosen again before the redraw.
     */
    public void setVerdiepingLinks(int value) {
        vLinks = value;
        updateColors();
        invalidate();
    }

    public void setVerdiepingRechts(int value) {
        vRechts = value;
        updateColors();
        invalidate();
    }

    /**
     * Fixed 45 by 20 box in raw pixels at originX, originY; the content edges are originX + 45 and
     * originY + 20.
     */
    @Override
    public final int getInsetLeft() {
        return baseWidth;
    }

    @Override
    public final int getBlockHeight() {
        return baseHeight;
    }

    @Override
    public final int getLeftEdge() {
        return originX;
    }

    @Override
    public final int getContentLeft() {
        return originX + baseWidth;
    }

    @Override
    public final int getTopEdge() {
        return originY;
    }

    @Override
    public final int getContentBottom() {
        return originY + baseHeight;
    }
}
