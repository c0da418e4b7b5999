/*
 * Draws a vertical, upward-pointing arrow whose length stands for the minutes between startTime
 * and endTime, at stepPixels pixels per minute. updateLength turns the times and the fastest flag
 * into arrowLength and fastLength; the setters rerun it and repaint, and onMeasure adds both
 * lengths to get the view height. onMeasure also sets contentWidth and labelThreshold from text
 * bounds, which onDraw relies on, so a measure pass must come before drawing. With fastest set the
 * arrow is solid with the total minutes in its middle; otherwise a solid part carries the extra
 * minutes and a dashed tail covers fastestMinutes. Each draw also rebuilds the content
 * description.
 */
package nl.telvodex.planner.view.adviezen;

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

import app.codes.ClockTime;

import androidx.core.content.ContextCompat;

import nl.telvodex.planner.R;

/**
 * SnelstePijlView toont de reisduur als pijl. Indien het niet om de snelste verbinding gaat,
 * wordt de pijl doorbroken.
 */
public class SnelstePijlView extends View {

    /**
     * Pixels per sp, so text sizes follow the user's font scaling.
     */
    public final float scaledDensity;
    /**
     * Pixels per dp, used for stroke widths, the arrowhead and the dash pattern.
     */
    public final float density;
    /**
     * The arrowhead spans arrowSize across and arrowSize / 2 down from the tip.
     */
    public final float arrowSize;

    /**
     * Pixels per minute of travel time, for example scale_factor 20 at density 2 gives round(20 *
     * 2 / 10) = 4.
     */
    public final int stepPixels;
    public final int textSizeFactor;

    public Paint textPaint;
    public Paint linePaint;

    public final String minuteSuffix;
    public final String singularUnit;
    public final String pluralUnit;
    /**
     * Reused across draws and emptied at the start of each onDraw rather than reallocated.
     */
    public StringBuilder descriptionBuilder;

    public Paint dashPaint;
    public Path path;

    /**
     * Width of the drawing column, set in onMeasure; it stays 0 until the first measure, which
     * would put the arrow on the left padding.
     */
    public int contentWidth;

    /**
     * Twice the height of "min", the space two label lines need; set in onMeasure and 0 before it,
     * so every arrow counts as long enough for a label until measured.
     */
    public int labelThreshold;

    public ClockTime startTime;
    public ClockTime endTime;
    public int fastestMinutes;
    public boolean fastest;
    /**
     * Length of the solid part in pixels; onDraw may move it into fastLength when the arrow is too
     * short for a label.
     */
    public float arrowLength;
    /**
     * Length of the dashed tail in pixels, 0 when fastest is set.
     */
    public float fastLength;

    public SnelstePijlView(Context context) {
        super(context);

        this.scaledDensity = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            1,
            getResources().getDisplayMetrics());

        this.density = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            1,
            getResources().getDisplayMetrics());

        // Defaults used when the view is built in code: a span from 0 to 2359 and a 15-minute
        // fastest time.
        this.startTime = new ClockTime(0);
        this.endTime = new ClockTime(2359);
        this.fastestMinutes = 15;
        this.fastest = false;
        this.arrowSize = 5 * this.density;

        this.stepPixels = Math.round(getResources().getInteger(R.integer.scale_factor) * density / 10);
        this.textSizeFactor = getResources().getInteger(R.integer.font_size_unit);
        this.minuteSuffix = getResources().getString(R.string.minuut_forkort);
        this.singularUnit = getResources().getString(R.string.advies_minute);
        this.pluralUnit = getResources().getString(R.string.advies_minuten);

        initPaints(context);
    }

    /**
     * Layout constructor: same resources as above, but the times, fastest minutes and fastest flag
     * come from the styled attributes instead of fixed defaults.
     */
    public SnelstePijlView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.scaledDensity = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            1,
            getResources().getDisplayMetrics());

        this.density = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            1,
            getResources().getDisplayMetrics());

        this.arrowSize = 5 * this.density;

        this.stepPixels = Math.round(getResources().getInteger(R.integer.scale_factor) * density / 10);
        this.textSizeFactor = getResources().getInteger(R.integer.font_size_unit);
        this.minuteSuffix = getResources().getString(R.string.minuut_forkort);
        this.singularUnit = getResources().getString(R.string.advies_minute);
        this.pluralUnit = getResources().getString(R.string.advies_minuten);

        final TypedArray attributes = context.getTheme().obtainStyledAttributes(
            attrs,
            StyleableAttrs.attrIds,
            0,
            0);

        // When an attribute is absent the second argument is used, so fastestMinutes defaults to 0
        // here rather than the 15 of the other constructor.
        this.startTime = new ClockTime(attributes.getInteger(69, 0));
        this.endTime = new ClockTime(attributes.getInteger(14, 2359));
        this.fastestMinutes = attributes.getInteger(61, 0);
        this.fastest = attributes.getBoolean(60, false);

        // The TypedArray must be recycled once read; all four values are copied into fields before
        // this.
        attributes.recycle();

        // Called last, because initPaints runs updateLength, which needs startTime, endTime,
        // fastestMinutes and fastest already set.
        initPaints(context);
    }

    /**
     * Example: if minutesUntil gives 45 and stepPixels is 4, fastest gives arrowLength 180 and
     * fastLength 0; with fastestMinutes 30 it gives fastLength 120 and arrowLength 60, so the sum
     * is the full 180 either way.
     */
    public final void updateLength() {
        final int minutesTotal = startTime.minutesUntil(endTime);
        if (fastest) {
            arrowLength = minutesTotal * stepPixels;
            fastLength = 0;
        } else {
            fastLength = fastestMinutes * stepPixels;
            arrowLength = (minutesTotal * stepPixels) - fastLength;
        }
    }

    public final void initPaints(Context context) {
        // Computes the lengths before the paints exist so onMeasure has them on the first layout.
        updateLength();

        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setTextSize(textSizeFactor * scaledDensity);
        this.textPaint.setColor(ContextCompat.getColor(context, R.color.text));
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));

        this.linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.linePaint.setColor(ContextCompat.getColor(context, R.color.text));
        this.linePaint.setStrokeWidth(density);

        this.dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.dashPaint.setColor(ContextCompat.getColor(context, R.color.text));
        this.dashPaint.setStrokeWidth(density);
        this.dashPaint.setStyle(Paint.Style.STROKE);
        // 2dp dash and 2dp gap make a 4dp period, the same 4 * density that onDraw rounds dashed
        // lengths down to.
        this.dashPaint.setPathEffect(new DashPathEffect(new float[]{2 * density, 2 * density}, 0));

        this.path = new Path();

        this.descriptionBuilder = new StringBuilder();
    }

    /**
     * Stelt de begintijd in (bijvoorbeeld het vertrektijdstip).
     *
     * @param startTime nieuwe begintijd
     */
    public void setStartTijd(final ClockTime startTime) {
        this.startTime = startTime;
        // The length changes the measured height, so both a repaint and a new layout are
        // requested.
        updateLength();
        invalidate();
        requestLayout();
    }

    /**
     * Stelt de eindtijd in (bijv. aankomsttijdstip).
     *
     * @param endTime nieuwe eindtijd
     */
    public void setEindTijd(final ClockTime endTime) {
        this.endTime = endTime;
        updateLength();
        invalidate();
        requestLayout();
    }

    /**
     * Stelt de reisduur van de snelste verbinding in minuten in.
     *
     * @param fastestMinutes reisduur van de snelste verbinding in minuten
     */
    public void setSnelsteInMinuten(int fastestMinutes) {
        this.fastestMinutes = fastestMinutes;
        updateLength();
        invalidate();
    }

    /**
     * Wanneer boolean <code>fastest</code> op waar staat, wordt de pijl getekend zonder
     * breuklijnen.
     *
     * @param fastest bepaalt of er breuklijnen zichtbaar zijn
     */
    public void setSnelste(boolean fastest) {
        this.fastest = fastest;
        updateLength();
        invalidate();
        requestLayout();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Both shared objects are cleared here, otherwise text and path segments from the previous
        // draw would pile up.
        descriptionBuilder.setLength(0);
        path.reset();

        // Centres the arrow in the content column; contentWidth / 2 is integer division.
        float x = (float) getPaddingLeft() + contentWidth / 2;
        float y = getPaddingTop();

        // The two strokes run from the tip at the top down to the left and right, forming the
        // head.
        canvas.drawLine(x, y, (x - arrowSize / 2), y + arrowSize / 2, linePaint);
        canvas.drawLine(x, y, (x + arrowSize / 2), y + arrowSize / 2, linePaint);

        if (fastest) {
            float length = arrowLength;
            // Baseline of the minute number, halfway down the arrow.
            float textY = length / 2;
            // Baseline of the "min" line: one text line below textY, since ascent is negative.
            float minY = textPaint.descent() + textY - textPaint.ascent();

            // Too short for the number and "min", so only a plain line is drawn and the
            // description stays empty.
            if (length < labelThreshold) {
                canvas.drawLine(x, y, x, y + length, linePaint);
            } else {
                descriptionBuilder.append(startTime.minutesUntil(endTime)).append(minuteSuffix);
                canvas.drawText(String.valueOf(startTime.minutesUntil(endTime)), x, y + textY, textPaint);
                // Top of the number's text; the upper line segment stops here so it does not cross
                // the digits.
                float upperEnd = textPaint.ascent() + textY;

                // "min" alleen tonen als het nog boven de pijlpunt past
                float lowerOffset;
                if (textPaint.descent() + minY < length - arrowSize / 2) {
                    canvas.drawText("min", x, y + minY, textPaint);
                    lowerOffset = textPaint.descent();
                } else {
                    // With "min" left out, minY plus ascent equals textY plus descent, so the
                    // lower segment starts right under the number instead of under the missing
                    // word.
                    lowerOffset = textPaint.ascent();
                }
                float lowerStart = lowerOffset + minY;

                // A segment is only drawn when it has positive length within the arrow.
                if (0 < upperEnd) {
                    canvas.drawLine(x, y, x, upperEnd + y, linePaint);
                }
                if (lowerStart < length) {
                    canvas.drawLine(x, y + lowerStart, x, y + length, linePaint);
                }
            }
        } else {
            float length = arrowLength;
            // The solid part must also fit the arrowhead, the descent of the text and a 2dp margin
            // besides the two label lines.
            int threshold = labelThreshold + Math.round(arrowSize + textPaint.descent() + 2 * density);
            String pluralUnit = this.pluralUnit;

            if (length > threshold) {
                // "+N" sits just below the arrowhead, with minY one line lower.
                float plusY = arrowSize / 2 - textPaint.ascent();
                float minY = textPaint.descent() + plusY - textPaint.ascent();

                // The extra minutes over the fastest connection, for example 45 - 30 gives "+15".
                String text = String.valueOf(startTime.minutesUntil(endTime) - fastestMinutes);

                descriptionBuilder.append(text).append(" ").append(pluralUnit);

                canvas.drawText("+" + text, x, plusY + y, textPaint);
                canvas.drawText("min", x, y + minY, textPaint);

                float lineStart = textPaint.descent() + minY;

                if (labelThreshold < length) {
                    canvas.drawLine(x, y + lineStart, x, y + length, linePaint);
                }
                // A short crossbar marks where the solid part ends and the dashed tail starts.
                float endY = y + length;
                canvas.drawLine(x - arrowSize / 2, endY, x + arrowSize / 2, endY, linePaint);

                // stippellijn voor de reisduur van de snelste verbinding
                float dashLength = fastLength;
                path.moveTo(x, endY);
                // Rounds the dashed length down to whole 4dp periods, for example 90 px at density
                // 2 becomes 90 - 90 % 8 = 88, so the pattern ends on a full dash.
                path.lineTo(x, endY + dashLength - dashLength % (4 * density));
                canvas.drawPath(path, dashPaint);
            } else {
                // Solid and dashed parts together, which equals the whole travel time in pixels.
                float totalLength = fastLength + arrowLength;
                float plusY = arrowSize / 2 - textPaint.ascent();
                float minY = textPaint.descent() + plusY - textPaint.ascent();

                if (labelThreshold > totalLength) {
                    // te kort voor een label: de hele pijl wordt een stippellijn
                    fastLength += arrowLength;
                    arrowLength = 0;

                    float dashLength = fastLength;

                    path.moveTo(x, y);
                    path.lineTo(x, y + dashLength - dashLength % (4 * density));
                    canvas.drawPath(path, dashPaint);
                } else {
                    String text = String.valueOf(startTime.minutesUntil(endTime) - fastestMinutes);

                    // For one extra minute only the singular resource goes into the description,
                    // without the number.
                    if (text.equals("1")) {
                        descriptionBuilder.append(singularUnit);
                    } else {
                        descriptionBuilder.append(text).append(" ").append(pluralUnit);
                    }

                    canvas.drawText("+" + text, x, plusY + y, textPaint);
                    canvas.drawText("min", x, y + minY, textPaint);

                    float lineStart = textPaint.descent() + minY;

                    // The dashed line is only drawn below the label when the dashed part is longer
                    // than the label space.
                    if (labelThreshold < fastLength) {
                        path.moveTo(x, lineStart + y);
                        path.lineTo(x, y + totalLength);
                        canvas.drawPath(path, dashPaint);
                    }
                }
            }
        }

        // Trimmed so the short cases leave an empty description rather than whitespace.
        setContentDescription(descriptionBuilder.toString().trim());
    }

    @Override
    public final void onMeasure(
        int widthMeasureSpec,
        int heightMeasureSpec
    ) {
        int width = getPaddingLeft() + getPaddingRight();

        Rect maximumRect = new Rect();
        // Sample strings stand in for the widest expected labels; their bounds set the column
        // width.
        textPaint.getTextBounds("+88", 0, 3, maximumRect);
        int maximumWidth = maximumRect.width();

        maximumRect = new Rect();
        textPaint.getTextBounds("210", 0, 3, maximumRect);
        int minuteWidth = maximumRect.width();

        maximumRect = new Rect();
        textPaint.getTextBounds("min", 0, 3, maximumRect);

        contentWidth = Math.max(maximumWidth, minuteWidth);
        contentWidth = Math.max(contentWidth, maximumRect.width());
        // Two lines of "min" height, the room a number plus "min" label needs.
        labelThreshold = 2 * maximumRect.height();

        // The column is at least as wide as the arrowhead.
        contentWidth = Math.max(contentWidth, Math.round(arrowSize));

        width += contentWidth;
        width = resolveSizeAndState(width, widthMeasureSpec, 0);

        // The float lengths are truncated to whole pixels for the requested height.
        int estimatedHeight = (int) (arrowLength + fastLength + (getPaddingBottom() + getPaddingTop()));
        int height = resolveSizeAndState(estimatedHeight, heightMeasureSpec, 0);

        setMeasuredDimension(width, height);
    }
}
