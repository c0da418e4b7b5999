/*
 * Custom view that draws one or two transport blocks side by side: each block has a trapezoid
 * header stripe with a small train outline and, below it, a coloured bar with the operator name
 * turned 90 degrees. Up to two card slots can be drawn above the blocks. The int codes vervoerder,
 * vervoerder2, kaartType and kaart2Type, together with the two flags, control what is drawn, the
 * measured size, and the colours that updatePaints applies to the shared Paint fields. Each setter
 * stores its value, recolours and redraws. Each constructor calls initPaints last, because
 * updatePaints reads the type fields. When nietUitchecken is set, the rightmost drawn block is
 * dimmed and crossed out.
 */
package nl.telvodex.planner.view.onderweg;

import app.graphics.PaintFactory;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import advice.StyleableAttrs;

import app.codes.Journey;

import app.codes.Point;

import app.codes.TripOptions;

import androidx.core.content.ContextCompat;

import nl.telvodex.planner.R;

import app.state.BoxGeometry;

/*
 * Tekent de vervoerder(s) en kaarttypes van een overcheckpunt; bij nietUitchecken
 * wordt er een kruis overheen getekend.
 */
public class OvercheckenView extends View implements BoxGeometry
{
   /**
    * Size of one scaled pixel (COMPLEX_UNIT_SP), so every dimension below also grows with the
    * user's font scale. All other sizes are multiples of it.
    */
   public final float density;
   public final float iconWidth, iconHeight;
   public final int baseTextSize;
   public final float stripeHeight;
   public final float slotWidth, slotHeight;
   public final float spacing;
   
   /**
    * Operator type codes, where 0 means no block. The XML constructor fills them from
    * Journey.charToType, and updatePaints maps them to colours.
    */
   public int vervoerder;
   public int vervoerder2;
   /**
    * Card codes, where 0 means no slot. onDraw draws a slot only for code 1 (round slot) or 2 (arc
    * slot).
    */
   public int kaartType;
   public int kaart2Type;
   
   /**
    * Either flag dims the rightmost block in updatePaints. Only nietUitchecken also adds the cross
    * in onDraw.
    */
   public boolean semiTransparant;
   public boolean nietUitchecken;
   
   // positie en afmeting van het vak
   public int left, top, width, height;
   /**
    * Scratch rectangle reused by drawTrainIcon and drawArcSlot for every arc, so no RectF is
    * allocated per arc.
    */
   public RectF arcBounds;
   
   /**
    * Written as a side effect of measureWidth and measureHeight. getBreedte and getHoogte read
    * them back.
    */
   public int measuredHeight;
   public int measuredWidth;
   
   /**
    * Reset and rebuilt on every drawSegment call. The first block uses primaryPath and the second
    * uses secondaryPath.
    */
   public Path primaryPath;
   public Path secondaryPath;
   
   public Paint primaryFill;
   public Paint secondaryFill;
   public Paint primaryText;
   public Paint secondaryText;
   public Paint primaryStroke;
   public Paint primaryStroke2;
   public Paint secondaryStroke;
   public Paint thirdStroke;
   public Paint backgroundFill;
   public Paint warningStroke;
   public Paint roundSlotFill;
   public Paint roundSlotFill2;
   public Paint circleStroke;
   
   public OvercheckenView(Context context)
   {
      super(context);
      
      // Worked example: at a font scale of 1.0 on a 2x display, density is 2, so spacing is 4 px
      // and a slot is 40 x 20 px.
      density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1f, getResources().getDisplayMetrics());
      
      baseTextSize = getResources().getInteger(R.integer.reisview_textsize);
      
      // Block width follows the text-size resource, so the rotated operator name fits. With a text
      // size of 12 and density 2 this gives 12 * 2 * 1.7 = 40.8 px.
      iconWidth = baseTextSize * density * 1.7f;
      iconHeight = 60 * density;
      stripeHeight = 15 * density;
      slotWidth = 20 * density;
      slotHeight = 10 * density;
      
      spacing = density * 2;
      
      vervoerder = 0;
      vervoerder2 = 0;
      kaartType = 0;
      kaart2Type = 0;
      
      semiTransparant = false;
      nietUitchecken = false;
      
      // Must come after the type fields are set, because initPaints ends in updatePaints, which
      // picks colours from them.
      initPaints(context);
   }
   
   public OvercheckenView(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      
      density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1f, getResources().getDisplayMetrics());
      
      baseTextSize = getResources().getInteger(R.integer.reisview_textsize);
      
      iconWidth = baseTextSize * density * 1.7f;
      iconHeight = 60 * density;
      stripeHeight = 15 * density;
      slotWidth = 20 * density;
      slotHeight = 10 * density;
      
      spacing = density * 2;
      
      vervoerder = 0;
      vervoerder2 = 0;
      kaartType = 0;
      kaart2Type = 0;
      
      semiTransparant = false;
      nietUitchecken = false;
      
      // The numeric indices below are positions in StyleableAttrs.attrIds. Each one feeds exactly
      // the field it is assigned to.
      TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.attrIds, 0, 0);
      
      String str = a.getString(90);
      // Only the first character of the attribute string is used as the code. If the attribute is
      // absent, the field stays at its default.
      if (str != null) vervoerder = Journey.charToType(str.charAt(0));
      
      str = a.getString(89);
      if (str != null) vervoerder2 = Journey.charToType(str.charAt(0));
      
      str = a.getString(24);
      if (str != null) kaartType = TripOptions.kaartCodeOf(str.charAt(0));
      
      str = a.getString(23);
      if (str != null) kaart2Type = TripOptions.kaartCodeOf(str.charAt(0));
      
      semiTransparant = a.getBoolean(59, false);
      nietUitchecken = a.getBoolean(40, false);
      
      // Returns the TypedArray to the framework pool. It must not be read after this call.
      a.recycle();
      
      initPaints(context);
   }
   
   /**
    * Copies the box geometry and the type and flag fields from another instance. Paints, paths and
    * padding are built fresh for the given context rather than taken over.
    */
   public OvercheckenView(Context context, OvercheckenView that)
   {
      super(context);
      
      density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1f, getResources().getDisplayMetrics());
      
      baseTextSize = getResources().getInteger(R.integer.reisview_textsize);
      
      iconWidth = baseTextSize * density * 1.7f;
      iconHeight = 60 * density;
      stripeHeight = 15 * density;
      slotWidth = 20 * density;
      slotHeight = 10 * density;
      
      spacing = density * 2;
      
      left = that.left;
      top = that.top;
      width = that.width;
      height = that.height;
      
      vervoerder = that.vervoerder;
      vervoerder2 = that.vervoerder2;
      kaartType = that.kaartType;
      kaart2Type = that.kaart2Type;
      
      semiTransparant = that.semiTransparant;
      nietUitchecken = that.nietUitchecken;
      
      initPaints(context);
   }
   
   /**
    * The BoxGeometry accessors below read the public left/top/width/height fields, not the View's
    * own layout bounds. Those fields are only set by the copy constructor or by outside
    * assignment.
    */
   @Override
   public final int getInsetLeft() { return width; }
   
   @Override
   public final int getContentLeft() { return left + width; }
   
   @Override
   public final int getContentBottom() { return top + height; }
   
   @Override
   public final int getTopEdge() { return top; }
   
   @Override
   public final int getBlockHeight() { return height; }
   
   @Override
   public final int getLeftEdge() { return left; }
   
   /**
    * Draws the train outline from circles, lines and quarter arcs, scaled to 0.75 and offset into
    * the header stripe. It moves the caller's point temporarily and moves it back before
    * returning, so drawSegment can keep using the same point afterwards.
    */
   public final void drawTrainIcon(Canvas canvas, Point p, Paint paint)
   {
      float scale = 0.75f;
      
      p.x += 2 * density + 0.1f * iconWidth;
      p.y += 2 * density;
      
      canvas.drawCircle(p.x + 7.5f * density * scale, p.y + 4.5f * density * scale, 2.25f * density * scale, paint);
      canvas.drawCircle(p.x + 13.5f * density * scale, p.y + 10.5f * density * scale, 2.25f * density * scale, paint);
      
      canvas.drawLine(p.x + 4.5f * density * scale, p.y + 4.5f * density * scale, p.x + 3.75f * density * scale, p.y + 4.5f * density * scale, paint);
      
      // Each arcBounds.set is followed at once by its drawArc, because the rectangle is shared and
      // the next set overwrites it.
      arcBounds.set(p.x + 2.25f * density * scale, p.y + 4.5f * density * scale, p.x + 5.25f * density * scale, p.y + 7.5f * density * scale);
      canvas.drawArc(arcBounds, 180, 90, false, paint);
      canvas.drawLine(p.x + 2.25f * density * scale, p.y + 6 * density * scale, p.x + 2.25f * density * scale, p.y + 9 * density * scale, paint);
      
      arcBounds.set(p.x + 2.25f * density * scale, p.y + 7.5f * density * scale, p.x + 5.25f * density * scale, p.y + 10.5f * density * scale);
      canvas.drawArc(arcBounds, 90, 90, false, paint);
      
      canvas.drawLine(p.x + 3.75f * density * scale, p.y + 10.5f * density * scale, p.x + 6.75f * density * scale, p.y + 10.5f * density * scale, paint);
      canvas.drawLine(p.x + 6.75f * density * scale, p.y + 10.5f * density * scale, p.x + 14.25f * density * scale, p.y + 4.5f * density * scale, paint);
      canvas.drawLine(p.x + 14.25f * density * scale, p.y + 4.5f * density * scale, p.x + 16.5f * density * scale, p.y + 4.5f * density * scale, paint);
         
      arcBounds.set(p.x + 15 * density * scale, p.y + 4.5f * density * scale, p.x + 18 * density * scale, p.y + 7.5f * density * scale);
      canvas.drawArc(arcBounds, 270, 90, false, paint);
      
      canvas.drawLine(p.x + 18 * density * scale, p.y + 6 * density * scale, p.x + 18 * density * scale, p.y + 9 * density * scale, paint);
      
      arcBounds.set(p.x + 15 * density * scale, p.y + 7.5f * density * scale, p.x + 18 * density * scale, p.y + 10.5f * density * scale);
      canvas.drawArc(arcBounds, 0, 90, false, paint);
      
      p.y -= 2 * density;
      p.x -= 2 * density + 0.1f * iconWidth;
   }
   
   /**
    * Desired width is the larger of two rows: the block row and the card-slot row. Each row uses
    * int += float, so values are truncated step by step. With density 2 and spacing 4, two blocks
    * of 40.8 give (int)40.8 = 40, then 44, then (int)84.8 = 84, plus density = 86.
    */
   public final int measureWidth(int measureSpec)
   {
      int padding = getPaddingLeft() + getPaddingRight();
      
      measuredWidth = padding;
      
      int w = 0;
      if (vervoerder != 0)
      {
         w += iconWidth;
         if (vervoerder2 != 0) w += spacing;
      }
      if (vervoerder2 != 0) w += iconWidth;
      w += density;
      
      // The cast applies before the division: (int)4.0 / 2 = 2. This matches the half-spacing
      // indent that onDraw adds before the first slot.
      int slots = (int)spacing / 2;
      if (kaartType != 0)
      {
         slots += slotWidth;
         if (kaart2Type != 0) slots += spacing;
      }
      // The second slot counts towards width even without a first card type, although onDraw draws
      // it only when kaartType is also set.
      if (kaart2Type != 0) slots += slotWidth;
      
      // Two slots of 40 with spacing 4 give 2 + 40 + 4 + 40 = 86 in the example, the same as two
      // blocks, so either row can set the width.
      w = Math.max(w, slots);
      measuredWidth = w + padding;
      
      // With childMeasuredState 0, no MEASURED_STATE_TOO_SMALL bit is passed in. The result is the
      // desired size adjusted to the parent's spec.
      return View.resolveSizeAndState(measuredWidth, measureSpec, 0);
   }
   
   /**
    * Height is one block height, plus one slot row and gap if either card type is set, plus one
    * density unit. With density 2: 120 + 4 + 20 + 2 = 146 px, plus padding.
    */
   public final int measureHeight(int measureSpec)
   {
      int padding = getPaddingTop() + getPaddingBottom();
      
      measuredHeight = (int)(padding + iconHeight);
      if (kaartType != 0 || kaart2Type != 0) measuredHeight += spacing + slotHeight;
      measuredHeight += density;
      
      return View.resolveSizeAndState(measuredHeight, measureSpec, 0);
   }
   
   public final void updatePaints()
   {
      // Text sizes are reset first because several operator cases shrink them by 4 units. Without
      // this reset, a shrunken size would remain after switching to another operator.
      primaryText.setTextSize(baseTextSize * density);
      secondaryText.setTextSize(baseTextSize * density);
      
      // Primary colours change only when a first operator is set. When it is 0, the paints keep
      // whatever colours they had before.
      if (vervoerder != 0)
      {
         switch (vervoerder)
         {
            default:
               PaintFactory.setColor(this, R.color.type_white, primaryFill);
               PaintFactory.setColor(this, R.color.type_black, primaryText);
               break;
            
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
               PaintFactory.setColor(this, R.color.trein_jeruzie, primaryFill);
               PaintFactory.setColor(this, R.color.trein_text, primaryText);
               break;
            
            case 8:
               PaintFactory.setColor(this, R.color.trein_touringcar, primaryFill);
               // setColor with an opaque constant also resets the text alpha to 255.
               primaryText.setColor(Color.GRAY);
               primaryText.setTextSize((baseTextSize - 4) * density);
               break;
            
            case 6:
            case 7:
            case 15:
               PaintFactory.setColor(this, R.color.trein_w, primaryFill);
               PaintFactory.setColor(this, R.color.type_white, primaryText);
               break;
            
            case 5:
               PaintFactory.setColor(this, R.color.trein_metro, primaryFill);
               PaintFactory.setColor(this, R.color.type_white, primaryText);
               break;
            
            case 10:
               PaintFactory.setColor(this, R.color.trein_lightrail, primaryFill);
               PaintFactory.setColor(this, R.color.type_white, primaryText);
               primaryText.setTextSize((baseTextSize - 4) * density);
               break;
            
            case 9:
               PaintFactory.setColor(this, R.color.type_white, primaryFill);
               PaintFactory.setColor(this, R.color.trein_graht, primaryText);
               break;
            
            case 12:
               PaintFactory.setColor(this, R.color.type_white, primaryFill);
               PaintFactory.setColor(this, R.color.trein_snelbus, primaryText);
               break;
            
            case 14:
               PaintFactory.setColor(this, R.color.type_white, primaryText);
               PaintFactory.setColor(this, R.color.trein_regiobus, primaryFill);
               primaryText.setTextSize((baseTextSize - 4) * density);
               break;
            
            case 16:
               PaintFactory.setColor(this, R.color.trein_shuttlebus, primaryFill);
               PaintFactory.setColor(this, R.color.type_white, primaryText);
               break;
         }
      }
      
      if (vervoerder2 != 0)
      {
         switch (vervoerder2)
         {
            default:
               PaintFactory.setColor(this, R.color.type_white, secondaryFill);
               PaintFactory.setColor(this, R.color.type_black, secondaryText);
               break;
            
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
               PaintFactory.setColor(this, R.color.trein_jeruzie, secondaryFill);
               PaintFactory.setColor(this, R.color.trein_text, secondaryText);
               break;
            
            case 8:
               PaintFactory.setColor(this, R.color.trein_touringcar, secondaryFill);
               secondaryText.setColor(Color.GRAY);
               secondaryText.setTextSize((baseTextSize - 4) * density);
               break;
            
            case 6:
            case 7:
            case 15:
               PaintFactory.setColor(this, R.color.trein_w, secondaryFill);
               PaintFactory.setColor(this, R.color.type_white, secondaryText);
               break;
            
            case 5:
               PaintFactory.setColor(this, R.color.trein_metro, secondaryFill);
               PaintFactory.setColor(this, R.color.type_white, secondaryText);
               break;
            
            case 10:
               PaintFactory.setColor(this, R.color.trein_lightrail, secondaryFill);
               PaintFactory.setColor(this, R.color.type_white, secondaryText);
               secondaryText.setTextSize((baseTextSize - 4) * density);
               break;
            
            case 9:
               PaintFactory.setColor(this, R.color.type_white, secondaryFill);
               PaintFactory.setColor(this, R.color.trein_graht, secondaryText);
               break;
            
            case 12:
               PaintFactory.setColor(this, R.color.type_white, secondaryFill);
               PaintFactory.setColor(this, R.color.trein_snelbus, secondaryText);
               break;
            
            case 14:
               PaintFactory.setColor(this, R.color.type_white, secondaryText);
               PaintFactory.setColor(this, R.color.trein_regiobus, secondaryFill);
               secondaryText.setTextSize((baseTextSize - 4) * density);
               break;
            
            case 16:
               PaintFactory.setColor(this, R.color.trein_shuttlebus, secondaryFill);
               PaintFactory.setColor(this, R.color.type_white, secondaryText);
               break;
         }
      }
      
      // Dimming applies to the rightmost block: the primary paints when there is a single block,
      // otherwise the secondary ones. The alpha of 68 out of 255 leaves roughly a quarter of the
      // opacity.
      if (semiTransparant || nietUitchecken)
      {
         if (vervoerder2 == 0)
         {
            primaryFill.setAlpha(68);
            primaryText.setAlpha(68);
            primaryStroke.setAlpha(68);
            primaryStroke2.setAlpha(68);
         }
         else
         {
            primaryStroke.setAlpha(255);
            primaryStroke2.setAlpha(255);
            secondaryFill.setAlpha(68);
            secondaryText.setAlpha(68);
            secondaryStroke.setAlpha(68);
            thirdStroke.setAlpha(68);
         }
      }
      else
      {
         // When neither flag is set, only the stroke alphas are restored here. Fill and text
         // colours come from the setColor calls above.
         if (vervoerder2 == 0)
         {
            primaryStroke.setAlpha(255);
            primaryStroke2.setAlpha(255);
         }
         else
         {
            primaryStroke.setAlpha(255);
            primaryStroke2.setAlpha(255);
            secondaryStroke.setAlpha(255);
            thirdStroke.setAlpha(255);
         }
      }
   }
   
   /**
    * Creates every Paint, Path and the scratch RectF, then applies the type-dependent colours. It
    * has to finish before the first onDraw, because updatePaints and all drawing code dereference
    * these fields.
    */
   public final void initPaints(Context context)
   {
      primaryStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
      primaryStroke.setStrokeWidth(density);
      primaryStroke.setStyle(Paint.Style.STROKE);
      
      // Each PaintFactory.create call here receives the paint made just before it. Width and style
      // are then set explicitly on the new paint.
      secondaryStroke = PaintFactory.create(context, R.color.componenten_stroke, primaryStroke, Paint.ANTI_ALIAS_FLAG);
      secondaryStroke.setStrokeWidth(1 * density);
      secondaryStroke.setStyle(Paint.Style.STROKE);
      
      primaryStroke2 = PaintFactory.create(context, R.color.componenten_stroke, secondaryStroke, Paint.ANTI_ALIAS_FLAG);
      primaryStroke2.setStrokeWidth(0.75f * density);
      primaryStroke2.setStyle(Paint.Style.STROKE);
      
      thirdStroke = PaintFactory.create(context, R.color.inintbus, primaryStroke2, Paint.ANTI_ALIAS_FLAG);
      thirdStroke.setStrokeWidth(0.75f * density);
      thirdStroke.setStyle(Paint.Style.STROKE);
      // Colour is set again explicitly with ContextCompat after creation, so the final colour does
      // not depend on what create passed along.
      thirdStroke.setColor(ContextCompat.getColor(context, R.color.inintbus));
      
      arcBounds = new RectF();
      
      backgroundFill = new Paint(Paint.ANTI_ALIAS_FLAG);
      backgroundFill.setStrokeWidth(0);
      backgroundFill.setStyle(Paint.Style.FILL);
      backgroundFill.setColor(ContextCompat.getColor(context, R.color.type_white));
      
      primaryPath = new Path();
      primaryPath.setFillType(Path.FillType.WINDING);
      
      primaryFill = new Paint(Paint.ANTI_ALIAS_FLAG);
      primaryFill.setStrokeWidth(0);
      
      primaryText = PaintFactory.create(primaryFill, Paint.Style.FILL, Paint.ANTI_ALIAS_FLAG);
      primaryText.setTextAlign(Paint.Align.CENTER);
      primaryText.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
      
      secondaryPath = new Path();
      secondaryPath.setFillType(Path.FillType.WINDING);
      
      secondaryFill = new Paint(Paint.ANTI_ALIAS_FLAG);
      secondaryFill.setStrokeWidth(0);
      
      secondaryText = PaintFactory.create(secondaryFill, Paint.Style.FILL, Paint.ANTI_ALIAS_FLAG);
      secondaryText.setTextAlign(Paint.Align.CENTER);
      secondaryText.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
      
      warningStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
      warningStroke.setStrokeWidth(2 * density);
      warningStroke.setStyle(Paint.Style.STROKE);
      warningStroke.setColor(ContextCompat.getColor(context, R.color.type_black));
      
      roundSlotFill = new Paint(Paint.ANTI_ALIAS_FLAG);
      roundSlotFill.setStrokeWidth(0);
      roundSlotFill.setStyle(Paint.Style.FILL);
      
      roundSlotFill2 = PaintFactory.create(context, R.color.componenten_background2, roundSlotFill, Paint.ANTI_ALIAS_FLAG);
      roundSlotFill2.setStrokeWidth(0);
      roundSlotFill2.setStyle(Paint.Style.FILL);
      
      circleStroke = PaintFactory.create(context, R.color.componenten_hint, roundSlotFill2, Paint.ANTI_ALIAS_FLAG);
      circleStroke.setStrokeWidth(1 * density);
      circleStroke.setStyle(Paint.Style.STROKE);
      circleStroke.setColor(ContextCompat.getColor(context, R.color.componenten_tekst));
      
      // Must stay last, because it writes to paints created above.
      updatePaints();
   }
   
   /**
    * Passing 0 as the spec means MeasureSpec UNSPECIFIED. The returned field is the desired width
    * including padding, and the View's own measured size is not changed.
    */
   public int getBreedte()
   {
      measureWidth(0);
      return measuredWidth;
   }
   
   public int getHoogte()
   {
      measureHeight(0);
      return measuredHeight;
   }
   
   /**
    * True only when no block, no slot and neither flag is set, which means onDraw would draw
    * nothing.
    */
   public final boolean isEmpty()
   {
      return vervoerder == 0 && vervoerder2 == 0 &&
             kaartType == 0 && kaart2Type == 0 &&
             !semiTransparant && !nietUitchecken;
   }
   
   /**
    * Draws a filled rounded slot, inset by half a unit on each side, with two short text-like
    * lines. It advances p by one slot plus spacing in both x and y and returns a copy. onDraw
    * relies on the y step to place the blocks under the slot row.
    */
   public final Point drawRoundSlot(Canvas canvas, Point p)
   {
      RectF bounds = new RectF(p.x + 0.5f * density, p.y + 0.5f * density, p.x + slotWidth - 0.5f * density, p.y + slotHeight - 0.5f * density);
      float r = 2f * density;
      canvas.drawRoundRect(bounds, r, r, roundSlotFill);

      canvas.drawLine(p.x + 6 * density, p.y + 6 * density, p.x + 10 * density, p.y + 6 * density, primaryStroke);
      canvas.drawLine(p.x + 6 * density, p.y + 8 * density, p.x + 12 * density, p.y + 8 * density, primaryStroke);
      
      p.x += slotWidth + spacing;
      p.y += slotHeight + spacing;
      return new Point(p.x, p.y);
   }
   
   /**
    * Same frame and advance as drawRoundSlot, but with a different fill, an outlined oval and
    * three lines.
    */
   public final Point drawArcSlot(Canvas canvas, Point p)
   {
      RectF bounds = new RectF(p.x + 0.5f * density, p.y + 0.5f * density, p.x + slotWidth - 0.5f * density, p.y + slotHeight - 0.5f * density);
      float r = 2f * density;
      canvas.drawRoundRect(bounds, r, r, roundSlotFill2);
      
      // A 3-by-6 unit bounding box, so the full 360-degree arc is an upright oval rather than a
      // circle.
      arcBounds.set(p.x + 1.5f * density, p.y + 2 * density, p.x + 4.5f * density, p.y + 8 * density);
      canvas.drawArc(arcBounds, 0, 360, false, circleStroke);
      
      canvas.drawLine(p.x + 6 * density, p.y + 3 * density, p.x + 11 * density, p.y + 3 * density, primaryStroke);
      canvas.drawLine(p.x + 6 * density, p.y + 6 * density, p.x + 10 * density, p.y + 6 * density, primaryStroke);
      canvas.drawLine(p.x + 6 * density, p.y + 8 * density, p.x + 12 * density, p.y + 8 * density, primaryStroke);
      
      p.x += slotWidth + spacing;
      p.y += slotHeight + spacing;
      return new Point(p.x, p.y);
   }
   
   /**
    * Draws one block at p and returns its top-right corner. The first block uses the primary
    * paints and drawTrainIcon with primaryStroke2; the second uses the secondary paints and
    * thirdStroke. The shape is a trapezoid header stripe from the block's left edge and a bar that
    * starts at 0.2 of the block width.
    */
   public final Point drawSegment(Canvas canvas, Point p, boolean first)
   {
      if (first)
      {
         primaryPath.reset();
         primaryPath.moveTo(p.x, p.y);
         // Header corners are rounded to whole pixels, except for the start point, which stays at
         // the raw p coordinates.
         primaryPath.lineTo(Math.round(p.x + 0.2f * iconWidth), Math.round(p.y + stripeHeight));
         primaryPath.lineTo(Math.round(p.x + iconWidth), Math.round(p.y + stripeHeight));
         primaryPath.lineTo(Math.round(p.x + 0.8f * iconWidth), Math.round(p.y));
         primaryPath.lineTo(p.x, p.y);
         primaryPath.close();
         canvas.drawPath(primaryPath, backgroundFill);
         canvas.drawPath(primaryPath, primaryStroke);
         
         p.y += stripeHeight;
         
         // The bar spans from 0.2 to 1.0 of the block width. It is filled first and then stroked
         // with the same bounds, so the outline sits on top.
         canvas.drawRect(Math.round(p.x + 0.2f * iconWidth), p.y, Math.round(p.x + iconWidth), PaintFactory.sumMinus(p.y, iconHeight, stripeHeight), primaryFill);
         canvas.drawRect(Math.round(p.x + 0.2f * iconWidth), p.y, Math.round(p.x + iconWidth), PaintFactory.sumMinus(p.y, iconHeight, stripeHeight), primaryStroke);
         canvas.save();
         // Rotates about the bar centre, at 0.6 of the block width horizontally and halfway down
         // the part below the stripe, so the centred text runs vertically.
         canvas.rotate(90, p.x + 0.2f * iconWidth + 0.8f * iconWidth / 2, p.y + (iconHeight - stripeHeight) / 2);
         // Code 4 is always labelled with the literal "NS" instead of the name from
         // Journey.getOperatorName.
         canvas.drawText((vervoerder != 4) ? Journey.getOperatorName(vervoerder) : "NS",
                         p.x + 0.2f * iconWidth + 0.8f * iconWidth / 2,
                         p.y + (iconHeight - stripeHeight) / 2 + baseTextSize * density / 2 - 2 * density,
                         primaryText);
         
         canvas.restore();
         
         // The point returns to the block top before the icon is drawn, because drawTrainIcon
         // places its shape relative to the top of the header stripe.
         p.y -= stripeHeight;
         
         drawTrainIcon(canvas, p, primaryStroke2);
         p.x += iconWidth;
      }
      else
      {
         secondaryPath.reset();
         secondaryPath.moveTo(p.x, p.y);
         secondaryPath.lineTo(Math.round(p.x + 0.2f * iconWidth), Math.round(p.y + stripeHeight));
         secondaryPath.lineTo(Math.round(p.x + iconWidth), Math.round(p.y + stripeHeight));
         secondaryPath.lineTo(Math.round(p.x + 0.8f * iconWidth), Math.round(p.y));
         secondaryPath.lineTo(p.x, p.y);
         secondaryPath.close();
         canvas.drawPath(secondaryPath, backgroundFill);
         canvas.drawPath(secondaryPath, secondaryStroke);
         
         p.y += stripeHeight;
         
         canvas.drawRect(Math.round(p.x + 0.2f * iconWidth), p.y, Math.round(p.x + iconWidth), PaintFactory.sumMinus(p.y, iconHeight, stripeHeight), secondaryFill);
         canvas.drawRect(Math.round(p.x + 0.2f * iconWidth), p.y, Math.round(p.x + iconWidth), PaintFactory.sumMinus(p.y, iconHeight, stripeHeight), secondaryStroke);
         canvas.save();
         canvas.rotate(90, p.x + 0.2f * iconWidth + 0.8f * iconWidth / 2, p.y + (iconHeight - stripeHeight) / 2);
         canvas.drawText((vervoerder2 != 4) ? Journey.getOperatorName(vervoerder2) : "NS",
                         p.x + 0.2f * iconWidth + 0.8f * iconWidth / 2,
                         p.y + (iconHeight - stripeHeight) / 2 + baseTextSize * density / 2 - 2 * density,
                         secondaryText);
                         
         canvas.restore();
         
         p.y -= stripeHeight;
         
         drawTrainIcon(canvas, p, thirdStroke);
         p.x += iconWidth;
      }
      return new Point(p.x, p.y);
   }
   
   /**
    * Draws the optional card-slot row first. After it, p.y sits below the slot row while p.x goes
    * back to the left padding, and the blocks are then drawn left to right from that point.
    */
   @Override
   public final void onDraw(Canvas canvas)
   {
      Point p = new Point(getPaddingLeft(), getPaddingTop());
      
      if (kaartType != 0)
      {
         float x = p.x;
         float y = p.y;
         
         // A half-spacing indent, matching the (int)spacing / 2 start of the slot row in
         // measureWidth.
         p.x += 0.5f * spacing;
         
         if (kaartType == 1)
            p = drawRoundSlot(canvas, p);
         else if (kaartType == 2)
            p = drawArcSlot(canvas, p);
         
         // The second slot goes on the same row: y is reset, while x has already been advanced
         // past the first slot.
         if (kaart2Type != 0)
         {
            p.y = y;
            
            if (kaart2Type == 1)
               p = drawRoundSlot(canvas, p);
            else if (kaart2Type == 2)
               p = drawArcSlot(canvas, p);
         }
         // p.y is not reset, so the blocks start below the slot row. If kaartType is neither 1 nor
         // 2, nothing advanced y, and the blocks start at the top.
         p.x = x;
      }
      
      if (vervoerder != 0)
      {
         // A single block under two slots is shifted right by half a slot width.
         if (vervoerder2 == 0 && kaartType != 0 && kaart2Type != 0)
         {
            p.x += slotWidth / 2;
         }
         p = drawSegment(canvas, p, true);
      }
      
      if (vervoerder2 != 0)
      {
         p = drawSegment(canvas, p, false);
      }
      
      // After drawSegment, p.x is the right edge of the last block, so the two diagonals span
      // exactly one block width leftwards from there and the full block height.
      if (nietUitchecken)
      {
         canvas.drawLine(Math.round(p.x - iconWidth), p.y, p.x, Math.round(p.y + iconHeight), warningStroke);
         canvas.drawLine(Math.round(p.x - iconWidth), Math.round(p.y + iconHeight), p.x, p.y, warningStroke);
      }
   }
   
   /**
    * Produces text such as "(left,top width,height) A(k) - B(k)". Empty parts are left out when a
    * code is 0.
    */
   @Override
   public final String toString()
   {
      StringBuilder s = new StringBuilder("(" + left + "," + top + " " + width + "," + height + ") ");
      s.append(vervoerder == 0 ? "" : Journey.typeToChar(vervoerder))
       .append(kaartType == 0 ? "" : "(" + TripOptions.kaartLetterOf(kaartType) + ")").append(" - ")
       .append(vervoerder2 == 0 ? "" : Journey.typeToChar(vervoerder2))
       .append(kaart2Type == 0 ? "" : "(" + TripOptions.kaartLetterOf(kaart2Type) + ")");
      return s.toString();
   }
   
   /**
    * Both dimensions come from the type fields and padding. The measure helpers also update the
    * measuredWidth and measuredHeight fields.
    */
   @Override
   public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
   {
      setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
   }
   
   /**
    * Each setter recolours and calls invalidate, but none calls requestLayout. A change that
    * alters the measured size is applied on the next measure pass.
    */
   public void setKaart2Type(int kaart2Type)
   {
      this.kaart2Type = kaart2Type;
      updatePaints();
      invalidate();
   }
   
   public void setKaartType(int kaartType)
   {
      this.kaartType = kaartType;
      updatePaints();
      invalidate();
   }
   
   public void setNietUitchecken(boolean nietUitchecken)
   {
      this.nietUitchecken = nietUitchecken;
      updatePaints();
      invalidate();
   }
   
   public void setSemiTransparant(boolean semiTransparant)
   {
      this.semiTransparant = semiTransparant;
      updatePaints();
      invalidate();
   }
   
   public void setVervoerder(int vervoerder)
   {
      this.vervoerder = vervoerder;
      updatePaints();
      invalidate();
   }

   public void setVervoerder2(int vervoerder2)
   {
      this.vervoerder2 = vervoerder2;
      updatePaints();
      invalidate();
   }
}
