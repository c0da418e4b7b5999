/*
 * Draws a stepped block shape as an Android view, with optional climbing steps at either end,
 * optional gates, a tunnel cover band or a compact mirrored stack, and reports a box position
 * through BoxGeometry. Configuration comes from one of three constructors (explicit values, XML
 * attributes, or a copy of another view), each ending with initPaints, and the setters change it
 * later and ask for a redraw. onMeasure turns the configuration into a requested size and stores
 * the resolved width in viewWidth. onDraw lays out every shape against that width with a moving
 * Point cursor, taking colors from resolveColor by level and stage.
 */
package nl.telvodex.planner.view.onderweg;

import app.graphics.PaintFactory;

import advice.StyleableAttrs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import app.codes.Point;
import androidx.core.content.ContextCompat;
import app.state.BoxGeometry;

/**
 * The BoxGeometry getters read only originX, originY, trapWidth and trapHeight, and the drawing
 * code never reads those four fields, so the reported box does not depend on what the view paints.
 */
public class TrapView extends View implements BoxGeometry {

	public int originX;
	public int originY;
	/**
	 * Plain integers, not scaled by density like the float sizes below.
	 */
	public int trapWidth = 87;
	public int trapHeight = 20;

	/**
	 * Final and fixed per instance; the XML constructor defaults it to 0 when the attribute is
	 * absent.
	 */
	public final int level;

	/**
	 * Non-mirrored only: onMeasure adds gate room only for type 12, while onDraw draws a start
	 * gate for every type except 9 and an end gate for every type except 6.
	 */
	public boolean hasGates;
	public boolean mirrored;
	/**
	 * The default 12 gives steps at both ends; onMeasure and onDraw branch on the values 6, 7, 9,
	 * 10 and 12, and any other value draws no steps.
	 */
	public int soloClimbType = 12;
	/**
	 * 0 means no tunnel band and a taller measured height; 6 and 9 draw the left or right half of
	 * a tunnel band instead of any climb or main block.
	 */
	public int tunnelCover = 0;

	/**
	 * Pixels per scaled pixel, so every size below follows both screen density and the user's font
	 * scale; at a factor of 2, blockSize is 40 px and defaultWidth 174 px. Field initializers run
	 * after super(), so getResources() works here and the values are set before any constructor
	 * body calls initPaints.
	 */
	public final float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, getResources().getDisplayMetrics());
	public final float blockSize = density * 20;

	public final float defaultWidth = density * 87;

	public final float spacing = density * 5;
	public final float tunnelHeight = blockSize;
	/**
	 * Horizontal inset of the main block, used when no plateau width is set and by the type 7 and
	 * 10 blocks.
	 */
	public final float plateauOffset = density * 22.5f;
	public final float lineWidth = density * 3;
	public final float gateSpacing = spacing;
	public final float tickLength = density * 6;

	/**
	 * Only its sign is read: a negative value makes resolveColor return one fixed color for every
	 * shape.
	 */
	public int maxLevel = 999;

	/**
	 * basePaint draws the thin separator lines, fillPaint is recolored before every filled shape,
	 * accentPaint draws the gate bars at lineWidth and strokePaint the gate ticks.
	 */
	public Paint basePaint;
	public Paint fillPaint;
	public Paint accentPaint;
	public Paint strokePaint;

	/**
	 * Raw pixels, not density-scaled; any value at or below 0 counts as unset, and then
	 * defaultWidth and plateauOffset apply.
	 */
	public float plateauWidth = -1;

	/**
	 * Width in pixels that onDraw lays out against; written by onMeasure and setPlateauBreedte,
	 * and 0 until one of them runs.
	 */
	public int viewWidth;

	/**
	 * Only level and originX are given; originY, the sizes and all flags keep their field
	 * defaults.
	 */
	public TrapView(Context context, int level, int originX) {
		super(context);

		this.level = level;
		this.originX = originX;

		initPaints();
	}

	/**
	 * Reads the configuration from XML attributes indexed into StyleableAttrs.attrIds; an absent
	 * attribute keeps the default passed to its get call.
	 */
	public TrapView(Context context,
	                AttributeSet attrs) {
		super(context, attrs);

		TypedArray array = context.getTheme().obtainStyledAttributes(
			attrs,
			StyleableAttrs.attrIds,
			0, 0);

		this.level = array.getInt(84, 0);
		this.plateauWidth = array.getFloat(50, -1);
		this.hasGates = array.getBoolean(52, false);
		this.maxLevel = array.getInt(62, 999);
		this.mirrored = array.getBoolean(87, false);

		// Only the first character of each string is used, converted by Point.firstLetterValue; a
		// null string keeps tunnelCover 0 or soloClimbType 12.
		String cover = array.getString(79);
		if (cover != null) {
			tunnelCover = Point.firstLetterValue(cover.charAt(0));
		}
		cover = array.getString(8);
		if (cover != null) {
			soloClimbType = Point.firstLetterValue(cover.charAt(0));
		}

		// Returns the TypedArray to the framework for reuse, so it must come after the last read.
		array.recycle();

		initPaints();
	}

	/**
	 * Copies position, sizes and flags but not viewWidth, which the next measure sets, nor the
	 * paints, which initPaints rebuilds with density taken from the new context.
	 */
	public TrapView(Context context, TrapView source) {
		super(context);

		this.originX = source.originX;
		this.originY = source.originY;
		this.trapWidth = source.trapWidth;
		this.trapHeight = source.trapHeight;
		this.level = source.level;
		this.plateauWidth = source.plateauWidth;
		this.hasGates = source.hasGates;
		this.maxLevel = source.maxLevel;
		this.soloClimbType = source.soloClimbType;
		this.tunnelCover = source.tunnelCover;
		this.mirrored = source.mirrored;

		initPaints();
	}

	/**
	 * The setters only schedule a redraw; the size that onMeasure derives from these fields
	 * changes only on a later layout pass.
	 */
	public void setAlleenKlimmen(int type) {
		soloClimbType = type;
		invalidate();
	}

	/**
	 * A positive width also goes into viewWidth, so the next onDraw uses it even before
	 * remeasuring; zero or less leaves viewWidth alone and makes onMeasure fall back to
	 * defaultWidth.
	 */
	public void setPlateauBreedte(float width) {
		plateauWidth = width;
		if (plateauWidth > 0) {
			viewWidth = (int) plateauWidth;
		}
		invalidate();
	}

	public void setPoortjes(boolean poortjes) {
		hasGates = poortjes;
		invalidate();
	}

	public void setTunnelBedekking(int type) {
		tunnelCover = type;
		invalidate();
	}

	/**
	 * Needs lineWidth and density already set, since they become stroke widths; each paint is
	 * built by PaintFactory from the one before and then given its own width and color.
	 */
	public final void initPaints() {
		basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		basePaint.setStrokeWidth(1f);

		basePaint.setColor(ContextCompat.getColor(getContext(), 2131099848));
		fillPaint = PaintFactory.create(basePaint, Paint.Style.STROKE, Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStrokeWidth(0);

		accentPaint = PaintFactory.create(fillPaint, Paint.Style.FILL, Paint.ANTI_ALIAS_FLAG);
		accentPaint.setStrokeWidth(lineWidth);
		accentPaint.setColor(ContextCompat.getColor(getContext(), 2131099683));

		strokePaint = PaintFactory.create(accentPaint, Paint.Style.STROKE, 0);
		strokePaint.setStrokeWidth(density * 1);
		strokePaint.setColor(ContextCompat.getColor(getContext(), 2131099848));
		strokePaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * originX 10 with the default trapWidth 87 gives 97.
	 */
	@Override
	public final int getContentLeft() {
		return originX + trapWidth;
	}

	@Override
	public final int getContentBottom() {
		return originY + trapHeight;
	}

	@Override
	public final int getTopEdge() {
		return originY;
	}

	@Override
	public final int getBlockHeight() {
		return trapHeight;
	}

	@Override
	public final int getLeftEdge() {
		return originX;
	}

	@Override
	public final int getInsetLeft() {
		return trapWidth;
	}

	public final void setOriginY(int val) {
		originY = val;
	}

	@Override
	public final void onMeasure(int wSpecMeasured, int hSpecMeasured) {
		// onDraw positions everything from viewWidth, so the resolved measured width, not the spec
		// size, drives the drawing.
		viewWidth = MeasureSpec.getSize(wSpecMeasured);
		// Padding is counted first so the content sizes below add on top of it.
		int newWidth = getPaddingLeft() + getPaddingRight();
		int newHeight = getPaddingTop() + getPaddingBottom();

		// The mirrored stack asks for 30 density units by 20; at density 2 with no padding that is
		// 60 by 40 px.
		if (mirrored) {
			newWidth += blockSize + 10 * density;
		} else {
			// At density 2 the default gives 174 px, and type 12 with gates adds 2 × 10 for 194
			// px; a set plateauWidth is added unscaled.
			if (plateauWidth > 0) {
				newWidth += plateauWidth;
			} else {
				newWidth += defaultWidth;
			}
			if (hasGates && soloClimbType == 12) {
				newWidth += gateSpacing * 2;   // room for gates
			}
		}

		if (mirrored) {
			newHeight += blockSize;
		} else {
			// Without a cover the full block needs 30 density units of height; a cover needs only
			// tunnelHeight, 20.
			if (tunnelCover == 0) {
				newHeight += blockSize + 10 * density; // room for climb-only
			} else {
				newHeight += tunnelHeight;
			}
		}

		// resolveSizeAndState lets the parent's spec win, so an EXACTLY spec of 300 px yields 300
		// whatever was computed, and an AT_MOST spec caps it.
		setMeasuredDimension(
			View.resolveSizeAndState(newWidth, wSpecMeasured, 0),
			View.resolveSizeAndState(newHeight, hSpecMeasured, 0));
		viewWidth = getMeasuredWidth();
	}

	/**
	 * Draws one gate at the cursor: two bars lineWidth thick spanning gateSpacing, with outer
	 * edges 5 and 5 + blockSize units below lpa.y, plus a short tick from each bar inward at the
	 * middle. At density 2 the bars cover y+10 to y+16 and y+44 to y+50. It moves lpa.x by
	 * gateSpacing in place and also returns a new Point there.
	 */
	public final Point drawGate(Canvas canvas, Point lpa) {
		// gate
		float top = lpa.y + 5 * density;
		canvas.drawLine(
			lpa.x + (gateSpacing / 2),
			top + lineWidth - density,
			lpa.x + (gateSpacing / 2),
			top + lineWidth + tickLength,
			strokePaint);
		canvas.drawLine(
			lpa.x + (gateSpacing / 2),
			top + blockSize - lineWidth - tickLength,
			lpa.x + (gateSpacing / 2),
			top + blockSize - lineWidth + density,
			strokePaint);
		canvas.drawLine(
			lpa.x,
			top + (lineWidth / 2),
			lpa.x + gateSpacing,
			top + (lineWidth / 2),
			accentPaint);
		canvas.drawLine(
			lpa.x,
			top + blockSize - (lineWidth / 2),
			lpa.x + gateSpacing,
			top + blockSize - (lineWidth / 2),
			accentPaint);
		lpa.x += gateSpacing;
		return new Point(lpa.x, lpa.y);
	}

	/**
	 * Starts the cursor at the padding corner and moves it by each shape drawn, so every shape's
	 * position depends on the shapes before it. Mirrored views draw only the type 6 or 9 stack;
	 * otherwise the order is start gate, then a tunnel band or the start climb, main block and end
	 * climb, then end gate.
	 */
	@Override
	public final void onDraw(Canvas canvas) {
		Point lpa = new Point(getPaddingLeft(), getPaddingTop());
		float startheight = lpa.y; // store to use at end of trap

		int color = 0;

		// Types 6 and 9 both draw bands of stages 4 to 1, 30, 26, 22 and 20 units wide and shifted
		// right by 2, 2 and 1. Type 6 stacks them upward from blockSize below the top with a 1 px
		// separator above each band; type 9 stacks them down from the top, 7, 5, 4 and 3 units
		// tall, with a separator just inside each bottom.
		if (mirrored) {
			switch(soloClimbType) {
				case 6:
					lpa.y += blockSize;
					fillPaint.setColor(resolveColor(level, 4));
					canvas.drawRect(lpa.x, lpa.y - (7 * density), lpa.x + blockSize + (10 * density), lpa.y, fillPaint);
					canvas.drawRect(lpa.x, lpa.y - (7 * density) - 1, lpa.x + blockSize + (10 * density), lpa.y - (7 * density), basePaint);
					lpa.y -= 7 * density;
					lpa.x += 2 * density;
					fillPaint.setColor(resolveColor(level, 3));
					canvas.drawRect(lpa.x, lpa.y - spacing, lpa.x + blockSize + (6 * density), lpa.y - density, fillPaint);
					canvas.drawRect(lpa.x, lpa.y - spacing - 1, lpa.x + blockSize + (6 * density), lpa.y - spacing, basePaint);
					lpa.y -= spacing;
					lpa.x += 2 * density;
					fillPaint.setColor(resolveColor(level, 2));
					canvas.drawRect(lpa.x, lpa.y - spacing + density, lpa.x + blockSize + 2 * density, lpa.y - 1, fillPaint);
					canvas.drawRect(lpa.x, lpa.y - spacing + density - 1, lpa.x + blockSize + 2 * density, lpa.y - spacing + density, basePaint);
					lpa.y -= spacing - density;
					lpa.x += density;
					fillPaint.setColor(resolveColor(level, 1));
					canvas.drawRect(lpa.x, lpa.y - spacing + 2 * density, lpa.x + blockSize, lpa.y - 1, fillPaint);
					canvas.drawRect(lpa.x, lpa.y - spacing + 2 * density - 1, lpa.x + blockSize, lpa.y - spacing + 2 * density, basePaint);
					break;
				case 9:
					fillPaint.setColor(resolveColor(level, 4));
					canvas.drawRect(lpa.x, lpa.y, lpa.x + blockSize + (10 * density), lpa.y + (7 * density), fillPaint);
					canvas.drawRect(lpa.x, lpa.y + (7 * density) - 2, lpa.x + blockSize + (10 * density), lpa.y + (7 * density) - 1, basePaint);
					lpa.y += 7 * density;
					lpa.x += 2 * density;
					fillPaint.setColor(resolveColor(level, 3));
					canvas.drawRect(lpa.x, lpa.y, lpa.x + blockSize + (6 * density), lpa.y + spacing, fillPaint);
					canvas.drawRect(lpa.x, lpa.y + spacing - 2, lpa.x + blockSize + (6 * density), lpa.y + spacing - 1, basePaint);
					lpa.y += spacing;
					lpa.x += 2 * density;
					fillPaint.setColor(resolveColor(level, 2));
					canvas.drawRect(lpa.x, lpa.y, lpa.x + blockSize + 2 * density, lpa.y + spacing - density, fillPaint);
					canvas.drawRect(lpa.x, lpa.y + spacing - density - 2, lpa.x + blockSize + 2 * density, lpa.y + spacing - density - 1, basePaint);
					lpa.y += spacing - density;
					lpa.x += density;
					fillPaint.setColor(resolveColor(level, 1));
					canvas.drawRect(lpa.x, lpa.y, lpa.x + blockSize, lpa.y + spacing - 2 * density, fillPaint);
					canvas.drawRect(lpa.x, lpa.y + spacing - 2 * density - 2, lpa.x + blockSize, lpa.y + spacing - 2 * density - 1, basePaint);
					break;
			}
		} else {

			if (hasGates && soloClimbType != 9) {
				lpa = drawGate(canvas, lpa);
			}

			if (tunnelCover == 6) {
				lpa.y += density * 4;
				lpa.x += 20 * density;
				// resolveColor knows only levels -1 to 2, so level - 2 gives a color only for
				// levels 1 to 4 and transparent 0 otherwise.
				fillPaint.setColor(resolveColor(level - 2, 4));
				// The band is 12 units tall, 4 below the top and 20 in, covering the left half of
				// viewWidth minus 40 units.
				float tunnelEntranceWidth = viewWidth - 40 * density;
				canvas.drawRect(lpa.x, lpa.y, lpa.x + tunnelEntranceWidth / 2, lpa.y + tunnelHeight - 8 * density, fillPaint);
				lpa = new Point(lpa.x, lpa.y);
			} else if (tunnelCover == 9) {
				// Cover 9 fills the right half of the same entrance width.
				lpa.y += density * 4;
				lpa.x += 20 * density;
				fillPaint.setColor(resolveColor(level - 2, 4));
				float tunnelEntranceWidth = viewWidth - 40 * density;
				canvas.drawRect(lpa.x + tunnelEntranceWidth / 2, lpa.y, lpa.x + tunnelEntranceWidth, lpa.y + tunnelHeight - 8 * density, fillPaint);
				lpa = new Point(lpa.x, lpa.y);
			} else {
				// Types 6 and 12 climb up through columns 3, 4, 5 and 8 units wide and 20, 22, 26
				// and 30 tall, with tops 5, 4, 2 and 0 units down; the y offsets sum to zero, so
				// the 30-unit main block lines up with the tallest column.
				if (soloClimbType == 6 || soloClimbType == 12) {
					lpa.y += 5 * density;
					fillPaint.setColor(resolveColor(level, 1));
					canvas.drawRect(lpa.x, lpa.y, lpa.x + spacing - 2 * density, lpa.y + blockSize, fillPaint);
					canvas.drawRect(lpa.x, lpa.y, lpa.x + 1, lpa.y + blockSize, basePaint);
					lpa.x += spacing - 2 * density;
					lpa.y -= density;
					fillPaint.setColor(resolveColor(level, 2));
					canvas.drawRect(lpa.x, lpa.y, lpa.x + spacing - density, lpa.y + blockSize + 2 * density, fillPaint);
					canvas.drawRect(lpa.x, lpa.y, lpa.x + 1, lpa.y + blockSize + 2 * density, basePaint);
					lpa.x += spacing - density;
					lpa.y -= 2 * density;
					fillPaint.setColor(resolveColor(level, 3));
					canvas.drawRect(lpa.x, lpa.y, lpa.x + spacing, lpa.y + blockSize + 6 *density, fillPaint);
					canvas.drawRect(lpa.x, lpa.y, lpa.x + 1, lpa.y + blockSize + 6 * density, basePaint);
					lpa.x += spacing;
					lpa.y -= 2 * density;
					fillPaint.setColor(resolveColor(level, 4));
					canvas.drawRect(lpa.x, lpa.y, lpa.x + 1, lpa.y + blockSize + 10 * density, basePaint);
					fillPaint.setColor(resolveColor(level, 4));
					canvas.drawRect(lpa.x + density / 2, lpa.y, lpa.x + 8 * density, lpa.y + blockSize + 10 * density, fillPaint);
					lpa.x += 7 * density;
					if (density > 1) {
						lpa.x += density / 2;
					}
					lpa = new Point(lpa.x, lpa.y);
				} else if (soloClimbType == 7) {
					// Type 7 columns are 12, 14, 16 and 20 units tall and their offsets sum to 5,
					// so the top is saved here and restored after the cursor has moved 20 units
					// right.
					float plateauAcc = lpa.y;
					lpa.y += 9 * density;
					fillPaint.setColor(resolveColor(level, 1));
					canvas.drawRect(lpa.x, lpa.y, lpa.x + spacing - 2 * density, lpa.y + blockSize - 8 * density, fillPaint);
					canvas.drawRect(lpa.x, lpa.y, lpa.x + 1, lpa.y + blockSize - 8 * density, basePaint);
					lpa.x += spacing - 2 * density;
					lpa.y -= density;
					fillPaint.setColor(resolveColor(level, 2));
					canvas.drawRect(lpa.x, lpa.y, lpa.x + spacing - density, lpa.y + blockSize - 6 * density, fillPaint);
					canvas.drawRect(lpa.x, lpa.y, lpa.x + 1, lpa.y + blockSize - 6 * density, basePaint);
					lpa.x += spacing - density;
					lpa.y -= density;
					fillPaint.setColor(resolveColor(level, 3));
					canvas.drawRect(lpa.x, lpa.y, lpa.x + spacing, lpa.y + blockSize - 4 * density, fillPaint);
					canvas.drawRect(lpa.x, lpa.y, lpa.x + 1, lpa.y + blockSize - 4 * density, basePaint);
					lpa.x += + spacing;
					lpa.y -= 2 * density;
					fillPaint.setColor(resolveColor(level, 4));
					canvas.drawRect(lpa.x, lpa.y, lpa.x + 1, lpa.y + blockSize - 0 * density, basePaint);
					fillPaint.setColor(resolveColor(level, 4));
					canvas.drawRect(lpa.x + density, lpa.y, lpa.x + 8 * density, lpa.y + blockSize, fillPaint);
					lpa.x += 8 * density;
					lpa.y = plateauAcc;
					lpa = new Point(lpa.x, lpa.y);
				} else if (soloClimbType == 10) {
					// Type 10 steps down in level + 1 colors: columns 7, 5, 4 and 3 wide, 30, 26,
					// 22 and 20 tall, with separators inside each right edge. The cursor stays at
					// the last column's left and moves up 5 units, back to the original top.
					fillPaint.setColor(resolveColor(level + 1, 4));
					canvas.drawRect(lpa.x, lpa.y, lpa.x + (7 * density), lpa.y + blockSize + (10 * density), fillPaint);
					canvas.drawRect(lpa.x + (7 * density) - 2, lpa.y, lpa.x + (7 * density) - 1, lpa.y + blockSize + (10 * density), basePaint);
					lpa.y += 2 * density;
					lpa.x += 7 * density;
					fillPaint.setColor(resolveColor(level + 1, 3));
					canvas.drawRect(lpa.x, lpa.y, lpa.x + spacing, lpa.y + blockSize + (6 * density), fillPaint);
					canvas.drawRect(lpa.x + spacing - 2, lpa.y, lpa.x + spacing - 1, lpa.y + blockSize + (6 * density), basePaint);
					lpa.y += 2 * density;
					lpa.x += spacing;
					fillPaint.setColor(resolveColor(level + 1, 2));
					canvas.drawRect(lpa.x, lpa.y, lpa.x + spacing - density, lpa.y + blockSize + 2 * density, fillPaint);
					canvas.drawRect(lpa.x + spacing - density - 2, lpa.y, lpa.x + spacing - density - 1, lpa.y + blockSize + 2 * density, basePaint);
					lpa.y += density;
					lpa.x += spacing - density;
					fillPaint.setColor(resolveColor(level + 1, 1));
					canvas.drawRect(lpa.x, lpa.y, lpa.x + spacing - 2 * density, lpa.y + blockSize, fillPaint);
					canvas.drawRect(lpa.x + spacing - 2 * density - 2, lpa.y, lpa.x + spacing - 2 * density - 1, lpa.y + blockSize, basePaint);
					lpa = new Point(lpa.x, lpa.y - 5 * density);
				} else {
					// no climb at the start: skip the margin, and the plateau offset unless a plateau width is set
					if (plateauWidth > 0) {
						lpa.x += 20 * density;
					} else {
						lpa.x += 20 * density + plateauOffset;
					}
				}

				// At density 2 and viewWidth 174 the 20-unit margins leave 94 px, 74 with gates,
				// and 49 for type 9 without a plateau width, which also gives up plateauOffset.
				float trapActualWidth = viewWidth - 40 * density;
				if (hasGates) {
					trapActualWidth -= gateSpacing * 2;
				}
				if (soloClimbType == 9 && plateauWidth <= 0) {
					trapActualWidth -= plateauOffset;
				}

				// main block
				color = resolveColor(level, 4);

				fillPaint.setColor(color);
				// Types 10 and 7 draw a blockSize-tall block 5 units down, inset by plateauOffset
				// on the left or right; other types fill the full 30 units from the cursor.
				if (soloClimbType == 10) {
					canvas.drawRect(lpa.x + plateauOffset, lpa.y + 5 * density, lpa.x + trapActualWidth, lpa.y + 5 * density + blockSize, fillPaint);
				} else if (soloClimbType == 7) {
					canvas.drawRect(lpa.x, lpa.y + 5 * density, lpa.x + trapActualWidth - plateauOffset, lpa.y + 5 * density + blockSize, fillPaint);
				} else {
					canvas.drawRect(lpa.x, lpa.y, lpa.x + trapActualWidth, lpa.y + blockSize + 10 * density, fillPaint);
				}
				// The cursor moves by the whole width even where the drawn rectangle was narrower.
				lpa.x += trapActualWidth;

				lpa = new Point(lpa.x, lpa.y);

				if (soloClimbType == 9 || soloClimbType == 12) {
					// steps down at the end
					fillPaint.setColor(resolveColor(level, 4));
					// Mirrors the start climb: columns 7, 5, 4 and 3 units wide and 30, 26, 22 and
					// 20 tall, each with a separator just inside its right edge.
					canvas.drawRect(lpa.x, lpa.y, lpa.x + 7 * density, lpa.y + blockSize + 10 * density, fillPaint);
					lpa.x += 7 * density;
					canvas.drawRect(lpa.x - 2, lpa.y, lpa.x - 1, lpa.y + blockSize + 10 * density, basePaint);
					lpa.y += 2 * density;
					fillPaint.setColor(resolveColor(level, 3));
					canvas.drawRect(lpa.x, lpa.y, lpa.x + spacing, lpa.y + blockSize + 6 * density, fillPaint);
					canvas.drawRect(lpa.x + spacing - 2, lpa.y, lpa.x + spacing - 1, lpa.y + blockSize + 6 * density, basePaint);
					lpa.x += spacing;
					lpa.y += 2 * density;
					fillPaint.setColor(resolveColor(level, 2));
					canvas.drawRect(lpa.x, lpa.y, lpa.x + spacing - density, lpa.y + blockSize + 2 * density, fillPaint);
					canvas.drawRect(lpa.x + spacing - density - 2, lpa.y, lpa.x + spacing - density - 1, lpa.y + blockSize + 2 * density, basePaint);
					lpa.x += spacing - density;
					lpa.y += density;
					fillPaint.setColor(resolveColor(level, 1));
					canvas.drawRect(lpa.x, lpa.y, lpa.x + spacing - 2 * density, lpa.y + blockSize, fillPaint);
					canvas.drawRect(lpa.x + spacing - 2 * density - 2, lpa.y, lpa.x + spacing - 2 * density - 1, lpa.y + blockSize, basePaint);
					// After this only the end gate reads the cursor, and it resets both
					// coordinates.
					lpa = new Point(lpa.x, lpa.y + blockSize + 5 * density);
				} else if (soloClimbType == 10) {
					// Type 10 ends with the same widths but heights 20, 16, 14 and 12, starting 5
					// units down to match its shorter main block.
					lpa.y += 5 * density;
					fillPaint.setColor(resolveColor(level, 4));
					canvas.drawRect(lpa.x, lpa.y, lpa.x + 7 * density, lpa.y + blockSize, fillPaint);
					canvas.drawRect(lpa.x + (7 * density) - 2, lpa.y, lpa.x + (7 * density) - 1, lpa.y + blockSize, basePaint);
					lpa.y += 2 * density;
					lpa.x += 7 * density;
					fillPaint.setColor(resolveColor(level, 3));
					canvas.drawRect(lpa.x, lpa.y, lpa.x + spacing, lpa.y + blockSize - 4 * density, fillPaint);
					canvas.drawRect(lpa.x + spacing - 2, lpa.y, lpa.x + spacing - 1, lpa.y + blockSize - 4 * density, basePaint);
					lpa.y += 2 * density;
					lpa.x += spacing;
					fillPaint.setColor(resolveColor(level, 2));
					canvas.drawRect(lpa.x, lpa.y, lpa.x + spacing - density, lpa.y + blockSize - 6 * density, fillPaint);
					canvas.drawRect(lpa.x + spacing - density - 2, lpa.y, lpa.x + spacing - density - 1, lpa.y + blockSize - 6 * density, basePaint);
					lpa.y += density;
					lpa.x += spacing - density;
					fillPaint.setColor(resolveColor(level, 1));
					canvas.drawRect(lpa.x, lpa.y, lpa.x + spacing - 2 * density, lpa.y + blockSize - 8 * density, fillPaint);
					canvas.drawRect(lpa.x + spacing - 2 * density - 2, lpa.y, lpa.x + spacing - 2 * density - 1, lpa.y + blockSize - 8 * density, basePaint);
					lpa = new Point(lpa.x, lpa.y);
				} else if (soloClimbType == 7) {
					// Type 7 ends by climbing up with the same tops and heights as the type 6 and
					// 12 start climb, but in level + 1 colors.
					lpa.y += 5 * density;
					fillPaint.setColor(resolveColor(level + 1, 1));
					canvas.drawRect(lpa.x, lpa.y, lpa.x + spacing - 2 * density, lpa.y + blockSize, fillPaint);
					canvas.drawRect(lpa.x, lpa.y, lpa.x + 1, lpa.y + blockSize, basePaint);
					lpa.x += spacing - 2 * density;
					lpa.y -= density;
					fillPaint.setColor(resolveColor(level + 1, 2));
					canvas.drawRect(lpa.x, lpa.y, lpa.x + spacing - density, lpa.y + blockSize + 2 * density, fillPaint);
					canvas.drawRect(lpa.x, lpa.y, lpa.x + 1, lpa.y + blockSize + 2 * density, basePaint);
					lpa.x += spacing - density;
					lpa.y -= 2 * density;
					fillPaint.setColor(resolveColor(level + 1, 3));
					canvas.drawRect(lpa.x, lpa.y, lpa.x + spacing, lpa.y + blockSize + 6 * density, fillPaint);
					canvas.drawRect(lpa.x, lpa.y, lpa.x + 1, lpa.y + blockSize + 6 * density, basePaint);
					lpa.x += spacing;
					lpa.y -= 2 * density;
					fillPaint.setColor(resolveColor(level + 1, 4));
					canvas.drawRect(lpa.x, lpa.y, lpa.x + 1, lpa.y + blockSize + 10 * density, basePaint);
					fillPaint.setColor(resolveColor(level + 1, 4));
					canvas.drawRect(lpa.x + density, lpa.y, lpa.x + 8 * density, lpa.y + blockSize + 10 * density, fillPaint);
					lpa.x += 8 * density;
					lpa.y -= 5 * density;
					lpa = new Point(lpa.x, lpa.y);
				}
			}

			// Placed at the original top and gateSpacing in from viewWidth, so the end gate stays
			// flush right wherever the climbs left the cursor.
			if (hasGates && soloClimbType != 6) {
				lpa.y = startheight;
				lpa.x = viewWidth - gateSpacing;
				lpa = drawGate(canvas, lpa);
			}
		}
	}

	/**
	 * Maps a level from -1 to 2 and a stage from 1 to 4 to one of sixteen color resources and
	 * looks it up in the context; any other pair gives 0, returned without lookup, which as a
	 * color is fully transparent. onDraw uses stage 4 for main blocks and the tallest columns.
	 */
	public final int resolveColor(int lev, int stage) {

		int resolvedColor = 0;

		if (maxLevel < 0) {
			resolvedColor = 2131099932;
		} else {

			// color resource per step and level
			if (stage == 1) {
				if (lev == -1) {
					resolvedColor = 2131099871;
				} else if (lev == 0) {
					resolvedColor = 2131099867;
				} else if (lev == 1) {
					resolvedColor = 2131099859;
				} else if (lev == 2) {
					resolvedColor = 2131099863;
				}
			} else if (stage == 2) {
				if (lev == -1) {
					resolvedColor = 2131099872;
				} else if (lev == 0) {
					resolvedColor = 2131099868;
				} else if (lev == 1) {
					resolvedColor = 2131099860;
				} else if (lev == 2) {
					resolvedColor = 2131099864;
				}
			} else if (stage == 3) {
				if (lev == -1) {
					resolvedColor = 2131099873;
				} else if (lev == 0) {
					resolvedColor = 2131099869;
				} else if (lev == 1) {
					resolvedColor = 2131099861;
				} else if (lev == 2) {
					resolvedColor = 2131099865;
				}
			} else if (stage == 4) {
				if (lev == -1) {
					resolvedColor = 2131099874;
				} else if (lev == 0) {
					resolvedColor = 2131099870;
				} else if (lev == 1) {
					resolvedColor = 2131099862;
				} else if (lev == 2) {
					resolvedColor = 2131099866;
				}
			}
		}
		if (resolvedColor != 0) {
			return ContextCompat.getColor(getContext(), resolvedColor);
		}
		return resolvedColor;
	}

	/**
	 * For example "(10,0) 2" for originX 10, originY 0 and level 2.
	 */
	@Override
	public final String toString() {
		return "(" + originX + "," + originY + ") " + this.level;
	}

}
