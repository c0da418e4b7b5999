/*
 * Draws a boxed one-line caption: an outer rectangle in strokePaint, an inner rectangle in
 * fillPaint inset by padding, and text built from the ClockTime state, an optional extra count and
 * label. All sizes derive from unit, one scaled pixel in device pixels, and from cellCount, read
 * from an integer resource. measureHeight must run, through onMeasure or getHoogte, before onDraw,
 * because the drawn bottom edge comes from the height field. BoxGeometry is answered with fixed
 * offsets from originX and originY.
 */
package nl.telvodex.planner.view.onderweg;

import app.graphics.PaintFactory;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import advice.StyleableAttrs;

import app.codes.ClockTime;

import androidx.core.content.ContextCompat;

import app.state.BoxGeometry;

public class BovenBordView extends View implements BoxGeometry {
    /**
     * padding and contentWidth read unit and cellCount, so these two must stay declared above
     * them.
     */
    public final float unit = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1.0F, getResources().getDisplayMetrics());
    public final int cellCount = getResources().getInteger(2131361799);
    public int originX;
    public int originY;
    public int width;
    public int height;
    public Paint fillPaint;
    public Paint strokePaint;
    public Paint textPaint;
    public final float padding = 2.0F * unit;
    /**
     * Two 2-unit margins plus 11 units per cell: with cellCount 10 and unit 2 px that is 8 + 220 =
     * 228 px.
     */
    public final float contentWidth = 4f * unit + cellCount * 2 * 5.5f * unit;
    public String label;
    public ClockTime state = new ClockTime();
    public int extra = 0;

    public BovenBordView(Context context) {
        super(context);
        initPaints(context);
    }

    public BovenBordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.attrIds, 0, 0);
        // Missing attributes give a ClockTime built from -1 and an extra of 0; label stays null
        // without attribute 37, and onDraw then shows the text null.
        state = new ClockTime(a.getInt(73, -1));
        extra = a.getInt(88, 0);
        a.getString(76);
        label = a.getString(37);
        a.recycle();
        initPaints(context);
    }

    /**
     * Stores the desired height in the field onDraw uses for its bottom edge: cellCount units for
     * the text row, 6 units of padding and margins, then the view's vertical padding; with
     * cellCount 10 and unit 2 px that is 20 + 12 = 32 px before padding.
     */
    public final int measureHeight(int measureSpec) {
        float paddings = getPaddingBottom() + getPaddingTop();
        height = (int) (cellCount * unit + (padding + unit) + unit + padding + paddings);

        return View.resolveSizeAndState(height, measureSpec, 0);
    }

    public final void initPaints(Context context) {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStrokeWidth(0);
        fillPaint.setStyle(Paint.Style.FILL);

        textPaint = PaintFactory.create(context, 2131099849, fillPaint, Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.LEFT);
        // Two units smaller than the cellCount-unit row that measureHeight reserves.
        textPaint.setTextSize((cellCount - 2) * unit);
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        strokePaint = PaintFactory.create(context, 2131099804, textPaint, Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStrokeWidth(0);
        strokePaint.setStyle(Paint.Style.FILL);
        strokePaint.setColor(ContextCompat.getColor(context, 2131099804));
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        // The literal 162,20 matches getInsetLeft and getBlockHeight; a null label prints as null.
        sb.append('(').append(originX).append(',').append(originY).append(" 162,20)");
        sb.append(' ');
        sb.append(label);
        return sb.toString();
    }

    public int getBreedte() {
        int result = getPaddingLeft() + getPaddingRight();
        // Caches in width the same width onMeasure computes, without needing a layout pass.
        View.resolveSizeAndState(width = (int) (contentWidth + padding + padding + result), 0, 0);
        return width;
    }

    public int getHoogte() {
        // A MeasureSpec of 0 is UNSPECIFIED, so the height field gets the full desired value
        // whatever the parent allows.
        measureHeight(0);
        return height;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int pw = getPaddingLeft() + getPaddingRight();
        width = (int) (contentWidth + padding + padding + pw);
        setMeasuredDimension(View.resolveSizeAndState(width, widthMeasureSpec, 0), measureHeight(heightMeasureSpec));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        float xOrigin = getPaddingLeft();
        float yOrigin = getPaddingTop();

        // The bottom comes from the measured height, so before measureHeight has run the rectangle
        // has no height.
        canvas.drawRect(xOrigin, yOrigin, xOrigin + padding + contentWidth + padding, height - getPaddingBottom(), strokePaint);
        // the inner area starts on whole pixels
        float innerLeft = (int) (xOrigin + padding);
        float innerTop = (int) (yOrigin + padding);
        canvas.drawRect(innerLeft, innerTop, innerLeft + contentWidth, height - getPaddingBottom() - padding, fillPaint);

        // With extra 3 and label A the display string is followed by +3 A; an extra of 0 or less
        // adds nothing.
        String text = state.toDisplayString() + (extra > 0 ? "+" + extra : "") + " " + label;

        // ascent() is negative, so subtracting it sets the baseline one ascent below innerTop,
        // putting glyph tops on the inner edge; the text starts 2 units in.
        canvas.drawText(text, unit * 2f + innerLeft, innerTop - textPaint.ascent(), textPaint);
    }

    /**
     * Fixed sizes in raw pixels, not scaled by unit; the content edges are originX + 162 and
     * originY + 20.
     */
    @Override
    public final int getInsetLeft() {
        return 162;
    }

    @Override
    public final int getBlockHeight() {
        return 20;
    }

    @Override
    public final int getLeftEdge() {
        return originX;
    }

    @Override
    public final int getContentLeft() {
        return originX + 162;
    }

    @Override
    public final int getTopEdge() {
        return originY;
    }

    @Override
    public final int getContentBottom() {
        return originY + 20;
    }
}
