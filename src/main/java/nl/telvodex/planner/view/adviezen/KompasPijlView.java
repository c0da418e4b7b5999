/*
 * Draws a straight arrow that points from one latitude/longitude pair to another, inside a square
 * of arrowSize device pixels. The constructor reads the four coordinates from styled attributes
 * and sets up the paint. computeArrowGeometry turns the coordinates into pixel positions for the
 * shaft start, the tip and two wing ends, and stores them in fields. onDraw only reads those
 * fields. Each coordinate setter recomputes the geometry before invalidating, so a redraw never
 * sees stale positions.
 */
package nl.telvodex.planner.view.adviezen;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import advice.StyleableAttrs;

import androidx.core.content.ContextCompat;

import nl.telvodex.planner.R;

public class KompasPijlView extends View {

	/**
	 * Fixed at construction in device pixels (5dp and 15dp); arrowSize is both the side of the
	 * measured square and the exact length of the drawn shaft.
	 */
	public final float tipInset;
	public final float arrowSize;
	public final Paint linePaint;

	/**
	 * Pixel positions relative to the top-left padding corner; computeArrowGeometry is the only
	 * method that writes them.
	 */
	public float tipX;
	public float tipY;
	public float shaftStartX;
	public float shaftStartY;
	public float wing1X;
	public float wing1Y;
	public float wing2X;
	public float wing2Y;

	/**
	 * cos 45°, used to turn the wing legs 45 degrees away from the shaft.
	 */
	public static final float SQRT2_HALF = (float) Math.sqrt(2.0) / 2.0F;

	/**
	 * The -32768 values set in the constructor are replaced by attribute values (default 0) before
	 * any geometry is computed.
	 */
	public float fromLatitude;
	public float fromLongitude;
	public float toLatitude;
	public float toLongitude;

	public KompasPijlView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, getResources().getDisplayMetrics());
		// One dp in pixels; it also becomes the stroke width, so the lines are 1dp thick.
		float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		this.tipInset = 5 * dp;
		this.arrowSize = 15 * dp;
		this.fromLatitude = -32768.0F;
		this.fromLongitude = -32768.0F;
		this.toLatitude = -32768.0F;
		this.toLongitude = -32768.0F;
		TypedArray attributes = context.getTheme().obtainStyledAttributes(attributeSet, StyleableAttrs.attrIds, 0, 0);
		this.fromLatitude = attributes.getFloat(82, 0.0F);
		this.fromLongitude = attributes.getFloat(83, 0.0F);
		this.toLatitude = attributes.getFloat(38, 0.0F);
		this.toLongitude = attributes.getFloat(39, 0.0F);
		attributes.recycle();
		// This must come after tipInset and arrowSize are assigned, because the geometry reads
		// both.
		this.computeArrowGeometry();
		this.linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.linePaint.setColor(ContextCompat.getColor(context, R.color.shuffle_background));
		this.linePaint.setStrokeWidth(dp);
	}

	/**
	 * Scales the from→to vector so its length is exactly arrowSize and centres it in the square.
	 * Longitude maps to x. Latitude maps to y, inverted so that a larger latitude is drawn higher.
	 * Example with dp=1, from (0,0) to (1,1): length √2 gives scale ≈10.61, and padding
	 * (15−10.61)/2 ≈2.2. The shaft runs from x 2.2, y 12.8 to x 12.8, y 2.2, a 15px diagonal
	 * pointing up-right.
	 */
	public final void computeArrowGeometry() {
		float deltaLat = this.toLatitude - this.fromLatitude;
		float deltaLon = this.toLongitude - this.fromLongitude;
		float length = (float) Math.sqrt(Math.pow(deltaLat, 2.0) + Math.pow(deltaLon, 2.0));
		float scale = this.arrowSize / length;
		float maxLat = Math.max(this.fromLatitude, this.toLatitude);
		float minLon = Math.min(this.fromLongitude, this.toLongitude);
		// Half the leftover space on each axis. The axis with the smaller coordinate span gets
		// more padding, and an axis-aligned arrow sits in the middle of the square.
		float paddingX = (this.arrowSize - Math.abs(this.toLatitude - this.fromLatitude) * scale) / 2.0F;
		float paddingY = (this.arrowSize - Math.abs(this.toLongitude - this.fromLongitude) * scale) / 2.0F;
		this.shaftStartY = paddingX + (maxLat - this.fromLatitude) * scale;
		this.shaftStartX = paddingY + (this.fromLongitude - minLon) * scale;
		this.tipY = paddingX + (maxLat - this.toLatitude) * scale;
		this.tipX = paddingY + (this.toLongitude - minLon) * scale;
		// These are absolute spans; the ternaries below take the direction back from comparing
		// base and head.
		float dx = Math.abs(this.tipX - this.shaftStartX);
		float dy = Math.abs(this.tipY - this.shaftStartY);
		float baseX = this.shaftStartX;
		float baseY = this.shaftStartY;
		float headX = this.tipX;
		float headY = this.tipY;
		// point on the shaft one tip inset away from the tip; its distance to the tip sizes the wings
		float insetRatio = (this.arrowSize - this.tipInset) / this.arrowSize;
		float yInset = baseY < headY ? baseY + insetRatio * dy : baseY - insetRatio * dy;
		float xInset = baseX < headX ? baseX + insetRatio * dx : baseX - insetRatio * dx;
		// point on the shaft a diagonal inset away from the tip; the wings are placed around it
		float r = (this.arrowSize - (float) Math.sqrt(2.0 * Math.pow(this.tipInset, 2.0))) / this.arrowSize;
		float yOffset = baseY < headY ? baseY + r * dy : baseY - r * dy;
		float xOffset = baseX < headX ? baseX + r * dx : baseX - r * dx;
		float dxFinal = Math.abs(headX - xInset);
		// legOff and cross are the horizontal and vertical tip-to-inset distances projected by
		// √2/2; each wing is the offset point moved by these amounts.
		float legOff = dxFinal * SQRT2_HALF;
		float cross = Math.abs(this.tipY - yInset) * SQRT2_HALF;
		// The four branches choose the signs of legOff and cross from where the tip lies relative
		// to the offset point on each axis.
		if (yOffset < this.tipY) {
			if (xOffset < this.tipX) {
				this.wing1Y = yOffset - legOff + cross;
				this.wing1X = xOffset + legOff + cross;
				this.wing2Y = yOffset + legOff + cross;
				this.wing2X = xOffset + legOff - cross;
			} else {
				this.wing1Y = yOffset + legOff + cross;
				this.wing1X = xOffset - legOff + cross;
				this.wing2Y = yOffset - legOff + cross;
				this.wing2X = xOffset - legOff - cross;
			}
		} else if (xOffset > this.tipX) {
			this.wing1Y = yOffset + legOff - cross;
			this.wing1X = xOffset - legOff - cross;
			this.wing2Y = yOffset - legOff - cross;
			this.wing2X = xOffset - legOff + cross;
		} else {
			this.wing1Y = yOffset + legOff - cross;
			this.wing1X = xOffset + legOff + cross;
			this.wing2Y = yOffset - legOff - cross;
			this.wing2X = xOffset + legOff - cross;
		}
	}

	/**
	 * Three lines that all end at the tip: the shaft and the two wings, each shifted by the left
	 * and top padding.
	 */
	@Override public final void onDraw(Canvas canvas) {
		float pl = this.getPaddingLeft();
		float pt = this.getPaddingTop();
		canvas.drawLine(pl + this.shaftStartX, pt + this.shaftStartY, pl + this.tipX, pt + this.tipY, this.linePaint);
		canvas.drawLine(pl + this.wing1X, pt + this.wing1Y, pl + this.tipX, pt + this.tipY, this.linePaint);
		canvas.drawLine(pl + this.wing2X, pt + this.wing2Y, pl + this.tipX, pt + this.tipY, this.linePaint);
	}

	/**
	 * Always asks for a square of arrowSize plus padding, whatever the coordinates are.
	 */
	@Override public final void onMeasure(int wSpec, int hSpec) {
		int w = (int) (this.getPaddingLeft() + this.arrowSize + this.getPaddingRight());
		setMeasuredDimension(resolveSizeAndState(w, wSpec, 0),
				resolveSizeAndState((int) (this.getPaddingTop() + this.arrowSize + this.getPaddingBottom()), hSpec, 0));
	}

	/**
	 * Each setter recomputes before invalidate so the next draw uses current positions; no
	 * relayout is requested because the measured size does not depend on the coordinates.
	 */
	public void setVanBreedtegraad(float f) {
		this.fromLatitude = f;
		this.computeArrowGeometry();
		this.invalidate();
	}

	public void setVanLengtegraad(float f) {
		this.fromLongitude = f;
		this.computeArrowGeometry();
		this.invalidate();
	}

	public void setNaarBreedtegraad(float f) {
		this.toLatitude = f;
		this.computeArrowGeometry();
		this.invalidate();
	}

	public void setNaarLengtegraad(float f) {
		this.toLongitude = f;
		this.computeArrowGeometry();
		this.invalidate();
	}
}
