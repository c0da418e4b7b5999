/*
 * Draws a horizontal figure made of coloured strips on an Android View. It can have fence sections
 * at either end, stepped strips, a long main bar and a stepped end section, and the layout is
 * picked by the codes alleenAfdalen and trapBedekking and by the compact flag. Settings come from
 * styled XML attributes or from the constructors, including a copy constructor. Each setter stores
 * its value and calls invalidate. onMeasure works out the wanted size and stores the resolved
 * width in viewWidth, and onDraw reads viewWidth to size the main bar and to place the right-hand
 * fence. Every fill colour goes through colorFor, and the shared bodyPaint is recoloured just
 * before each rectangle it draws.
 */
package nl.telvodex.planner.view.onderweg;

import app.graphics.PaintFactory;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import advice.StyleableAttrs;

import androidx.core.content.ContextCompat;

import app.codes.Point;

import app.state.BoxGeometry;

/**
 * The BoxGeometry getters are built from offsetX, offsetY and the two box constants. onDraw never
 * reads them: it positions everything from the view's padding.
 */
public class TunnelView extends View implements BoxGeometry {

	// Constraints
	public int boxHeightBase = 73;
	/**
	 * getBlockHeight returns this value, and getContentBottom adds it to offsetY, so offsetY 10
	 * gives 40.
	 */
	public int boxBaseDepth = 30;
	@Override
	public final int getBlockHeight() { return boxBaseDepth; }
	@Override
	public final int getLeftEdge() { return offsetX; }
	@Override
	public final int getTopEdge() { return offsetY; }
	@Override
	public final int getContentLeft() { return offsetX + boxHeightBase; }
	@Override
	public final int getContentBottom() { return offsetY + boxBaseDepth; }
	@Override
	public final int getInsetLeft() { return boxHeightBase; }

	
	// xml-derived properties
	public float bodemBreedte = -1;	// of -1 voor de standaardbreedte
	/**
	 * Used as the strip index passed to colorFor. onDraw also asks for variant-1 and variant+2,
	 * and any index outside the mapped range comes back transparent: variant 0 makes every
	 * variant-1 strip invisible.
	 */
	public final int variant;	
	public boolean outside;	// buitenom kleuren
	public boolean gates;		// aan de uiteindes pictogrammen
	public boolean compact;	// compact weergave
	
	// levelLimit: a negative limit draws every strip in one fallback color
	public int levelLimit = 999;
	
	/**
	 * Pixels per sp on this display. Every size below is a multiple of it, so at density 2
	 * bodyHeight is 40px and stripWidth is 10px. It is computed in a field initializer, which runs
	 * after super() and before each constructor body.
	 */
	public final float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, getResources().getDisplayMetrics());
	public final float bodyHeight = 20 * density;
	public final float tallHeight = 34 * density;
	public final float extraTallHeight = 46 * density;
	public final float defaultWidth = 73 * density;
	public final float compactWidth = 50 * density;
	/**
	 * Stepped strips lose one density per step: stripWidth, stripWidth-density and
	 * stripWidth-2*density give 10, 8 and 6 px at density 2.
	 */
	public final float stripWidth = 5 * density;
	public final float edgeHeight = 20 * density;
	public final float smallHeight = 30 * density;
	public final float gap = 3 * density;
	public final float segmentWidth = 5 * density;
	public final float tickLength = 6 * density;
	
	/**
	 * Layout codes that onDraw compares against fixed values: 6, 7, 9, 10 and 12 for
	 * alleenAfdalen, and 6, 7, 9 and 10 for trapBedekking. trapBedekking 0 means no landing block,
	 * and onMeasure tests it with != 0.
	 */
	public int alleenAfdalen = 12, trapBedekking = 0;	
	
	// to determine the geometry of the box.
	public int offsetY;
	public int offsetX;

	/**
	 * Zero until onMeasure runs or setBodemBreedte gets a positive value. onDraw uses it for the
	 * outside fill, the main bar and the right fence position.
	 */
	public int viewWidth;
	
	/**
	 * Reads each attribute by its index into StyleableAttrs.attrIds, with defaults that match the
	 * field defaults. offsetX and offsetY stay 0.
	 */
	public TunnelView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray a = context.getTheme().obtainStyledAttributes(
		        attrs,
		        StyleableAttrs.attrIds,
		        0, 0
		);
		variant = a.getInt(84, 0);
		bodemBreedte = a.getFloat(10, -1);
		levelLimit = a.getInt(62, 999);
		outside = a.getBoolean(12, false);
		gates = a.getBoolean(52, false);
		compact = a.getBoolean(87, false);
		// Only the first character of the string is converted through Point.firstLetterValue. A
		// missing attribute keeps the default code.
		String alleenAfd = a.getString(7);
		if (alleenAfd != null) {
			alleenAfdalen = Point.firstLetterValue(alleenAfd.charAt(0));
		}
		String trapBedek = a.getString(75);
		if (trapBedek != null) {
			trapBedekking = Point.firstLetterValue(trapBedek.charAt(0));
		}
		// Recycling must come after the last read from the TypedArray, because the array may not
		// be used once it is recycled.
		a.recycle();
		// initPaints needs density and gap, which the field initializers have already set.
		initPaints(context);
	}
	
	/**
	 * Every flag and code keeps its field default: alleenAfdalen 12, trapBedekking 0, levelLimit
	 * 999 and bodemBreedte -1.
	 */
	public TunnelView(Context context, int variant) {
		super(context);
		offsetX = 0;
		offsetY = 0;
		this.variant = variant;
		initPaints(context);
	}
	
	public TunnelView(Context context, int variant, int x) {
		super(context);
		offsetX = x;
		this.variant = variant;
		initPaints(context);
	}

	/**
	 * Copies the configuration but not viewWidth, so the copy draws with width 0 until it is
	 * measured. Paints and density-based sizes are rebuilt from the new context.
	 */
	public TunnelView(Context context, TunnelView clone) {
		super(context);
		offsetX = clone.offsetX;
		offsetY = clone.offsetY;
		boxHeightBase = clone.boxHeightBase;
		boxBaseDepth = clone.boxBaseDepth;
		variant = clone.variant;
		bodemBreedte = clone.bodemBreedte;
		levelLimit = clone.levelLimit;
		outside = clone.outside;
		gates = clone.gates;
		alleenAfdalen = clone.alleenAfdalen;
		trapBedekking = clone.trapBedekking;
		compact = clone.compact;
		initPaints(context);
	}

	public int getAlleenAfdalen() { return alleenAfdalen; }

	public void setAlleenAfdalen(int alleenAfdalen) {
		this.alleenAfdalen = alleenAfdalen;
		invalidate();
	}
	
	/**
	 * A positive width also becomes viewWidth at once, truncated so 80.7 gives 80. Only invalidate
	 * is called, so the drawn bar changes now while the measured size waits for the next layout
	 * pass.
	 */
	public void setBodemBreedte(float bodemBreedte) {
		this.bodemBreedte = bodemBreedte;
		if (bodemBreedte > 0) {
			// a state change, enforce that this is the viewwidth
			viewWidth = (int)bodemBreedte;
		}
		invalidate();
	}
	
	public void setBuitenom(boolean b) {
		outside = b;
		invalidate();
	}

	public final void setLevelLimit(int levelLimit) {
		this.levelLimit = levelLimit;
		invalidate();
	}

	public void setPoortjes(boolean b) {
		gates = b;
		invalidate();
	}

	public void setTrapBedekking(int t) {
		trapBedekking = t;
		invalidate();
	}

	/**
	 * Unlike the other setters this one does not invalidate, because offsetY only feeds the
	 * BoxGeometry getters.
	 */
	public final void setOffsetY(int offset) {
		offsetY = offset;
	}
	
	/**
	 * With offsets (5,0) and variant 2 the result is "(5,0) 2".
	 */
	@Override
	public final String toString() {
		return "(" + offsetX + "," + offsetY + ") " + variant;
	}	
	
	/**
	 * Color of the edges (strip separators)
	 */
	public Paint edgePaint;

	/**
	 * Vertical ticks of the gates
	 */
	public Paint trimPaint;
	
	/**
	 * Draws the fence rails with a stroke as thick as gap.
	 */
	public Paint railPaint;
	
	/**
	 * Shared and recoloured before every filled strip, so each setColor must directly come before
	 * the drawRect it is meant for.
	 */
	public Paint bodyPaint;
	public Paint fillPaint;
	
	/**
	 * A negative levelLimit overrides everything with one colour. Types 1 to 3 map indexes 0 to 2,
	 * and type 4 maps 0 to 3. Any other pair leaves v at 0, so colorFor(3,1) is transparent while
	 * colorFor(3,4) resolves a resource.
	 */
	public final int colorFor(int index, int type) {
		// color resource ids per strip level
		int v = 0;
		if (levelLimit < 0) {
			v = 2131099932;
		} else if (type == 1) {
			switch (index) {
			case 0:
				v = 2131099884;
				break;
			case 1:
				v = 2131099875;
				break;
			case 2:
				v = 2131099879;
				break;
			}
		} else if (type == 2) {
			switch (index) {
			case 0:
				v = 2131099885;
				break;
			case 1:
				v = 2131099876;
				break;
			case 2:
				v = 2131099880;
				break;
			}
		} else if (type == 3) {
			switch (index) {
			case 0:
				v = 2131099886;
				break;
			case 1:
				v = 2131099877;
				break;
			case 2:
				v = 2131099881;
				break;
			}
		} else if (type == 4) {
			switch (index) {
			case 0:
				v = 2131099887;
				break;
			case 1:
				v = 2131099878;
				break;
			case 2:
				v = 2131099882;
				break;
			case 3:
				v = 2131099883;
				break;
			}
		}
		// 0 is fully transparent ARGB, so rectangles drawn with it leave no mark, and no resource
		// lookup happens.
		return v == 0 ? 0x00000000 : ContextCompat.getColor(getContext(), v);
	}
	
	/**
	 * Each paint after edgePaint is created from the one before through PaintFactory and then
	 * given its own stroke width, style and colour. The order matters because every create call
	 * takes the previous paint.
	 */
	public final void initPaints(Context context)
	{
		edgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		edgePaint.setStrokeWidth(1.0f);
		edgePaint.setColor(ContextCompat.getColor(context, 2131099848));

		bodyPaint = PaintFactory.create(edgePaint, Paint.Style.STROKE, Paint.ANTI_ALIAS_FLAG);
		bodyPaint.setStrokeWidth(0);
		
		fillPaint = PaintFactory.create(bodyPaint, Paint.Style.FILL, Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStrokeWidth(0);
		fillPaint.setStyle(Paint.Style.FILL);
		
		railPaint = PaintFactory.create(context, 2131099794, fillPaint, Paint.ANTI_ALIAS_FLAG);
		railPaint.setStrokeWidth(gap);
		railPaint.setColor(ContextCompat.getColor(context, 2131099683));
	
		trimPaint = PaintFactory.create(railPaint, Paint.Style.STROKE, 0);
		trimPaint.setStrokeWidth(density);
		trimPaint.setColor(ContextCompat.getColor(context, 2131099848));
		trimPaint.setStyle(Paint.Style.STROKE);
	}
	
	/**
	 * Draws a one-pixel edge, then three strips stepping right, each wider and taller, in colour
	 * types 3, 2 and 1. The y steps (+4d, -d, -d, -2d) add up to zero, and every strip is centred
	 * on pos.y + bodyHeight/2: at density 2 the spans are 6..34, 4..36 and 0..40 px. pos itself is
	 * changed: x moves past two strips.
	 */
	public final Point drawBridgeSection(Canvas canvas, Point pos) {
		pos.y += 4 * density;
		bodyPaint.setColor(colorFor(variant, 4));
		canvas.drawRect(pos.x - 2, pos.y, pos.x - 1, pos.y + bodyHeight - 8*density, edgePaint);
		
		pos.y -= density;
		bodyPaint.setColor(colorFor(variant, 3));
		canvas.drawRect(pos.x, pos.y, pos.x + stripWidth - 2*density,  pos.y + bodyHeight - 6*density, bodyPaint);		
		canvas.drawRect(pos.x + stripWidth - 2*density - 2, pos.y, pos.x + stripWidth - 2*density - 1,  pos.y + bodyHeight - 6*density, edgePaint);		
		pos.x += stripWidth - 2*density;

		pos.y -= density;
		bodyPaint.setColor(colorFor(variant, 2));
		canvas.drawRect(pos.x, pos.y, pos.x + stripWidth - density,  pos.y + bodyHeight - 4*density, bodyPaint);		
		canvas.drawRect(pos.x + stripWidth - density - 2, pos.y, pos.x + stripWidth - density - 1,  pos.y + bodyHeight - 4*density, edgePaint);		
		pos.x += stripWidth - density;
		
	
		pos.y -= 2 * density;
		bodyPaint.setColor(colorFor(variant, 1));
		canvas.drawRect(pos.x, pos.y, pos.x + stripWidth,  pos.y + bodyHeight, bodyPaint);		
		canvas.drawRect(pos.x + stripWidth - 2, pos.y, pos.x + stripWidth - 1,  pos.y + bodyHeight, edgePaint);		

		// Returns the left edge of the last strip and the bottom of the section.
		return new Point(pos.x, pos.y + bodyHeight);
	}

	/**
	 * Fills one segmentWidth-wide band of height edgeHeight. Two ticks are drawn at its centre,
	 * and two rails are centred gap/2 in from the top and bottom so their gap-wide strokes touch
	 * the band edges.
	 */
	public final Point drawFenceSection(Canvas canvas, Point pos)
	{
		// small vertical bits at the top
		float barX = pos.x + segmentWidth / 2;
		float barY = pos.y + gap;
		canvas.drawLine(barX, barY - density, barX, barY + tickLength, trimPaint);
		
		// small vertical bits at the bottom
		barY = pos.y + edgeHeight - gap;
		canvas.drawLine(barX, barY - tickLength, barX, barY + density, trimPaint);

		// horizontal bar at the top
		canvas.drawLine(pos.x, pos.y + gap/2, pos.x + segmentWidth,  pos.y + gap/2, railPaint);
		// and again, bottom
		canvas.drawLine(pos.x, pos.y + edgeHeight - gap/2, pos.x + segmentWidth,  pos.y + edgeHeight - gap/2, railPaint);
		pos.x += segmentWidth;

		// pos.x is moved forward as well, so callers may use either pos or the returned Point.
		return new Point(pos.x, pos.y);
	}
	
	@Override
	public final void onDraw(Canvas canvas) {
		// oldY keeps the top row so later parts can realign vertically after their step offsets.
		Point drawAt = new Point(getPaddingLeft(), getPaddingTop());		
		float oldY = drawAt.y;

		// compact image with a bridge
		if (compact) {
			if (alleenAfdalen == 7) {
				drawAt.y += 7 * density;
				canvas.drawRect(drawAt.x - 2, drawAt.y, drawAt.x - 1,  drawAt.y + bodyHeight - 14*density, edgePaint);
				
				drawAt.y -= density;
				bodyPaint.setColor(colorFor(variant - 1, 4));
				canvas.drawRect(drawAt.x, drawAt.y, drawAt.x + stripWidth - 3*density,  drawAt.y + bodyHeight - 12*density, bodyPaint);		
				canvas.drawRect(drawAt.x + stripWidth - 3*density - 2, drawAt.y, drawAt.x + stripWidth - 3*density - 1,  drawAt.y + bodyHeight - 12*density, edgePaint);		
				drawAt.x += stripWidth - 3*density;

				drawAt.y -= density;
				bodyPaint.setColor(colorFor(variant - 1, 3));
				canvas.drawRect(drawAt.x, drawAt.y, drawAt.x + stripWidth - 2*density,  drawAt.y + bodyHeight - 10*density, bodyPaint);		
				canvas.drawRect(drawAt.x + stripWidth - 2*density - 2, drawAt.y, drawAt.x + stripWidth - 2*density - 1,  drawAt.y + bodyHeight - 10*density, edgePaint);		
				drawAt.x += stripWidth - 2*density;
				
				drawAt.y -= 2*density;
				bodyPaint.setColor(colorFor(variant - 1, 2));
				canvas.drawRect(drawAt.x, drawAt.y, drawAt.x + stripWidth - density,  drawAt.y + bodyHeight - 6*density, bodyPaint);		
				canvas.drawRect(drawAt.x + stripWidth - density - 2, drawAt.y, drawAt.x + stripWidth - density - 1,  drawAt.y + bodyHeight - 6*density, edgePaint);		
				drawAt.x += stripWidth - density;
				
				drawAt.y -= 2*density;
				bodyPaint.setColor(colorFor(variant - 1, 1));
				canvas.drawRect(drawAt.x, drawAt.y, drawAt.x + stripWidth,  drawAt.y + bodyHeight - 3*density, bodyPaint);		
				canvas.drawRect(drawAt.x + stripWidth - 2, drawAt.y, drawAt.x + stripWidth - 1,  drawAt.y + bodyHeight - 3*density, edgePaint);		

				// now draw the bridge, in variant color				
				drawAt.x += 1;
				// The block and the three strips below use variant colours, drawn over the
				// variant-1 steps to their left.
				drawAt.y -= density;
				bodyPaint.setColor(colorFor(variant, 4));
				canvas.drawRect(drawAt.x + 4*density, drawAt.y, 
						drawAt.x + 4*density + bodyHeight + 12*density,  drawAt.y + bodyHeight - 2*density, bodyPaint);		
				drawAt.y += bodyHeight - 2*density;
				canvas.drawRect(drawAt.x + 4*density + 18*density, drawAt.y, 
					drawAt.x + 4*density + 18*density + bodyHeight - 6*density,  drawAt.y + 4*density, bodyPaint);		
				
				drawAt.x += 4*density + 18*density - 4*density;
				drawAt.y += 4*density + (stripWidth - density) + stripWidth + (stripWidth - 2*density);
				bodyPaint.setColor(colorFor(variant, 1));
				canvas.drawRect(drawAt.x,  drawAt.y - stripWidth,  drawAt.x + bodyHeight + 2*density,  drawAt.y, bodyPaint);				
				canvas.drawRect(drawAt.x,  drawAt.y - stripWidth,  drawAt.x + bodyHeight + 2*density,  drawAt.y - stripWidth + 1, edgePaint);				
				
				drawAt.x += 2*density;
				drawAt.y -= stripWidth;
				bodyPaint.setColor(colorFor(variant, 2));
				canvas.drawRect(drawAt.x,  drawAt.y - (stripWidth - density),  drawAt.x + bodyHeight - 2*density,  drawAt.y, bodyPaint);				
				canvas.drawRect(drawAt.x,  drawAt.y - (stripWidth - density),  drawAt.x + bodyHeight - 2*density,  drawAt.y - (stripWidth - density) + 1, edgePaint);				

				drawAt.x += density;
				drawAt.y -= stripWidth - density;
				bodyPaint.setColor(colorFor(variant, 3));
				canvas.drawRect(drawAt.x,  drawAt.y - (stripWidth - 2*density),  drawAt.x + bodyHeight - 4*density,  drawAt.y, bodyPaint);				
				canvas.drawRect(drawAt.x,  drawAt.y - (stripWidth - 2*density),  
						drawAt.x + bodyHeight - 4*density,  drawAt.y - (stripWidth - 2*density) + 1, edgePaint);				
			}
			else if (alleenAfdalen == 10) {
				// bridgeX holds the left edge so the block can start again at x after the three
				// steps are drawn.
				float bridgeX = drawAt.x;
				drawAt.y += (stripWidth - 2*density) + (stripWidth - density) + stripWidth;
				bodyPaint.setColor(colorFor(variant - 1, 1));
				canvas.drawRect(drawAt.x,  drawAt.y - stripWidth,  drawAt.x + bodyHeight - 3*density,  drawAt.y, bodyPaint);				
				canvas.drawRect(drawAt.x,  drawAt.y - density,  drawAt.x + bodyHeight - 3*density,  drawAt.y - density + 1, edgePaint);				
				canvas.drawRect(drawAt.x,  drawAt.y - stripWidth,  drawAt.x + bodyHeight - 3*density,  drawAt.y - stripWidth + 1, edgePaint);				

				drawAt.x += 2*density;
				drawAt.y -= stripWidth;
				bodyPaint.setColor(colorFor(variant - 1, 2));
				canvas.drawRect(drawAt.x,  drawAt.y - stripWidth + density,  drawAt.x + bodyHeight - 7*density,  drawAt.y, bodyPaint);				
				canvas.drawRect(drawAt.x,  drawAt.y - stripWidth + density,  drawAt.x + bodyHeight - 7*density,  drawAt.y - stripWidth + density + 1, edgePaint);				

				drawAt.x += density;
				drawAt.y -= stripWidth - density;
				bodyPaint.setColor(colorFor(variant - 1, 3));
				canvas.drawRect(drawAt.x,  drawAt.y - stripWidth + 2*density,  drawAt.x + bodyHeight - 9*density,  drawAt.y, bodyPaint);				
				canvas.drawRect(drawAt.x,  drawAt.y - stripWidth + 2*density,  drawAt.x + bodyHeight - 9*density,  drawAt.y - stripWidth + 2*density + 1, edgePaint);				

				// draw the bridge
				drawAt.x = bridgeX;
				// Puts the block under the three strip heights: 3*stripWidth - 3*density, which is
				// 10+8+6 = 24px at density 2.
				drawAt.y = oldY + stripWidth + (stripWidth - density) + (stripWidth - 2*density);
				bodyPaint.setColor(colorFor(variant, 4));
				canvas.drawRect(drawAt.x,  drawAt.y,  drawAt.x + bodyHeight - 2*density,  drawAt.y + 18*density, bodyPaint);				
				drawAt.y += 18*density;
				canvas.drawRect(drawAt.x,  drawAt.y,  drawAt.x + bodyHeight + 17*density,  drawAt.y + bodyHeight - 8*density, bodyPaint);				
				
				// A fresh Point is passed and the result is dropped, so drawAt is not moved by
				// this call.
				drawBridgeSection(canvas, new Point(drawAt.x + 38*density, drawAt.y - 4*density));
			}
		} else {
			// Code 9 has no left fence. Otherwise drawAt moves right by segmentWidth.
			if (gates && alleenAfdalen != 9) {
				drawAt = drawFenceSection(canvas, drawAt);
			}
			
			// default image; no compaction
			if (trapBedekking == 6) {
				bodyPaint.setColor(colorFor(variant + 2, 4));
				canvas.drawRect(drawAt.x, drawAt.y, drawAt.x + 26*density, drawAt.y + smallHeight, bodyPaint);			
				drawAt = new Point(drawAt.x, drawAt.y);
			} else if (trapBedekking == 7) {
				// small stairwell-landing
				drawAt.y += 5*density;
				drawAt.x += 41*density;
				bodyPaint.setColor(colorFor(variant + 2, 4));
				canvas.drawRect(drawAt.x, drawAt.y, drawAt.x + 26*density, drawAt.y + edgeHeight, bodyPaint);			
				drawAt = new Point(drawAt.x, drawAt.y);
			}
			else if (trapBedekking == 10) {
				// small stairwell-landing
				drawAt.y += 5*density;
				drawAt.x += 13*density;
				bodyPaint.setColor(colorFor(variant + 2, 4));
				canvas.drawRect(drawAt.x, drawAt.y, drawAt.x + 26*density, drawAt.y + edgeHeight, bodyPaint);			
				drawAt = new Point(drawAt.x, drawAt.y);
			}
			else if (trapBedekking == 9) {
				bodyPaint.setColor(colorFor(variant + 2, 4));
				canvas.drawRect(drawAt.x, drawAt.y, drawAt.x + 26*density, drawAt.y + smallHeight, bodyPaint);			
				drawAt = new Point(drawAt.x, drawAt.y);
			}

			else {
				// buitenom: fill the background behind the stairs
				if (outside) {
					// Spans drawAt.x+9d to drawAt.x+viewWidth-18d. At density 2 with viewWidth 146
					// that is x+18 to x+110.
					canvas.drawRect(drawAt.x + 9*density, drawAt.y, 
							Math.round(drawAt.x + viewWidth - 9*density*2), Math.round(drawAt.y + bodyHeight), fillPaint);
				}
	
				// variation of the width
				if (alleenAfdalen == 6 || alleenAfdalen == 12 || alleenAfdalen == 7) {
					drawAt.y = oldY;
					bodyPaint.setColor(colorFor(variant, 1));
					canvas.drawRect(drawAt.x, drawAt.y, drawAt.x + stripWidth,  drawAt.y + bodyHeight, bodyPaint);
					canvas.drawRect(drawAt.x, drawAt.y, drawAt.x + 1,  drawAt.y + bodyHeight, edgePaint);
					drawAt.x += stripWidth;
	
					drawAt.y = oldY + 2*density;
					bodyPaint.setColor(colorFor(variant, 2));
					canvas.drawRect(drawAt.x, drawAt.y, drawAt.x + stripWidth - density,  drawAt.y + bodyHeight - 4*density, bodyPaint);
					canvas.drawRect(drawAt.x, drawAt.y, drawAt.x + 1,  drawAt.y + bodyHeight - 4*density, edgePaint);
					drawAt.x += stripWidth - density;
	
					drawAt.y = oldY + 3*density;
					bodyPaint.setColor(colorFor(variant, 3));
					canvas.drawRect(drawAt.x, drawAt.y, drawAt.x + stripWidth - 2*density,  drawAt.y + bodyHeight - 6*density, bodyPaint);
					canvas.drawRect(drawAt.x, drawAt.y, drawAt.x + 1,  drawAt.y + bodyHeight - 6*density, edgePaint);
					
					// vertical lines x
					drawAt.x += stripWidth - 2*density;
					drawAt.y += density;
					canvas.drawRect(drawAt.x, drawAt.y, drawAt.x + 1,  drawAt.y + bodyHeight - 8*density, edgePaint);
					if (density > 1) {
						// anti-aliased pixel position moved to the right. 
						drawAt.x += density / 2;
					}
				} else if (alleenAfdalen == 10) {
					// Steps in variant-1 colours, mirrored from drawBridgeSection but shorter.
					// stairDrawY puts y back afterwards.
					float stairDrawY = drawAt.y;
					drawAt.x += 2*density;
					drawAt.y += 8*density;
					bodyPaint.setColor(colorFor(variant - 1, 4));
					canvas.drawRect(drawAt.x - 2, drawAt.y, drawAt.x - 1,  drawAt.y + bodyHeight - 16*density, edgePaint);
					
					drawAt.y -= density;
					bodyPaint.setColor(colorFor(variant - 1, 3));
					canvas.drawRect(drawAt.x, drawAt.y, drawAt.x + stripWidth - 2*density,  drawAt.y + bodyHeight - 14*density, bodyPaint);		
					canvas.drawRect(drawAt.x + stripWidth - 2*density - 2, drawAt.y, drawAt.x + stripWidth - 2*density - 1,  drawAt.y + bodyHeight - 14*density, edgePaint);		
					drawAt.x += stripWidth - 2*density;

					drawAt.y -= density;
					bodyPaint.setColor(colorFor(variant - 1, 2));
					canvas.drawRect(drawAt.x, drawAt.y, drawAt.x + stripWidth - density,  drawAt.y + bodyHeight - 12*density, bodyPaint);		
					canvas.drawRect(drawAt.x + stripWidth - density - 2, drawAt.y, drawAt.x + stripWidth - density - 1,  drawAt.y + bodyHeight - 12*density, edgePaint);		
					drawAt.x += stripWidth - density;
					
					drawAt.y -= 2*density;
					bodyPaint.setColor(colorFor(variant - 1, 1));
					canvas.drawRect(drawAt.x, drawAt.y, drawAt.x + stripWidth - density,  drawAt.y + bodyHeight - 8*density, bodyPaint);		
					canvas.drawRect(drawAt.x + stripWidth - density - 2, drawAt.y, drawAt.x + stripWidth - density - 1,  drawAt.y + bodyHeight - 8*density, edgePaint);		
					drawAt.x += stripWidth - density;
					drawAt.y = stairDrawY;
					drawAt = new Point(drawAt.x, drawAt.y);
				} else {
					// Codes without left steps leave a 12*density gap instead.
					drawAt.x += 12*density;
				}
	
				drawAt.y = oldY + 4*density;
				bodyPaint.setColor(colorFor(variant, 4));
				// With zero padding the bar stays at 48d whatever the fences are: non-compact
				// default width 73d minus 25d is 48d. Gates with code 12 add 2*segmentWidth in
				// onMeasure, and this subtraction takes them away again, so at density 2 the bar
				// is 96px either way.
				float barWidth = viewWidth - 25*density - (gates ? segmentWidth * 2 : 0);
				// 4-block
				canvas.drawRect(drawAt.x, drawAt.y, drawAt.x + barWidth,  drawAt.y + bodyHeight - 8*density, bodyPaint);
				drawAt.x += barWidth;
				drawAt.y = oldY;
				drawAt = new Point(drawAt.x, drawAt.y);
	
				// Codes 9, 12 and 10 end with the stepped section, code 7 ends with steps in
				// variant-1 colours, and code 6 ends at the bar.
				if (alleenAfdalen == 9 || alleenAfdalen == 12 || alleenAfdalen == 10) {
					drawAt = drawBridgeSection(canvas, drawAt);					
				} else if (alleenAfdalen == 7) {
					drawAt.x -= 2*density;
					drawAt.y += 4 * density;
					
					bodyPaint.setColor(colorFor(variant - 1, 1));
					canvas.drawRect(drawAt.x, drawAt.y, drawAt.x + stripWidth,  drawAt.y + bodyHeight - 8*density, bodyPaint);
					canvas.drawRect(drawAt.x, drawAt.y, drawAt.x + 1,  drawAt.y + bodyHeight - 8*density, edgePaint);
					drawAt.x += stripWidth;
					
					drawAt.y += density;	
					bodyPaint.setColor(colorFor(variant - 1, 2));
					canvas.drawRect(drawAt.x, drawAt.y, drawAt.x + stripWidth - density,  drawAt.y + bodyHeight - 10*density, bodyPaint);
					canvas.drawRect(drawAt.x, drawAt.y, drawAt.x + 1,  drawAt.y + bodyHeight - 10*density, edgePaint);
					drawAt.x = stripWidth - density + drawAt.x;
					
					drawAt.y += density;
					bodyPaint.setColor(colorFor(variant - 1, 3));
					canvas.drawRect(drawAt.x, drawAt.y, drawAt.x + stripWidth - 2*density,  drawAt.y + bodyHeight - 12*density, bodyPaint);
					canvas.drawRect(drawAt.x, drawAt.y, drawAt.x + 1,  drawAt.y + bodyHeight - 12*density, edgePaint);
					drawAt.x = stripWidth - 2*density + drawAt.x;
					
					// vertical borders
					drawAt.y += 2*density;
					canvas.drawRect(drawAt.x, drawAt.y, drawAt.x + 1,  drawAt.y + bodyHeight - 16*density, edgePaint);
					
					drawAt.x += density;
					drawAt.y = oldY;
					drawAt = new Point(drawAt.x, drawAt.y + bodyHeight);
				} 
				
			}
	
			// Code 6 has no right fence. The fence sits flush with viewWidth and ignores the right
			// padding.
			if (gates && alleenAfdalen != 6) {
				drawAt.y = oldY;
				drawAt.x = viewWidth - segmentWidth;
				drawFenceSection(canvas, drawAt);
			}
		}
		
	}

	/**
	 * Builds the wanted size as padding plus content. Compound += narrows each float to int, so
	 * defaultWidth 109.5 at density 1.5 adds 109. Example: density 2, gates on, code 12, no
	 * padding: 146+20 = 166 by bodyHeight 40.
	 */
	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		viewWidth  = MeasureSpec.getSize(widthMeasureSpec);
		int width  = getPaddingLeft() + getPaddingRight();
		int height = getPaddingTop()  + getPaddingBottom();
	
		if (this.compact) {
			width += compactWidth;
		} else {
			if (bodemBreedte > 0) {
				width += bodemBreedte;
			} else {
				width += defaultWidth;
			}
			if (gates) {
				if (alleenAfdalen == 12) {
					width += segmentWidth * 2;
				} else {
					width += segmentWidth;
				}
			}
		}
	
		// edgeHeight + 5*density covers landing codes 7 and 10, whose block is drawn 5*density
		// down and is edgeHeight tall.
		if (compact) {
			if (alleenAfdalen == 7) {
				height += tallHeight;
			} else if (alleenAfdalen == 10) {
				height += extraTallHeight;
			} else if (trapBedekking != 0) {
				if (trapBedekking == 9 || trapBedekking == 6) {
					height += smallHeight;
				} else {
					height += edgeHeight + 5*density;
				}
			} else {
				height += bodyHeight;
			}
		} else {
			if (trapBedekking != 0) {
				if (trapBedekking == 9 || trapBedekking == 6) {
					height += smallHeight;
				} else {
					height += edgeHeight + 5*density;
				}
			} else {
				height += bodyHeight;
			}
		}
		setMeasuredDimension(
				resolveSizeAndState(width, widthMeasureSpec, 0),
				resolveSizeAndState(height, heightMeasureSpec, 0)
		);
		// resolveSizeAndState may clamp the request to the spec, so viewWidth takes the final
		// width rather than the value set from the spec at the start.
		viewWidth = getMeasuredWidth();
	}
}
