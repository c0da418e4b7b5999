/*
 * Draws a one-row status view: a large number for each of speling, incheckTijd, wachtTijd and
 * instapTijd that is set, with two small right-aligned labels beside it, optionally preceded by a
 * ring of eight shaded dots turned by animAngle. Each value uses -32768 for unset, and that
 * sentinel drives both measureWidth, which adds a fixed spacing per set value, and onDraw, which
 * skips unset blocks. updatePaints must run after any change to the values or to color, because it
 * recomputes textWidth and the dot palette that measuring and drawing both read. tick and
 * startSweep lazily create Handlers that post the two SpelingTask runnables, after one second and
 * after 20 ms.
 */
package nl.telvodex.planner.view.onderweg;

import app.graphics.PaintFactory;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import advice.StyleableAttrs;

import app.codes.Point;

import androidx.core.content.ContextCompat;

import nl.telvodex.planner.R;

import app.state.BoxGeometry;
import app.state.SpelingTask;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class SpelingView extends View implements BoxGeometry {
    /**
     * Integer resource; (dialSize - 5) is the base unit for rowHeight and both text sizes, so
     * every vertical size in the view scales with it.
     */
    public final int dialSize;
    public final float density;
    public final float rowHeight;
    public final float dotRadius;
    public final float spacingShort;
    public final float spacingMedium;
    public final float spacingLong;
    /**
     * waitOffset and waitOffsetLong alias spacingShort and spacingMedium, so the wachtTijd labels
     * use 35 or 55 sp of room; instapTijd uses its own 45 sp.
     */
    public final float waitOffset;
    public final float waitOffsetLong;
    public final float instapOffset;
    public final String labelNormal;
    public final String labelOnTime;
    public final String labelEarly;
    public final String labelLate;
    public final String labelSpeling;
    public final String suffix;
    public final String incheckLabel;
    public final String wachtLabel;
    public final String instapLabel;
    /**
     * Night bits of uiMode, read once at construction; only the default palette in updatePaints
     * consults it.
     */
    public final int nightMode;

    // -32768 marks a value that is not set
    public int speling;
    public int incheckTijd;
    public int wachtTijd;
    public int instapTijd;

    /**
     * Seconds left in the current minute, set by tick; while it is set, a value of 1 for
     * incheckTijd or wachtTijd is drawn as this count and the layout widens.
     */
    public int secondsRemaining;
    /**
     * Angle in degrees that rotate applies to every ring dot; startSweep resets it to 0.
     */
    public float animAngle;
    public float targetAngle;
    /**
     * Raw desired width from the last measureWidth call, before any measure spec is applied.
     */
    public int measuredWidth;

    public Paint labelPaint;
    public Paint textPaint;
    public Paint dotPaint1, dotPaint2, dotPaint3, dotPaint4;
    public Paint dotPaint5, dotPaint6, dotPaint7, dotPaint8;
    /**
     * Pixel width of the largest value's digits, shared by measureWidth and onDraw so the labels
     * start after the number.
     */
    public int textWidth;
    public Rect bounds;
    /**
     * Palette selector: updatePaints compares it against the exact Color.RED, YELLOW, GREEN and
     * BLUE ints, and any other value falls to the default palette.
     */
    public int color;
    public int measuredHeight;

    /**
     * Created lazily; null means not started. animHandler being non-null is also one of the two
     * conditions for drawing the dot ring.
     */
    public Handler tickHandler, animHandler;

    /**
     * Field initialisers run right after super(...) and before the rest of each constructor body,
     * so these tasks receive this before density and the other finals are assigned.
     */
    public final SpelingTask tickRunnable = new SpelingTask(this, 0);

    public final SpelingTask sweepRunnable = new SpelingTask(this, 1);

    /**
     * Code-only constructor: the values stay unset and color keeps Java's default 0, which matches
     * no palette case, so updatePaints picks the default light-red palette.
     */
    public SpelingView(Context context) {
        super(context);
        // Pixels per sp, so it follows both screen density and the user's font scale; with 2 px
        // per dp and font scale 1 it is 2.
        density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, getResources().getDisplayMetrics());
        dialSize = this.getResources().getInteger(R.integer.dialSize);
        // Example: dialSize 15 and density 2 give (15 - 5) * 2 * 2 = 40 px.
        rowHeight = 2 * (dialSize - 5) * density;
        // 0.035714287 * 2 is 1/14, so the ring, which spans 14 dotRadius units, exactly fills one
        // rowHeight.
        dotRadius = rowHeight * 0.035714287f * 2;
        spacingShort = density * 35;
        spacingMedium = density * 55;
        spacingLong = density * 70;
        waitOffset = spacingShort;
        waitOffsetLong = spacingMedium;
        instapOffset = density * 45;
        labelNormal = getResources().getString(R.string.speling_normaal);
        labelOnTime = getResources().getString(R.string.speling_optijd);
        labelEarly = getResources().getString(R.string.speling_vroeg);
        labelLate = getResources().getString(R.string.speling_laat);
        labelSpeling = getResources().getString(R.string.speling_speling);
        suffix = getResources().getString(R.string.enkelvoud);
        incheckLabel = getResources().getString(R.string.speling_inchecken);
        wachtLabel = getResources().getString(R.string.speling_wachttijd);
        instapLabel = getResources().getString(R.string.speling_instaptijd);
        nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        // All values start unset, so an empty view draws no text and updatePaints measures the
        // string -32768 as the largest value.
        speling = -32768;
        incheckTijd = -32768;
        wachtTijd = -32768;
        instapTijd = -32768;
        secondsRemaining = -32768;

        animAngle = 0;
        // -32768 here only marks that startSweep has not supplied a target yet.
        targetAngle = -32768;

        // Must run last: the paints read dialSize, density and nightMode, which are assigned
        // above.
        initPaints();
    }

    /**
     * Layout-inflation constructor; attributes that are absent leave the values at the -32768
     * sentinel assigned just above.
     */
    public SpelingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, getResources().getDisplayMetrics());
        dialSize = this.getResources().getInteger(R.integer.dialSize);
        rowHeight = 2 * (dialSize - 5) * density;
        dotRadius = rowHeight * 0.035714287f * 2;
        spacingShort = density * 35;
        spacingMedium = density * 55;
        spacingLong = density * 70;
        waitOffset = spacingShort;
        waitOffsetLong = spacingMedium;
        instapOffset = density * 45;
        labelNormal = getResources().getString(R.string.speling_normaal);
        labelOnTime = getResources().getString(R.string.speling_optijd);
        labelEarly = getResources().getString(R.string.speling_vroeg);
        labelLate = getResources().getString(R.string.speling_laat);
        labelSpeling = getResources().getString(R.string.speling_speling);
        suffix = getResources().getString(R.string.enkelvoud);
        incheckLabel = getResources().getString(R.string.speling_inchecken);
        wachtLabel = getResources().getString(R.string.speling_wachttijd);
        instapLabel = getResources().getString(R.string.speling_instaptijd);
        nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        speling = -32768;
        incheckTijd = -32768;
        wachtTijd = -32768;
        instapTijd = -32768;
        secondsRemaining = -32768;

        animAngle = 0;
        targetAngle = -32768;

        // The R.styleable indices used below select entries in the array returned for
        // StyleableAttrs.attrIds.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.attrIds, 0, 0);
        speling = a.getInt(R.styleable.SpelingView_speling, -32768);
        incheckTijd = a.getInt(R.styleable.SpelingView_inchecktijd, -32768);
        wachtTijd = a.getInt(R.styleable.SpelingView_wachttijd, -32768);
        instapTijd = a.getInt(R.styleable.SpelingView_instaptijd, -32768);
        // The fallback is the resolved speling_red colour int; unless it equals one of the Color
        // constants tested in updatePaints, it selects the default palette.
        color = a.getInt(R.styleable.SpelingView_kleur, ContextCompat.getColor(context, R.color.speling_red));
        // Returns the TypedArray to the framework pool; it must not be read after this.
        a.recycle();

        // Runs after color is read, so the first updatePaints already uses the attribute colour.
        initPaints();
    }

    //region Handler voor animaties

    public final void tick() {
        // The countdown only starts while wachtTijd or incheckTijd equals 1, the only case in
        // which onDraw shows secondsRemaining.
        if (wachtTijd == 1 || incheckTijd == 1) {
            Calendar amsterdamCal = new GregorianCalendar(TimeZone.getTimeZone("Europe/Amsterdam"));
            amsterdamCal.get(Calendar.HOUR_OF_DAY);
            amsterdamCal.get(Calendar.MINUTE);
            // Only the second-of-minute is used; example: second 42 gives secondsRemaining 17.
            int seconds = amsterdamCal.get(Calendar.SECOND);
            // Once tickHandler exists, later calls skip this block and no longer recompute
            // secondsRemaining here.
            if (tickHandler == null) {
                // seconds left in the current minute
                secondsRemaining = 59 - seconds;
                // new Handler() binds to the calling thread's Looper, so tick must run on a thread
                // that has one, such as the UI thread.
                tickHandler = new Handler();
                tickHandler.postDelayed(tickRunnable, 1000);
            }
        }

        // requestLayout is needed as well as invalidate because setting secondsRemaining widens
        // the incheckTijd and wachtTijd spacings in measureWidth.
        invalidate();
        requestLayout();
    }

    /**
     * Restarts the sweep from angle 0 toward the given target; the parameter shadows the field,
     * hence this.targetAngle.
     */
    public final void startSweep(float targetAngle) {
        animAngle = 0;
        this.targetAngle = targetAngle;
        // A zero target clears animHandler, which also stops onDraw from drawing the dot ring.
        if (targetAngle == 0) {
            animHandler = null;
        } else if (animHandler == null) {
            animHandler = new Handler();
            animHandler.postDelayed(sweepRunnable, 20);
        }
    }

    //endregion

    //region Meten

    public int getHoogte() {
        // Returns padding plus rowHeight regardless of any parent constraint; example: a 40 px row
        // with 8 px padding top and bottom gives 56.
        int desiredHeight = (int) (getPaddingTop() + getPaddingBottom() + rowHeight);
        measuredHeight = desiredHeight;
        resolveSizeAndState(desiredHeight, 0, 0);
        return measuredHeight;
    }

    public int getBreedte() {
        final int desiredWidth = 0;
        // A spec of 0 is UNSPECIFIED with size 0, and the getter returns the raw measuredWidth
        // field, so the result is the unconstrained desired width.
        measureWidth(desiredWidth);
        return measuredWidth;
    }

    /**
     * Width is the ring slot, the number and one spacing per set value; example: density 2,
     * rowHeight 40, textWidth 30, no padding and only speling set gives 8 + (8 + 40 + 30) + 70 =
     * 156 px.
     */
    public final int measureWidth(int measureSpec) {
        float paddings = getPaddingLeft() + getPaddingRight();

        // 4 * density + rowHeight matches the amount onDraw advances xc past the ring; it is
        // counted here even when the ring is not drawn.
        measuredWidth = (int) (4 * density + (4 * density + rowHeight + textWidth) + paddings);

        if (speling != -32768) {
            measuredWidth += spacingShort;
        }
        if (incheckTijd != -32768) {
            // The longer spacing leaves room for the early or late label that onDraw shows once
            // secondsRemaining is set.
            measuredWidth += ((secondsRemaining == -32768) ? spacingMedium : spacingLong);
        }
        if (wachtTijd != -32768) {
            measuredWidth += ((secondsRemaining == -32768) ? waitOffset : waitOffsetLong);
        }
        if (instapTijd != -32768) {
            measuredWidth += instapOffset;
        }

        // EXACTLY returns the spec size, AT_MOST caps at the spec size and sets
        // MEASURED_STATE_TOO_SMALL if it cuts, UNSPECIFIED returns measuredWidth unchanged.
        return resolveSizeAndState(measuredWidth, measureSpec, 0);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredHeight = (int) (getPaddingTop() + getPaddingBottom() + rowHeight);
        measuredHeight = desiredHeight;
        // Height never depends on which values are set; only padding and rowHeight count.
        int height = resolveSizeAndState(desiredHeight, heightMeasureSpec, 0);

        int newWidth = measureWidth(widthMeasureSpec);

        setMeasuredDimension(newWidth, height);
    }

    //endregion

    public final void updatePaints() {
        // A new Rect on each call; bounds afterwards holds the box of the last measured string.
        bounds = new Rect();

        // Compares values numerically, not by string length; example: speling 12 with the others
        // unset measures "12", and with all four unset it measures "-32768".
        String max = String.valueOf(Math.max(Math.max(speling, incheckTijd), Math.max(wachtTijd, instapTijd)));
        textPaint.getTextBounds(max, 0, max.length(), bounds);
        textWidth = bounds.width();

        // A set instapTijd forces the blue palette and overwrites color, so it stays BLUE even if
        // instapTijd is later cleared.
        if (instapTijd != -32768) {
            color = Color.BLUE;
        }

        Context context = getContext();
        // Each case sets eight graded dot colours plus label and text colours; dotPaint8 draws the
        // top dot of the ring and also supplies the text colour in the three coloured cases.
        switch (color) {
            case Color.RED:
                dotPaint1.setColor(ContextCompat.getColor(context, R.color.speling_dot_heavy_red_1));
                dotPaint2.setColor(ContextCompat.getColor(context, R.color.speling_dot_heavy_red_2));
                dotPaint3.setColor(ContextCompat.getColor(context, R.color.speling_dot_heavy_red_3));
                dotPaint4.setColor(ContextCompat.getColor(context, R.color.speling_dot_heavy_red_4));
                dotPaint5.setColor(ContextCompat.getColor(context, R.color.speling_dot_heavy_red_5));
                dotPaint6.setColor(ContextCompat.getColor(context, R.color.speling_dot_heavy_red_6));
                dotPaint7.setColor(ContextCompat.getColor(context, R.color.speling_dot_heavy_red_7));
                dotPaint8.setColor(ContextCompat.getColor(context, R.color.speling_dot_heavy_red_8));
                labelPaint.setColor(ContextCompat.getColor(context, R.color.speling_dot_heavy_red_7));
                textPaint.setColor(ContextCompat.getColor(context, R.color.speling_dot_heavy_red_8));
                break;

            case Color.YELLOW:
                dotPaint1.setColor(ContextCompat.getColor(context, R.color.speling_dot_heavy_yellow_1));
                dotPaint2.setColor(ContextCompat.getColor(context, R.color.speling_dot_heavy_yellow_2));
                dotPaint3.setColor(ContextCompat.getColor(context, R.color.speling_dot_heavy_yellow_3));
                dotPaint4.setColor(ContextCompat.getColor(context, R.color.speling_dot_heavy_yellow_4));
                dotPaint5.setColor(ContextCompat.getColor(context, R.color.speling_dot_heavy_yellow_5));
                dotPaint6.setColor(ContextCompat.getColor(context, R.color.speling_dot_heavy_yellow_6));
                dotPaint7.setColor(ContextCompat.getColor(context, R.color.speling_dot_heavy_yellow_7));
                dotPaint8.setColor(ContextCompat.getColor(context, R.color.speling_dot_heavy_yellow_8));
                labelPaint.setColor(ContextCompat.getColor(context, R.color.speling_dot_heavy_yellow_7));
                textPaint.setColor(ContextCompat.getColor(context, R.color.speling_dot_heavy_yellow_8));
                break;

            case Color.GREEN:
                dotPaint1.setColor(ContextCompat.getColor(context, R.color.speling_dot_light_green_1));
                dotPaint2.setColor(ContextCompat.getColor(context, R.color.speling_dot_light_green_2));
                dotPaint3.setColor(ContextCompat.getColor(context, R.color.speling_dot_light_green_3));
                dotPaint4.setColor(ContextCompat.getColor(context, R.color.speling_dot_light_green_4));
                dotPaint5.setColor(ContextCompat.getColor(context, R.color.speling_dot_light_green_5));
                dotPaint6.setColor(ContextCompat.getColor(context, R.color.speling_dot_light_green_6));
                dotPaint7.setColor(ContextCompat.getColor(context, R.color.speling_dot_light_green_7));
                dotPaint8.setColor(ContextCompat.getColor(context, R.color.speling_dot_light_green_8));
                labelPaint.setColor(ContextCompat.getColor(context, R.color.speling_dot_light_green_7));
                textPaint.setColor(ContextCompat.getColor(context, R.color.speling_dot_light_green_8));
                break;

            case Color.BLUE:
                dotPaint1.setColor(ContextCompat.getColor(context, R.color.speling_dot_night_blue_1));
                dotPaint2.setColor(ContextCompat.getColor(context, R.color.speling_dot_night_blue_2));
                dotPaint3.setColor(ContextCompat.getColor(context, R.color.speling_dot_night_blue_3));
                dotPaint4.setColor(ContextCompat.getColor(context, R.color.speling_dot_night_blue_4));
                dotPaint5.setColor(ContextCompat.getColor(context, R.color.speling_dot_night_blue_5));
                dotPaint6.setColor(ContextCompat.getColor(context, R.color.speling_dot_night_blue_6));
                dotPaint7.setColor(ContextCompat.getColor(context, R.color.speling_dot_night_blue_7));
                dotPaint8.setColor(ContextCompat.getColor(context, R.color.speling_dot_night_blue_8));
                labelPaint.setColor(ContextCompat.getColor(context, R.color.speling_dot_night_blue_8));
                textPaint.setColor(ContextCompat.getColor(context, R.color.speling_dot_night_blue_8));
                break;

            // Reached for 0, Color.BLACK from updateColor and any resource colour that is not one
            // of the four constants.
            default:
                dotPaint1.setColor(ContextCompat.getColor(context, R.color.speling_dot_light_red_1));
                dotPaint2.setColor(ContextCompat.getColor(context, R.color.speling_dot_light_red_2));
                dotPaint3.setColor(ContextCompat.getColor(context, R.color.speling_dot_light_red_3));
                dotPaint4.setColor(ContextCompat.getColor(context, R.color.speling_dot_light_red_4));
                dotPaint5.setColor(ContextCompat.getColor(context, R.color.speling_dot_light_red_5));
                dotPaint6.setColor(ContextCompat.getColor(context, R.color.speling_dot_light_red_6));
                dotPaint7.setColor(ContextCompat.getColor(context, R.color.speling_dot_light_red_7));
                dotPaint8.setColor(ContextCompat.getColor(context, R.color.speling_dot_light_red_8));
                // Night mode reuses the darker end of the gradient for text, while day mode
                // switches to shades 2 and 1.
                if (nightMode == Configuration.UI_MODE_NIGHT_YES) {
                    labelPaint.setColor(ContextCompat.getColor(context, R.color.speling_dot_light_red_7));
                    textPaint.setColor(ContextCompat.getColor(context, R.color.speling_dot_light_red_8));
                } else {
                    labelPaint.setColor(ContextCompat.getColor(context, R.color.speling_dot_light_red_2));
                    textPaint.setColor(ContextCompat.getColor(context, R.color.speling_dot_light_red_1));
                }
                break;
        }
    }

    /**
     * Creates the eight dot paints as a chain, each built by PaintFactory from the previous one,
     * then the two text paints; updatePaints fills in all colours at the end.
     */
    public final void initPaints() {
        dotPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint1.setStrokeWidth(0);
        dotPaint2 = PaintFactory.create(dotPaint1, Paint.Style.FILL, 1);
        dotPaint2.setStrokeWidth(0);
        dotPaint3 = PaintFactory.create(dotPaint2, Paint.Style.FILL, 1);
        dotPaint3.setStrokeWidth(0);
        dotPaint4 = PaintFactory.create(dotPaint3, Paint.Style.FILL, 1);
        dotPaint4.setStrokeWidth(0);
        dotPaint5 = PaintFactory.create(dotPaint4, Paint.Style.FILL, 1);
        dotPaint5.setStrokeWidth(0);
        dotPaint6 = PaintFactory.create(dotPaint5, Paint.Style.FILL, 1);
        dotPaint6.setStrokeWidth(0);
        dotPaint7 = PaintFactory.create(dotPaint6, Paint.Style.FILL, 1);
        dotPaint7.setStrokeWidth(0);
        dotPaint8 = PaintFactory.create(dotPaint7, Paint.Style.FILL, 1);
        dotPaint8.setStrokeWidth(0);

        // Number text is 2.5 units against the labels' 1 unit, i.e. 1.25 and 0.5 times rowHeight;
        // example: rowHeight 40 gives 50 px and 20 px.
        textPaint = PaintFactory.create(dotPaint8, Paint.Style.FILL, 1);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(2.5f * (dialSize - 5) * density);
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Right alignment means the x passed to drawText for a label is its right edge.
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        labelPaint.setTextSize((dialSize - 5) * density);
        labelPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));

        updatePaints();
    }

    public int getSpeling() {
        return speling;
    }

    /**
     * Does not call updateColor, so the palette stays whatever color holds until updateColor or
     * setKleur runs; the other three setters follow the same pattern.
     */
    public void setSpeling(int speling) {
        this.speling = speling;
        updatePaints();
        invalidate();
        requestLayout();
    }

    public int getIncheckTijd() {
        return incheckTijd;
    }

    public void setIncheckTijd(int incheckTijd) {
        this.incheckTijd = incheckTijd;
        updatePaints();
        invalidate();
        requestLayout();
    }

    public int getWachtTijd() {
        return wachtTijd;
    }

    public void setWachtTijd(int wachtTijd) {
        this.wachtTijd = wachtTijd;
        updatePaints();
        invalidate();
        requestLayout();
    }

    public int getInstapTijd() {
        return instapTijd;
    }

    public void setInstapTijd(int instapTijd) {
        this.instapTijd = instapTijd;
        updatePaints();
        invalidate();
        requestLayout();
    }

    public int getKleur() {
        return color;
    }

    /**
     * No requestLayout here because a colour change does not alter textWidth or any spacing; while
     * instapTijd is set, updatePaints replaces the colour with BLUE anyway.
     */
    public void setKleur(int kleur) {
        this.color = kleur;
        updatePaints();
        invalidate();
    }

    /**
     * Maps speling to a palette: 11 and above BLACK (default palette), 2 to 10 GREEN, 0 or 1
     * YELLOW, negative or unset (-32768) RED; example: 5 gives GREEN.
     */
    public final void updateColor() {
        if (speling > 10) {
            color = Color.BLACK;
        } else if (speling > 1) {
            color = Color.GREEN;
        } else if (speling >= 0) {
            color = Color.YELLOW;
        } else {
            color = Color.RED;
        }

        updatePaints();

        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {

        // Centre of the ring in dotRadius units; with ring radius 5 and dot radius 1.5 the dots
        // span 0.5 to 13.5 of the 14 units that make up rowHeight.
        final float offset = 7;
        // Both hold the padding origin, the top-left corner of the content area.
        final float centerX = getPaddingLeft();
        final float centerY = getPaddingTop();

        float xc = centerX;
        float yc = centerY;

        Point position = new Point(0, 0);
        // Teken de wachtende stip
        if (incheckTijd == -32768 && animHandler != null) {
            // Eight positions 45 degrees apart on a radius of 5 (3.5 approximates 5 divided by the
            // square root of 2), going clockwise on screen from the top, with paints 8 down to 1.
            position.x = 0;
            position.y = -5;
            rotate(position);
            canvas.drawCircle(centerX + (position.x + offset) * dotRadius, centerY + (position.y + offset) * dotRadius, 1.5f * dotRadius, dotPaint8);
            position.x = 3.5f;
            position.y = -3.5f;
            rotate(position);
            canvas.drawCircle(centerX + (position.x + offset) * dotRadius, centerY + (position.y + offset) * dotRadius, 1.5f * dotRadius, dotPaint7);
            position.x = 5;
            position.y = 0;
            rotate(position);
            canvas.drawCircle(centerX + (position.x + offset) * dotRadius, centerY + (position.y + offset) * dotRadius, 1.5f * dotRadius, dotPaint6);
            position.x = 3.5f;
            position.y = 3.5f;
            rotate(position);
            canvas.drawCircle(centerX + (position.x + offset) * dotRadius, centerY + (position.y + offset) * dotRadius, 1.5f * dotRadius, dotPaint5);
            position.x = 0;
            position.y = 5;
            rotate(position);
            canvas.drawCircle(centerX + (position.x + offset) * dotRadius, centerY + (position.y + offset) * dotRadius, 1.5f * dotRadius, dotPaint4);
            position.x = -3.5f;
            position.y = 3.5f;
            rotate(position);
            canvas.drawCircle(centerX + (position.x + offset) * dotRadius, centerY + (position.y + offset) * dotRadius, 1.5f * dotRadius, dotPaint3);
            position.x = -5;
            position.y = 0;
            rotate(position);
            canvas.drawCircle(centerX + (position.x + offset) * dotRadius, centerY + (position.y + offset) * dotRadius, 1.5f * dotRadius, dotPaint2);
            position.x = -3.5f;
            position.y = -3.5f;
            rotate(position);
            canvas.drawCircle(centerX + (position.x + offset) * dotRadius, centerY + (position.y + offset) * dotRadius, 1.5f * dotRadius, dotPaint1);

            // Shifts the text past the ring by the same amount measureWidth reserves for it.
            xc += 4 * density + rowHeight;
        }

        // Pads single digits to two characters, e.g. 7 becomes " 7", so the width of the seconds
        // display stays steady.
        String secondsText = String.valueOf(secondsRemaining);
        if (secondsText.length() == 1) {
            secondsText = " " + secondsText;
        }

        if (speling != -32768) {
            // The number's baseline sits half a label descent above the row bottom, level with the
            // lower label.
            canvas.drawText(String.valueOf(speling), xc, centerY + rowHeight - labelPaint.descent() / 2f, textPaint);
            if (speling == 1) {
                // Label right edge sits at number start plus textWidth plus 3 * density plus the
                // spacing, inside the width measureWidth reserved.
                canvas.drawText(labelOnTime, xc + textWidth + 4 * density + spacingShort - density, centerY + rowHeight / 2 - labelPaint.descent(), labelPaint);
            } else {
                canvas.drawText(labelNormal, xc + textWidth + 4 * density + spacingShort - density, centerY + rowHeight / 2 - labelPaint.descent(), labelPaint);
            }
            canvas.drawText(labelSpeling, xc + textWidth + 4 * density + spacingShort - density, centerY + rowHeight - labelPaint.descent(), labelPaint);
        }

        if (incheckTijd != -32768) {
            // Shows the live seconds countdown instead of the 1 only after tick has set
            // secondsRemaining.
            if (incheckTijd == 1 && secondsRemaining != -32768) {
                canvas.drawText(secondsText, xc, centerY + rowHeight - labelPaint.descent() / 2f, textPaint);
            } else {
                canvas.drawText(String.valueOf(incheckTijd), xc, centerY + rowHeight - labelPaint.descent() / 2f, textPaint);
            }
            String labelEnkelvoud;
            float totalOffset = 0;
            // When secondsRemaining is set, a count of exactly 1 selects labelLate and any other
            // count selects labelEarly, with the wider spacingLong.
            if (incheckTijd == 1) {
                totalOffset = spacingMedium;
                if (secondsRemaining == -32768) {
                    labelEnkelvoud = labelOnTime;
                } else {
                    totalOffset = spacingLong;
                    if (secondsRemaining == 1) {
                        labelEnkelvoud = labelLate;
                    } else {
                        labelEnkelvoud = labelEarly;
                    }
                }
            } else {
                labelEnkelvoud = labelNormal;
                totalOffset = spacingMedium;
            }

            // suffix is appended with a space to whichever upper label was chosen.
            labelEnkelvoud += " " + suffix;
            canvas.drawText(labelEnkelvoud, xc + textWidth + 4 * density + totalOffset - density, centerY + rowHeight / 2 - labelPaint.descent(), labelPaint);
            canvas.drawText(incheckLabel, xc + textWidth + 4 * density + totalOffset - density, centerY + rowHeight - labelPaint.descent(), labelPaint);
        }

        if (wachtTijd != -32768) {
            if (wachtTijd == 1 && secondsRemaining != -32768) {
                canvas.drawText(secondsText, xc, centerY + rowHeight - labelPaint.descent() / 2f, textPaint);
            } else {
                canvas.drawText(String.valueOf(wachtTijd), xc, centerY + rowHeight - labelPaint.descent() / 2f, textPaint);
            }
            // Same label choice as the incheckTijd block, but drawn directly with the wachtTijd
            // spacings and without the suffix.
            float totalOffset = waitOffset;
            if (wachtTijd == 1) {
                if (secondsRemaining == -32768) {
                    canvas.drawText(labelOnTime, xc + textWidth + 4 * density + totalOffset - density, centerY + rowHeight / 2 - labelPaint.descent(), labelPaint);
                } else {
                    totalOffset = waitOffsetLong;
                    if (secondsRemaining == 1) {
                        canvas.drawText(labelLate, xc + textWidth + 4 * density + totalOffset - density, centerY + rowHeight / 2 - labelPaint.descent(), labelPaint);
                    } else {
                        canvas.drawText(labelEarly, xc + textWidth + 4 * density + totalOffset - density, centerY + rowHeight / 2 - labelPaint.descent(), labelPaint);
                    }
                }
            } else {
                canvas.drawText(labelNormal, xc + textWidth + 4 * density + totalOffset - density, centerY + rowHeight / 2 - labelPaint.descent(), labelPaint);
            }

            canvas.drawText(wachtLabel, xc + textWidth + 4 * density + totalOffset - density, centerY + rowHeight - labelPaint.descent(), labelPaint);
        }

        // instapTijd has no countdown form; it always shows its value and the fixed instapOffset
        // spacing.
        if (instapTijd != -32768) {
            canvas.drawText(String.valueOf(instapTijd), xc, centerY + rowHeight - labelPaint.descent() / 2f, textPaint);
            if (instapTijd == 1) {
                canvas.drawText(labelOnTime, xc + textWidth + 4 * density + instapOffset - density, centerY + rowHeight / 2 - labelPaint.descent(), labelPaint);
            } else {
                canvas.drawText(labelNormal, xc + textWidth + 4 * density + instapOffset - density, centerY + rowHeight / 2 - labelPaint.descent(), labelPaint);
            }
            canvas.drawText(instapLabel, xc + textWidth + 4 * density + instapOffset - density, centerY + rowHeight - labelPaint.descent(), labelPaint);
        }
    }

    // Rotates the point by -animAngle degrees around the origin
    public final void rotate(Point p) {
        // Example: animAngle 90 gives cos 0 and sin -1, so (0, -5) becomes (-5, 0), moving the top
        // dot to the left on screen.
        double radians = -Math.PI / 180 * animAngle;
        float x = (float) (Math.cos(radians) * p.x - Math.sin(radians) * p.y);
        float y = (float) (Math.cos(radians) * p.y + Math.sin(radians) * p.x);
        p.x = x;
        p.y = y;
    }

    /**
     * These BoxGeometry getters read only the four inset fields below, each returning one field or
     * the sum of two; example: getContentLeft adds topInset and rightInset.
     */
    @Override
    public final int getInsetLeft() {
        return rightInset;
    }

    @Override
    public final int getContentLeft() {
        return topInset + rightInset;
    }

    @Override
    public final int getContentBottom() {
        return leftInset + bottomInset;
    }

    @Override
    public final int getTopEdge() {
        return leftInset;
    }

    @Override
    public final int getBlockHeight() {
        return bottomInset;
    }

    @Override
    public final int getLeftEdge() {
        return topInset;
    }

    /**
     * Public and never assigned in this class, so all four read 0 unless other code sets them.
     */
    public int leftInset, rightInset, topInset, bottomInset;
}
