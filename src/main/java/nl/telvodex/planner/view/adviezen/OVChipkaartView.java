/*
 * Draws up to two small chip rectangles side by side, one for each card type. A type comes either
 * from the constructor's attributes or from the setters. onDraw walks a Point from the padding
 * corner, and each drawn chip moves it one chip width plus spacing to the right. The paints are
 * made once in initPaints, which both constructors call last.
 */
package nl.telvodex.planner.view.adviezen;

import app.graphics.PaintFactory;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import advice.StyleableAttrs;

import app.codes.Point;

import app.codes.TripOptions;

import androidx.core.content.ContextCompat;

import nl.telvodex.planner.R;

public class OVChipkaartView extends View {

	public Paint fillPaint;
	public Paint outlinePaint;
	public int cardType;
	public int secondCardType;
	/**
	 * Chip size and gap in pixels from sp: 8sp by 4sp with a 2sp gap.
	 */
	public final float chipWidth;
	public final float chipHeight;
	public final float chipSpacing;

	public OVChipkaartView(Context context) {
		super(context);
		float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, getResources().getDisplayMetrics());
		this.chipWidth = 8 * sp;
		this.chipHeight = 4 * sp;
		this.chipSpacing = 2 * sp;
		this.cardType = 0;
		this.secondCardType = 0;
		this.initPaints(context);
	}

	public OVChipkaartView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, getResources().getDisplayMetrics());
		this.chipWidth = 8 * sp;
		this.chipHeight = 4 * sp;
		this.chipSpacing = 2 * sp;
		this.cardType = 0;
		this.secondCardType = 0;
		TypedArray attributes = context.getTheme().obtainStyledAttributes(attributeSet, StyleableAttrs.attrIds, 0, 0);
		// Only the first character of each attribute string is used. It is mapped to a type code
		// by TripOptions.kaartCodeOf, and an absent attribute leaves the type at 0.
		String kaart = attributes.getString(24);
		if (kaart != null) {
			this.cardType = TripOptions.kaartCodeOf(kaart.charAt(0));
		}
		kaart = attributes.getString(23);
		if (kaart != null) {
			this.secondCardType = TripOptions.kaartCodeOf(kaart.charAt(0));
		}
		attributes.recycle();
		this.initPaints(context);
	}

	public final void initPaints(Context context) {
		this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.fillPaint.setStrokeWidth(0.0F);
		this.fillPaint.setStyle(Paint.Style.FILL);
		// outlinePaint's color is set after the factory call, so ov_chip_color is the one drawn.
		this.outlinePaint = PaintFactory.create(context, R.color.ov_chipkaart_color, this.fillPaint, Paint.ANTI_ALIAS_FLAG);
		this.outlinePaint.setStrokeWidth(0.0F);
		this.outlinePaint.setStyle(Paint.Style.FILL);
		this.outlinePaint.setColor(ContextCompat.getColor(context, R.color.ov_chip_color));
	}

	/**
	 * Draws one chip at point, advances point.x in place and returns a new Point at the advanced
	 * position.
	 */
	public final Point drawChip(Canvas canvas, Point point) {
		// Left and top stay fractional while right and bottom are rounded to whole pixels.
		canvas.drawRect(point.x, point.y,
				Math.round(point.x + this.chipWidth), Math.round(point.y + this.chipHeight), this.outlinePaint);
		point.x = this.chipWidth + this.chipSpacing + point.x;
		return new Point(point.x, point.y);
	}

	@Override public final void onDraw(Canvas canvas) {
		Point point = new Point(this.getPaddingLeft(), this.getPaddingTop());
		// Type 1 draws with fillPaint and type 2 with outlinePaint; both advance the position. Any
		// other first type draws nothing and leaves the second chip at the padding corner.
		if (this.cardType == 1) {
			canvas.drawRect(point.x, point.y,
					Math.round(point.x + this.chipWidth), Math.round(point.y + this.chipHeight), this.fillPaint);
			point.x = this.chipWidth + this.chipSpacing + point.x;
			point = new Point(point.x, point.y);
		} else if (this.cardType == 2) {
			point = this.drawChip(canvas, point);
		}
		// The second chip is drawn only for type 2.
		if (this.secondCardType == 2) {
			this.drawChip(canvas, point);
		}
	}

	@Override public final void onMeasure(int wSpec, int hSpec) {
		// Room for two chips and one gap: with 1sp = 1px, 18px plus horizontal padding.
		int w = (int) (this.getPaddingLeft() + (2 * this.chipWidth) + this.chipSpacing + this.getPaddingRight());
		setMeasuredDimension(resolveSizeAndState(w, wSpec, 0),
				resolveSizeAndState((int) (this.getPaddingTop() + this.chipHeight + this.getPaddingBottom()), hSpec, 0));
	}

	/**
	 * Only the drawing depends on the types, so the setters invalidate without asking for a new
	 * layout.
	 */
	public void setKaartType(int type) {
		this.cardType = type;
		this.invalidate();
	}

	public void setKaart2Type(int type) {
		this.secondCardType = type;
		this.invalidate();
	}
}
