/*
 * Draws a vertical time ruler with beginTime at the bottom and endTime at the top, pixelsPerMinute
 * pixels to each minute, so y falls as time rises. updateScale derives totalHeight and the tick
 * sizes; the setters rerun it and request a new layout, and onMeasure turns totalHeight and the
 * column widths into the view size. onDraw makes five passes that each start at the bottom and
 * step upward (hour labels, quarter labels, hour lines, quarter ticks, five-minute ticks),
 * aligning the first step to the next hour or quarter, then draws the axis. Text widths measured
 * in the constructor fix the column positions.
 */
package nl.telvodex.planner.view.adviezen;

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
 * TijdLiniaalView toont het verloop van de tijd.
 */
public class TijdLiniaalView extends View {

    public final float scaledDensity;
    public final float density;

    /**
     * Width and height of "12" in the hour paint; the hour label column is this wide.
     */
    public final int textWidth;
    public final int textHeight;
    /**
     * Width and height of "45" in the quarter paint; the quarter label column is this wide.
     */
    public final int smallTextWidth;
    public final int smallTextHeight;

    /**
     * Pixel height of the span from beginTime to endTime; the bottom of the ruler is topPadding
     * plus this below the top padding.
     */
    public int totalHeight;

    public int largeTick;
    public int smallTick;

    public final Paint hourPaint;
    public final Paint quarterTextPaint;

    public final Paint fiveMinutePaint;
    public final Paint quarterPaint;
    public final Paint hourLinePaint;
    public final Paint axisPaint;

    /**
     * One sp in whole pixels, used as the gap between columns.
     */
    public int strokeOffset;

    public final int pixelsPerMinute;

    public ClockTime beginTime;
    public ClockTime endTime;
    public final float topPadding;

    public TijdLiniaalView(Context context, AttributeSet attrs) {
        super(context, attrs);

        int fontSize = getResources().getInteger(R.integer.font_size_unit);

        scaledDensity = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            1,
            getResources().getDisplayMetrics());

        density = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            1,
            getResources().getDisplayMetrics());

        // Same per-minute scale as the other advice views, for example scale_factor 20 at density
        // 2 gives 4 pixels per minute.
        pixelsPerMinute = Math.round(getResources().getInteger(R.integer.scale_factor) * density / 10);

        // Leaves room above and below the ruler so labels centred on the first and last tick are
        // not clipped; onMeasure adds it twice.
        topPadding = 10 * density;
        beginTime = new ClockTime(0);
        endTime = new ClockTime(2359);

        final TypedArray attributes = context.getTheme().obtainStyledAttributes(
            attrs,
            StyleableAttrs.attrIds,
            0,
            0);

        beginTime = new ClockTime(attributes.getInteger(69, 0));
        // Without an end attribute the default is beginTime.hhmm + 100, for example 930 becomes
        // 1030.
        setEindTijd(new ClockTime(attributes.getInteger(14,
            beginTime.hhmm + 100)));

        hourPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hourPaint.setTextSize((fontSize + 2) * scaledDensity);
        hourPaint.setColor(ContextCompat.getColor(context, R.color.text));
        hourPaint.setTextAlign(Paint.Align.LEFT);
        hourPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));

        quarterTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        quarterTextPaint.setTextSize((fontSize - 2) * scaledDensity);
        quarterTextPaint.setColor(ContextCompat.getColor(context, R.color.text));
        quarterTextPaint.setTextAlign(Paint.Align.LEFT);
        quarterTextPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));

        // Needs beginTime and endTime set, which setEindTijd has already done above.
        updateScale();

        fiveMinutePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fiveMinutePaint.setColor(ContextCompat.getColor(context, R.color.text));
        fiveMinutePaint.setStrokeWidth(1 * density);

        quarterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        quarterPaint.setColor(ContextCompat.getColor(context, R.color.text));
        quarterPaint.setStrokeWidth(2 * density);

        hourLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hourLinePaint.setColor(ContextCompat.getColor(context, R.color.text));
        hourLinePaint.setStrokeWidth(3 * density);

        axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisPaint.setColor(ContextCompat.getColor(context, R.color.text));
        axisPaint.setStrokeWidth(density);

        attributes.recycle();

        // Bounds are taken after the paints get their text sizes, since they depend on them.
        Rect bounds = new Rect();
        hourPaint.getTextBounds("12", 0, 2, bounds);
        textHeight = bounds.height();
        textWidth = bounds.width();

        bounds = new Rect();
        quarterTextPaint.getTextBounds("45", 0, 2, bounds);
        smallTextHeight = bounds.height();
        smallTextWidth = bounds.width();
    }

    public final void updateScale() {
        // When beginTime is after endTime the previous totalHeight and tick sizes are kept
        // unchanged.
        if (beginTime.isAfter(endTime)) {
            return;
        }

        // Spans under 75 minutes get endTime replaced by ClockTime(75, beginTime) before the
        // height is computed.
        if (beginTime.minutesUntil(endTime) < 75) {
            endTime = new ClockTime(75, beginTime);
        }

        totalHeight = beginTime.minutesUntil(endTime) * pixelsPerMinute;

        // Tick lengths and the column gap scale with sp, so they grow with the user's font scale
        // like the labels.
        smallTick = Math.round(6 * scaledDensity);
        largeTick = Math.round(10 * scaledDensity);
        strokeOffset = Math.round(scaledDensity);
    }

    /**
     * @return begintijd
     */
    public ClockTime getBeginTijd() {
        return beginTime;
    }

    /**
     * Changes the ruler height, so a layout pass follows the repaint.
     */
    public void setBeginTijd(final ClockTime beginTime) {
        this.beginTime = beginTime;
        updateScale();
        invalidate();
        requestLayout();
    }

    public void setEindTijd(final ClockTime endTime) {
        this.endTime = endTime;
        // An endTime before beginTime is moved 1440 minutes on; the ClockTime passed in is itself
        // changed, because this.endTime refers to the same object.
        if (endTime.isBefore(beginTime)) {
            this.endTime.hhmm = ClockTime.fromMinutes(
                ClockTime.toMinutes(endTime.hhmm) + 1440);
        }
        updateScale();
        invalidate();
        requestLayout();
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        float startX = getPaddingLeft();
        float startY = getPaddingTop() + topPadding;

        // Starts at the bottom edge, which stands for beginTime.
        float y = startY + totalHeight;
        float x = startX;
        int currentTime = beginTime.hhmm;

        // Aligns to the next whole hour, for example a begin of 9:40 moves y up 20 minutes and
        // currentTime to 10:00.
        if (beginTime.getMinute() != 0) {
            y -= (60 - beginTime.getMinute()) * pixelsPerMinute;
            currentTime = ClockTime.fromMinutes(
                ClockTime.toMinutes(currentTime) + 60 - currentTime % 100);
        }

        // Each loop has a step cap, so an endTime that is never passed cannot loop
        // forever.
        int iterations = 100;
        while (currentTime <= endTime.hhmm && iterations > 0) {
            iterations--;
            // Keeps only the hour digits of hhmm, for example 10130 % 10000 / 100 gives 1.
            int majorHour = currentTime % 10000 / 100;

            String text = String.valueOf(majorHour);
            // A one-digit hour is shifted right by half the width of "12" so it sits nearer the
            // ticks.
            if (text.length() == 1) {
                // Adding half the text height to the baseline centres the label on its tick.
                canvas.drawText(text, x + textWidth / 2, y + textHeight / 2, hourPaint);
            } else {
                canvas.drawText(text, x, y + textHeight / 2, hourPaint);
            }

            y -= 60 * pixelsPerMinute;
            currentTime = ClockTime.fromMinutes(
                ClockTime.toMinutes(currentTime) + 60);
        }

        // The quarter labels form the second column, right of the hour labels.
        x = startX + textWidth + strokeOffset;
        y = startY + totalHeight;
        currentTime = beginTime.hhmm;
        // Aligns to the next quarter, for example 9:40 has 40 % 15 = 10, so y moves up 5 minutes
        // to 9:45.
        if (beginTime.getMinute() % 15 != 0) {
            y -= (15 - beginTime.getMinute() % 15) * pixelsPerMinute;
            currentTime = ClockTime.fromMinutes(
                ClockTime.toMinutes(currentTime) + 15 - beginTime.getMinute() % 15);
        }
        iterations = 100;
        while (currentTime <= endTime.hhmm && iterations > 0) {
            iterations--;
            // Whole hours are skipped here because they already carry an hour label.
            if (currentTime % 100 != 0) {
                canvas.drawText(
                    String.valueOf(currentTime % 100),
                    x,
                    y + smallTextHeight / 2,
                    quarterTextPaint);
            }
            y -= 15 * pixelsPerMinute;
            currentTime = ClockTime.fromMinutes(
                ClockTime.toMinutes(currentTime) + 15);
        }

        y = startY + totalHeight;
        x = startX + textWidth + strokeOffset;
        currentTime = beginTime.hhmm;
        if (beginTime.getMinute() != 0) {
            y -= (60 - beginTime.getMinute()) * pixelsPerMinute;
        }
        // naar het eerstvolgende hele uur
        if (currentTime % 100 != 0) {
            currentTime = ClockTime.fromMinutes(
                ClockTime.toMinutes(ClockTime.fromMinutes(
                    ClockTime.toMinutes(currentTime) - currentTime % 100))
                    + 60);
        }

        iterations = 100;
        while (currentTime <= endTime.hhmm && iterations > 0) {
            iterations--;
            // Hour lines run from the quarter label column across to the end of the large ticks.
            canvas.drawLine(x + scaledDensity, y, smallTextWidth + x + strokeOffset + largeTick, y, hourLinePaint);
            y -= 60 * pixelsPerMinute;
            currentTime = ClockTime.fromMinutes(
                ClockTime.toMinutes(currentTime) + 60);
        }

        y = startY + totalHeight;
        // The tick column lies right of both label columns.
        x = startX + textWidth + strokeOffset + smallTextWidth + strokeOffset;
        currentTime = beginTime.hhmm;
        if (beginTime.getMinute() % 15 != 0) {
            y -= (15 - beginTime.getMinute() % 15) * pixelsPerMinute;
            currentTime = ClockTime.fromMinutes(
                ClockTime.toMinutes(currentTime) + 15 - beginTime.getMinute() % 15);
        }
        iterations = 100;

        while (currentTime <= endTime.hhmm && iterations > 0) {
            iterations--;
            // Whole hours are skipped since the hour line already covers them.
            if (currentTime % 100 != 0) {
                canvas.drawLine(x, y, x + largeTick, y, quarterPaint);
            }
            y -= 15 * pixelsPerMinute;
            currentTime = ClockTime.fromMinutes(
                ClockTime.toMinutes(currentTime) + 15);
        }

        y = startY + totalHeight;
        // Shifting by largeTick - smallTick right-aligns the short ticks with the long ones, so
        // every tick ends at the axis.
        x = startX + textWidth + strokeOffset + smallTextWidth + strokeOffset + (largeTick - smallTick);
        currentTime = beginTime.hhmm;
        // One tick per five minutes plus the start, for example 75 minutes gives 16 steps.
        iterations = beginTime.minutesUntil(endTime) / 5 + 1;
        while (currentTime <= endTime.hhmm && iterations > 0) {
            iterations--;
            // No quarter alignment is done here, so ticks fall on beginTime plus multiples of 5
            // and quarters are skipped by their minute value.
            if (currentTime % 100 % 15 != 0) {
                canvas.drawLine(x, y, x + smallTick, y, fiveMinutePaint);
            }
            y -= 5 * pixelsPerMinute;
            currentTime = ClockTime.fromMinutes(
                ClockTime.toMinutes(currentTime) + 5);
        }

        x = startX + textWidth + strokeOffset + smallTextWidth + strokeOffset + largeTick;
        // Recomputed from the current times before drawing the axis from top to bottom of the
        // span.
        totalHeight = beginTime.minutesUntil(endTime) * pixelsPerMinute;

        canvas.drawLine(x, startY, x, startY + totalHeight, axisPaint);
    }

    @Override
    public final void onMeasure(
        int widthMeasureSpec,
        int heightMeasureSpec
    ) {
        int specifiedWidth = getPaddingLeft() + getPaddingRight();
        // The float density forces float arithmetic and the compound assignment truncates the sum
        // back to int.
        specifiedWidth += textWidth + strokeOffset + smallTextWidth + strokeOffset + largeTick + density;
        specifiedWidth = resolveSizeAndState(specifiedWidth, widthMeasureSpec, 0);

        // topPadding is added twice, once above and once below the ruler.
        int specifiedHeight = (int) (totalHeight + topPadding + topPadding + (getPaddingBottom() + getPaddingTop()));
        int measuredHeight = resolveSizeAndState(specifiedHeight, heightMeasureSpec, 0);

        setMeasuredDimension(specifiedWidth, measuredHeight);
    }
}
