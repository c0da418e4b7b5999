/*
 * Draws a departure sign. For trains it shows a platform block on the left with a header label and
 * the track, then a marker block with the time, either the delay or the train type beside an
 * operator code or line logo, and the destination. For a trainNumber starting with "bus" it shows
 * only a framed marker block with an operator "-bus" bar, the time, any delay and the destination.
 * Constructors read resources and, from XML, the content, then initPaints builds the paints and
 * calls prepareText. prepareText caches widths, fits the destination size and picks bus or train
 * colours, so it must run again whenever destination, trainNumber or transporter change, as their
 * setters do. measureWidth and measureHeight mirror the block sizes onDraw uses.
 */
package nl.telvodex.planner.view.onderweg;

import app.graphics.PaintFactory;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import advice.StyleableAttrs;

import app.codes.ClockTime;
import app.codes.Journey;

import androidx.core.content.ContextCompat;
import app.state.BoxGeometry;

import nl.telvodex.planner.R;

public class VertrekBordView extends View implements BoxGeometry {

	// State
	
	public ClockTime time;
	/**
	 * A delay above zero replaces the train type row on trains and is written beside the time on
	 * buses; a delay of 1 picks the singular text.
	 */
	public int delay;
	public String track;
	public String trainNumber;
	public String routeName;
	public String destination;
	/**
	 * A value of 0 leaves transporterWidth at zero; 1, 3 and 4 draw the line logo, other values
	 * draw the operator code text.
	 */
	public int transporter;
	
	// Delay texts (plural, single)
	public final String delayText, delayTextSingle;
	/**
	 * Scratch rect, recreated by each prepareText call and overwritten by every measurement there.
	 */
	public Rect textBounds;
	/**
	 * Pixel width of the operator code text, kept by prepareText; onDraw shifts the type text and
	 * the logo left by it.
	 */
	public int transporterWidth;
	public int destinationWidth;
	
	// Operator logo as line segments (x, y pairs), scaled when drawn
	public final float[] linePattern = new float[] {
			7.5f,	10.0f,
			4.0f,	6.0f,
			4.0f,	6.0f,
			7.5f,	2.0f,
			7.5f,	2.0f,
			14.0f,	2.0f,
			14.0f,	2.0f,
			16.5f,	6.0f,
			16.5f,	6.0f,
			23.5f,	6.0f,
			20.5f,	2.0f,
			23.5f,	6.0f,
			23.5f,	6.0f,
			20.5f,	10.0f,
			20.5f,	10.0f,
			14.5f,	10.0f,
			14.5f,	10.0f,
			11.5f,	6.0f,
			11.5f,	6.0f,
			5.0f,	6.0f };
					
	
	// Offset (for drawn) & inset (available space cover other drawn) 
	
	public int left, top;
	/**
	 * Only read by the BoxGeometry getters and toString here; nothing in this class assigns them.
	 */
	public int leftInset, topInset;

	// Show
	
	public final float density;
	public final int textSizeBase;
	public final String headerLabel; 
	/**
	 * margin is 4 sp; blockWidth, the marker's inner width, is 11 text units: with textSizeBase 14
	 * and density 2 it is 28 * 5.5 * 2 = 308 px.
	 */
	public final float margin, blockWidth;
	/**
	 * Same length as linePattern, 40 floats or 10 segments for drawLines; allocated once in
	 * initPaints and overwritten on every logo draw.
	 */
	public float[] linePoints;
	public Paint backgroundPaint, timePaint, transporterPaint, typePaint;
	public Paint platformPaint, trackPaint, blockPaint;
	public Paint dashPaint, fillPaint, delayPaint, destinationPaint;
	public int measuredWidth, measuredHeight;

	
	// PUBLIC - Box Geometry ---------------------------------------------------------------
	
	@Override
	public final int getInsetLeft(){
		return leftInset;
	}

	@Override
	public final int getContentLeft(){
		return left + leftInset;
	}

	@Override
	public final int getContentBottom(){
		return top + topInset;
	}
	@Override
	public final int getTopEdge(){
		return top;
	}

	@Override
	public final int getBlockHeight(){
		return topInset;
	}

	@Override
	public final int getLeftEdge(){
		return left;
	}

	// Construction - init ------------------------------------------------------------------
	
	public VertrekBordView(Context context){
		
		// Super constructor
		
		super(context);

		// Recources
		
		density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1f, getResources().getDisplayMetrics());
		// density is pixels per sp, so all sizes follow the font scale; textSizeBase is the base
		// text size in sp that the other sizes derive from.
		textSizeBase = getResources().getInteger(R.integer.dim_teksteenheid);
		delayText = getResources().getString(R.string.tekst_vertrektijd_vertraging);
		delayTextSingle = getResources().getString(R.string.tekst_vertrektijd_vertraging_een);
		headerLabel = getResources().getString(R.string.tekst_vertrek5);
		margin = 4 * density;
		blockWidth = (textSizeBase * 2) * 5.50f * density;

		// Defaults
		
		String trainNumber = null;
		// These locals only hand defaults to the fields; track, destination and routeName stay
		// null, so neither track nor destination is drawn until set.
		int transporter = 0;
		String routeName = null;
		
		// Initialize

		this.time = new ClockTime();
		this.delay = 0;
		this.trainNumber = trainNumber;
		this.transporter = transporter;
		this.routeName = routeName;
		
		// Init paint
		
		initPaints(context);

		
	}
	/**
	 * Reads the content from the styled attributes before initPaints, so prepareText fits the
	 * destination at construction; routeName stays null.
	 */
	public VertrekBordView(Context context, AttributeSet attrs){

		// Super constructor
		
		super(context, attrs);
		
		// Recources
		
		density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1f, getResources().getDisplayMetrics());
		textSizeBase = getResources().getInteger(R.integer.dim_teksteenheid);
		delayText = getResources().getString(R.string.tekst_vertrektijd_vertraging);
		delayTextSingle = getResources().getString(R.string.tekst_vertrektijd_vertraging_een);
		headerLabel = getResources().getString(R.string.tekst_vertrek5);
		margin = 4 * density;
		blockWidth = (textSizeBase * 2) * 5.50f * density;

		// Anyalyze attributes

		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.attrIds, 0, 0);

		// A missing time passes -1 to ClockTime and a missing delay reads as 0.
		this.time = new ClockTime(a.getInt(73, -1));
		this.delay = a.getInt(88, 0);
		this.trainNumber = a.getString(76);
		{
			final String string = a.getString(90);
			// Only the first character is used; an absent attribute keeps transporter at 0, and a
			// present one must be non-empty because charAt(0) is read.
			if(string != null){
				this.transporter = Journey.charToType(string.charAt(0));
			}
		}
		this.track = a.getString(64);
		this.destination = a.getString(37);

		a.recycle();
		
		// Paint
		
		initPaints(context);

		
	}
	/**
	 * Every size comes from textSizeBase and density, so both must be set first: track 2 units,
	 * destination base + 1, time, type and delay base - 1, operator code base - 3, header base -
	 * 5, all in sp.
	 */
	public final void initPaints(final Context context){
		
		// Background
		
		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setStrokeWidth(0);
		backgroundPaint.setStyle(Paint.Style.FILL);
		
		// Inner block
		
		blockPaint = PaintFactory.create(context, R.color.color_departurePlatform, backgroundPaint, Paint.ANTI_ALIAS_FLAG);
		blockPaint.setStrokeWidth(0);
		blockPaint.setStyle(Paint.Style.FILL);

		// Platform
		
		platformPaint = PaintFactory.create(context, R.color.color_destination, blockPaint, Paint.ANTI_ALIAS_FLAG);
		platformPaint.setTextAlign(Paint.Align.LEFT);
		platformPaint.setTextSize((textSizeBase - 5) * density);
		platformPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
		
		trackPaint = PaintFactory.create(context, R.color.color_departurePlatform, platformPaint, Paint.ANTI_ALIAS_FLAG);
		trackPaint.setTextAlign(Paint.Align.CENTER);
		trackPaint.setTextSize((textSizeBase * 2) * density);
		trackPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		
		// Texts: times, news, destination 
		
		timePaint = PaintFactory.create(context, R.color.color_departurePlatform, trackPaint, Paint.ANTI_ALIAS_FLAG);
		timePaint.setTextAlign(Paint.Align.LEFT);
		timePaint.setTextSize((textSizeBase - 1) * density);
		timePaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));

		typePaint = PaintFactory.create(context, R.color.color_destinationKey, timePaint, Paint.ANTI_ALIAS_FLAG);
		typePaint.setTextAlign(Paint.Align.RIGHT);
		typePaint.setTextSize((textSizeBase - 1) * density);
		typePaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));

		transporterPaint = PaintFactory.create(context, R.color.color_destinationKey, typePaint, Paint.ANTI_ALIAS_FLAG);
		transporterPaint.setTextAlign(Paint.Align.RIGHT);
		transporterPaint.setTextSize((textSizeBase - 3) * density);
		transporterPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
		transporterPaint.setColor(ContextCompat.getColor(context, R.color.color_destinationKey));

		// --- content spacer
		
		dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Stroke paint for the logo segments; its line width is 1.5 sp.
		dashPaint.setStrokeWidth(1.5f * density);
		dashPaint.setStyle(Paint.Style.STROKE);

		fillPaint = PaintFactory.create(context, R.color.color_destinationKey, dashPaint, Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStrokeWidth(0);
		fillPaint.setStyle(Paint.Style.FILL);
		
		// --- texts
		
		delayPaint = PaintFactory.create(context, R.color.color_destinationKey, fillPaint, Paint.ANTI_ALIAS_FLAG);
		delayPaint.setTextAlign(Paint.Align.LEFT);
		delayPaint.setTextSize((textSizeBase - 1) * density);
		delayPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

		destinationPaint = PaintFactory.create(context, R.color.color_destination, delayPaint, Paint.ANTI_ALIAS_FLAG);
		destinationPaint.setTextAlign(Paint.Align.LEFT);
		destinationPaint.setTextSize((textSizeBase + 1) * density);
		destinationPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		destinationPaint.setColor(ContextCompat.getColor(context, R.color.color_destinationKey));
		
		// Buffer
		
		linePoints = new float[linePattern.length];

		
		// Initial values
		
		prepareText();

	}
	/**
	 * Must run after initPaints, since it changes those paints; it reads isBus, so the colour set
	 * follows trainNumber.
	 */
	public final void prepareText(){
		
		// Init
		
		textBounds = new Rect();

		// Shrink destination text until it fits the block
		
		if(destination != null){
			// The size is reset first, so a shorter destination after a longer one grows back to
			// full size.
			destinationPaint.setTextSize((textSizeBase + 1) * density);
			destinationPaint.getTextBounds(destination, 0, destination.length(), textBounds);
			// The text shrinks 1 px at a time until it is narrower than blockWidth less 4 sp or
			// the size drops below 2: with base 14 and density 2 it starts at 30 px, and a 320 px
			// wide text against the 300 px limit is re-measured at 29, 28 and so on.
			while((textBounds.width() >= (blockWidth - 4.0f * density)) && (destinationPaint.getTextSize() >= 2)){
				destinationPaint.setTextSize(destinationPaint.getTextSize() - 1);
				destinationPaint.getTextBounds(destination, 0, destination.length(), textBounds);
			}
			destinationWidth = textBounds.width();
		} else{
			destinationWidth = 0;
		}
		
		// Width of the operator code
		
		if(transporter == 0){
			transporterWidth = 0;
		} else{
			// Measured with transporterPaint, the operator code's own smaller size.
			final String string = Journey.getOperatorCode(transporter);
			transporterPaint.getTextBounds(string, 0, string.length(), textBounds);
			transporterWidth = textBounds.width();
		}
		
		// Bus colours
		
		if(isBus()){
			// Buses get the bus block colour with black time, lining and destination, and
			// delayPaint turns right-aligned for the bar label anchored at the right edge; the
			// other branch restores train colours and left alignment, so a switch either way
			// leaves a matching set.
			blockPaint.setColor(ContextCompat.getColor(getContext(), R.color.color_linebus));
			timePaint.setColor(Color.BLACK);
			fillPaint.setColor(Color.BLACK);
			delayPaint.setColor(ContextCompat.getColor(getContext(), R.color.color_linebus));
			delayPaint.setTextAlign(Paint.Align.RIGHT);
			destinationPaint.setColor(Color.BLACK);
		} else{
			blockPaint.setColor(ContextCompat.getColor(getContext(), R.color.color_destination));
			timePaint.setColor(ContextCompat.getColor(getContext(), R.color.color_destinationKey));
			fillPaint.setColor(ContextCompat.getColor(getContext(), R.color.color_destinationKey));
			delayPaint.setColor(ContextCompat.getColor(getContext(), R.color.color_destination));
			delayPaint.setTextAlign(Paint.Align.LEFT);
			destinationPaint.setColor(ContextCompat.getColor(getContext(), R.color.color_destinationKey));
		}

		
	}

	// Properties - measure -----------------------------------------------------------------

	public final boolean isBus(){
		// Case-sensitive prefix test; a null number counts as a train.
		if(trainNumber == null){
			return(false);
		} else{
			return(trainNumber.startsWith("bus"));
		}
	}
	public final int measureWidth(final int widthMeasureSpec) {

		// Measure
		
		measuredWidth = getPaddingLeft() + getPaddingRight();
		if(isBus()){
			// The bus block is blockWidth plus a 2 sp frame each side, e.g. 308 + 8 = 316 px at
			// density 2.
			measuredWidth += density * 2 + (density * 2 + blockWidth);
		} else{
			// The platform block (3.5 units plus a margin each side), a 1 sp gap and the marker
			// with a margin each side: with base 14 and density 2, 98 + 16 + 2 + 308 + 16 = 440
			// px.
			measuredWidth += (3.5f * textSizeBase) * density + margin + margin + density + margin + blockWidth + margin;
		}
        
		// Resolve/limit
		
        return(resolveSizeAndState(measuredWidth, widthMeasureSpec, 0));
        
    }
	public final int measureHeight(final int heightMeasureSpec){

		// Calculate: margins, time line, spacing and destination
		
		measuredHeight = getPaddingTop() + getPaddingBottom();
		// Two destination-size lines, the time row of (base - 1) sp plus 2 sp, and two margins:
		// with base 14 and density 2, 60 + 4 + 26 + 8 + 8 = 106 px plus padding.
		measuredHeight += (textSizeBase + 1) * 2 * density + (density * 2 + ((textSizeBase - 1) * density + margin)) + margin;
		
		// Resolve/limit
		
		return(resolveSizeAndState(measuredHeight, heightMeasureSpec, 0));
		

	}
	@Override
	public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec){

		// Calculate
		
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
		
	}

	// Properties ---------------------------------------------------------------------------

	public void setEindStation(final String eindStation){
		// The fitted size and width depend on the text, so they are refitted before the redraw.
		this.destination = eindStation;
		prepareText();
		invalidate();
	}
	public void setSpoor(final String spoor){
		// Track, time and delay are only read in onDraw, so a redraw is enough.
		this.track = spoor;
		invalidate();
	}
	public void setTijd(final ClockTime time){
		// onDraw calls time.toDisplayString(), so time must not be null.
		this.time = time;
		invalidate();
	}
	public void setTreinNummer(final String treinnummer){
		// trainNumber decides bus or train colours, which prepareText sets.
		this.trainNumber = treinnummer;
		prepareText();
		invalidate();
	}
	public void setVertraging(final int vertraging){
		this.delay = vertraging;
		invalidate();
	}
	public void setVervoerder(int vervoerder){
		// transporterWidth is recomputed for the new operator.
		this.transporter = vervoerder;
		prepareText();
		invalidate();
	}

	public int getBreedte(){
		// A spec of 0 is MeasureSpec.UNSPECIFIED with size 0, so measuredWidth holds the full
		// wanted width.
		measureWidth(0);
		return(measuredWidth);
	}
	public int getHoogte(){
		measureHeight(0);
		return(measuredHeight);
	}

	// Drawing ------------------------------------------------------------------------------
	
	
	@Override
	public final void onDraw(final Canvas canvas){

		// Padding
		
		int paddingLeft = getPaddingLeft();
		int paddingTop = getPaddingTop();
		
		// DRAW DEPARTURE BLOCK
		
		float leftBl, topBl;
		float rightBl, bottomBl;

		// Trains first get the platform block: an outer rect the full height, the inner block
		// inset by margin, a header square with its label, and the track below it.
		if(!isBus()){

	        // --- platform block
			
			{
				leftBl = paddingLeft;
				topBl = paddingTop;
				rightBl = leftBl + margin + (3.5f * textSizeBase * density) + margin;
				bottomBl = measuredHeight - getPaddingBottom(); 
				canvas.drawRect(leftBl, topBl, rightBl, bottomBl, backgroundPaint);
			}
	        
			// --- background
			
			{
				leftBl = (int )(paddingLeft + margin);
				topBl = (int )(paddingTop + margin);
				rightBl = leftBl + (3.5f * textSizeBase * density);
				bottomBl = measuredHeight - getPaddingBottom() - margin; 
				canvas.drawRect(leftBl, topBl, rightBl, bottomBl, blockPaint);
			}
			
			// --- platform marker/textbox
			
			{ // draw textbox
				final float left = leftBl;
				final float top = topBl;
				final float size = (textSizeBase - 5) * density;
				canvas.drawRect(left, top, left + size, top + size, backgroundPaint);

				// draw text
				final float y = top - platformPaint.ascent();
				canvas.drawText(headerLabel, left + size + (2 * density), y, platformPaint);
			}
			
			// --- track block
			
			int bottomNr;
			{
				
				// bottomNr is the bottom of the (base - 5) sp header square, which becomes the
				// track text's top.
				bottomNr = (int )(topBl + ((textSizeBase - 5) * density));
				// track is drawn only when set. It is centred in the platform block, below the
				// header line.
				if((track != null) && !track.isEmpty()){
					final float x = leftBl + (((3.5f * textSizeBase) * density) / 2);
					final float y = bottomNr - trackPaint.ascent();
					canvas.drawText(track, x, y, trackPaint); 
				}

				
				// Correct top
				
				paddingTop = getPaddingTop();
				
			}

			
			// Continue right of the platform block
			
			paddingLeft = (int )((3.5f * textSizeBase * density) + margin + density + leftBl);
			
		}

        // --- STOP MARKER
		
		float leftMa, leftMaTr, topMa;
		// On entry paddingLeft is the view padding for buses, or for trains the platform block's
		// outer right edge plus a 1 sp gap. Buses draw three nested rects, block colour, fill
		// colour inset 1 sp, block colour inset 2 sp, which leaves a 1 sp border; leftMa and
		// leftMaTr both start at the inner edge.
		if(isBus()){
			
			// --- Outer
			
			{
				final float left = paddingLeft;
				final float top = paddingTop;
				final float right = left + (density * 2) + blockWidth + (density * 2);
				final float bottom = measuredHeight - getPaddingBottom();
				canvas.drawRect(left, top, right, bottom, blockPaint);
			}
	        
			// Lining
 
			{
				final float left = paddingLeft + density;
				final float top = paddingTop + density;
				final float right = paddingLeft + (density * 2) + blockWidth + (density * 1);
				final float bottom = measuredHeight - getPaddingBottom() - (density * 1);
				canvas.drawRect(left, top, right, bottom, fillPaint);
			}
			
			// Inner
			
			{
				final float left = paddingLeft + (density * 2);
				final float top = paddingTop + (density * 2);
				final float right = left + blockWidth;
				final float bottom = measuredHeight - getPaddingBottom() - (density * 2);
				canvas.drawRect(left, top, right, bottom, blockPaint);
			}

			
			// Locals
			
			leftMaTr = (int )(paddingLeft + (density * 2));
			leftMa = leftMaTr;
			topMa = (int )(paddingTop + (density * 2));
			
		} else{
			
			// Left
			
			leftMaTr = (int )(paddingLeft + margin);

			
			// Top marker
			
			{ // position
				leftMa = leftMaTr;
				topMa = (int )(paddingTop + margin); 
			}

			// Background
			
			{
				// The fill-coloured background is blockWidth plus two margins wide; the block
				// drawn on it starts one margin in and is blockWidth wide, so a margin shows on
				// every side.
				final float left = paddingLeft;
				final float top = paddingTop;
				final float right = left + margin + blockWidth + margin;
				final float bottom = measuredHeight - getPaddingBottom();
				canvas.drawRect(left, top, right, bottom, fillPaint);
			}
			
			// Marker 
			
			{
				final float left = leftMaTr;
				final float top = topMa;
				final float right = left + blockWidth;
				final float bottom = measuredHeight - getPaddingBottom() - margin;
				canvas.drawRect(left, top, right, bottom, blockPaint);
			}

		}

		// Check bus
		
		if(isBus()){
			
			// Bus
			
			canvas.drawRect(leftMaTr, topMa, leftMaTr + blockWidth, topMa + ((textSizeBase - 1) * density) + (2 * density), fillPaint);
			// The bar's label, the operator code plus "-bus", ends 2 sp in from the right since
			// delayPaint is right-aligned for buses; topMa then moves below the bar so the time
			// follows underneath.
			final float x = (leftMaTr + blockWidth) - (density * 2);
			final float y = topMa - delayPaint.ascent() - density;
			canvas.drawText(Journey.getOperatorCode(transporter).concat("-bus"), x, y, delayPaint);
			// Correct position
			topMa = (int )((2 * density) + ((textSizeBase - 1) * density) + topMa);
		} else{
			
			// A fill bar runs from 4 units right of the marker's left edge to its right edge, with
			// the delay text 3.5 sp inside it: delay 5 shows "+5 " and delayText. Zero or negative
			// delays show the type row instead.
			if(delay > 0){
				
				// Background/filling
				
				canvas.drawRect(leftMaTr + (textSizeBase * 4) * density, topMa, leftMaTr + blockWidth, topMa + ((textSizeBase - 1) * density) + (2 * density), fillPaint);
				
				// Text
				
				final String text = "+" + delay + " " + delayText;
				canvas.drawText((delay == 1 ? ("+" + delay + " " + delayTextSingle) : text), (leftMaTr + (textSizeBase * 4 * density)) + ((3.5f) * density), topMa - delayPaint.ascent() - density, delayPaint);
				
			} else{
			
				// String
				
				String descript = routeName;
				// A null or empty routeName falls back to the type name derived from trainNumber.
				if((descript == null) || (descript.isEmpty())){
					descript = Journey.getTrainTypeName(trainNumber);
				}
				
				// Paint
				if((transporter == 1) || (transporter == 3) || (transporter == 4)){
					// Each pattern point is scaled by density / 1.5 and the logo's origin is
					// placed 6 sp plus transporterWidth left of the marker's right edge, lowered
					// by half of the type text's ascent less 4 sp.
					for(int i = 0; i < linePoints.length; i += 2){
						linePoints[i + 0] = ((linePattern[i + 0] * density) / 1.5f) + leftMaTr + blockWidth - (6 * density) - transporterWidth;
						linePoints[i + 1] = topMa + ((linePattern[i + 1] * density) / 1.5f) + ((-typePaint.ascent() - (4 * density)) / 2);
					}
					canvas.drawLines(linePoints, dashPaint);
				} else{
					// position 
					
					final float x = (leftMaTr + blockWidth) - (2 * density);
					final float y = topMa - typePaint.ascent();
					canvas.drawText(Journey.getOperatorCode(transporter), x, y, transporterPaint);
				}
				
				
				// position line/train type 
				
				final float x = (leftMaTr + blockWidth) - (2 * density) - transporterWidth;
				// The type text ends 2 sp plus transporterWidth left of the right edge, leaving
				// the operator code or logo to its right; the appended space adds a gap.
				final float y = topMa - typePaint.ascent();
				canvas.drawText(descript.concat(" "), x, y, typePaint);
	
			} 
			
		}
		
		// Marker top

		canvas.drawText(time.toDisplayString(), leftMa + 2 * density, topMa - timePaint.ascent(), timePaint);
		// Delay (bus)
		if(isBus() && (delay > 0)){
				// Text
				
				final String text = ("+" + delay + " " + delayText);
				// On buses the delay shares the time row, 40 sp right of the marker's left edge
				// and in the time paint; a delay of 1 uses the singular text.
				canvas.drawText((delay == 1 ? ("+" + delay + " " + delayTextSingle) : text), (40 * density) + leftMa, topMa - timePaint.ascent(), timePaint);
				
		}

		
		// --- DESTINATION
		
		if(destination != null){
			// The destination's top sits 4 sp below the (base - 1) sp time row measured from
			// topMa, which already lies below the bus bar for buses.
			canvas.drawText(destination, leftMa + (2 * density), (int )((4 * density) + ((textSizeBase - 1) * density) + topMa) - destinationPaint.ascent(), destinationPaint);
		}
		
	}

	

	
	// Debug --------------------------------------------------------------------------------
	
	@Override
	public final String toString(){
		// Reports offset, inset and destination, which may be null.
		return(
			"(" + left + "," + top + 
			" " + leftInset + "," + topInset + 
			") " + destination
			);
	}

}
