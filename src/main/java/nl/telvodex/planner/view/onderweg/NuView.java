/*
 * Draws a filled horizontal bar across the view's width, with a text label ending just inside the
 * right edge. The label comes from a layout attribute or setLabel, and falls back to the now
 * string when empty. updateLabelBounds measures the label and picks the bar colour, which onDraw
 * then uses together with the width stored by onMeasure.
 */
package nl.telvodex.planner.view.onderweg;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import advice.StyleableAttrs;

import nl.telvodex.planner.R;

/**
 * Shows the 'now' bar and its text label.
 */
public class NuView extends View {

    /**
     * Pixels per sp, used to turn the integer text size and the bar gaps into pixels.
     */
    public final float scaledDensity = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, getResources().getDisplayMetrics());
    public final float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
    public final int textSize;
    public final String nowLabel;
    public String label;

    public int measuredWidth = 0;
    public Paint barPaint;
    public Paint textPaint;

    public int textWidth;
    public int offset;

    public NuView(Context context) {
        super(context);

        textSize = getResources().getInteger(R.integer.tekst_grootte);
        nowLabel = getResources().getString(R.string.tijdslijn_nu);

        initPaints(context);
    }

    public NuView(Context context, AttributeSet attrs) {
        super(context, attrs);

        textSize = getResources().getInteger(R.integer.tekst_grootte);
        nowLabel = getResources().getString(R.string.tijdslijn_nu);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, StyleableAttrs.attrIds, 0, 0);

        // Read from index 72 of StyleableAttrs.attrIds; this is null when the attribute is not
        // set, and initPaints then replaces it with nowLabel.
        label = a.getString(72);

        a.recycle();
        // Runs after label is read, so that the empty-label fallback and the text measuring see
        // the attribute value.
        initPaints(context);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * The label must not be null, because updateLabelBounds calls label.length() on it.
     */
    public void setLabel(String label) {
        this.label = label;

        updateLabelBounds();

        this.invalidate();
    }

    /**
     * Only a label equal to nowLabel gets the full bar colour; any other text gets the
     * semitransparent colour.
     */
    public final void updateLabelBounds() {
        Rect textBounds = new Rect();
        textPaint.getTextBounds(label, 0, label.length(), textBounds);
        textWidth = textBounds.width();

        if(label.equals(nowLabel)) {
            barPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.tijdslijnBalk, null));
        } else {
            barPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.tijdslijnBalkSemitransparant, null));
        }
    }

    public final void initPaints(Context context) {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The size is 2 sp below the resource value; for example 14 sp at scaledDensity 2 gives 24
        // px.
        textPaint.setTextSize(scaledDensity * (textSize - 2));
        textPaint.setColor(ContextCompat.getColor(context, R.color.tekst));
        textPaint.setTextAlign(Paint.Align.LEFT);
        Typeface tf = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        textPaint.setTypeface(tf);

        if(TextUtils.isEmpty(label)) {
            label = nowLabel;
        }

        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setStrokeWidth(0);
        barPaint.setStyle(Paint.Style.FILL);

        updateLabelBounds();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Stored for onDraw, which sizes the bar and places the text from this width.
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onDraw(Canvas canvas) {
        final int x0 = getPaddingLeft();
        final int y0 = getPaddingTop();
        // The ascent is negative, so with y0 0, ascent -20 and descent 5 the baseline lands at 15,
        // and the bar runs down to that baseline.
        float textBottom = y0 - textPaint.ascent() - textPaint.descent();

        // Draw the bar:
        canvas.drawRect(x0, y0, Math.round(x0 + measuredWidth - (4 * scaledDensity) - textWidth), textBottom, barPaint);

        // Draw the text right of the bar
        int textLeft = Math.round(x0 + measuredWidth - (2 * scaledDensity) - textWidth);
        // With a width of 300, scaledDensity 2 and textWidth 40, the bar ends at 252 and the text
        // runs from 256 to 296. That leaves a 2 sp gap on each side of the text.
        canvas.drawText(label, textLeft, textBottom, textPaint);
    }
}
