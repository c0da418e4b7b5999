/*
 * Draws the overcheck stretch of a leg as a thin vertical gradient bar inside a strip whose height
 * is the leg's duration times baseUnit. updatePosition turns the start, end and overcheck times
 * into totalHeight, a bar height and an offset. onDraw places the bar and a horizontal tick line
 * from those values, measuring the offset up from the strip's bottom. Setters of times or the
 * on-route flag rerun updatePosition before redrawing, and start or end changes also request a new
 * layout because the height changes.
 */
package nl.telvodex.planner.view.adviezen;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import advice.StyleableAttrs;

import app.codes.ClockTime;

import androidx.core.content.ContextCompat;

public class WandelingView extends View {
	public final float dpUnit;
	public final int baseUnit;
	public final float overcheckWidth;
	/**
	 * Pixels from the start time to the overcheck start, or -1 when there is nothing to draw.
	 */
	public float overcheckOffset;
	public final int startColor;
	public final int endColor;
	public float totalHeight;

	public Paint barPaint;
	public Paint overcheckLinePaint;

	/**
	 * Height of the overcheck bar in pixels, never below 1 after updatePosition.
	 */
	public int barHeight = 1;

	/**
	 * Strip width in dp.
	 */
	public int widthUnits = 0;
	public boolean onRouteOvercheck = false;

	public ClockTime startTime = new ClockTime(0);
	public ClockTime endTime = new ClockTime(2359);

	public ClockTime overcheckFrom = new ClockTime();
	public ClockTime overcheckUntil = new ClockTime();

	public WandelingView(Context context, AttributeSet attrs) {
		super(context, attrs);

		Resources resources = getResources();
		dpUnit = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, resources.getDisplayMetrics());
		baseUnit = Math.round(dpUnit * resources.getInteger(2131361796) / 10);
		overcheckWidth = 6 * baseUnit;

		// Absent overcheck times default to -1 and absent width to one dp. The width dimension is
		// turned back into a dp count, so 24 dp at density 2 gives 48 / 2 = 24.
		TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.attrIds,	0, 0);
		startTime = new ClockTime(attributes.getInteger(69, 0));
		endTime = new ClockTime(attributes.getInteger(14, 2359));
		overcheckFrom = new ClockTime(attributes.getInteger(47, -1));
		overcheckUntil = new ClockTime(attributes.getInteger(46, -1));
		onRouteOvercheck = attributes.getBoolean(45, false);
		widthUnits = Math.round(attributes.getDimension(35, dpUnit) / dpUnit);
		attributes.recycle();

		startColor = ContextCompat.getColor(context, 2131099734);
		endColor = ContextCompat.getColor(context, 2131099689);
		updatePosition();
		updatePaints();
	}

	public WandelingView(Context context) {
		super(context);

		Resources resources = getResources();
		dpUnit = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, resources.getDisplayMetrics());
		baseUnit = Math.round(dpUnit * resources.getInteger(2131361796) / 10);

		overcheckWidth = 6 * baseUnit;
		startColor = ContextCompat.getColor(context, 2131099734);
		endColor = ContextCompat.getColor(context, 2131099689);

		updatePosition();
		updatePaints();
	}

	public void setStartTijd(ClockTime newStartTime) {
		startTime = newStartTime;
		updatePosition();
		invalidate();
		requestLayout();
	}

	public void setEindTijd(ClockTime newEndTime) {
		endTime = newEndTime;
		updatePosition();
		invalidate();
		requestLayout();
	}

	/**
	 * The end is built from the minute count and the current startTime, so set the start first.
	 */
	public void setEindTijdDelta(int minutes) {
		endTime = new ClockTime(minutes, startTime);
		updatePosition();
		invalidate();
		requestLayout();
	}

	/**
	 * Takes a dp count, at least 1.
	 */
	public void setMinimaleBreedte(int minimumWidth) {
		widthUnits = Math.max(1, minimumWidth);
		invalidate();
		requestLayout();
	}

	public void setOvercheckenVanaf(ClockTime newOvercheckFrom) {
		overcheckFrom = newOvercheckFrom;
		updatePosition();
		updatePaints();
		invalidate();
	}

	public void setOvercheckTijd(ClockTime newOvercheckUntil) {
		overcheckUntil = newOvercheckUntil;
		updatePosition();
		updatePaints();
		invalidate();
	}

	public void setOnderwegOverchecken(boolean checkingOnRoute) {
		onRouteOvercheck = checkingOnRoute;
		updatePosition();
		updatePaints();
		invalidate();
	}

	@Override
	public final String toString() {
		return startTime + " (" + overcheckFrom + "-" + overcheckUntil + ") " + endTime + (onRouteOvercheck ? "" : " GEEN OVERCHECK");
	}

	/**
	 * Unset overcheck ends fall back to the leg's start or end. An empty or inverted window
	 * becomes a 1 px bar, and is moved to totalHeight - 1 when it would reach the end: with
	 * totalHeight 90 and offset 90, the offset becomes 89.
	 */
	public final void updatePosition() {
		totalHeight = startTime.minutesUntil(endTime) * baseUnit;
		ClockTime from = overcheckFrom;
		ClockTime until = overcheckUntil;
		if (!from.isSet() && !until.isSet() && !onRouteOvercheck) {
			overcheckOffset = -1;
			return;
		}

		if (!from.isSet()) {
			from = startTime;
		}
		if (!until.isSet()) {
			until = endTime;
		}

		overcheckOffset = startTime.minutesUntil(from) * baseUnit;
		barHeight = from.minutesUntil(until) * baseUnit;
		if (barHeight <= 0) {
			barHeight = 1;
			if ((overcheckOffset + 1) >= totalHeight) {
				overcheckOffset = totalHeight - 1;
			}
		}
	}

	public final void updatePaints() {
		overcheckLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		overcheckLinePaint.setColor(endColor);
		overcheckLinePaint.setStrokeWidth(1);

		barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		barPaint.setColor(endColor);
	}

	@Override
	public final void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float top = getPaddingTop();

		// Draws only when an overcheck end is set or the on-route flag is on, and updatePosition
		// left a non-negative offset.
		if (overcheckUntil.isSet() || onRouteOvercheck) {
			float width = widthUnits * dpUnit;
			float lineOffset = (width - overcheckWidth) / 2;
			// The bar is half a baseUnit wide and the tick overcheckWidth wide, both centred in
			// the strip.
			float barOffset = (width - (baseUnit / 2)) / 2;

			// Y runs up from the strip's bottom, so the bar spans from top + totalHeight -
			// overcheckOffset - barHeight - 1 to top + totalHeight - overcheckOffset - 1. For
			// example totalHeight 90, offset 30, bar 15 and top 0 give 44 to 59.
			if (overcheckOffset >= 0) {
				Shader shader;

				// An overcheck starting after the leg fades from startColor at the bar's top to
				// endColor at its bottom; otherwise the fade is reversed.
				if (overcheckFrom.isAfter(startTime))
					shader = new LinearGradient(0, top + totalHeight - overcheckOffset - barHeight - 1, 0, top + totalHeight - overcheckOffset - 1, startColor, endColor, Shader.TileMode.CLAMP);
				else
					shader = new LinearGradient(0, top + totalHeight - overcheckOffset - barHeight - 1, 0, top + totalHeight - overcheckOffset - 1, endColor, startColor, Shader.TileMode.CLAMP);

				barPaint.setShader(shader);
				canvas.drawRect(new RectF(left + barOffset, top + totalHeight - overcheckOffset - barHeight - 1, left + barOffset + (baseUnit / 2), top + totalHeight - overcheckOffset - 1), barPaint);

				// The tick marks the bar's bottom edge when the overcheck starts after the leg,
				// otherwise its top edge; with only the on-route flag no tick is drawn.
				if (overcheckFrom.isSet() || overcheckUntil.isSet()) {
					if (overcheckFrom.isAfter(startTime))
						canvas.drawLine(left + lineOffset, top + totalHeight - overcheckOffset - 1, left + lineOffset + overcheckWidth, top + totalHeight - overcheckOffset - 1, overcheckLinePaint);
					else
						canvas.drawLine(left + lineOffset, top + totalHeight - overcheckOffset - barHeight - 1, left + lineOffset + overcheckWidth, top + totalHeight - overcheckOffset - barHeight - 1, overcheckLinePaint);
				}
			}
		}
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Requests the dp width and totalHeight plus padding, so updatePosition must have run
		// before layout.
		int width = getPaddingLeft() + getPaddingRight() + (int) (widthUnits * dpUnit);
		width = resolveSizeAndState(width, widthMeasureSpec, 0);

		int height = getPaddingTop() + getPaddingBottom() + (int) totalHeight;
		height = resolveSizeAndState(height, heightMeasureSpec, 0);

		setMeasuredDimension(width, height);
	}
}
