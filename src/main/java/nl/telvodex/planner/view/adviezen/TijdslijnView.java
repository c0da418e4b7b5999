/*
 * Draws a horizontal strip whose vertical position follows the minutes from endTime to
 * maximumTime, with a label at its right end and a filled block below it covering the minutes from
 * startTime to endTime. updateHeight derives the view height from startTime to maximumTime and
 * hides the view when that height is zero, negative or beyond 720 minutes. onMeasure stores the
 * width from the width spec in scrollOffset, which onDraw uses as the right edge, so a measure
 * must come before drawing.
 */
package nl.telvodex.planner.view.adviezen;

import app.graphics.PaintFactory;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import advice.StyleableAttrs;

import app.codes.ClockTime;

import androidx.core.content.ContextCompat;

import nl.telvodex.planner.R;

/**
 * Deze View toont de tijdslijn van het advies in de vorm van een balk.
 */
public class TijdslijnView extends View {

    public final float scaledDensity;
    /**
     * Pixels per minute, for example scale_factor 20 at density 2 gives 4.
     */
    public final int pixelsPerMinute;
    public final int labelHeight;
    public final int labelWidth;

    public final String label;

    public ClockTime startTime;
    public ClockTime endTime;
    public ClockTime maximumTime;

    public final Paint barPaint;
    public final Paint fillPaint;
    public final Paint labelPaint;

    /**
     * Height of the whole view in pixels, the minutes from startTime to maximumTime times
     * pixelsPerMinute.
     */
    public int barHeight;

    /**
     * Holds the width from the last width spec; onDraw measures the strip and label from this
     * right edge.
     */
    public int scrollOffset;

    public TijdslijnView(Context context, AttributeSet attrs) {
        super(context, attrs);

        float density = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            1,
            getResources().getDisplayMetrics());

        int fontSize = getResources().getInteger(R.integer.font_size_unit);

        scaledDensity = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            1,
            getResources().getDisplayMetrics());

        pixelsPerMinute = Math.round(getResources().getInteger(R.integer.scale_factor) * density / 10);

        label = getResources().getString(R.string.advies_maximum_tijd);
        startTime = new ClockTime(0);
        endTime = new ClockTime(2359);
        maximumTime = new ClockTime(10359);
        barHeight = Math.round(5 * density);
        scrollOffset = 0;

        final TypedArray attributes = context.getTheme().obtainStyledAttributes(
            attrs,
            StyleableAttrs.attrIds,
            0,
            0);

        startTime = new ClockTime(attributes.getInteger(69, 0));
        endTime = new ClockTime(attributes.getInteger(14, 2359));
        maximumTime = new ClockTime(attributes.getInteger(34, 10359));

        attributes.recycle();

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextSize((fontSize - 2) * scaledDensity);
        labelPaint.setColor(ContextCompat.getColor(context, R.color.text));
        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));

        Rect labelBounds = new Rect();
        // Measured once here; the label width and height fix the strip thickness and the gap at
        // its right end.
        labelPaint.getTextBounds(label, 0, label.length(), labelBounds);

        labelHeight = labelBounds.height();
        labelWidth = labelBounds.width();

        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The strip height equals the label height.
        barPaint.setStrokeWidth(labelHeight);
        barPaint.setColor(ContextCompat.getColor(context, R.color.divider));
        // Derived from barPaint, then given its own zero stroke width, fill colour and fill style.
        fillPaint = PaintFactory.create(barPaint, Paint.Style.FILL, 1);
        fillPaint.setStrokeWidth(0);
        fillPaint.setColor(ContextCompat.getColor(context, R.color.gracht));

        fillPaint.setStyle(Paint.Style.FILL);
        // Run last so visibility and height reflect the times read from the attributes.
        updateHeight();
    }

    public final void updateHeight() {
        barHeight = startTime.minutesUntil(maximumTime) * pixelsPerMinute;

        // Visible only for a positive height up to 720 minutes, for example at most 2880 px at 4
        // pixels per minute; otherwise GONE takes it out of the layout.
        setVisibility(barHeight > 0 && barHeight <= 720 * pixelsPerMinute
            ? View.VISIBLE
            : View.GONE);
    }

    /**
     * @param startTime tijd waarop het advies begint
     */
    public void setStartTijd(final ClockTime startTime) {
        this.startTime = startTime;
        updateHeight();
        invalidate();
        requestLayout();
    }

    /**
     * @param endTime tijd waarop het advies eindigt
     */
    public void setEindTijd(final ClockTime endTime) {
        this.endTime = endTime;
        // endTime does not enter barHeight, yet the position drawn in onDraw depends on it, hence
        // the repaint and layout.
        updateHeight();
        invalidate();
        requestLayout();
    }

    /**
     * @param maximumTime maximale tijd
     */
    public void setMaximumTijd(final ClockTime maximumTime) {
        this.maximumTime = maximumTime;
        updateHeight();
        invalidate();
        requestLayout();
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        float startX = getPaddingLeft();
        float startY = getPaddingTop();

        // hoogte van de eindtijd, gemeten vanaf de maximale tijd
        float y = startY + endTime.minutesUntil(maximumTime) * pixelsPerMinute;
        float labelBaseline = labelHeight + y;
        float textTop = labelPaint.ascent() + labelBaseline;
        // Top of the strip: the label's ascent plus descent above its baseline, one text line.
        float barTop = labelPaint.descent() + textTop;
        float cornerMargin = 4 * scaledDensity;

        // The strip runs from the left padding to 4sp short of the label, which sits against the
        // right edge.
        canvas.drawRect(
            startX,
            barTop,
            Math.round(scrollOffset + startX - cornerMargin - labelWidth),
            Math.round(labelHeight + y),
            barPaint);

        // The label starts 2sp in from the right edge minus its width.
        float x = Math.round(scrollOffset + startX - scaledDensity * 2 - labelWidth);

        canvas.drawText(label, x, labelHeight + y, labelPaint);

        // The filled block reaches down by the startTime-to-endTime minutes from the strip's
        // position.
        float fillBottom = Math.round(startTime.minutesUntil(endTime) * pixelsPerMinute + y);

        canvas.drawRect(startX, y + labelHeight, Math.round(scrollOffset + startX), fillBottom, fillPaint);
    }

    public int getOffset() {
        // Same vertical offset onDraw uses for the strip, so callers can line up other views with
        // it.
        return endTime.minutesUntil(maximumTime) * pixelsPerMinute;
    }

    @Override
    public final void onMeasure(
        int widthMeasureSpec,
        int heightMeasureSpec
    ) {
        // The spec size is used whatever the spec mode, so this width is exactly what the parent
        // passes.
        scrollOffset = MeasureSpec.getSize(widthMeasureSpec);

        // Height is barHeight plus vertical padding, resolved against the parent's height
        // constraint.
        int specifiedHeight = getPaddingTop() + barHeight + getPaddingBottom();
        int measuredHeight = resolveSizeAndState(specifiedHeight, heightMeasureSpec, 0);

        setMeasuredDimension(scrollOffset, measuredHeight);
    }
}
