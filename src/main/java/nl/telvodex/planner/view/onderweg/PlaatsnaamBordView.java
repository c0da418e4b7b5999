/*
 * Draws a rounded sign with one line of text as an Android view and reports a layout box through
 * the Stop getters. Each constructor ends in initPaints, which builds the three paints and calls
 * kleurenInstellen to set colours, alignment and text size, then rechthoekBijwerken. onMeasure
 * gets the width from textBreedteMeten and rebuilds the two rectangles that onDraw fills. marge is
 * mostly held in units of dp and multiplied by dp where pixels are needed. breedte, left, top and
 * hoogte form a separate box, set by callers and by minimaleBreedteBijwerken.
 */
package nl.telvodex.planner.view.onderweg;

import app.graphics.PaintFactory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import advice.StyleableAttrs;

import app.codes.ClockTime;

import app.codes.Point;

import androidx.core.content.ContextCompat;

import nl.telvodex.planner.R;

import app.state.Stop;

@SuppressLint("ViewConstructor")
public class PlaatsnaamBordView extends View implements Stop {

    public RectF offenRechthoek;
    public RectF binnenRechthoek;

    /**
     * Read once when the view is built, so a later night-mode switch does not change this value or
     * the colours chosen from it.
     */
    public final int nightMode = this.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

    public Paint binnenVelPaint;
    public Paint randPaint;
    public Paint textPaint;
    public ClockTime model = new ClockTime();
    // 6 = links, 9 = rechts, anders gecentreerd
    public int uitlijning = 1;

    public int viewBreedte;
    public int viewHoogte;

    public String tekst;
    public boolean actief = false;
    public boolean kleuren = false;

    /**
     * One sp in pixels, so every size multiplied by it follows the user's font scale as well as
     * screen density.
     */
    public final float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, getResources().getDisplayMetrics());
    public final int dialogBasisTextSize = getResources().getInteger(R.integer.dialogVeldtitelTextSize);

    public int marge;
    public int breedte;
    public int hoogte;
    public int left;
    public int top;

    public int textBreedte;
    /**
     * Floor for the measured width in pixels, whatever the text or attributes give.
     */
    public final int defaultMinimaleBreedte = Math.round(50 * this.dp);
    public int minimaleBreedte;
    /**
     * Extra pixels added to the text width in textBreedteMeten.
     */
    public final int controleRuimte = Math.round(this.dp * 10);
    public int minimaleBordBreedte;


    public PlaatsnaamBordView(Context context) {
        super(context);
        this.initPaints();
    }

    public PlaatsnaamBordView(Context context, int hoogte) {
        super(context);
        // With no text yet and marge 0, this gives breedte = max(20, 0 + 0) + 10 = 30.
        this.setMinimaleBordBreedte(20);
        this.hoogte = hoogte;
        this.initPaints();
    }

    @SuppressLint("ClickableViewAccessibility")
    public PlaatsnaamBordView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attributeSet,
                StyleableAttrs.attrIds,
                0, 0);

        this.tekst = a.getString(37);
        this.kleuren = a.getBoolean(48, false);
        // Pixels are divided back into units of dp to match setMarge, while minimaleBreedte stays
        // in pixels because textBreedteMeten compares it with pixel widths.
        this.marge = Math.round(a.getDimensionPixelSize(33, 0) / this.dp);
        this.minimaleBreedte = a.getDimensionPixelSize(35, 0);
        final String uitlijnenValue = a.getString(80);
        if (uitlijnenValue != null) {
            this.uitlijning = Point.firstLetterValue(uitlijnenValue.charAt(0));
        }
        // Recycled only after the last attribute read; the array must not be used afterwards.
        a.recycle();

        this.initPaints();
    }


    /**
     * Stores the value as given, without the pixel conversion setMarge does, and only updates
     * breedte, with no redraw.
     */
    public final void setPositie(int marge) {
        this.marge = marge;
        this.minimaleBreedteBijwerken();
    }

    /**
     * Only invalidates, so a new minimum in pixels takes effect on the next measure pass.
     */
    public void setMinimaleBreedte(int breedte) {
        this.minimaleBreedte = breedte;
        this.invalidate();
    }

    public final void setMinimaleBordBreedte(int minimaleBordBreedte) {
        this.minimaleBordBreedte = minimaleBordBreedte;
        this.minimaleBreedteBijwerken();
    }

    public final void setTekst(String tekst) {
        this.tekst = tekst;
        // Paint colour and text size are set before measuring so the text is measured as it will
        // be drawn; requestLayout follows because the width depends on the text.
        this.kleurenInstellen();
        this.textBreedteMeten(0);
        this.requestLayout();
        this.invalidate();
    }

    /**
     * @return the model which this view represents
     */
    public final ClockTime getModel() {
        return this.model;
    }

    public final void setCustomUitlijning(int uitlijning) {
        this.uitlijning = uitlijning;
        // Alignment reaches the text paint only through kleurenInstellen.
        this.kleurenInstellen();
        this.invalidate();
    }


    public final void kleurenInstellen() {
        if(this.kleuren) {
            if(this.nightMode != Configuration.UI_MODE_NIGHT_YES) {
                this.binnenVelPaint.setColor(Color.BLACK);
                this.randPaint.setColor(Color.WHITE);
                this.textPaint.setColor(Color.BLACK);
            } else {
                this.binnenVelPaint.setColor(ContextCompat.getColor(this.getContext(), R.color.day_primary));
                this.randPaint.setColor(ContextCompat.getColor(this.getContext(), R.color.day_primary));
                this.textPaint.setColor(ContextCompat.getColor(this.getContext(), R.color.day_primary_text));
            }
        } else {
            this.binnenVelPaint.setColor(ContextCompat.getColor(this.getContext(), R.color.white));
            this.randPaint.setColor(ContextCompat.getColor(this.getContext(), R.color.gray500));
            this.textPaint.setColor(ContextCompat.getColor(this.getContext(), R.color.black));
        }

        // The paint alignment anchors the x positions chosen in onDraw, so both switches must keep
        // the same cases.
        switch (this.uitlijning) {
            case 9:
                this.textPaint.setTextAlign(Paint.Align.RIGHT);
                break;
            case 6:
                this.textPaint.setTextAlign(Paint.Align.LEFT);
                break;
            default:
                this.textPaint.setTextAlign(Paint.Align.CENTER);
        }

        // Coloured signs use normal weight and text two units smaller: with a base size of 14 and
        // dp of 2 that is 24 pixels instead of 28 in bold.
        if(this.kleuren) {
            this.textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, android.graphics.Typeface.NORMAL));
            this.textPaint.setTextSize((this.dialogBasisTextSize - 2) * this.dp);
        } else {
            this.textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, android.graphics.Typeface.BOLD));
            this.textPaint.setTextSize(this.dialogBasisTextSize * this.dp);
        }

        // Before the first measure viewBreedte and viewHoogte are 0, so the rectangles are empty
        // but not null, which lets onDraw run safely from construction on.
        this.rechthoekBijwerken();

    }


    public final void rechthoekBijwerken() {
        final float dubbelDp = 2 * this.dp;
        // With dp 2 and a 120 by 40 view, the inner rectangle is (4, 4, 116, 36).
        this.binnenRechthoek = new RectF(
                dubbelDp,
                dubbelDp,
                this.viewBreedte - dubbelDp,
                this.viewHoogte - dubbelDp
        );
        this.offenRechthoek = new RectF(0, 0, this.viewBreedte, this.viewHoogte);
    }


    public final void bewerktBijwerken() {
        this.uitvoer = 1;
    }

    public final int textBreedteMeten(int breedte) {
        this.viewBreedte = this.getPaddingLeft() + this.getPaddingRight();

        final Rect textBounds = new Rect();
        // Without text the bounds stay empty with width 0, so the width falls back to the
        // minimums.
        if (this.tekst != null)
            this.textPaint.getTextBounds(this.tekst, 0, this.tekst.length(), textBounds);

        // Text width in units of dp, the scale breedte is computed in.
        this.textBreedte = Math.round(textBounds.width() / this.dp);

        this.minimaleBreedteBijwerken();

        // With dp 2, marge 5, text 100 pixels wide and controleRuimte 20, this is max(10 + 100 +
        // 20, minimaleBreedte 0, 100) = 130.
        this.viewBreedte = Math.max(
                Math.max(
                        Math.round(this.marge * this.dp) + textBounds.width() + this.controleRuimte,
                        this.minimaleBreedte
                ),
                this.defaultMinimaleBreedte
        );

        // A spec of 0 is UNSPECIFIED, so viewBreedte comes back unchanged; setTekst and getBreedte
        // rely on that.
        return View.resolveSizeAndState(this.viewBreedte, breedte, 0);
    }

    /**
     * With textBreedte 50, marge 5 and minimaleBordBreedte 20, breedte becomes max(20, 55) + 10 =
     * 65.
     */
    public final void minimaleBreedteBijwerken() {
        // breedte van het bord: tekst plus marge, minstens de minimale bordbreedte, plus vaste ruimte
        this.breedte = Math.max(this.minimaleBordBreedte, this.textBreedte + this.marge) + 10;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // The inner field is drawn over the outer shape, inset by 2dp, leaving a 2dp ring in the
        // border colour.
        canvas.drawRoundRect(this.offenRechthoek, this.dp * 5, this.dp * 5, this.randPaint);
        canvas.drawRoundRect(this.binnenRechthoek, 4*this.dp, 4*this.dp, this.binnenVelPaint);

        if (this.tekst != null) {
            final float tekstZijdeRuimte = 4 * this.dp;
            // basislijn zo plaatsen dat de bovenkant van de tekst op de zijderuimte valt
            final float textVerticaleCentrering = this.textPaint.ascent();

            switch (this.uitlijning) {
                case 9:
                    // Right-aligned text ends 4dp plus the margin from the right edge: with width
                    // 130, dp 2 and marge 5 that is 130 - 8 - 10 = 112.
                    final float aanvangPositieRechter =
                                    this.viewBreedte - tekstZijdeRuimte - this.dp * this.marge;
                    canvas.drawText(this.tekst,
                            aanvangPositieRechter, 4*this.dp - textVerticaleCentrering, this.textPaint);
                    break;
                case 6:
                    final float aanvangPositieLinker = this.dp * this.marge + tekstZijdeRuimte;
                    canvas.drawText(this.tekst,
                            aanvangPositieLinker, 4*this.dp - textVerticaleCentrering, this.textPaint);
                    break;
                default:
                    canvas.drawText(this.tekst,
                            this.viewBreedte / 2, tekstZijdeRuimte - textVerticaleCentrering, this.textPaint);
            }
        }
    }


    @Override
    public final void onMeasure(int breedte, int hoogte) {
        // Only the size is taken from the height spec, minus bottom padding, for the rectangles.
        this.viewHoogte = MeasureSpec.getSize(hoogte) - this.getPaddingBottom();

        // Width is measured before rechthoekBijwerken so the rectangles use the new width.
        breedte = this.textBreedteMeten(breedte);
        this.rechthoekBijwerken();

        this.setMeasuredDimension(breedte, hoogte);
    }

    /**
     * These fields are reset by initPaints; bewerktBijwerken sets uitvoer to 1, and variant and
     * platformNumber are only stored.
     */
    public String weergaveNaam;
    public int offset;
    public int mode = 0;
    public int uitvoer = 0;
    public int flags = 0;
    public int lineCount = 0;
    public int lowerBean, variant, platformNumber;

    public final void setVariant(int variant) {
        this.variant = variant;
    }

    public final void setPlatform_number(int platformNumber) {
        this.platformNumber = platformNumber;
    }

    public final void initPaints() {
        this.weergaveNaam = "";
        this.offset = 0;
        this.mode = 0;
        this.uitvoer = 0;
        this.flags = 0;
        this.lineCount = 0;
        this.actief = false;

        // Each paint after the first is created from the one before it, so this order is needed,
        // and all three must exist before kleurenInstellen colours them.
        this.binnenVelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.binnenVelPaint.setStrokeWidth(this.dp);

        this.randPaint = PaintFactory.create(this.binnenVelPaint, Paint.Style.STROKE, 1);
        this.randPaint.setStrokeWidth(0);

        this.textPaint = PaintFactory.create(this.randPaint, Paint.Style.FILL, 1);

        this.kleurenInstellen();
    }


    /**
     * @return the computed width of the sign
     */
    @Override
    public final int getInsetLeft() {
        // Returns the sign width from minimaleBreedteBijwerken, not the measured view width.
        return this.breedte;
    }

    @Override
    public final int getContentLeft() {
        return this.left + this.breedte;
    }

    @Override
    public final int getContentBottom() {
        return this.top +
                this.hoogte;
    }


    @Override
    public final int getTopEdge() {
        return this.top;
    }


    @Override
    public final int getBlockHeight() {
        return this.hoogte;
    }

    @Override
    public final int getLeftEdge() {
        return this.left;
    }

    public final void setHoogte(int hoogte) {
        this.hoogte = hoogte;
    }

    public int getBreedte() {
        // Remeasures with the current text and paint before returning, so the width is current
        // even without a layout pass.
        this.textBreedteMeten(0);
        return this.viewBreedte;
    }

    public int getMarge() {
        return Math.round(this.marge * this.dp);
    }

    public void setMarge(int marge) {
        // Rounding makes the round trip inexact: with dp 2.625, setting 10 pixels stores 4, and
        // getMarge then returns 11.
        this.marge = Math.round(marge / this.dp);
        this.invalidate();
    }

    public final void setLeftEdge(int position) {
        this.left = position;
    }

    public final void setTopEdge(int position) {
        this.top = position;
    }

    @Override
    public final String toString() {
        // Views with text show it with their layout box; others fall back to the default
        // description.
        if(this.tekst != null && !this.tekst.isEmpty()) {
            return this.tekst + " (" + this.left + "," + this.top + ") " + this.breedte + "," + this.hoogte;
        } else {
            return super.toString();
        }
    }
}
