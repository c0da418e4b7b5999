/*
 * Draws a small rounded box with a fixed label at its top left and a trainset number right-aligned
 * at its top right, and reports its own size for layout. The constructors read resources (and,
 * from XML, the number) before initPaints builds the paints. measureWidth and measureHeight use
 * those paints and the sp-based density, and store their results in measuredWidth and
 * measuredHeight, which onDraw then uses to place the text. The BoxGeometry getters expose offsetX
 * and offsetY, public fields this class never assigns, and report zero for inset and block height.
 */
package nl.telvodex.planner.view.onderweg;

import app.graphics.PaintFactory;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import advice.StyleableAttrs;

import androidx.core.content.ContextCompat;
import app.state.BoxGeometry;

import nl.telvodex.planner.R;

public class TreinstelBordView extends View implements BoxGeometry {

	// Content
	
	public String trainNumber;
	/**
	 * Resource text drawn at the top left; it is fixed at construction and always counted in the
	 * width.
	 */
	public final String label;
	
	// Paint
	
	public RectF bounds;
	public Paint strokePaint;
	public Paint labelPaint;
	public Paint numberPaint;

	
	// Show/layout
	
	public final int textScale, padding;
	public final float density;
	/**
	 * Last results of measureWidth and measureHeight, view padding included; onDraw places the
	 * number from measuredWidth, so both stay zero until a measure pass runs.
	 */
	public int measuredWidth, measuredHeight;
	public int offsetX, offsetY;

	
	// PUBLIC - Box Geometry ---------------------------------------------------------------
	
	@Override
	public final int getInsetLeft(){
		return 0;
	}

	@Override
	public final int getContentLeft(){
		return offsetX;
	}

	@Override
	public final int getContentBottom(){
		return offsetY;
	}
	@Override
	public final int getTopEdge(){
		return offsetY;
	}

	@Override
	public final int getBlockHeight(){
		return 0;
	}

	@Override
	public final int getLeftEdge(){
		return offsetX;
	}
	
	
	// Measuring / layout -------------------------------------------------------------------
	
	public final int measureWidth(final int widthMeasureSpec){

		// Get, including padding
		
		measuredWidth = getPaddingLeft() + getPaddingRight();
		
		// Label

		measuredWidth = measuredWidth + padding;
		final Rect textBounds = new Rect();
		labelPaint.getTextBounds(label, 0, label.length(), textBounds);
		measuredWidth += textBounds.width();

		// Number, measured with one extra digit
		final String number = "8" + (trainNumber == null ? "" : trainNumber);
		// An "8" is put in front and the whole string is measured, so the box is one digit wider
		// than the number. A null trainNumber is measured as an empty number.
		numberPaint.getTextBounds(number, 0, number.length(), textBounds);
		measuredWidth += textBounds.width();
		// One inner padding sits left of the label and one right of the number: with padding 6, a
		// 40 px label and a 50 px measured number give 6 + 40 + 50 + 6 = 102 plus view padding.
		measuredWidth += padding;
		
		// Resolve
		
		return resolveSizeAndState(measuredWidth, widthMeasureSpec, 0);
		
		
	}
	/**
	 * Text height uses the number's size, the larger paint: with textScale 14 and density 2 it
	 * adds (int)(16 * 2) = 32, and two inner paddings of 6 make 44 plus view padding.
	 */
	public final int measureHeight(final int heightMeasureSpec){

		// Get, including padding
		
		measuredHeight = getPaddingTop() + getPaddingBottom();

		// Add height for text
		
		measuredHeight += (int )((textScale + 2) * density);
		
		// Inner padding, top and bottom
		
		measuredHeight += padding;
		measuredHeight += padding;
		
		// Resolve
		
		return resolveSizeAndState(measuredHeight, heightMeasureSpec, 0);
		
	}

	// Construction, init -------------------------------------------------------------------
	
	public TreinstelBordView(Context context){
		
		// Super constructor
		
		super(context);

		// Recources, invariable attributes
		
		density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1f, getResources().getDisplayMetrics());
		// density is pixels per sp, so every size follows the font scale; padding is 3 sp rounded
		// to whole pixels.
		textScale = getResources().getInteger(R.integer.dim_teksteenheid);
		label = getResources().getString(R.string.knop_trans_treinstel);
		
		// Layout
		
		padding = Math.round(3 * density);

		// Paint
		
		initPaints(context);

	}
	/**
	 * Same setup as the code-only constructor, plus the trainset number from the styled
	 * attributes, which stays null when the attribute is absent.
	 */
	public TreinstelBordView(Context context, AttributeSet attrs){

		// Super constructor
		
		super(context, attrs);

		// Recources, invariable attributes
		
		density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1f, getResources().getDisplayMetrics());
		textScale = getResources().getInteger(R.integer.dim_teksteenheid);
		label = getResources().getString(R.string.knop_trans_treinstel);
		
		// Layout
		
		padding = Math.round(3 * density);

		// Properties, applied
		
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.attrIds, 0, 0);
		trainNumber = a.getString(77);
		a.recycle();

		// Paint
		
		initPaints(context);
		
	}
	/**
	 * Needs textScale and density set first; the label is 4 sp smaller than the number, (textScale
	 * - 2) against (textScale + 2).
	 */
	public final void initPaints(final Context context){

		// Outline
		
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStrokeWidth(0);
		strokePaint.setStyle(Paint.Style.FILL);

		// Label
		
		labelPaint = PaintFactory.create(context, R.color.color_taxonomy, strokePaint, Paint.ANTI_ALIAS_FLAG);
		labelPaint.setColor(ContextCompat.getColor(context, R.color.color_taxonomy_key));
		labelPaint.setTextAlign(Paint.Align.LEFT);
		labelPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
		labelPaint.setTextSize((textScale - 2) * density);

		// Text
		
		numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		numberPaint.setColor(ContextCompat.getColor(context, R.color.color_taxonomy_key));
		numberPaint.setTextAlign(Paint.Align.RIGHT);
		numberPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
		numberPaint.setTextSize((textScale + 2) * density);

		// Geometry
		
		bounds = new RectF(0, 0, measuredWidth, measuredHeight);


	}

	
	// Measure ------------------------------------------------------------------------------

	@Override
	public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec){

		// Calculate & set
		
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
		// bounds is rebuilt after each measure; the one made in initPaints is empty because
		// measuredWidth and measuredHeight are still zero then.
		bounds = new RectF(0, 0, measuredWidth, measuredHeight);
		
	}

	// Properties ---------------------------------------------------------------------------

	public int getBreedte(){
		// A spec of 0 is MeasureSpec.UNSPECIFIED with size 0, so resolveSizeAndState leaves the
		// wanted size unchanged and measuredWidth holds the content-based width.
		measureWidth(0);
		return(measuredWidth);
	}
	public int getHoogte(){
		measureHeight(0);
		return(measuredHeight);
	}
	public String getTreinstelNummer(){
		return(trainNumber);
	}
	public void setTreinstelNummer(final String treinstelnr){
		trainNumber = treinstelnr;
		// The width depends on the number's length, so a layout pass is requested, not just a
		// redraw.
		requestLayout();
	}
	
	// Drawing ------------------------------------------------------------------------------
	
	@Override
	public final void onDraw(final Canvas canvas){
		
		// Demarcation
		
		canvas.drawRoundRect(bounds, 5 * density, 5 * density, strokePaint);
		
		// Label
		
		final int leftLabel = padding;
		// The baseline sits 0.9 of the label's text size below the inner padding, so the glyph
		// tops land near the padding: textScale 14, density 2 gives 24 * 0.9 + 6 = 27.6.
		final float topLabel = (textScale - 2) * density * 0.9f + padding;
		canvas.drawText(label, leftLabel, topLabel, labelPaint);
		
		// Number
		
		if(trainNumber != null){
			// numberPaint aligns right, so the number ends one padding left of the measured right
			// edge; a null number draws nothing while the label still shows.
			final int rightValue = measuredWidth - padding;
			final float topValue = (textScale + 2) * density * 0.9f + padding;
			canvas.drawText(trainNumber, rightValue, topValue, numberPaint);
		}
		
	}

	

	
	// Debug --------------------------------------------------------------------------------

	@Override
	public final String toString(){
		// Without a number the default View description is returned.
		if((trainNumber == null) || (trainNumber.isEmpty())){
			return(super.toString());
		} else{
			return("(" + offsetX + "," + offsetY + ") Treinstel " + trainNumber);
		}
	}

}
