/*
 * Draws a row of coin-like discs followed by a right-aligned two-line caption read from string
 * resources. With korting false the row is a large disc of twoEuroRadius followed by drawFiftyCent
 * and drawTwentyCent twice; with korting true it starts with a smaller oneEuroRadius disc, then
 * drawFiftyCent, drawTwentyCent and drawTwoCent twice. Each helper takes the current Point and
 * returns the Point one diameter plus 2 sp further right, so onDraw chains them left to right and
 * puts the caption after the last one. All discs share one bottom edge because each is pushed down
 * by twice the gap between twoEuroRadius and its own radius. The measured width is sized for the
 * korting row, while width and height hold sp-unit values that feed only the BoxGeometry getters
 * and toString.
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

import app.codes.Point;

import androidx.core.content.ContextCompat;

import app.state.BoxGeometry;

import java.util.Locale;

public class ToeslagView extends View implements BoxGeometry {

    /**
     * Pixels per scaled pixel; sizes, gaps and text sizes in this view all scale with it.
     */
    public final float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, this.getResources().getDisplayMetrics());
    public final int baseTextSize = this.getResources().getInteger(2131361799);
    public final float twoEuroRadius = 15 * this.density;
    /**
     * The smaller radii are fixed fractions of twoEuroRadius; with density 2, twoEuroRadius is 30
     * px and twoCentRadius is 30 / 25.75 * 18.75 ≈ 21.84 px.
     */
    public final float oneEuroRadius = this.twoEuroRadius / 25.75f * 23.25f;
    public final float fiftyCentRadius = this.twoEuroRadius / 25.75f * 24.25f;
    public final float twentyCentRadius = this.twoEuroRadius / 25.75f * 22.25f;
    public final float twoCentRadius = this.twoEuroRadius / 25.75f * 18.75f;
    /**
     * Distance from the last disc's right edge to the caption's right edge, since amountPaint is
     * right-aligned.
     */
    public final float labelOffset = 50 * this.density;
    /**
     * Both caption lines are read once here, at construction.
     */
    public final String amountText = this.getResources().getString(2131755297);
    public final String unitText = this.getResources().getString(2131755298);
    /**
     * Most of these paints are built in a chain in initPaints, with each PaintFactory.create call
     * getting the paint made just before it.
     */
    public Paint twoEuroNumberPaint;
    public Paint twoEuroOuterPaint;
    public Paint twoEuroInnerPaint;
    public Paint oneEuroNumberPaint;
    public Paint fiftyCentPaint;
    public Paint centNumberPaint;
    public Paint centLabelPaint;
    public Paint euroLabelPaint;
    public Paint twoCentNumberPaint;
    public Paint twoCentLabelPaint;
    public Paint middlePaint;
    public Paint outerPaint;
    public Paint innerPaint;
    public Paint amountPaint;
    public int originX;

    public int originY;

    public int height;

    public int width;

    /**
     * Unresolved sizes, before resolveSizeAndState applies the parent's constraints.
     */
    public int measuredWidth;

    public int measuredHeight;

    /**
     * Read from attribute index 28 of StyleableAttrs.attrIds in the XML constructor.
     */
    public boolean korting = false;

    public ToeslagView(Context context) {
        super(context);
        this.initPaints(context);
    }

    public ToeslagView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final TypedArray attributes =
                context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.attrIds, 0, 0);

        this.korting = attributes.getBoolean(28, false);

        attributes.recycle();
        this.initPaints(context);
    }

    @Override
    public final int getInsetLeft() {
        return this.width;
    }

    @Override
    public final int getContentLeft() {
        return this.originX + this.width;
    }

    @Override
    public final int getContentBottom() {
        return this.originY + this.height;
    }

    @Override
    public final int getTopEdge() {
        return this.originY;
    }

    @Override
    public final int getBlockHeight() {
        return this.height;
    }

    @Override
    public final int getLeftEdge() {
        return this.originX;
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

        final int w;
        final int h;

        w = this.measureWidth(widthMeasureSpec);

        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();
        // Height is the padding plus the largest disc's diameter, truncated to int.
        this.measuredHeight = (int) (paddingTop + this.twoEuroRadius * 2 + paddingBottom);

        final int resolvedHeightAndState = resolveSizeAndState(this.measuredHeight, heightMeasureSpec, 0);
        h = resolvedHeightAndState;

        setMeasuredDimension(w, h);
    }

    /**
     * A spec of 0 resolves as unspecified; the unresolved measuredWidth is returned.
     */
    public int getBreedte() {
        this.measureWidth(0);
        return this.measuredWidth;
    }

    public final int measureWidth(final int widthMeasureSpec) {
        final float totaleBreedte;
        final int w;

        // widest layout: one euro, fifty, twenty and twice two cent, plus the label
        totaleBreedte = getPaddingLeft() + this.oneEuroRadius * 2 + this.density * 2
                + (this.fiftyCentRadius * 2 + this.density * 2)
                + (this.twentyCentRadius * 2 + this.density * 2)
                + (this.twoCentRadius * 2 + this.density * 2)
                + this.twoCentRadius * 2
                + this.labelOffset
                + getPaddingRight();

        // With density 2 and no padding the terms are about 58.2 + 60.5 + 55.8 + 47.7 + 43.7 + 100
        // = 365.9; adding 8 gives 373.9, truncated to 373.
        this.measuredWidth = (int) (this.density * 4 + totaleBreedte);

        final int resolvedWidthAndState = resolveSizeAndState(this.measuredWidth, widthMeasureSpec, 0);
        w = resolvedWidthAndState;

        return w;
    }

    /**
     * Returns the same unresolved height that onMeasure computes.
     */
    public int getHoogte() {
        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();
        this.measuredHeight = (int) (paddingTop + this.twoEuroRadius * 2 + paddingBottom);

        resolveSizeAndState(this.measuredHeight, 0, 0);

        return this.measuredHeight;
    }

    public boolean getKorting() {
        return this.korting;
    }

    /**
     * Only a redraw is needed because neither measured size depends on korting.
     */
    public void setKorting(final boolean korting) {
        this.korting = korting;
        this.invalidate();
    }

    /**
     * Order matters: each PaintFactory.create call below gets the paint made just before it.
     */
    public final void initPaints(final Context context) {

        this.innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.innerPaint.setStrokeWidth(0);
        this.innerPaint.setStyle(Paint.Style.FILL);

        this.outerPaint = PaintFactory.create(context, 2131099792, this.innerPaint, 1);
        this.outerPaint.setStrokeWidth(0);
        this.outerPaint.setStyle(Paint.Style.FILL);

        this.middlePaint = PaintFactory.create(context, 2131099793, this.outerPaint, 1);
        this.middlePaint.setStrokeWidth(0);
        this.middlePaint.setStyle(Paint.Style.FILL);

        this.twoEuroOuterPaint = PaintFactory.create(context, 2131099934, this.middlePaint, 1);
        this.twoEuroOuterPaint.setStrokeWidth(0);
        this.twoEuroOuterPaint.setStyle(Paint.Style.FILL);

        this.twoEuroInnerPaint = PaintFactory.create(context, 2131099935, this.twoEuroOuterPaint, 1);
        this.twoEuroInnerPaint.setStrokeWidth(0);
        this.twoEuroInnerPaint.setStyle(Paint.Style.FILL);

        this.fiftyCentPaint = PaintFactory.create(context, 2131099805, this.twoEuroInnerPaint, 1);
        this.fiftyCentPaint.setStrokeWidth(0);
        this.fiftyCentPaint.setStyle(Paint.Style.FILL);

        this.twoEuroNumberPaint = PaintFactory.create(context, 2131099806, this.fiftyCentPaint, 1);
        this.twoEuroNumberPaint.setTextAlign(Paint.Align.LEFT);
        this.twoEuroNumberPaint.setTextSize((this.baseTextSize + 9) * this.density);
        this.twoEuroNumberPaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));
        // The colour is set explicitly after creation, overriding whatever the new paint held.
        this.twoEuroNumberPaint.setColor(ContextCompat.getColor(context, 2131099793));

        // Created directly rather than through PaintFactory, and given no explicit colour.
        this.centNumberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.centNumberPaint.setTextAlign(Paint.Align.LEFT);
        this.centNumberPaint.setTextSize((this.baseTextSize + 1) * this.density);
        this.centNumberPaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));

        this.centLabelPaint = PaintFactory.create(context, 2131099793, this.centNumberPaint, 1);
        this.centLabelPaint.setTextAlign(Paint.Align.LEFT);
        this.centLabelPaint.setTextSize((this.baseTextSize - 9) * this.density);
        this.centLabelPaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));

        this.oneEuroNumberPaint = PaintFactory.create(context, 2131099793, this.centLabelPaint, 1);
        this.oneEuroNumberPaint.setTextAlign(Paint.Align.LEFT);
        this.oneEuroNumberPaint.setTextSize((this.baseTextSize + 8) * this.density);
        this.oneEuroNumberPaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));

        this.euroLabelPaint = PaintFactory.create(context, 2131099935, this.oneEuroNumberPaint, 1);
        this.euroLabelPaint.setTextAlign(Paint.Align.LEFT);
        this.euroLabelPaint.setTextSize((this.baseTextSize - 10) * this.density);
        this.euroLabelPaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));

        this.twoCentNumberPaint = PaintFactory.create(context, 2131099935, this.euroLabelPaint, 1);
        this.twoCentNumberPaint.setTextAlign(Paint.Align.LEFT);
        this.twoCentNumberPaint.setTextSize((this.baseTextSize + 1) * this.density);
        this.twoCentNumberPaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));

        this.twoCentLabelPaint = PaintFactory.create(context, 2131099806, this.twoCentNumberPaint, 1);
        this.twoCentLabelPaint.setTextAlign(Paint.Align.LEFT);
        this.twoCentLabelPaint.setTextSize((this.baseTextSize - 9) * this.density);
        this.twoCentLabelPaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));

        this.amountPaint = PaintFactory.create(context, 2131099806, this.twoCentLabelPaint, 1);
        this.amountPaint.setTextAlign(Paint.Align.RIGHT);
        this.amountPaint.setTextSize((this.baseTextSize - 5) * this.density);
        this.amountPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        this.amountPaint.setColor(ContextCompat.getColor(context, 2131099848));

        // Stored in sp units: e.g. with density 2, (8 + 60 + 55.8 + 55.8 + 100) / 2 ≈ 139.8 rounds
        // to 140, and the height is 60 / 2 = 30; these values are used only by the BoxGeometry
        // getters and toString.
        this.width = Math.round((this.density * 4 + this.twoEuroRadius * 2
                + (this.twentyCentRadius * 2 + this.density * 2)
                + (this.twentyCentRadius * 2 + this.density * 2)
                + this.labelOffset) / this.density);
        this.height = Math.round(this.twoEuroRadius * 2 / this.density);
    }

    /**
     * Draws a full disc in outerPaint and then a 95% disc in innerPaint, leaving a 5% rim, with
     * "50" and "Cent" placed at fixed fractions of the radius.
     */
    public final Point drawFiftyCent(final Canvas canvas, final Point currentLocation) {
        final float x = currentLocation.x;
        // Pushing the top down by 2 * (twoEuroRadius - fiftyCentRadius) puts this disc's bottom at
        // top + 2 * twoEuroRadius, level with the largest disc.
        final float y = currentLocation.y + (this.twoEuroRadius - this.fiftyCentRadius) * 2;
        canvas.drawCircle(x + this.fiftyCentRadius,
                y + this.fiftyCentRadius,
                this.fiftyCentRadius,
                this.outerPaint);

        canvas.drawCircle(currentLocation.x + this.fiftyCentRadius,
                currentLocation.y + (this.twoEuroRadius - this.fiftyCentRadius) * 2 + this.fiftyCentRadius,
                0.95f * this.fiftyCentRadius,
                this.innerPaint);

        canvas.drawText("50",
                currentLocation.x + 0.7f * this.fiftyCentRadius,
                currentLocation.y + (this.twoEuroRadius - this.fiftyCentRadius) * 2 + 1.3f * this.fiftyCentRadius,
                this.centNumberPaint);

        canvas.drawText("Cent",
                currentLocation.x + 0.7f * this.fiftyCentRadius,
                currentLocation.y + (this.twoEuroRadius - this.fiftyCentRadius) * 2 + 1.7f * this.fiftyCentRadius,
                this.centLabelPaint);

        // The next disc starts one diameter plus a 2 sp gap to the right; y is unchanged.
        return new Point(currentLocation.x + (this.fiftyCentRadius * 2 + this.density * 2),
                currentLocation.y);
    }

    public final Point drawTwentyCent(final Canvas canvas, final Point currentLocation) {
        final float x = currentLocation.x;
        final float y = currentLocation.y + (this.twoEuroRadius - this.twentyCentRadius) * 2;
        canvas.drawCircle(x + this.twentyCentRadius,
                y + this.twentyCentRadius,
                this.twentyCentRadius,
                this.outerPaint);

        canvas.drawCircle(currentLocation.x + this.twentyCentRadius,
                currentLocation.y + (this.twoEuroRadius - this.twentyCentRadius) * 2 + this.twentyCentRadius,
                0.95f * this.twentyCentRadius,
                this.innerPaint);

        canvas.drawText("20",
                currentLocation.x + 0.6f * this.twentyCentRadius,
                currentLocation.y + (this.twoEuroRadius - this.twentyCentRadius) * 2 + 1.3f * this.twentyCentRadius,
                this.centNumberPaint);

        canvas.drawText("Cent",
                currentLocation.x + 0.7f * this.twentyCentRadius,
                currentLocation.y + (this.twoEuroRadius - this.twentyCentRadius) * 2 + 1.7f * this.twentyCentRadius,
                this.centLabelPaint);

        return new Point(currentLocation.x + (this.twentyCentRadius * 2 + this.density * 2),
                currentLocation.y);
    }

    /**
     * Same layout as drawFiftyCent but painted with fiftyCentPaint and twoEuroInnerPaint, with the
     * "Cent" baseline at the disc's centre height.
     */
    public final Point drawTwoCent(final Canvas canvas, final Point currentLocation) {
        final float x = currentLocation.x;
        final float y = currentLocation.y + (this.twoEuroRadius - this.twoCentRadius) * 2;
        canvas.drawCircle(x + this.twoCentRadius,
                y + this.twoCentRadius,
                this.twoCentRadius,
                this.fiftyCentPaint);

        canvas.drawCircle(currentLocation.x + this.twoCentRadius,
                currentLocation.y + (this.twoEuroRadius - this.twoCentRadius) * 2 + this.twoCentRadius,
                0.95f * this.twoCentRadius,
                this.twoEuroInnerPaint);

        canvas.drawText("2",
                currentLocation.x + 0.3f * this.twoCentRadius,
                currentLocation.y + (this.twoEuroRadius - this.twoCentRadius) * 2 + 1.3f * this.twoCentRadius,
                this.twoCentNumberPaint);

        canvas.drawText("Cent",
                currentLocation.x + 0.9f * this.twoCentRadius,
                currentLocation.y + (this.twoEuroRadius - this.twoCentRadius) * 2 + this.twoCentRadius,
                this.twoCentLabelPaint);

        return new Point(currentLocation.x + (this.twoCentRadius * 2 + this.density * 2),
                currentLocation.y);
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        final float y2E;
        final Point nextPoint;

        final float x = getPaddingLeft();
        final float y = getPaddingTop();

        // korting picks the smaller first disc and the longer five-disc row that measureWidth
        // sizes for.
        if (this.korting) {
            // Bottom-aligns the smaller first disc with the full-size height used in measuring.
            y2E = y + (this.twoEuroRadius - this.oneEuroRadius) * 2;

            canvas.drawCircle(x + this.oneEuroRadius,
                    y2E + this.oneEuroRadius,
                    this.oneEuroRadius,
                    this.outerPaint);

            canvas.drawCircle(x + this.oneEuroRadius,
                    y2E + this.oneEuroRadius,
                    0.95f * this.oneEuroRadius,
                    this.innerPaint);

            // Three concentric layers: full radius, 95% and 80%; the non-korting branch uses the
            // same ratios with other paints.
            canvas.drawCircle(x + this.oneEuroRadius,
                    y2E + this.oneEuroRadius,
                    0.8f * this.oneEuroRadius,
                    this.middlePaint);

            canvas.drawText("1", x + 0.2f * this.oneEuroRadius, y2E + 1.4f * this.oneEuroRadius, this.oneEuroNumberPaint);
            canvas.drawText("EURO", x + 1.0f * this.oneEuroRadius, y2E + 1.2f * this.oneEuroRadius, this.euroLabelPaint);

            // The chain starts past the first disc and its 2 sp gap.
            final Point currentLocation = new Point(x + (this.oneEuroRadius * 2 + this.density * 2), y);
            Point point = this.drawFiftyCent(canvas, currentLocation);
            point = this.drawTwentyCent(canvas, point);
            point = this.drawTwoCent(canvas, point);
            // The last returned point is where the caption is placed.
            nextPoint = this.drawTwoCent(canvas, point);
        } else {
            canvas.drawCircle(x + this.twoEuroRadius,
                    y + this.twoEuroRadius,
                    this.twoEuroRadius,
                    this.twoEuroOuterPaint);

            canvas.drawCircle(x + this.twoEuroRadius,
                    y + this.twoEuroRadius,
                    0.95f * this.twoEuroRadius,
                    this.middlePaint);

            canvas.drawCircle(x + this.twoEuroRadius,
                    y + this.twoEuroRadius,
                    0.8f * this.twoEuroRadius,
                    this.innerPaint);

            canvas.drawText("2", x + 0.2f * this.twoEuroRadius, y + 1.4f * this.twoEuroRadius, this.twoEuroNumberPaint);
            // This branch labels "EURO" with centLabelPaint, whereas the korting branch uses
            // euroLabelPaint.
            canvas.drawText("EURO", x + 1.0f * this.twoEuroRadius, y + 1.2f * this.twoEuroRadius, this.centLabelPaint);

            final Point currentLocation = new Point(x + (this.twoEuroRadius * 2 + this.density * 2), y);
            Point point = this.drawFiftyCent(canvas, currentLocation);
            point = this.drawTwentyCent(canvas, point);
            // Two twenty-cent discs end the shorter row.
            nextPoint = this.drawTwentyCent(canvas, point);
        }

        final float linksX;

        // For the "nl" language the caption is pulled 15 sp to the left; for any other language it
        // stays at its full offset.
        final String l = Locale.getDefault().getLanguage();
        if ("nl".equals(l)) {
            linksX = 15 * this.density;
        } else {
            linksX = 0;
        }

        // Twice the amountPaint text size, taken as the height of the two caption lines.
        final float textSize = (this.baseTextSize - 5) * 2 * this.density;
        // center the two text lines vertically next to the coins
        final float tekstVerticaal = (this.twoEuroRadius * 2 - textSize) / 2;

        // Shifts the caption down so that both lines are centred against the full disc height;
        // e.g. with density 2 and a base size of 16, (60 - 44) / 2 = 8 px.
        nextPoint.y += tekstVerticaal;
        // First baseline one text size below the shifted top; the second line's baseline is at two
        // text sizes.
        canvas.drawText(this.amountText,
                nextPoint.x + this.labelOffset - linksX,
                nextPoint.y + (this.baseTextSize - 5) * this.density,
                this.amountPaint);

        canvas.drawText(this.unitText,
                nextPoint.x + this.labelOffset - linksX,
                nextPoint.y + textSize,
                this.amountPaint);
        // Restores the y value changed above after both lines are drawn.
        nextPoint.y -= tekstVerticaal;
    }

    /**
     * Prints the origin and then the sp-unit width and height.
     */
    @Override
    public final String toString() {
        final StringBuilder stringBuilder = new StringBuilder()
                .append("(")
                .append(this.originX)
                .append(",")
                .append(this.originY)
                .append(" ")
                .append(this.width)
                .append(",")
                .append(this.height)
                .append(")");

        return stringBuilder.toString();
    }
}
