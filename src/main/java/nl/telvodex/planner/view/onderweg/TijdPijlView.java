/*
 * Draws a narrow vertical marker from top to bottom: an arrowhead or a small tick, a stretch of
 * line, a two-line label ("+N" above "min"), then a short closing stretch of line, all centred in
 * a column as wide as the widest label text or tick. measureWidth fills contentWidth and
 * labelAreaHeight, and onMeasure records availableHeight; every draw helper reads these fields, so
 * drawing depends on a measure pass having run first. Each draw helper takes the current Point and
 * returns the Point where the next piece begins, and onDraw nests these calls in that order. The
 * flags geenPijl (dashed), gestippeld (dotted) and neither (solid with arrowhead) pick the style,
 * and rijdtNiet overrides the colours; each setter re-runs updatePaints and then asks for a redraw
 * and a new layout. The origin, width and height fields feed only the BoxGeometry getters and
 * toString, not drawing.
 */
package nl.telvodex.planner.view.onderweg;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import advice.StyleableAttrs;

import app.codes.Point;

import androidx.core.content.ContextCompat;

import app.state.BoxGeometry;

public class TijdPijlView extends View implements BoxGeometry {

    /**
     * Pixels per scaled pixel, used for text sizes and for the one-unit trim in
     * lineLengthHalfHalbO.
     */
    public final float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, getResources().getDisplayMetrics());

    /**
     * Pixels per dp, used for every line length, gap and stroke width.
     */
    public final float pixelDensity = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

    /**
     * Half of tickLength is both the horizontal and the vertical reach of each tick stroke, and it
     * is also the minimum leftover length below which the dashed top segment and the tick are
     * skipped.
     */
    public final float tickLength = 7 * pixelDensity;

    public final float lineLengthHalf = 9 * pixelDensity;

    public final float wikkeLengthHalf = 6 * pixelDensity;

    public final float stippelLengthHalf = wikkeLengthHalf;

    /**
     * Mixes units: a dp length minus one sp; with both factors at 2 this is 12 - 2 = 10 px.
     */
    public final float lineLengthHalfHalbO = stippelLengthHalf - 1 * density;

    public final float width_space = 3 * pixelDensity;

    /**
     * Integer resource in sp units; updatePaints multiplies it by density, using 2 less for the
     * dashed and dotted styles.
     */
    public final int baseTextSize = this.getResources().getInteger(2131361799);

    public Paint textPaint;

    /**
     * Shared by the dotted and dashed helpers and reset before each use.
     */
    public Path path;

    public Paint linePaint;

    public Paint dottedPaint;

    public Paint dashedPaint;

    public int height;

    /**
     * Reported by getInsetLeft and getContentLeft and changed by setWidth; drawing and measuring
     * never read it.
     */
    public int width = 25;

    /**
     * Negative means no value: measureWidth then sizes for the text "+88" and toString prints "?";
     * the XML constructor defaults it to 0 instead.
     */
    public int minuten = -1;
    public boolean gestippeld = false;
    public boolean rijdtNiet = false;
    public boolean geenPijl = false;
    public boolean nextVisible;

    public int originX;

    public int originY;

    public int availableHeight;

    public int totalWidth;

    public int contentWidth;

    public int labelAreaHeight;

    public TijdPijlView(Context context) {
        super(context);
        this.initPaints();
    }

    public TijdPijlView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The attribute indices read below are positions in StyleableAttrs.attrIds.
        final TypedArray attributes =
                context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.attrIds, 0, 0);

        this.gestippeld = attributes.getBoolean(18, false);
        this.geenPijl = attributes.getBoolean(17, false);
        this.minuten = attributes.getInt(36, 0);
        this.rijdtNiet = attributes.getBoolean(57, false);

        // The flags are read before initPaints because its final updatePaints call chooses text
        // size, typeface and stroke from them.
        attributes.recycle();
        this.initPaints();
    }

    @Override
    public final int getInsetLeft() {
        return width;
    }

    @Override
    public final int getContentLeft() {
        return originX + width;
    }

    @Override
    public final int getContentBottom() {
        return originY + height;
    }

    @Override
    public final int getTopEdge() {
        return originY;
    }

    @Override
    public final int getBlockHeight() {
        return height;
    }

    @Override
    public final int getLeftEdge() {
        return originX;
    }

    public final void setWidth(final int width) {
        this.width = width;
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Kept regardless of the spec mode; the draw helpers split this height between the top
        // segment, the label and the bottom segment.
        availableHeight = MeasureSpec.getSize(heightMeasureSpec);

        final int measuredWidth = measureWidth(widthMeasureSpec);

        setMeasuredDimension(measuredWidth, heightMeasureSpec);
    }

    public final int measureWidth(final int widthMeasureSpec) {
        totalWidth = getPaddingLeft() + getPaddingRight();

        final String txt;
        // Without minuten the width is reserved for a two-digit placeholder, so the column stays
        // the same width whatever value arrives later.
        if (minuten >= 0) {
            txt = "+" + minuten;
        } else {
            txt = "+88";
        }
        Rect bounds = new Rect();
        textPaint.getTextBounds(txt, 0, txt.length(), bounds);
        final int minWidth = bounds.width();

        bounds = new Rect();
        // The three-digit sample sets both the label's minimum width and the height of its first
        // line.
        textPaint.getTextBounds("210", 0, 3, bounds);
        final int textWidth = bounds.width();
        final float textHeight = bounds.height();

        // First line of the label area: text height plus one gap, rounded.
        labelAreaHeight = Math.round(textHeight + width_space);

        bounds = new Rect();
        textPaint.getTextBounds("min", 0, 3, bounds);
        final int unitWidth = bounds.width();

        // Casting truncates toward zero; the dotted style reserves tickLength, while the solid and
        // dashed styles reserve lineLengthHalf.
        final int tickWidth = gestippeld ? (int) tickLength : (int) lineLengthHalf;

        // Adds the "min" line and two more gaps; e.g. with pixelDensity 2 (gap 6), heights 20 and
        // 15 give 26 + 27 = 53 px.
        labelAreaHeight = labelAreaHeight + Math.round(bounds.height() + width_space + width_space);

        // Column width is the largest of the four widths; onDraw centres everything at half of it.
        contentWidth = Math.max(Math.max(minWidth, textWidth), Math.max(unitWidth, tickWidth));
        totalWidth += contentWidth;

        return resolveSizeAndState(totalWidth, widthMeasureSpec, 0);
    }

    public final void setHeight(final int height) {
        this.height = height;
    }

    public final void setOriginX(final int originX) {
        this.originX = originX;
    }

    public final void setOriginY(final int originY) {
        this.originY = originY;
    }

    public final void updatePaints() {
        final float textSize;
        if (geenPijl || gestippeld) {
            textSize = (this.baseTextSize - 2) * this.density;
            this.textPaint.setTextSize(textSize);
        } else {
            textSize = this.baseTextSize * this.density;
            this.textPaint.setTextSize(textSize);
        }

        if (rijdtNiet) {
            this.textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
            this.textPaint.setColor(ContextCompat.getColor(getContext(), 2131099931));

            linePaint.setColor(ContextCompat.getColor(getContext(), 2131099930));
            linePaint.setStrokeWidth(2 * this.pixelDensity);

            dottedPaint.setColor(ContextCompat.getColor(getContext(), 2131099930));

            dashedPaint.setColor(ContextCompat.getColor(getContext(), 2131099930));
        } else if (geenPijl) {
            this.textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
            // Dashed lines use 0.75 dp but at least one dp: pixelDensity 1 gives 0.75 < 1, so 1
            // px; pixelDensity 2 gives 1.5 px.
            if (0.75f * this.pixelDensity >= 1.0f) {
                dashedPaint.setStrokeWidth(0.75f * this.pixelDensity);
            } else {
                dashedPaint.setStrokeWidth(this.pixelDensity);
            }
        } else if (gestippeld) {
            this.textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
            dottedPaint.setStrokeWidth(this.pixelDensity);
        } else {
            this.textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

            linePaint.setStrokeWidth(1.5f * this.pixelDensity);
        }

        // Default colours are set after the style branch so that rijdtNiet colours, set above, are
        // never overwritten.
        if ( !rijdtNiet) {
            this.textPaint.setColor(ContextCompat.getColor(getContext(), 2131099848));

            linePaint.setColor(ContextCompat.getColor(getContext(), 2131099743));

            dottedPaint.setColor(ContextCompat.getColor(getContext(), 2131099743));

            dashedPaint.setColor(ContextCompat.getColor(getContext(), 2131099743));
        }
    }

    public final void initPaints() {
        // Centre alignment makes the x passed to drawText the middle of the label, matching the
        // line's x.
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setTextAlign(Paint.Align.CENTER);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        this.dottedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.dottedPaint.setStrokeWidth(this.pixelDensity);
        this.dottedPaint.setStyle(Paint.Style.STROKE);
        // Dotted means 2 dp on and 2 dp off; the dashed paint below uses 4 dp on and 4 dp off.
        this.dottedPaint.setPathEffect(new DashPathEffect(new float[]{2 * this.pixelDensity, 2 * this.pixelDensity}, 0));

        this.dashedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.dashedPaint.setStrokeWidth(this.pixelDensity);
        this.dashedPaint.setStyle(Paint.Style.STROKE);
        this.dashedPaint.setPathEffect(new DashPathEffect(new float[]{4 * this.pixelDensity, 4 * this.pixelDensity}, 0));

        this.path = new Path();

        // Runs last because it configures all four paints created above.
        this.updatePaints();
    }

    public final Point drawSolidLine(final Canvas canvas, final Point currentLocation, final boolean large) {
        // contentWidth / 2 is integer division, so an odd width puts the line half a pixel left of
        // centre.
        final float x0 = contentWidth / 2;
        float y1 = lineLengthHalfHalbO;

        // large=true draws only the fixed length; large=false draws what is left of
        // availableHeight after the label and that fixed length, e.g. 100 - (53 + 10) = 37 px.
        if ( !large) {
            y1 = availableHeight - (labelAreaHeight + y1);
        }

        // A zero or negative leftover draws nothing, and the returned point does not move, so the
        // label sits directly at the current position.
        if (y1 <= 0) {
            y1 = 0;
        } else {
            canvas.drawLine(currentLocation.x + x0,
                    currentLocation.y,
                    currentLocation.x + x0,
                    currentLocation.y + y1,
                    this.linePaint);
        }

        return new Point(currentLocation.x,
                currentLocation.y + y1);
    }

    public final Point drawDottedLine(final Canvas canvas, final Point currentLocation, final boolean large) {
        // Same leftover rule as drawSolidLine, using stippelLengthHalf and the dotted paint
        // through the shared path.
        final float x0 = contentWidth / 2;
        float y1 = stippelLengthHalf;

        if ( !large) {
            y1 = availableHeight - (labelAreaHeight + y1);
        }

        if (y1 <= 0) {
            y1 = 0;
        } else {
            this.path.reset();
            this.path.moveTo(currentLocation.x + x0,
                    currentLocation.y);

            this.path.lineTo(currentLocation.x + x0,
                    currentLocation.y + y1);

            canvas.drawPath(this.path, this.dottedPaint);
        }

        return new Point(currentLocation.x,
                currentLocation.y + y1);
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        // Drawing starts at the top-left padding corner; only y advances between pieces.
        final Point start = new Point(getPaddingLeft(), getPaddingTop());

        if (geenPijl) {
            // Innermost calls run first: tick, long dashed segment, label, then the short dashed
            // segment.
            drawDashedLine(canvas, drawLabel(canvas, drawDashedLine(canvas, drawLeadingTick(canvas, start), false)), true);
        } else if (gestippeld) {
            drawDottedLine(canvas, drawLabel(canvas, drawDottedLine(canvas, drawLeadingTick(canvas, start), false)), true);
        } else {
            // arrow head on top of the solid line
            final float x_midden = contentWidth / 2;
            // Each arrow stroke extends arrowHalf both across and down, so the two strokes leave
            // the tip at 45 degrees.
            final float arrowHalf = lineLengthHalf / 2;

            canvas.drawLine(start.x + x_midden,
                    start.y,
                    start.x + x_midden - arrowHalf,
                    start.y + arrowHalf,
                    linePaint);

            canvas.drawLine(start.x + x_midden,
                    start.y,
                    start.x + x_midden + arrowHalf,
                    start.y + arrowHalf,
                    linePaint);

            // The arrow strokes start at the same point as the first segment, so the arrowhead
            // caps the top of the line.
            drawSolidLine(canvas, drawLabel(canvas, drawSolidLine(canvas, start, false)), true);
        }
    }

    public final Point drawDashedLine(final Canvas canvas, final Point currentLocation, final boolean large) {
        final float x0 = contentWidth / 2;
        float y1 = wikkeLengthHalf;

        if ( !large) {
            y1 = availableHeight - (labelAreaHeight + y1);
        }

        // Unlike the solid and dotted helpers, a leftover up to half a tick counts as nothing and
        // is not drawn.
        if (y1 <= tickLength / 2) {
            y1 = 0;
        } else {
            this.path.reset();
            this.path.moveTo(currentLocation.x + x0,
                    currentLocation.y);

            this.path.lineTo(currentLocation.x + x0,
                    currentLocation.y + y1);

            canvas.drawPath(this.path, this.dashedPaint);
        }

        return new Point(currentLocation.x,
                currentLocation.y + y1);
    }

    /**
     * Works out the same leftover length the first segment will get, and draws the chevron only
     * when that leftover exceeds half a tick.
     */
    public final Point drawLeadingTick(final Canvas canvas, final Point currentLocation) {
        final float x_midden = contentWidth / 2;
        float y1;

        if (geenPijl) {
            y1 = wikkeLengthHalf;
        } else if (gestippeld) {
            y1 = stippelLengthHalf;
        } else {
            y1 = lineLengthHalfHalbO;
        }

        y1 = availableHeight - (labelAreaHeight + y1);

        if (y1 > tickLength / 2) {
            canvas.drawLine(currentLocation.x + x_midden,
                    currentLocation.y,
                    currentLocation.x + (x_midden - tickLength / 2),
                    currentLocation.y + tickLength / 2,
                    linePaint);

            canvas.drawLine(currentLocation.x + x_midden,
                    currentLocation.y,
                    currentLocation.x + (x_midden + tickLength / 2),
                    currentLocation.y + tickLength / 2,
                    linePaint);
        } else if (y1 > 0) {
            return new Point(currentLocation.x, currentLocation.y - y1);
        }

        return currentLocation;
    }

    public final Point drawLabel(final Canvas canvas, final Point currentLocation) {
        final float x0 = contentWidth / 2;

        // Full line height from the font metrics, used to place the "+N" baseline one line above
        // the label bottom.
        final float textHeight = this.textPaint.descent() - this.textPaint.ascent();

        // limit the label area to the available height
        if (labelAreaHeight > availableHeight) {
            // The shortened value stays in the field and is used by later draws until measureWidth
            // computes it again.
            labelAreaHeight = Math.round(2 * pixelDensity) + availableHeight;
        }

        canvas.drawText("+" + this.minuten,
                currentLocation.x + x0,
                currentLocation.y + labelAreaHeight - textHeight,
                this.textPaint);

        // The "min" baseline sits one gap above the bottom of the label area.
        canvas.drawText("min", currentLocation.x + x0, currentLocation.y + labelAreaHeight - width_space, this.textPaint);

        // The next segment begins right below the label area.
        return new Point(currentLocation.x, currentLocation.y + labelAreaHeight);
    }

    /**
     * A spec of 0 resolves as unspecified, so the unconstrained totalWidth is returned; the call
     * also refreshes contentWidth and labelAreaHeight.
     */
    public int getBreedte() {
        measureWidth(0);
        return totalWidth;
    }

    public int getMinuten() {
        return this.minuten;
    }

    /**
     * Flags change text size and so the measured width, hence both a redraw and a new layout.
     */
    public void setGeenPijl(final boolean geenPijl) {
        this.geenPijl = geenPijl;
        this.updatePaints();

        invalidate();
        requestLayout();
    }

    public void setGestippeld(final boolean gestippeld) {
        this.gestippeld = gestippeld;
        this.updatePaints();

        invalidate();
        requestLayout();
    }

    /**
     * The label text, and so the measured width, depends on minuten.
     */
    public void setMinuten(final int minuten) {
        this.minuten = minuten;
        this.updatePaints();

        invalidate();
        requestLayout();
    }

    public void setRijdtNiet(boolean rijdtNiet) {
        this.rijdtNiet = rijdtNiet;
        this.updatePaints();

        invalidate();
        requestLayout();
    }

    /**
     * Prints "+minuten" or "?", then the origin and the box width and height.
     */
    @Override
    public final String toString() {
        final String result;
        if (minuten >= 0) {
            result = "+" + minuten + " (" + originX + "," + originY + ") " + width + "," + height;
        } else {
            result = "? (" + originX + "," + originY + ") " + width + "," + height;
        }

        return result;
    }
}
