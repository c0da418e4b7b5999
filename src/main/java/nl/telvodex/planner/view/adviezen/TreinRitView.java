/*
 * Draws one vehicle ride as a vertical strip whose height is the ride's duration in minutes times
 * baseUnit. At the top is a horizontal track line with two short markers. Below it is a coloured
 * rounded bar, or two interleaved dashed lines, then an arrow-shaped block, then startSpanHeight
 * of empty space. Times, colours and thickness come from XML attributes or the setters. Time
 * setters recompute heights through updateHeights and request a new layout; colour and style
 * setters rebuild paints through updatePaints and only redraw. onMeasure and onDraw both read the
 * cached spanHeight and startSpanHeight, so these must match the current times.
 */
package nl.telvodex.planner.view.adviezen;

import app.graphics.PaintFactory;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import advice.StyleableAttrs;

import app.codes.ClockTime;
import app.codes.Journey;
import app.codes.Point;

import androidx.core.content.ContextCompat;

public class TreinRitView extends View {
	/**
	 * Pixel size of one sp and one dp on this display; the other sizes are multiples of these or
	 * of baseUnit.
	 */
	public final float spUnit;
	public final float dpUnit;
	/**
	 * Pixels per minute of ride: one dp scaled by an integer resource divided by ten and rounded,
	 * so span heights are whole multiples of it.
	 */
	public final int baseUnit;
	public final float stationWidth;
	public final float trackWidth;
	public final float strokeWidth;
	public final float markerMargin;
	public final float arrowSize;

	public Point position;
	public Paint barPaint;
	public Paint secondPaint;
	public Paint trackPaint;
	public Paint linePaint;
	public Paint topLinePaint;
	public Paint markerPaint;
	public Path arrowPath;

	public Point startGradient;
	public final float gradientWidth;
	public final int gradientStart;

	public Path bar;
	public Path bar2;

	/**
	 * Height of the blank gap below the arrow, counted in baseUnit steps.
	 */
	public int startSpanInUnits;
	public ClockTime startTime;
	public ClockTime endTime;
	/**
	 * With color2 non-zero the bar becomes two dashed lines in color and color2; applyColors
	 * overwrites both whenever trainNumber is non-null.
	 */
	public int color;
	public int color2;
	public String trainNumber;
	/**
	 * Zero means no side gradients; any other value is the colour the gradients fade from next to
	 * the bar.
	 */
	public int colorEnd;
	public int vervoerder;
	public float spanHeight;
	public float startSpanHeight;
	public float barThickness;
	public int minimumWidth;
	/**
	 * When true the track paint is dashed and the arrow gets a different fill colour.
	 */
	public boolean extraSpoor;

	/**
	 * Code-only constructor with the same sizes and defaults as the XML one but no attribute
	 * lookup, so colours stay 0 until setters supply them.
	 */
	public TreinRitView(Context context) {
		super(context);
		Resources resources = getResources();

		spUnit = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, resources.getDisplayMetrics());
		dpUnit = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, resources.getDisplayMetrics());
		baseUnit = Math.round(dpUnit * resources.getInteger(2131361796) / 10);
		stationWidth = 1.5f * baseUnit;
		trackWidth = 5 * baseUnit;
		strokeWidth = 2 * dpUnit;
		markerMargin = 2 * dpUnit;
		arrowSize = 3 * baseUnit;
		gradientWidth = 4 * spUnit;
		gradientStart = ContextCompat.getColor(getContext(), 2131099858);

		extraSpoor = false;
		startSpanInUnits = 0;
		startTime = new ClockTime(0);
		endTime = new ClockTime(2359);
		color = 0;
		color2 = 0;
		trainNumber = null;
		colorEnd = 0;
		vervoerder = 0;
		barThickness = 8 * dpUnit;
		minimumWidth = 0;
		initPaints(context);
	}

	public TreinRitView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources resources = getResources();

		spUnit = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, resources.getDisplayMetrics());
		dpUnit = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, resources.getDisplayMetrics());
		baseUnit = Math.round(dpUnit * resources.getInteger(2131361796) / 10);
		stationWidth = 1.5f * baseUnit;
		trackWidth = 5 * baseUnit;
		strokeWidth = 2 * dpUnit;
		markerMargin = 2 * dpUnit;
		arrowSize = 3 * baseUnit;
		gradientWidth = 4 * spUnit;
		gradientStart = ContextCompat.getColor(getContext(), 2131099858);

		extraSpoor = false;
		startSpanInUnits = 0;
		startTime = new ClockTime(0);
		endTime = new ClockTime(2359);
		color = 0;
		color2 = 0;
		trainNumber = null;
		colorEnd = 0;
		vervoerder = 0;
		barThickness = 8 * dpUnit;
		minimumWidth = 0;

		// Values are read by index from StyleableAttrs.attrIds and override the defaults just set;
		// the two colours fall back to grey when absent.
		TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.attrIds,	0, 0);
		startSpanInUnits = attributes.getInteger(92, 0);
		startTime = new ClockTime(attributes.getInteger(69, 0));
		endTime = new ClockTime(attributes.getInteger(14, 2359));
		color = attributes.getColor(25, 0xFF888888);
		color2 = attributes.getColor(26, 0xFF888888);
		trainNumber = attributes.getString(76);
		String vervoerderType = attributes.getString(90);
		// Only the first character of the carrier attribute is used to pick the carrier type.
		if (vervoerderType != null)
			vervoerder = Journey.charToType(vervoerderType.charAt(0));
		barThickness = attributes.getDimensionPixelSize(13, Math.round(barThickness));
		minimumWidth = attributes.getDimensionPixelSize(35, 0);
		// The minimum width is clamped against the dimension-based thickness; a thickness derived
		// from kmPerMinuut below is applied after this clamp.
		minimumWidth = Math.max((int) barThickness, minimumWidth);
		extraSpoor = attributes.getBoolean(93, false);
		colorEnd = attributes.getColor(19, 0);
		// -999 marks an absent speed attribute, so any real value replaces the dimension-based
		// thickness.
		float kmPerMinuut = attributes.getFloat(27, -999);
		if (kmPerMinuut > -999)
			barThickness = kmToWidth(kmPerMinuut);
		attributes.recycle();

		// Runs after all attributes are read because updatePaints uses the final barThickness and
		// colours.
		initPaints(context);
	}

	/**
	 * Only updates barThickness; barPaint's stroke width takes it at the next updatePaints, which
	 * runs from the name, carrier or extra-track setters.
	 */
	public void setKmPerMinuut(float kmPerMinuut) {
		if (kmPerMinuut > -999)
			this.barThickness = kmToWidth(kmPerMinuut);
	}

	public void setEindTijd(ClockTime newEndTime) {
		endTime = newEndTime;
		updateHeights();
		invalidate();
		requestLayout();
	}

	/**
	 * The argument is in dp and is converted to pixels, then raised to at least the bar thickness.
	 */
	public void setMinimaleBreedte(int minimumWidthPt) {
		minimumWidth = Math.round(minimumWidthPt * dpUnit);
		minimumWidth = Math.max((int) barThickness, minimumWidth);
		invalidate();
		requestLayout();
	}

	public void setStartTijd(ClockTime newStartTime) {
		startTime = newStartTime;
		updateHeights();
		invalidate();
		requestLayout();
	}

	public void setTreinNummer(String trainNumber) {
		this.trainNumber = trainNumber;
		updatePaints();
		invalidate();
	}

	public void setVervoerder(int vervoerder) {
		this.vervoerder = vervoerder;
		updatePaints();
		invalidate();
	}

	public void setWeinigSpeling(boolean extraSpoor) {
		this.extraSpoor = extraSpoor;
		updatePaints();
		invalidate();
	}

	/**
	 * Maps km per minute to a bar thickness: 1 dp below 0.725, then one more dp per 0.075 step up
	 * to 12 dp below 1.55, 13 dp below 1.75, 14 dp below 2.0 and 20 dp above. For example 1.0 is
	 * below 1.025 and gives 5 dp; zero or negative returns one pixel, not one dp.
	 */
	public final float kmToWidth(float km) {
		if (km <= 0)
			return 1;
		if (km < 0.725)
			return dpUnit * 1;
		if (km < 0.800)
			return dpUnit * 2;
		if (km < 0.875)
			return dpUnit * 3;
		if (km < 0.950)
			return dpUnit * 4;
		if (km < 1.025)
			return dpUnit * 5;
		if (km < 1.100)
			return dpUnit * 6;
		if (km < 1.175)
			return dpUnit * 7;
		if (km < 1.250)
			return dpUnit * 8;
		if (km < 1.325)
			return dpUnit * 9;
		if (km < 1.400)
			return dpUnit * 10;
		if (km < 1.475)
			return dpUnit * 11;
		if (km < 1.550)
			return dpUnit * 12;
		if (km < 1.750)
			return dpUnit * 13;
		if (km < 2.000)
			return dpUnit * 14;
		return dpUnit * 20;
	}

	/**
	 * Calls updateHeights first and must create trackPaint, barPaint and secondPaint before
	 * updatePaints, which restyles those objects in place.
	 */
	public final void initPaints(Context context) {
		updateHeights();
		trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		trackPaint.setColor(ContextCompat.getColor(context, 2131099848));
		trackPaint.setStrokeWidth(dpUnit);

		// Width and colour of this paint are set afterwards in updatePaints.
		barPaint = PaintFactory.create(trackPaint, Paint.Style.STROKE, 1);

		bar = new Path();
		secondPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bar2 = new Path();

		updatePaints();

		topLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		topLinePaint.setColor(ContextCompat.getColor(context, 2131099848));
		topLinePaint.setStrokeWidth(dpUnit);

		markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		markerPaint.setColor(ContextCompat.getColor(context, 2131099848));
		markerPaint.setStrokeWidth(strokeWidth);

		position = new Point(0, 0);
		startGradient = new Point(0, 0);
	}

	@Override
	public final void onDraw(Canvas canvas) {
		position.x = getPaddingLeft();
		position.y = getPaddingTop();

		// The widest of two stations, the track and the minimum width, the same as in onMeasure;
		// every part below is centred in it.
		float width = Math.max(2 * stationWidth, trackWidth);
		width = Math.max(width, minimumWidth);

		float barOffset = (width - barThickness) / 2;
		// Left edge of the bar, centred and nudged half an sp right.
		float barX = position.x + (barOffset + (spUnit / 2));
		float stationOffset = (width - (2 * stationWidth)) / 2 + (spUnit / 2);
		float trackOffset = (width - trackWidth) / 2;
		float trackX = position.x + trackOffset;

		// A zero or slightly negative span still draws; only a span of -dpUnit or less skips the
		// bar.
		if (spanHeight + dpUnit > 0) {
			// Two bands gradientWidth wide frame the bar: the left one fades from gradientStart to
			// colorEnd towards the bar, and the right one starts one sp inside the bar's right
			// edge and fades back out.
			if (colorEnd != 0) {
				Shader shader = new LinearGradient(barX - gradientWidth, position.y + spUnit, barX, position.y + spUnit, gradientStart, colorEnd, Shader.TileMode.CLAMP);
				Paint paint = new Paint();
				paint.setShader(shader);
				canvas.drawRect(new RectF(barX - gradientWidth, position.y + spUnit, barX, position.y + spUnit + spanHeight), paint);

				startGradient.x = barThickness - spUnit + barX;
				startGradient.y = position.y + spUnit;
				shader = new LinearGradient(startGradient.x, startGradient.y, startGradient.x + gradientWidth, startGradient.y, colorEnd, gradientStart, Shader.TileMode.CLAMP);
				paint = new Paint();
				paint.setShader(shader);
				canvas.drawRect(new RectF(startGradient.x, startGradient.y, startGradient.x + gradientWidth, startGradient.y + spanHeight), paint);
			}

			// One colour fills a rounded rectangle with radius half the thickness. Two colours
			// draw two 3 dp dash patterns on the centre line, the second started 3 dp lower so its
			// dashes fill the first one's gaps.
			if (color2 == 0) {
				canvas.drawRoundRect(new RectF(barX, position.y + spUnit, barX + barThickness, position.y + spanHeight), barThickness / 2, barThickness / 2, barPaint);
			} else {
				bar.reset();
				bar.moveTo(barX + barThickness / 2, position.y + spUnit);
				bar.lineTo(barX + barThickness / 2, position.y + spanHeight);
				canvas.drawPath(bar, barPaint);

				bar2.reset();
				bar2.moveTo(barX + barThickness / 2, position.y + spUnit + 3 * dpUnit);
				bar2.lineTo(barX + barThickness / 2, position.y + spanHeight);
				canvas.drawPath(bar2, secondPaint);
			}
		}

		// Track line across trackWidth, then two markers strokeWidth tall inset by markerMargin
		// from each end, their x rounded to whole pixels.
		canvas.drawLine(trackX, position.y, trackX + trackWidth, position.y, topLinePaint);

		canvas.drawLine(Math.round(trackX + markerMargin + (strokeWidth / 2)), position.y, Math.round(trackX + markerMargin + (strokeWidth / 2)), position.y + strokeWidth, markerPaint);
		canvas.drawLine(Math.round(trackX + trackWidth - markerMargin - (strokeWidth / 2)), position.y, Math.round(trackX + trackWidth - markerMargin - (strokeWidth / 2)), position.y + strokeWidth, markerPaint);

		// The arrow sits at the bottom of the span: a pentagon arrowSize wide and tall, point up,
		// drawn with linePaint and then again with trackPaint on top.
		position.y = Math.round(position.y + spanHeight);
		arrowPath = new Path();
		arrowPath.setFillType(Path.FillType.WINDING);
		arrowPath.moveTo(Math.round(position.x + stationOffset + arrowSize / 2), position.y - arrowSize);
		arrowPath.lineTo(PaintFactory.roundSum(position.x, stationOffset, arrowSize), Math.round(position.y - arrowSize / 2));
		arrowPath.lineTo(PaintFactory.roundSum(position.x, stationOffset, arrowSize), Math.round(position.y));
		arrowPath.lineTo(position.x + stationOffset, Math.round(position.y));
		arrowPath.lineTo(position.x + stationOffset, Math.round(position.y - arrowSize / 2));
		arrowPath.close();

		canvas.drawPath(arrowPath, linePaint);
		canvas.drawPath(arrowPath, trackPaint);
		// Ends past the blank start span, matching the height onMeasure reserves.
		position.y += startSpanHeight;
		position = new Point(position.x, position.y);
	}

	/**
	 * Must rerun after any time change since onMeasure and onDraw read these values; for example
	 * 25 minutes with a baseUnit of 3 px gives a 75 px span.
	 */
	public final void updateHeights() {
		spanHeight = startTime.minutesUntil(endTime) * baseUnit;
		startSpanHeight = startSpanInUnits * baseUnit;
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width mirrors onDraw's width plus padding; height is span plus start span plus padding;
		// both are resolved against the parent's spec.
		int minWidth = Math.max((int) (stationWidth * 2), (int) (trackWidth));
		minWidth = Math.max(minWidth, minimumWidth);
		int width = getPaddingLeft() + getPaddingRight() + minWidth;
		width = resolveSizeAndState(width, widthMeasureSpec, 0);

		int height = getPaddingTop() + getPaddingBottom() + (int) spanHeight + (int) startSpanHeight;
		setMeasuredDimension(width, resolveSizeAndState(height, heightMeasureSpec, 0));
	}

	/**
	 * Restyles trackPaint in place, so the dash set when extraSpoor is true is removed again when
	 * it turns false.
	 */
	public final void updatePaints() {
		Context context = getContext();
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStrokeWidth(dpUnit);
		if (extraSpoor) {
			trackPaint.setStyle(Paint.Style.STROKE);
			PathEffect effect = new DashPathEffect(new float[]{dpUnit * 2, dpUnit * 2}, 0);
			trackPaint.setPathEffect(effect);
			linePaint.setColor(ContextCompat.getColor(context, 2131099924));
		} else {
			trackPaint.setPathEffect(null);
			linePaint.setColor(ContextCompat.getColor(context, 2131099891));
		}

		barPaint.setStrokeWidth(barThickness);
		applyColors(context, trainNumber, barPaint, secondPaint);
	}

	/**
	 * With a name, colours are resolved first: names starting with bus take the carrier's two
	 * colours, any other name takes the product colour alone. The method then calls itself with a
	 * null name to style the paints from those fields.
	 */
	public final void applyColors(Context context, String line, Paint oddPaint, Paint evenPaint) {
		if (line == null) {
			oddPaint.setColor(color);
			// Two colours make both paints 2 dp strokes dashed 3 dp on and 3 dp off, which onDraw
			// offsets so they interleave; one colour gives a plain fill with no dash.
			if (color2 != 0) {
				float width = 2 * dpUnit;
				oddPaint.setStrokeWidth(width);
				oddPaint.setStyle(Paint.Style.STROKE);
				PathEffect effect = new DashPathEffect(new float[]{dpUnit * 3, dpUnit * 3}, 0);
				oddPaint.setPathEffect(effect);

				evenPaint.setColor(color2);
				evenPaint.setStyle(Paint.Style.STROKE);
				evenPaint.setStrokeWidth(width);
				effect = new DashPathEffect(new float[]{dpUnit * 3, dpUnit * 3}, 0);
				evenPaint.setPathEffect(effect);
			} else {
				oddPaint.setStyle(Paint.Style.FILL);
				oddPaint.setPathEffect(null);
			}
		} else {
			if (trainNumber.startsWith("bus")) {
				color = Journey.getOperatorColor(context, vervoerder);
				color2 = Journey.getOperatorSecondaryColor(context, vervoerder);
			} else {
				color = Journey.getProductIcon(context, line);
				color2 = 0;
			}
			applyColors(context, null, oddPaint, evenPaint);
		}
	}
}
