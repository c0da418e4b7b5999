/*
 * Draws a railway-platform block with up to four text labels on a custom Android view, coloring
 * its fill by a numeric state. onDraw starts at the padding corner and either draws an
 * axis-swapped vertical layout itself or passes to drawPlatform. drawPlatform picks a half-width
 * block, a full rectangle or one of four stepped shapes from which of the four inherited spoor
 * texts are empty and from the horizontal flag. In the plain and full-rectangle shapes, colorIndex
 * places a faded band inside the fill. initPaints must build the paints before anything draws, and
 * updateColor must run again whenever state changes so statePaint's color follows it. Every size
 * is a multiple of unitPx, one scaled pixel in pixels, so the drawing grows with the system font
 * scale.
 */
package nl.telvodex.planner.view.onderweg;

import app.graphics.PaintFactory;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import advice.StyleableAttrs;

import app.codes.Point;

import androidx.core.content.ContextCompat;

import app.state.TrackView;

/**
 * Inherits the state, colorIndex, horizontal and vertical fields, the placement fields and the
 * four spoor text fields with their setters from TrackView; this class adds only measurement
 * constants, paints and the drawing code.
 */
public class PerronView extends TrackView {

	// Measurements
	public final float unitPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, 1, getResources()
                    .getDisplayMetrics());
	
	/**
	 * Text size multiplier: the integer resource minus 2, later multiplied by unitPx in
	 * initPaints, so a resource value of 14 gives 12 sp labels. Instance initializers like this
	 * run after the View super constructor returns, which is why getResources() already works
	 * here.
	 */
	public final int textSizeFactor = getResources().getInteger(2131361799) - 2;
	/**
	 * Extent of the platform along x in drawPlatform and along y in the vertical layout; several
	 * shapes use only half of it. With unitPx 2 it is 100 px, and a half-width block is 50 px.
	 */
	public final float platformLength = 50f * unitPx;
	/**
	 * Extent across the platform: y in drawPlatform, x in the vertical layout. The stepped shapes
	 * split it near its midpoint, offset by railThickness.
	 */
	public final float platformSize = 180f * unitPx;

	/**
	 * Size of the step in the stepped shapes: their narrower half stops inset plus half a
	 * railThickness short of one end, and labels beside the step move inward by the same amount.
	 */
	public final float inset = 20f * unitPx;
	/**
	 * Offsets the split line of the stepped shapes from half of platformSize, and half of it is
	 * added to inset to give the x position of the step.
	 */
	public final float railThickness = 5f * unitPx;

	/**
	 * Height of each of the two fade strips that bound the band placed by colorIndex.
	 */
	public final float gradientHeight = 10f * unitPx;
	/**
	 * Distance from occupied to the bottom of the lower fade strip: 10 + 40 = 50 units. The
	 * stretch between the two strips is 50 - 2 × 10 = 30 units and gets no fill. bandOffset minus
	 * gradientHeight, 40 units, is also subtracted from low colorIndex values in drawPlatform.
	 */
	public final float bandOffset = gradientHeight + (40 * unitPx);

	/**
	 * Color that both fade strips blend to or from, read once per instance from a color resource.
	 */
	public final int gradientEndColor = ContextCompat.getColor(getContext(), 2131099858);

	/**
	 * Outline paint, one unitPx wide. Every edge is placed half a unit inside the block, so this
	 * centred stroke's outer side lands on the block's start coordinate.
	 */
	public Paint linePaint;
	/**
	 * Left-aligned label paint: x is where the text begins.
	 */
	public Paint leftTextPaint;
	/**
	 * Right-aligned label paint: x is where the text ends.
	 */
	public Paint rightTextPaint;
	/**
	 * Paint for the platform fill. updateColor sets its color from state, and that color is also
	 * one end of each fade strip.
	 */
	public Paint statePaint;
	/**
	 * Shared by both fade strips; its shader is replaced before each strip is drawn, so it only
	 * ever holds the latest gradient.
	 */
	public Paint gradientPaint;
	public boolean highlighted;

	/**
	 * Returns the pixel height to reserve. It is the full platformLength rounded up when at least
	 * one left text and one right text are non-null, else half of it truncated by the int cast.
	 * With unitPx 2.625, platformLength is 131.25, which gives 132 or 65. Only null counts as
	 * absent here, while the drawing methods test for empty strings.
	 */
	public final int measureHeight() {
		int total = 0;
		if ((spoorLinksVoor != null || spoorLinksAchter != null) && (spoorRechtsVoor != null || spoorRechtsAchter != null))
			total = (int) (Math.ceil(platformLength) + total);
		else
			total = (int) ((platformLength / 2.0) + total);
		return total;
	}

    /**
     * Builds the paints only; every other field keeps whatever value TrackView gives it.
     */
    public PerronView(final Context context) {
        super(context);
        initPaints(context);
    }

    /**
     * Programmatic constructor. The texts arrive in the order RF, RA, LA, LF, and each one is
     * passed to the setter whose name matches its suffix, so callers must keep that parameter
     * order.
     */
    public PerronView(final Context context, final int left, final int top, final int insetLeft, final int state,
                      final String spoorRemarkRF, final String spoorRemarkRA,
                      final String spoorRemarkLA, final String spoorRemarkLF) {
        super(context);

        this.left = left;
        this.top = top;
        this.insetLeft = insetLeft;
        // A plain 180, not scaled by unitPx the way platformSize is.
        this.blockHeight = 180;
        initPaints(context);

        // state is assigned after initPaints, whose own updateColor call used the earlier value,
        // so updateColor has to run again here to recolor statePaint.
        this.state = state;
        this.updateColor();
        invalidate();


        setSpoorLinksVoor(spoorRemarkLF);
        setSpoorLinksAchter(spoorRemarkLA);
        setSpoorRechtsVoor(spoorRemarkRF);
        setSpoorRechtsAchter(spoorRemarkRA);
    }

    /**
     * Inflation constructor: reads state, the four texts, both layout flags and colorIndex from
     * the styled attributes at the given indices into StyleableAttrs.attrIds. The defaults are 0,
     * false, false and -1.
     */
    public PerronView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Measurement Stuff
        TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 1, getResources()
                        .getDisplayMetrics());


        // The paints must exist before updateColor below touches statePaint.
        this.initPaints(context);

        // Get attributes
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.attrIds, 0, 0);
        this.state = typedArray.getInt(84, 0);

        // Recolors statePaint for the state just read, because initPaints ran with the previous
        // value.
        this.updateColor();
        this.invalidate();

        this.setSpoorLinksVoor(typedArray.getString(66));
        this.setSpoorLinksAchter(typedArray.getString(65));
        this.setSpoorRechtsVoor(typedArray.getString(68));
        this.setSpoorRechtsAchter(typedArray.getString(67));


        // These flags are only stored here; onDraw and drawPlatform read them at draw time.
        this.horizontal = typedArray.getBoolean(81, false);
        this.invalidate();

        this.vertical = typedArray.getBoolean(20, false);
        this.invalidate();

        // With the default of -1, occupied in drawPlatform comes to -1 - 40 = -41 units, which
        // selects the solid fill with no band.
        this.setColorIndex(typedArray.getInt(95, -1));

        // The TypedArray must be recycled once all values are read; it cannot be read after this.
        typedArray.recycle();
    }

    /**
     * Maps state to one of four color resources. -1, 1 and 2 each have their own color, and 0
     * shares the default branch with every other value, so an unexpected state such as 7 looks the
     * same as 0. Only statePaint changes, so callers invalidate afterwards to see the new color.
     */
    public final void updateColor() {
        final Context context = this.getContext();

        switch (this.state) {
			case -1:
				this.statePaint.setColor(ContextCompat.getColor(context, 2131099824));
				break;
			case 1:
				this.statePaint.setColor(ContextCompat.getColor(context, 2131099821));
				break;
			case 2:
				this.statePaint.setColor(ContextCompat.getColor(context, 2131099822));
				break;
			case 0:
			default:
                this.statePaint.setColor(ContextCompat.getColor(context, 2131099823));
                break;
        }
    }

    /**
     * Order matters: statePaint is created from linePaint and leftTextPaint from statePaint
     * through PaintFactory.create, so each source paint must already be set up. rightTextPaint and
     * gradientPaint are built from scratch. Both text paints get the same size, color and
     * typeface, so labels on either side match.
     */
    public final void initPaints(final Context context) {
        this.linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.linePaint.setStrokeWidth(unitPx);
        this.linePaint.setColor(ContextCompat.getColor(context, 2131099744));

        // A stroke width of 0 means a one-pixel hairline in Android.
        this.statePaint = PaintFactory.create(linePaint, Paint.Style.STROKE, Paint.ANTI_ALIAS_FLAG);
        this.statePaint.setStrokeWidth(0);

        this.leftTextPaint = PaintFactory.create(statePaint, Paint.Style.FILL, Paint.ANTI_ALIAS_FLAG);
        this.leftTextPaint.setTextSize(unitPx * textSizeFactor);
        this.leftTextPaint.setColor(ContextCompat.getColor(context, 2131099848));
        this.leftTextPaint.setTextAlign(Paint.Align.LEFT);
        this.leftTextPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));

        this.rightTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.rightTextPaint.setTextSize(unitPx * textSizeFactor);
        this.rightTextPaint.setColor(ContextCompat.getColor(context, 2131099848));
        this.rightTextPaint.setTextAlign(Paint.Align.RIGHT);
        this.rightTextPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));

        this.gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.gradientPaint.setStrokeWidth(0);
        this.gradientPaint.setStyle(Paint.Style.FILL);

        // Gives statePaint its color for the current state; constructors that assign state
        // afterwards call updateColor again.
        this.updateColor();
    }

    /**
     * Draws the default orientation at position, with x running along platformLength and y across
     * platformSize. First it picks and fills a shape and draws its outline; then it places each
     * label that is neither empty nor "geen" at a corner. isEmpty is called on all four spoor
     * texts, so each must be non-null before drawing.
     */
    public final void drawPlatform(final Canvas canvas, final Point position) {
        // Set only when both left texts are empty; it tells the label code below that the block is
        // half width.
        boolean horizontalLayout = false;

        // Calculate Platform Stuff
        final float platformGradient = 0;
        // colorIndex counts scaled-pixel units; multiplying by unitPx makes it a pixel offset from
        // the block's top.
        final float colorIndex = this.colorIndex * unitPx;
        // occupied is the y offset where the upper fade strip starts. An index below half of
        // platformSize is first shifted up by 40 units. With unitPx 1: an index of 60 gives 20, so
        // a band is drawn. 30 gives -10 and -1 gives -41, both drawn solid. 120 is not below 90,
        // so it stays 120.
        final float occupied = colorIndex < (platformSize / 2) ? colorIndex - (bandOffset - gradientHeight) : colorIndex;

        // First case, no left texts: a block platformLength/2 wide, filled either solid or with
        // the faded band, then outlined. The last else further down, which has left text but no
        // right text, draws the same half-width block with a solid fill only.
        if (spoorLinksVoor.isEmpty() && spoorLinksAchter.isEmpty()) {
            horizontalLayout = true;

            // Full Color
            if (occupied <= 0) {
                // Spoorboord + Irritant Middenvoet Stuff
                canvas.drawRect(
                        position.x + platformGradient + (0.5f * unitPx),
                        position.y + platformGradient + (0.5f * unitPx),
                        Math.round(position.x + (platformLength / 2f)) - platformGradient - (0.5f * unitPx),
                        PaintFactory.sumMinus(position.y, platformSize, 0.5f * unitPx),
                        this.statePaint);
            }
            // Gradient Color
            else {
                // Top Segment
                canvas.drawRect(
                        position.x + platformGradient + (0.5f * unitPx),
                        position.y + platformGradient + (0.5f * unitPx),
                        Math.round(position.x + (platformLength / 2f)) - platformGradient - (0.5f * unitPx),
                        position.y + occupied,
                        this.statePaint);

                // Top Gradient
                float gradientStartX = (position.x + platformGradient + (0.5f * unitPx));
                // The upper strip starts where the solid top segment ends and fades from the state
                // color down to gradientEndColor over gradientHeight.
                float gradientStartY = position.y + occupied;
                float gradientEndX = gradientStartX;
                // Both end points share x, so the gradient runs purely vertically.
                float gradientEndY = gradientStartY + gradientHeight;

                // CLAMP holds the end colors beyond the gradient's end points, though the
                // rectangle drawn covers only the strip itself.
                LinearGradient linearGradient = new LinearGradient(
                        gradientStartX,
                        gradientStartY,
                        gradientEndX,
                        gradientEndY,
                        statePaint.getColor(),
                        gradientEndColor,
                        Shader.TileMode.CLAMP);

                // The shader is set just before each strip's drawRect; swapping the order would
                // paint the upper strip with the lower gradient.
                this.gradientPaint.setShader(linearGradient);
                canvas.drawRect(new RectF(
                                position.x + platformGradient + (0.5f * unitPx),
                                position.y + occupied,
                                position.x + (platformLength / 2f) - platformGradient - (0.5f * unitPx),
                                position.y + occupied + gradientHeight),
                        gradientPaint);

                // Bottom Gradient
                gradientStartX = (position.x + platformGradient + (0.5f * unitPx));
                // The lower strip ends at occupied plus bandOffset and fades back from
                // gradientEndColor to the state color, mirroring the upper strip. The 30-unit
                // stretch between the strips stays unfilled.
                gradientStartY = position.y + occupied + bandOffset - gradientHeight;
                gradientEndX = gradientStartX;
                gradientEndY = position.y + occupied + bandOffset;

                linearGradient = new LinearGradient(
                        gradientStartX,
                        gradientStartY,
                        gradientEndX,
                        gradientEndY,
                        gradientEndColor,
                        statePaint.getColor(),
                        Shader.TileMode.CLAMP);

                this.gradientPaint.setShader(linearGradient);
                canvas.drawRect(new RectF(
                                position.x + platformGradient + (0.5f * unitPx),
                                position.y + occupied + bandOffset - gradientHeight,
                                position.x + (platformLength / 2f) - platformGradient - (0.5f * unitPx),
                                position.y + occupied + bandOffset),
                        gradientPaint);


                // Bottom Segment
                canvas.drawRect(
                        position.x + platformGradient + (0.5f * unitPx),
                        position.y + occupied + bandOffset,
                        Math.round(position.x + (platformLength / 2f)) - platformGradient - (0.5f * unitPx),
                        PaintFactory.sumMinus(position.y, platformSize, 0.5f * unitPx),
                        this.statePaint);
            }

            // Spoorboord + Irritant Middenvoet Lines
            canvas.drawRect(
                    position.x + platformGradient + (0.5f * unitPx),
                    position.y + platformGradient + (0.5f * unitPx),
                    Math.round(position.x + (platformLength / 2f)) - platformGradient - (0.5f * unitPx),
                    PaintFactory.sumMinus(position.y, platformSize, 0.5f * unitPx),
                    this.linePaint);
        }

        else if ((!spoorRechtsVoor.isEmpty()) || (!spoorRechtsAchter.isEmpty())) {
            // Second case, at least one right text present. Here horizontal is set and
            // spoorRechtsAchter is empty, so the shape is stepped: the top half stops short of the
            // right end by inset plus half a railThickness, and the bottom half runs the full
            // length. Both halves meet at the y returned by PaintFactory.roundSum for half of
            // platformSize, position.y and railThickness.
            if (this.horizontal && spoorRechtsAchter.isEmpty()) {
                // Spoorboord + Irritant Middenvoet Stuff (Top)
                canvas.drawRect(
                        position.x + platformGradient + (0.5f * unitPx),
                        position.y + platformGradient + (0.5f * unitPx),
                        Math.round(position.x + platformLength - inset - (railThickness / 2f)) - platformGradient - (0.5f * unitPx),
                        PaintFactory.roundSum(platformSize / 2f, position.y, railThickness),
                        this.statePaint);

                // Spoorboord + Irritant Middenvoet Stuff (Bottom)
                canvas.drawRect(
                        position.x + platformGradient + (0.5f * unitPx),
                        PaintFactory.roundSum(platformSize / 2f, position.y, railThickness),
                        Math.round(position.x + platformLength),
                        PaintFactory.sumMinus(position.y, platformSize, 0.5f * unitPx),
                        this.statePaint);

                // Spoorboord + Irritant Middenvoet Lines (Bottom)
                canvas.drawLine(
                        Math.round(position.x + platformLength),
                        PaintFactory.sumMinus(position.y, platformSize, 0.5f * unitPx),
                        position.x + platformGradient + (0.5f * unitPx),
                        PaintFactory.sumMinus(position.y, platformSize, 0.5f * unitPx),
                        this.linePaint);

                // The outline is traced piece by piece: bottom edge, left edge, top edge, the
                // step's vertical side, then the split line. The right end of the bottom half gets
                // no line.
                canvas.drawLine(
                        position.x + platformGradient + (0.5f * unitPx),
                        PaintFactory.sumMinus(position.y, platformSize, 0.5f * unitPx),
                        position.x + platformGradient + (0.5f * unitPx),
                        position.y + (0.5f * unitPx) + platformGradient,
                        this.linePaint);

                // Spoorboord + Irritant Middenvoet Lines (Top)
                canvas.drawLine(
                        position.x + platformGradient + (0.5f * unitPx),
                        position.y + platformGradient + (0.5f * unitPx),
                        Math.round(position.x + platformLength - inset - (railThickness / 2f)) - platformGradient - (0.5f * unitPx),
                        position.y + platformGradient + (0.5f * unitPx),
                        this.linePaint);

                // Vertical side of the step, from the top edge down to the split line.
                canvas.drawLine(
                        Math.round(position.x + platformLength - inset - (railThickness / 2f)) - platformGradient - (0.5f * unitPx),
                        position.y + platformGradient + (0.5f * unitPx),
                        Math.round(position.x + platformLength - inset - (railThickness / 2f)) - platformGradient - (0.5f * unitPx),
                        Math.round(position.y + (platformSize / 2f) + railThickness - platformGradient - (0.5f * unitPx)),
                        this.linePaint);

                // Split line, from the step out to the block's right end.
                canvas.drawLine(
                        Math.round(position.x + platformLength - inset - (railThickness / 2f)) - platformGradient - (0.5f * unitPx),
                        Math.round(position.y + (platformSize / 2f) + railThickness - platformGradient - (0.5f * unitPx)),
                        Math.round(position.x + platformLength),
                        Math.round(position.y + (platformSize / 2f) + railThickness - platformGradient - (0.5f * unitPx)),
                        this.linePaint);
            }
            else if (this.horizontal && spoorLinksAchter.isEmpty()) {
                // Spoorboord + Irritant Middenvoet Stuff (Top)
                canvas.drawRect(
                        Math.round(position.x + inset + (railThickness / 2f)) + platformGradient + (0.5f * unitPx),
                        position.y + platformGradient + (0.5f * unitPx),
                        Math.round(position.x + platformLength) - platformGradient - (0.5f * unitPx),
                        PaintFactory.roundSum(platformSize / 2f, position.y, railThickness),
                        this.statePaint);

                // Spoorboord + Irritant Middenvoet Stuff (Bottom)
                canvas.drawRect(
                        position.x,
                        PaintFactory.roundSum(platformSize / 2f, position.y, railThickness),
                        Math.round(position.x + platformLength) - platformGradient - (0.5f * unitPx),
                        PaintFactory.sumMinus(position.y, platformSize, 0.5f * unitPx),
                        this.statePaint);

                // Spoorboord + Irritant Middenvoet Lines (Bottom)
                canvas.drawLine(
                        position.x,
                        PaintFactory.sumMinus(position.y, platformSize, 0.5f * unitPx),
                        Math.round(position.x + platformLength) - platformGradient - (0.5f * unitPx),
                        PaintFactory.sumMinus(position.y, platformSize, 0.5f * unitPx),
                        this.linePaint);

                // In this branch horizontal is set and spoorLinksAchter is empty, so the step is
                // mirrored. The top half starts inset plus half a railThickness in from the left,
                // the bottom half runs from position.x, and the outline leaves the left end of the
                // bottom half open.
                canvas.drawLine(
                        Math.round(position.x + platformLength) - platformGradient - (0.5f * unitPx),
                        PaintFactory.sumMinus(position.y, platformSize, 0.5f * unitPx),
                        Math.round(position.x + platformLength) - platformGradient - (0.5f * unitPx),
                        (0.5f * unitPx) + platformGradient + position.y,
                        this.linePaint);

                // Spoorboord + Irritant Middenvoet Lines (Top)
                canvas.drawLine(
                        Math.round(position.x + platformLength) - platformGradient - (0.5f * unitPx),
                        position.y + platformGradient + (0.5f * unitPx),
                        PaintFactory.roundSum(position.x, inset, railThickness / 2f) + platformGradient + (0.5f * unitPx),
                        position.y + platformGradient + (0.5f * unitPx),
                        this.linePaint);

                // Vertical side of the mirrored step, from the top edge down to the split line.
                canvas.drawLine(
                        PaintFactory.roundSum(position.x, inset, railThickness / 2f) + platformGradient + (0.5f * unitPx),
                        position.y + platformGradient + (0.5f * unitPx),
                        PaintFactory.roundSum(position.x, inset, railThickness / 2f) + platformGradient + (0.5f * unitPx),
                        Math.round(position.y + (platformSize / 2f) + railThickness - platformGradient - (0.5f * unitPx)),
                        this.linePaint);

                // Split line, from the step back to position.x.
                canvas.drawLine(
                        PaintFactory.roundSum(position.x, inset, railThickness / 2f) + platformGradient + (0.5f * unitPx),
                        Math.round(position.y + (platformSize / 2f) + railThickness - platformGradient - (0.5f * unitPx)),
                        position.x,
                        Math.round(position.y + (platformSize / 2f) + railThickness - platformGradient - (0.5f * unitPx)),
                        this.linePaint);
            }
            else if (this.horizontal && spoorRechtsVoor.isEmpty()) {
                // Spoorboord + Irritant Middenvoet Stuff (Top)
                canvas.drawRect(
                        position.x + platformGradient + (0.5f * unitPx),
                        position.y + platformGradient + (0.5f * unitPx),
                        Math.round(position.x + platformLength),
                        PaintFactory.sumMinus(platformSize / 2f, position.y, railThickness),
                        this.statePaint);

                // Spoorboord + Irritant Middenvoet Stuff (Bottom)
                canvas.drawRect(
                        position.x + platformGradient + (0.5f * unitPx),
                        PaintFactory.sumMinus(platformSize / 2f, position.y, railThickness),
                        Math.round(position.x + platformLength - inset - (railThickness / 2f)) - platformGradient - (0.5f * unitPx),
                        PaintFactory.sumMinus(position.y, platformSize, 0.5f * unitPx),
                        this.statePaint);

                // Spoorboord + Irritant Middenvoet Lines (Bottom)
                canvas.drawLine(
                        Math.round(position.x + platformLength),
                        position.y + platformGradient + (0.5f * unitPx),
                        position.x + platformGradient + (0.5f * unitPx),
                        position.y + platformGradient + (0.5f * unitPx),
                        this.linePaint);

                // In this branch horizontal is set and spoorRechtsVoor is empty. The top half now
                // runs the full length, and the bottom half stops short on the right by the step.
                // The split y comes from PaintFactory.sumMinus rather than roundSum, so the halves
                // meet at a different height than in the two previous branches.
                canvas.drawLine(
                        position.x + platformGradient + (0.5f * unitPx),
                        position.y + platformGradient + (0.5f * unitPx),
                        position.x + platformGradient + (0.5f * unitPx),
                        PaintFactory.sumMinus(position.y, platformSize, 0.5f * unitPx),
                        this.linePaint);

                // Bottom edge, ending at the step.
                canvas.drawLine(
                        position.x + platformGradient + (0.5f * unitPx),
                        PaintFactory.sumMinus(position.y, platformSize, 0.5f * unitPx),
                        Math.round(position.x + platformLength - inset - (railThickness / 2f)) - platformGradient - (0.5f * unitPx),
                        PaintFactory.sumMinus(position.y, platformSize, 0.5f * unitPx),
                        this.linePaint);

                // Spoorboord + Irritant Middenvoet Lines (Top)
                canvas.drawLine(
                        Math.round(position.x + platformLength - inset - (railThickness / 2f)) - platformGradient - (0.5f * unitPx),
                        PaintFactory.sumMinus(position.y, platformSize, 0.5f * unitPx),
                        Math.round(position.x + platformLength - inset - (railThickness / 2f)) - platformGradient - (0.5f * unitPx),
                        Math.round(position.y + (platformSize / 2f) - railThickness - platformGradient - (0.5f * unitPx)),
                        this.linePaint);

                // Split line, from the step to the right end.
                canvas.drawLine(
                        Math.round(position.x + platformLength - inset - (railThickness / 2f)) - platformGradient - (0.5f * unitPx),
                        Math.round(position.y + (platformSize / 2f) - railThickness + platformGradient + (0.5f * unitPx)),
                        Math.round(position.x + platformLength),
                        Math.round(position.y + (platformSize / 2f) - railThickness + platformGradient + (0.5f * unitPx)),
                        this.linePaint);

            }
            else if (!this.horizontal || !this.spoorLinksVoor.isEmpty()) {
                // Full Color
                if (occupied <= 0) {
                    // Spoorboord + Irritant Middenvoet Stuff
                    canvas.drawRect(
                            position.x + platformGradient + (0.5f * unitPx),
                            position.y + platformGradient + (0.5f * unitPx),
                            Math.round(position.x + platformLength) - platformGradient - (0.5f * unitPx),
                            PaintFactory.sumMinus(position.y, platformSize, 0.5f * unitPx),
                            this.statePaint);
                }
                // Gradient Color
                else {
                    // Top Segment
                    canvas.drawRect(
                            position.x + platformGradient + (0.5f * unitPx),
                            position.y + platformGradient + (0.5f * unitPx),
                            Math.round(position.x + platformLength) - platformGradient - (0.5f * unitPx),
                            position.y + occupied,
                            this.statePaint);

                    // Top Gradient
                    float gradientStartX = position.x + platformGradient + (0.5f * unitPx);
                    // This full-rectangle branch runs whenever horizontal is false. When
                    // horizontal is true it runs only if all four texts are non-empty. It uses the
                    // same solid-or-banded fill as the first case but spans the whole
                    // platformLength.
                    float gradientStartY = position.y + occupied;
                    float gradientEndX = gradientStartX;
                    float gradientEndY = gradientStartY + gradientHeight;

                    LinearGradient linearGradient = new LinearGradient(
                            gradientStartX,
                            gradientStartY,
                            gradientEndX,
                            gradientEndY,
                            this.statePaint.getColor(),
                            gradientEndColor,
                            Shader.TileMode.CLAMP);

                    this.gradientPaint.setShader(linearGradient);
                    canvas.drawRect(new RectF(
                                    position.x + platformGradient + (0.5f * unitPx),
                                    position.y + occupied,
                                    position.x + platformLength - platformGradient - (0.5f * unitPx),
                                    position.y + occupied + gradientHeight),
                            gradientPaint);

                    // Bottom Gradient
                    gradientStartX = position.x + platformGradient + (0.5f * unitPx);
                    // As in the half-width block, the lower strip mirrors the upper one and ends
                    // bandOffset below occupied.
                    gradientStartY = position.y + occupied + bandOffset - gradientHeight;
                    gradientEndX = gradientStartX;
                    gradientEndY = position.y + occupied + bandOffset;

                    linearGradient = new LinearGradient(
                            gradientStartX,
                            gradientStartY,
                            gradientEndX,
                            gradientEndY,
                            gradientEndColor,
                            this.statePaint.getColor(),
                            Shader.TileMode.CLAMP);

                    this.gradientPaint.setShader(linearGradient);
                    canvas.drawRect(new RectF(
                                    position.x + platformGradient + (0.5f * unitPx),
                                    position.y + occupied + bandOffset - gradientHeight,
                                    position.x + platformLength - platformGradient - (0.5f * unitPx),
                                    position.y + occupied + bandOffset),
                            gradientPaint);

                    // Bottom Segment
                    canvas.drawRect(
                            position.x + platformGradient + (0.5f * unitPx),
                            position.y + occupied + bandOffset,
                            Math.round(position.x + platformLength) - platformGradient - (0.5f * unitPx),
                            PaintFactory.sumMinus(position.y, platformSize, 0.5f * unitPx),
                            this.statePaint);
                }

                // Spoorboord + Irritant Middenvoet Lines
                canvas.drawRect(
                        position.x + platformGradient + (0.5f * unitPx),
                        position.y + platformGradient + (0.5f * unitPx),
                        Math.round(position.x + platformLength) - platformGradient - (0.5f * unitPx),
                        PaintFactory.sumMinus(position.y, platformSize, 0.5f * unitPx),
                        this.linePaint);
            }
            else {
                // Spoorboord + Irritant Middenvoet Stuff (Top)
                canvas.drawRect(
                        position.x,
                        position.y + platformGradient + (0.5f * unitPx),
                        Math.round(position.x + platformLength) - platformGradient - (0.5f * unitPx),
                        PaintFactory.sumMinus(platformSize / 2f, position.y, railThickness),
                        this.statePaint);

                // Spoorboord + Irritant Middenvoet Stuff (Bottom)
                canvas.drawRect(
                        Math.round(position.x + inset + (railThickness / 2f)) + platformGradient + (0.5f * unitPx),
                        PaintFactory.sumMinus(platformSize / 2f, position.y, railThickness),
                        Math.round(position.x + platformLength) - platformGradient - (0.5f * unitPx),
                        PaintFactory.sumMinus(position.y, platformSize, 0.5f * unitPx),
                        this.statePaint);

                // Spoorboord + Irritant Middenvoet Lines (Top)
                canvas.drawLine(
                        position.x,
                        position.y + platformGradient + (0.5f * unitPx),
                        Math.round(position.x + platformLength) - platformGradient - (0.5f * unitPx),
                        position.y + platformGradient + (0.5f * unitPx),
                        this.linePaint);

                // Last stepped variant: horizontal is set and only spoorLinksVoor is empty. The
                // top half runs the full length from position.x, the bottom half starts inset plus
                // half a railThickness in, and the outline leaves the left end of the top half
                // open.
                canvas.drawLine(
                        Math.round(position.x + platformLength) - platformGradient - (0.5f * unitPx),
                        position.y + platformGradient + (0.5f * unitPx),
                        Math.round(position.x + platformLength) - platformGradient - (0.5f * unitPx),
                        PaintFactory.sumMinus(position.y, platformSize, 0.5f * unitPx),
                        this.linePaint);

                // Spoorboord + Irritant Middenvoet Lines (Bottom)
                canvas.drawLine(
                        Math.round(position.x + platformLength) - platformGradient - (0.5f * unitPx),
                        PaintFactory.sumMinus(position.y, platformSize, 0.5f * unitPx),
                        PaintFactory.roundSum(position.x, inset, railThickness / 2f) + platformGradient + (0.5f * unitPx),
                        PaintFactory.sumMinus(position.y, platformSize, 0.5f * unitPx),
                        this.linePaint);

                // Vertical side of the step, from the bottom edge up to the split line.
                canvas.drawLine(
                        PaintFactory.roundSum(position.x, inset, railThickness / 2f) + platformGradient + (0.5f * unitPx),
                        PaintFactory.sumMinus(position.y, platformSize, 0.5f * unitPx),
                        PaintFactory.roundSum(position.x, inset, railThickness / 2f) + platformGradient + (0.5f * unitPx),
                        Math.round(position.y + (platformSize / 2f) - railThickness + platformGradient + (0.5f * unitPx)),
                        this.linePaint);

                // Split line, from the step back to position.x.
                canvas.drawLine(
                        PaintFactory.roundSum(position.x, inset, railThickness / 2f) + platformGradient + (0.5f * unitPx),
                        Math.round(position.y + (platformSize / 2f) - railThickness + platformGradient + (0.5f * unitPx)),
                        position.x,
                        Math.round(position.y + (platformSize / 2f) - railThickness + platformGradient + (0.5f * unitPx)),
                        this.linePaint);
            }
        }

        else {
            // Spoorboord + Irritant Middenvoet Stuff
            canvas.drawRect(
                    position.x + platformGradient + (0.5f * unitPx),
                    position.y + platformGradient + (0.5f * unitPx),
                    Math.round(position.x + (platformLength / 2f)) - platformGradient - (0.5f * unitPx),
                    PaintFactory.sumMinus(position.y, platformSize, 0.5f * unitPx),
                    this.statePaint);

            // Spoorboord + Irritant Middenvoet Lines
            canvas.drawRect(
                    position.x + platformGradient + (0.5f * unitPx),
                    position.y + platformGradient + (0.5f * unitPx),
                    Math.round(position.x + (platformLength / 2f)) - platformGradient - (0.5f * unitPx),
                    PaintFactory.sumMinus(position.y, platformSize, 0.5f * unitPx),
                    this.linePaint);
        }

        // Labels: empty texts and the literal "geen" are skipped. Left labels use the left-aligned
        // paint starting 2 units in from the left; front labels sit near the top and rear labels
        // near the bottom.
        if (!spoorLinksVoor.isEmpty() && !spoorLinksVoor.equals("geen")) {
            if (this.horizontal && spoorLinksAchter.isEmpty()) {
                // With horizontal set and no rear left text the shape is stepped on this side, so
                // the label moves right past inset plus half a railThickness and down to about a
                // quarter of platformSize. Subtracting half the negative ascent lowers the
                // baseline so the glyphs sit roughly centred on that line.
                canvas.drawText(spoorLinksVoor,
                        Math.round(position.x + inset + (railThickness / 2f)) + (unitPx * 2),
                        position.y + (unitPx * 2) +
                                (platformSize / 4f) - (leftTextPaint.ascent() / 2f),
                        leftTextPaint);
            }
            else {
                // ascent is negative, so subtracting it lowers the baseline by the text height,
                // and the glyph tops sit 2 units below the block's top.
                canvas.drawText(spoorLinksVoor,
                        position.x + (unitPx * 2),
                        position.y + (unitPx * 2) - leftTextPaint.ascent(),
                        leftTextPaint);
            }
        }
        // Rear label: its baseline sits 4 units above the bottom of the block.
        if (!spoorLinksAchter.isEmpty() && !spoorLinksAchter.equals("geen")) {
            if (this.horizontal && spoorLinksVoor.isEmpty()) {
                // Stepped placement for the rear label: about three quarters of the way down, then
                // raised by a further 4 units.
                canvas.drawText(spoorLinksAchter,
                        Math.round(position.x + inset + (railThickness / 2f)) + (unitPx * 2),
                        position.y + platformSize - (platformSize / 4f) - (leftTextPaint.ascent() / 2f) - (unitPx * 4),
                        leftTextPaint);
            }
            else {
                canvas.drawText(spoorLinksAchter,
                        position.x + (unitPx * 2),
                        position.y + platformSize - (unitPx * 4),
                        leftTextPaint);
            }
        }

        // With no left texts the block is only platformLength/2 wide, so right labels end 2 units
        // before that half-width edge rather than the full length.
        if (horizontalLayout) {
            if (!spoorRechtsVoor.isEmpty() && !spoorRechtsVoor.equals("geen")) {
                canvas.drawText(spoorRechtsVoor,
                        position.x + (platformLength / 2f) - (unitPx * 2),
                        position.y + (unitPx * 2) - rightTextPaint.ascent(),
                        rightTextPaint);
            }
            if (!spoorRechtsAchter.isEmpty() && !spoorRechtsAchter.equals("geen")) {
                canvas.drawText(spoorRechtsAchter,
                        position.x + (platformLength / 2f) - (unitPx * 2),
                        position.y + platformSize - (unitPx * 4),
                        rightTextPaint);
            }
        }
        else {
            // Right labels use the right-aligned paint, so x is where the text ends.
            if (!spoorRechtsVoor.isEmpty() && !spoorRechtsVoor.equals("geen")) {
                if (this.horizontal && spoorRechtsAchter.isEmpty()) {
                    // With horizontal set and no rear right text, the label ends just left of the
                    // step and moves down to about a quarter of platformSize.
                    canvas.drawText(spoorRechtsVoor,
                            Math.round(position.x + platformLength - inset - (railThickness / 2f)) - (unitPx * 2),
                            position.y + (unitPx * 2) +
                                    (platformSize / 4f) - (rightTextPaint.ascent() / 2f),
                            rightTextPaint);
                }
                else {
                    // Otherwise it ends 2 units before the block's right end, near the top.
                    canvas.drawText(spoorRechtsVoor,
                            position.x + platformLength - (unitPx * 2),
                            position.y + (unitPx * 2) - rightTextPaint.ascent(),
                            rightTextPaint);
                }
            }
            if (!spoorRechtsAchter.isEmpty() && !spoorRechtsAchter.equals("geen")) {
                if (this.horizontal && spoorRechtsVoor.isEmpty()) {
                    // Stepped placement for the rear right label, mirroring the left rear case.
                    canvas.drawText(spoorRechtsAchter,
                            Math.round(position.x + platformLength - inset - (railThickness / 2f)) - (unitPx * 2),
                            position.y + platformSize - (platformSize / 4f) - (rightTextPaint.ascent() / 2f) - (unitPx * 4),
                            rightTextPaint);
                }
                else {
                    // Ends 2 units before the right end, with its baseline 4 units above the
                    // bottom.
                    canvas.drawText(spoorRechtsAchter,
                            position.x + platformLength - (unitPx * 2),
                            position.y + platformSize - (unitPx * 4),
                            rightTextPaint);
                }
            }
        }
    }

    /**
     * Drawing starts at the padding corner. In vertical mode the block is drawn here with the axes
     * swapped: platformSize wide along x and platformLength, or half of it, tall. Otherwise
     * drawPlatform handles every shape.
     */
    @Override
    public final void onDraw(final Canvas canvas) {
        // Only the padding offsets the drawing; all other coordinates come from the fixed
        // measurements, not from the view's measured size.
        final Point position = new Point(this.getPaddingLeft(), this.getPaddingTop());

        // The vertical layout draws only plain solid rectangles, with no fade band and no steps.
        if (this.vertical) {
            boolean horizontalLayout = false;

            // Half height when either side has no texts. The first two branches draw the same
            // rectangle, and only the first sets horizontalLayout.
            if (spoorLinksVoor.isEmpty() && spoorLinksAchter.isEmpty()) {
                horizontalLayout = true;

                // Spoorboord + Irritant Middenvoet Stuff
                canvas.drawRect(
                        position.x + (0.5f * unitPx),
                        position.y + (0.5f * unitPx),
                        PaintFactory.sumMinus(position.x, platformSize, 0.5f * unitPx),
                        Math.round(position.y + (platformLength / 2f)) - (0.5f * unitPx),
                        this.statePaint);

                // Spoorboord + Irritant Middenvoet Lines
                canvas.drawRect(
                        position.x + (0.5f * unitPx),
                        position.y + (0.5f * unitPx),
                        PaintFactory.sumMinus(position.x, platformSize, 0.5f * unitPx),
                        Math.round(position.y + (platformLength / 2f)) - (0.5f * unitPx),
                        this.linePaint);

            }
            else if (spoorRechtsVoor.isEmpty() && spoorRechtsAchter.isEmpty()) {
                // Spoorboord + Irritant Middenvoet Stuff
                canvas.drawRect(
                        position.x + (0.5f * unitPx),
                        position.y + (0.5f * unitPx),
                        PaintFactory.sumMinus(position.x, platformSize, 0.5f * unitPx),
                        Math.round(position.y + (platformLength / 2f)) - (0.5f * unitPx),
                        this.statePaint);

                // Spoorboord + Irritant Middenvoet Lines
                canvas.drawRect(
                        position.x + (0.5f * unitPx),
                        position.y + (0.5f * unitPx),
                        PaintFactory.sumMinus(position.x, platformSize, 0.5f * unitPx),
                        Math.round(position.y + (platformLength / 2f)) - (0.5f * unitPx),
                        this.linePaint);
            }
            else {
                // Spoorboord + Irritant Middenvoet Stuff
                canvas.drawRect(
                        position.x + (0.5f * unitPx),
                        position.y + (0.5f * unitPx),
                        PaintFactory.sumMinus(position.x, platformSize, 0.5f * unitPx),
                        Math.round(position.y + (platformLength)) - (0.5f * unitPx),
                        this.statePaint);

                // Spoorboord + Irritant Middenvoet Lines
                canvas.drawRect(
                        position.x  + (0.5f * unitPx),
                        position.y  + (0.5f * unitPx),
                        PaintFactory.sumMinus(position.x, platformSize, 0.5f * unitPx),
                        Math.round(position.y + (platformLength)) - (0.5f * unitPx),
                        this.linePaint);
            }

            // Front labels run along the top. spoorLinksVoor is drawn right-aligned with
            // rightTextPaint, ending 4 units from the right edge; leftTextPaint only supplies its
            // ascent.
            if (!spoorLinksVoor.isEmpty() && !spoorLinksVoor.equals("geen")) {
                canvas.drawText(spoorLinksVoor,
                        position.x + platformSize - (unitPx * 4),
                        position.y + (unitPx * 2) - leftTextPaint.ascent(),
                        rightTextPaint);
            }
            // spoorLinksAchter goes left-aligned, 4 units in from the left edge, at the same top
            // baseline.
            if (!spoorLinksAchter.isEmpty() && !spoorLinksAchter.equals("geen")) {
                canvas.drawText(spoorLinksAchter,
                        position.x + (unitPx * 4),
                        position.y + (unitPx * 2) - leftTextPaint.ascent(),
                        leftTextPaint);
            }


            // Right texts run along the bottom, with baselines 2 units above the end of the block:
            // at platformLength/2 when horizontalLayout is set, at platformLength otherwise.
            if (horizontalLayout) {
                if (!spoorRechtsVoor.isEmpty() && !spoorRechtsVoor.equals("geen")) {
                    // spoorRechtsVoor is right-aligned at the right edge, and spoorRechtsAchter
                    // below is left-aligned at the left edge.
                    canvas.drawText(spoorRechtsVoor,
                            position.x + platformSize - (unitPx * 4),
                            position.y + (platformLength / 2f) - (unitPx * 2),
                            rightTextPaint);
                }
                if (!spoorRechtsAchter.isEmpty() && !spoorRechtsAchter.equals("geen")) {
                    canvas.drawText(spoorRechtsAchter,
                            position.x + (unitPx * 4),
                            position.y + (platformLength / 2f) - (unitPx * 2),
                            leftTextPaint);
                }
            }
            else {
                // Full-height block, so the baseline sits 2 units above platformLength.
                if (!spoorRechtsVoor.isEmpty() && !spoorRechtsVoor.equals("geen")) {
                    canvas.drawText(spoorRechtsVoor,
                            position.x + platformSize - (unitPx * 4),
                            position.y + platformLength - (unitPx * 2),
                            rightTextPaint);
                }
                if (!spoorRechtsAchter.isEmpty() && !spoorRechtsAchter.equals("geen")) {
                    canvas.drawText(spoorRechtsAchter,
                            position.x + (unitPx * 4),
                            position.y + platformLength - (unitPx * 2),
                            leftTextPaint);
                }
            }

        }
        else {
            // Every non-vertical view goes through drawPlatform, which reads horizontal itself to
            // pick the stepped shapes.
            drawPlatform(canvas, position);
        }
    }

}
