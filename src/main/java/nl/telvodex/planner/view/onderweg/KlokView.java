/*
 * Draws a clock time centred in a rounded box, with an optional second line "+N min." when
 * delayMinutes is positive. init builds the four paints and then calls updateStyle. updateStyle
 * picks colours from the arrival flag and the night-mode bits, and sizes the text into textWidth
 * and textHeight. Measurement adds margins and padding to that text size and rebuilds the bounds
 * rectangle, which onDraw then fills, outlines and writes into. The BoxGeometry getters report the
 * originX/originY position and the iconSize/iconPadding values; drawing itself never uses the
 * origin.
 */
package nl.telvodex.planner.view.onderweg;

import app.graphics.PaintFactory;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import advice.StyleableAttrs;

import app.codes.ClockTime;

import androidx.core.content.ContextCompat;

import app.state.BoxGeometry;

public class KlokView extends View implements BoxGeometry {

    /**
     * One scaled pixel (sp) in device pixels, so every margin, radius and font size here follows
     * the user's font scale; with density 2, the 8 * density width margin is 16 px.
     */
    public final float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1f, getResources().getDisplayMetrics());
    /**
     * Font size is (textSizeBase - 2) * density throughout; with base 14 and density 2 that is 24
     * px.
     */
    public final int textSizeBase = getResources().getInteger(2131361799);
    /**
     * Holds only the night bits of uiMode, read once at construction, so updateStyle compares
     * against the value from when the view was created.
     */
    public final int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

    /**
     * First text line; updateStyle only sizes text while it is non-null and set.
     */
    public ClockTime trip = new ClockTime();
    public int delayMinutes = 0;
    public ClockTime extraTrip = new ClockTime();
    public boolean arrival = false;

    public int originX, originY;
    public int measuredWidth, measuredHeight;

    public Paint borderPaint, strokePaint, textPaint, delayPaint;
    /**
     * Written by updateStyle and read by measureWidth/measureHeight, so a style change alters the
     * size only after the next measure.
     */
    public int textWidth, textHeight;
    public int iconSize, iconPadding;
    public RectF bounds;

    @Override
    public final int getContentLeft() {
        return originX + iconSize;
    }

    @Override
    public final int getContentBottom() {
        return originY + iconPadding;
    }

    @Override
    public final int getLeftEdge() {
        return originX;
    }

    @Override
    public final int getTopEdge() {
        return originY;
    }

    @Override
    public final int getInsetLeft() {
        return iconSize;
    }

    @Override
    public final int getBlockHeight() {
        return iconPadding;
    }

    /**
     * Paints must exist before updateStyle runs, since it sets their colours and measures text
     * with them; textPaint starts from borderPaint and delayPaint is built separately with its own
     * colour.
     */
    public final void init(Context context) {
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStrokeWidth(density);

        borderPaint = PaintFactory.create(strokePaint, Paint.Style.STROKE, Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStrokeWidth(0);

        textPaint = PaintFactory.create(borderPaint, Paint.Style.FILL, Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize((textSizeBase - 2) * density);
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));

        delayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        delayPaint.setTextAlign(Paint.Align.CENTER);
        delayPaint.setTextSize((textSizeBase - 2) * density);
        delayPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        delayPaint.setColor(ContextCompat.getColor(context, 2131099848));

        updateStyle();
    }

    public KlokView(Context context) {
        super(context);
        init(context);
    }

    public KlokView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The attributes are read before init so the first updateStyle already sizes the
        // XML-supplied time, delay and arrival flag.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.attrIds, 0, 0);
        trip = new ClockTime(a.getInt(73, -1));
        delayMinutes = a.getInt(88, 0);
        arrival = a.getBoolean(15, false);
        // The TypedArray goes back to its pool and must not be touched after this.
        a.recycle();

        init(context);
    }

    /**
     * Width is an 8 sp margin plus the text width plus horizontal padding; with density 2,
     * textWidth 60 and no padding that is 76. bounds is rebuilt so the drawn rectangle matches.
     */
    public final int measureWidth(int measureSpec) {
        measuredWidth = (int) (8 * density + textWidth
                + (getPaddingLeft() + getPaddingRight()));
        updateBounds();
        return resolveSizeAndState(measuredWidth, measureSpec, 0);
    }

    public final int measureHeight(int measureSpec) {
        measuredHeight = (int) (4 * density + textHeight
                + (getPaddingTop() + getPaddingBottom()));
        updateBounds();
        return resolveSizeAndState(measuredHeight, measureSpec, 0);
    }

    /**
     * Measures with spec 0 only to refresh measuredWidth, returning the raw width rather than the
     * resolved one.
     */
    public int getBreedte() {
        measureWidth(0);
        return measuredWidth;
    }

    public int getHoogte() {
        measureHeight(0);
        return measuredHeight;
    }

    public final void setOriginX(int originX) {
        this.originX = originX;
    }

    public final void setOriginY(int originY) {
        this.originY = originY;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is measured before height; each call rebuilds bounds, so after both the rectangle
        // uses the new width and height.
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    /**
     * Non-arrival in day mode sets no typeface, so textPaint keeps whichever typeface was set
     * last.
     */
    public final void updateStyle() {
        if (arrival) {
            if (nightMode == Configuration.UI_MODE_NIGHT_YES) {
                strokePaint.setColor(ContextCompat.getColor(getContext(), 2131099858));
                textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
            } else {
                strokePaint.setColor(ContextCompat.getColor(getContext(), 2131099849));
                textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
            }
            borderPaint.setColor(ContextCompat.getColor(getContext(), 2131099804));
            textPaint.setColor(ContextCompat.getColor(getContext(), 2131099849));
        } else if (nightMode == Configuration.UI_MODE_NIGHT_YES) {
            strokePaint.setColor(ContextCompat.getColor(getContext(), 2131099688));
            borderPaint.setColor(ContextCompat.getColor(getContext(), 2131099849));
            textPaint.setColor(ContextCompat.getColor(getContext(), 2131099688));
            textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        } else {
            strokePaint.setColor(ContextCompat.getColor(getContext(), 2131099688));
            borderPaint.setColor(ContextCompat.getColor(getContext(), 2131099849));
            textPaint.setColor(ContextCompat.getColor(getContext(), 2131099688));
        }
        if (trip != null && trip.isSet()) {
            Rect bounds = new Rect();
            // Only the first five characters of the display string are measured for the width.
            textPaint.getTextBounds(trip.toDisplayString(), 0, 5, bounds);
            textWidth = bounds.width();
            // Height comes from the font size, not the glyph bounds, so it does not vary with the
            // digits; base 14 and density 2 give 24.
            textHeight = Math.round((textSizeBase - 2 ) * density);
            if (delayMinutes > 0) {
                String delayMessage = "+" + delayMinutes + " min.";
                bounds = new Rect();
                (arrival ? delayPaint : textPaint).getTextBounds(delayMessage, 0, delayMessage.length(), bounds);
                textWidth = Math.max(textWidth, bounds.width());
                // Room for the delay line: 24 becomes 48.
                textHeight *= 2;
            }
        }
    }

    public final void updateBounds() {
        // Inset by half an sp, so the one-sp-wide stroke, drawn centred on this rectangle, stays
        // inside the view.
        bounds = new RectF(0.5f * density, 0.5f * density, measuredWidth - 0.5f * density, measuredHeight - 0.5f * density);
    }

    public final int getCenterX() {
        return originX + iconSize / 2;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Same rectangle and 4 sp corner radius for both paints, with the stroke drawn over the
        // border paint.
        canvas.drawRoundRect(bounds, 4 * density, 4 * density, borderPaint);
        canvas.drawRoundRect(bounds, 4 * density, 4 * density, strokePaint);
        canvas.drawText(trip.toDisplayString(), measuredWidth / 2,
                (1f * density) - this.textPaint.ascent(),
                textPaint);
        if (delayMinutes > 0) {
            String delayMessage = "+" + delayMinutes + " min.";
            canvas.drawText(delayMessage, measuredWidth / 2,
                    (2f * density) - textPaint.ascent() + ((textSizeBase - 2) * density),
                    arrival ? delayPaint : textPaint);
        }
    }

    /**
     * invalidate only redraws; a size change made by updateStyle is applied at the next measure
     * pass.
     */
    public void setAankomst(boolean aankomst) {
        this.arrival = aankomst;
        updateStyle();
        invalidate();
    }

    @Override
    public final String toString() {
        // With origin 10,20, iconSize and iconPadding 0, and a delay of 5, this gives "(10,20 0,0)
        // " followed by the display string and "+5".
        return ("(" + originX + "," + originY + " " + iconSize + "," + iconPadding)
                + ") " + trip.toDisplayString()
                + (delayMinutes > 0 ? "+" + delayMinutes : "");
    }

}
