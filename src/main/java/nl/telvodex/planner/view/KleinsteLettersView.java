/*
 * Draws text as a grid of single points on a canvas, using a hand-coded font in which every
 * character fits a cell three points wide and five points high. The constructor reads the starting
 * text and color from styled XML attributes and builds one Paint that every draw reuses. onMeasure
 * sizes the view from the text length and line count plus padding. onDraw walks the characters
 * left to right, turning each into a list of point coordinates for Canvas.drawPoints. setTekst and
 * setKleurCode change the shared state, then call invalidate and requestLayout so the framework
 * measures and draws again.
 */
package nl.telvodex.planner.view;

import advice.StyleableAttrs;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * KleinsteLettersView tekent de meegegeven tekst in de meegegeven kleur,
 * met een lettertype van 3 bij 5 punten per teken.
 */
public class KleinsteLettersView extends View {
    /**
     * Text to draw, which may be null; onMeasure and onDraw then reserve and draw nothing beyond
     * the padding. The field is public, so assigning it directly skips the invalidate and
     * requestLayout calls that setTekst makes.
     */
    public String tekst;
    /**
     * Color as an ARGB int. The gray value only survives when the styled attributes supply no
     * color. Assigning this field directly does not recolor paint; setKleurCode updates both.
     */
    public int kleurCode = Color.GRAY;
    /**
     * Single Paint shared by every drawPoints call in onDraw. It is final, so color changes go
     * through setColor on this same instance.
     */
    public final Paint paint;

    /**
     * Constructor used when the view is inflated from XML. The attributes have to be read before
     * paint is built, because paint takes its color from kleurCode as loaded here.
     */
    public KleinsteLettersView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributen laden: tekst en kleur
        final TypedArray tal = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.attrIds, 0, 0);
        // Reads the color attribute and passes the current gray value as the fallback, so a layout
        // without a color keeps gray.
        this.kleurCode = tal.getColor(25, this.kleurCode);
        // getString yields null when the attribute is not set, which leaves tekst null until
        // setTekst is called.
        this.tekst = tal.getString(0);
        // The TypedArray goes back to its pool here, so every read from tal has to come before
        // this call.
        tal.recycle();

        // Eigenschappen van het stift waarmee de lettertjes worden getekend instellen
        this.paint = new Paint();
        // drawPoints renders each point with the stroke width as its size. A width of 1 therefore
        // gives one unit per coordinate pair, matching the one-unit glyph grid.
        this.paint.setStrokeWidth(1f);
        // paint starts with the color just loaded, so the first draw already uses the XML color.
        this.paint.setColor(this.kleurCode);
        // FILL_AND_STROKE together with the stroke width decides how each point is filled when
        // drawPoints renders it.
        this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * Measures the text as a block of fixed-size character cells plus padding, then lets
     * resolveSizeAndState reconcile that wish with the parent's constraints.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Elk teken neemt 4 punten in de breedte in, elke regel 6 punten in de hoogte
        int breedte = getPaddingLeft() + getPaddingRight();
        // Null or empty text adds no width, so the view is then only as wide as its left and right
        // padding together.
        if ((tekst != null) && !tekst.isEmpty()) {
            // The last character needs no trailing gap column, hence the minus one. For "AB" that
            // is 4*2-1 = 7 units: two 3-wide cells with one gap column between them. The count
            // uses the whole string length, line breaks included.
            breedte += (4 * tekst.length()) - 1;
        }
        // With an EXACTLY spec the parent's size wins. With AT_MOST the smaller value is used, and
        // the too-small state bit is set when the text did not fit. With UNSPECIFIED the computed
        // width is used as it is.
        breedte = View.resolveSizeAndState(breedte, widthMeasureSpec, 0);

        int hoogte = getPaddingTop() + getPaddingBottom();
        // Null text adds no height. Empty text still measures one row of 5, because split on an
        // empty string yields one element.
        if (tekst != null) {
            // Lines are the pieces split on '\n', at least one, each 5 high with a 1-unit gap
            // between them: three lines give 6*3-1 = 17 units. String.split drops trailing empty
            // pieces, so "A\n" counts as one line.
            hoogte += ((6 * Math.max(1, tekst.split("\n").length)) - 1);
        }
        // Resolves the height against the vertical spec in the same way as the width.
        hoogte = View.resolveSizeAndState(hoogte, heightMeasureSpec, 0);

        // onMeasure has to end with this call. The values may carry the state bits added by
        // resolveSizeAndState.
        setMeasuredDimension(breedte, hoogte);
    }

    /**
     * Returns the current field value, which may be null when neither the attributes nor setTekst
     * supplied text.
     */
    public String getTekst() {
        return this.tekst;
    }

    /**
     * Draws each character at a cursor (x, y) that starts at the top-left padding corner. The
     * cursor moves 4 units right per character and 6 down per line break. Each glyph is a set of
     * (x, y) pairs with x offsets 0 to 2 and y offsets 0 to 4 from the cursor.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        // Nothing is drawn for null or empty text, so the view shows only its background.
        if ((this.tekst != null) && !this.tekst.isEmpty()) {
            // The loop works on a char array, so a character made of a surrogate pair counts as
            // two chars and takes two cells.
            final char[] chars = this.tekst.toCharArray();
            // The padding corner is kept in ox so that line breaks can send x back to the left
            // edge; oy holds the top edge for the first line.
            final int ox = getPaddingLeft();
            final int oy = getPaddingTop();
            // x and y are the top-left of the current cell. With a left padding of 2, the third
            // character's cell starts at x = 2 + 2*4 = 10.
            int x = ox;
            int y = oy;

            // Every character, including spaces and line breaks, ends with the x += 4 below. Cases
            // that move to a new line therefore set x 4 short of the column they want.
            for (final char aChar : chars) {
                float[] coords;

                // Each case builds a flat array of alternating x and y values, the layout
                // drawPoints expects. The order of pairs within a glyph does not change the
                // picture; only the set of points counts.
                switch (aChar) {
                    // A space draws no points but still takes up a full cell, because the advance
                    // below runs for it as well.
                    case ' ':
                        coords = new float[]{};
                        break;
                    // '!' is the middle column on rows 0 to 2 plus row 4, leaving row 3 empty as
                    // the gap above the dot.
                    case '!':
                        coords = new float[]{
                                x + 1, y,
                                x + 1, y + 1,
                                x + 1, y + 2,
                                x + 1, y + 4
                        };
                        break;
                    // '"' is two points in columns 0 and 2 on each of the top two rows.
                    case '"':
                        coords = new float[]{
                                x, y,
                                x + 2, y,
                                x, y + 1,
                                x + 2, y + 1
                        };
                        break;
                    // '#' fills both outer columns on all five rows and adds the middle column on
                    // rows 1 and 3. Column 0 is split across the first and last groups of pairs.
                    case '#':
                        coords = new float[]{
                                x, y,
                                x, y + 1,
                                x, y + 2,
                                x + 1, y + 1,

                                x + 2, y,
                                x + 2, y + 1,
                                x + 2, y + 2,
                                x + 2, y + 3,
                                x + 2, y + 4,

                                x + 1, y + 3,
                                x, y + 4,
                                x, y + 3
                        };
                        break;
                    // '\'' is a short mark in the middle column on the top two rows only.
                    case '\'':
                        coords = new float[]{
                                x + 1, y,
                                x + 1, y + 1
                        };
                        break;
                    // '(' is the middle column on rows 1 to 3, with its top and bottom points bent
                    // out to column 2.
                    case '(':
                        coords = new float[]{
                                x + 2, y,
                                x + 1, y + 1,
                                x + 1, y + 2,
                                x + 1, y + 3,
                                x + 2, y + 4
                        };
                        break;
                    // ')' mirrors '(': the same middle column, with its end points moved to column
                    // 0.
                    case ')':
                        coords = new float[]{
                                x + 0, y,
                                x + 1, y + 1,
                                x + 1, y + 2,
                                x + 1, y + 3,
                                x, y + 4
                        };
                        break;
                    // '*' is the two diagonals of the middle three rows, crossing at (x+1, y+2).
                    case '*':
                        coords = new float[]{
                                x, y + 1,
                                x + 1, y + 2,
                                x + 2, y + 3,
                                x, y + 3,
                                x + 2, y + 1
                        };
                        break;
                    // '+' is a plus centred on (x+1, y+2), with a horizontal arm across row 2 and
                    // a vertical arm reaching rows 1 and 3.
                    case '+':
                        coords = new float[]{
                                x, y + 2,
                                x + 1, y + 3,
                                x + 2, y + 2,
                                x + 1, y + 1,
                                x + 1, y + 2
                        };
                        break;
                    // ',' sits at the bottom of the cell: the middle column on row 3 and the left
                    // column on row 4.
                    case ',':
                        coords = new float[]{
                                x + 1, y + 3,
                                x, y + 4
                        };
                        break;
                    // '-' is a full-width bar on row 2, the middle row of the cell.
                    case '-':
                        coords = new float[]{
                                x, y + 2,
                                x + 1, y + 2,
                                x + 2, y + 2
                        };
                        break;
                    // '.' is a single point at the bottom of the middle column.
                    case '.':
                        coords = new float[]{
                                x + 1, y + 4
                        };
                        break;
                    // '/' runs from the bottom-left to the top-right corner, with two points in
                    // each outer column and one in the middle.
                    case '/':
                        coords = new float[]{
                                x + 0, y + 4,
                                x + 0, y + 3,
                                x + 1, y + 2,
                                x + 2, y + 1,
                                x + 2, y
                        };
                        break;
                    // '0' is the outline of the whole 3 by 5 cell, twelve points, with the middle
                    // column used only on the top and bottom rows.
                    case '0':
                        coords = new float[]{
                                x, y,
                                x + 1, y,
                                x + 2, y,
                                x + 2, y + 1,
                                x + 2, y + 2,
                                x + 2, y + 3,
                                x + 2, y + 4,
                                x + 1, y + 4,
                                x, y + 4,
                                x, y + 3,
                                x, y + 2,
                                x, y + 1
                        };
                        break;
                    // '1' uses only the right column, all five rows, so it sits against the next
                    // character rather than in the centre of its cell.
                    case '1':
                        coords = new float[]{
                                x + 2, y,
                                x + 2, y + 1,
                                x + 2, y + 2,
                                x + 2, y + 3,
                                x + 2, y + 4
                        };
                        break;
                    // '2' traces the top row, the right column down to row 2, the middle row, the
                    // left column down to row 4, and then the bottom row.
                    case '2':
                        coords = new float[]{
                                x, y,
                                x + 1, y,
                                x + 2, y,
                                x + 2, y + 1,
                                x + 2, y + 2,
                                x + 1, y + 2,
                                x, y + 2,
                                x, y + 3,
                                x, y + 4,
                                x + 1, y + 4,
                                x + 2, y + 4
                        };
                        break;
                    // '3' shares its first seven points with '2' and then continues down the right
                    // column instead of the left.
                    case '3':
                        coords = new float[]{
                                x, y,
                                x + 1, y,
                                x + 2, y,
                                x + 2, y + 1,
                                x + 2, y + 2,
                                x + 1, y + 2,
                                x, y + 2,
                                x + 2, y + 3,
                                x + 2, y + 4,
                                x + 1, y + 4,
                                x, y + 4
                        };
                        break;
                    // '4' is the left column on rows 0 to 2, the middle row, and the full right
                    // column.
                    case '4':
                        coords = new float[]{
                                x, y,
                                x, y + 1,
                                x, y + 2,
                                x + 1, y + 2,
                                x + 2, y + 2,
                                x + 2, y + 1,
                                x + 2, y,
                                x + 2, y + 3,
                                x + 2, y + 4
                        };
                        break;
                    // '5' is the left column on rows 0 to 2, the middle row, the right column on
                    // rows 3 and 4, the bottom row, and the rest of the top row last.
                    case '5':
                        coords = new float[]{
                                x, y,
                                x, y + 1,
                                x, y + 2,
                                x + 1, y + 2,
                                x + 2, y + 2,
                                x + 2, y + 3,
                                x + 2, y + 4,
                                x + 1, y + 4,
                                x, y + 4,
                                x + 1, y,
                                x + 2, y
                        };
                        break;
                    // '6' holds the same points as '5' plus (x, y+3), which closes the lower loop.
                    case '6':
                        coords = new float[]{
                                x, y,
                                x, y + 1,
                                x, y + 2,
                                x + 1, y + 2,
                                x + 2, y + 2,
                                x + 2, y + 3,
                                x + 2, y + 4,
                                x + 1, y + 4,
                                x, y + 4,
                                x, y + 3,
                                x + 1, y,
                                x + 2, y
                        };
                        break;
                    // '7' is the top row plus the full right column.
                    case '7':
                        coords = new float[]{
                                x, y,
                                x + 1, y,
                                x + 2, y,
                                x + 2, y + 1,
                                x + 2, y + 2,
                                x + 2, y + 3,
                                x + 2, y + 4
                        };
                        break;
                    // '8' is the full cell outline plus the centre point (x+1, y+2). The trailing
                    // comma in the initializer is legal Java and adds no element.
                    case '8':
                        coords = new float[]{
                                x, y,
                                x, y + 1,
                                x, y + 2,
                                x + 1, y + 2,
                                x, y + 3,
                                x, y + 4,
                                x + 1, y + 4,
                                x + 2, y + 4,
                                x + 2, y + 3,
                                x + 2, y + 2,
                                x + 2, y + 1,
                                x + 2, y,
                                x + 1, y,
                        };
                        break;
                    // '9' is the points of '6' turned half a turn about the cell centre: the
                    // bottom row, the full right column, the middle row, the left column on rows 0
                    // to 2 and the top row.
                    case '9':
                        coords = new float[]{
                                x, y + 4,
                                x + 1, y + 4,
                                x + 2, y + 4,
                                x + 2, y + 3,
                                x + 2, y + 2,
                                x + 1, y + 2,
                                x, y + 2,
                                x, y + 1,
                                x, y,
                                x + 1, y,
                                x + 2, y,
                                x + 2, y + 1
                        };
                        break;
                    // ':' is two points in the middle column, on rows 1 and 3.
                    case ':':
                        coords = new float[]{
                                x + 1, y + 1,
                                x + 1, y + 3
                        };
                        break;
                    // ';' adds (x, y+4) below the colon's two points, as a tail.
                    case ';':
                        coords = new float[]{
                                x + 1, y + 1,
                                x + 1, y + 3,
                                x, y + 4
                        };
                        break;
                    // '<' points left with its tip at (x, y+2), and both ends reach column 2.
                    case '<':
                        coords = new float[]{
                                x + 2, y,
                                x + 1, y + 1,
                                x, y + 2,
                                x + 1, y + 3,
                                x + 2, y + 4
                        };
                        break;
                    // '=' is two full-width bars on rows 1 and 3.
                    case '=':
                        coords = new float[]{
                                x, y + 1,
                                x + 1, y + 1,
                                x + 2, y + 1,
                                x + 2, y + 3,
                                x + 1, y + 3,
                                x, y + 3
                        };
                        break;
                    // '>' mirrors '<', with its tip at (x+2, y+2) and its ends in column 0.
                    case '>':
                        coords = new float[]{
                                x, y,
                                x + 1, y + 1,
                                x + 2, y + 2,
                                x + 1, y + 3,
                                x, y + 4
                        };
                        break;
                    // '?' is a short hook over rows 0 to 2 and a dot at the bottom of the middle
                    // column, leaving row 3 empty.
                    case '?':
                        coords = new float[]{
                                x + 1, y,
                                x + 2, y + 1,
                                x + 1, y + 2,
                                x + 1, y + 4
                        };
                        break;
                    // '@' spans all five rows with ten points and leaves (x, y+4) and (x+2, y+3)
                    // empty.
                    case '@':
                        coords = new float[]{
                                x + 1, y,
                                x, y + 1,
                                x + 1, y + 1,
                                x + 2, y + 1,
                                x + 2, y + 2,
                                x + 1, y + 2,
                                x, y + 2,
                                x, y + 3,
                                x + 1, y + 4,
                                x + 2, y + 4
                        };
                        break;
                    // Upper-case letters use the full five rows. 'A' is the top row without its
                    // left corner, both side columns and the crossbar on row 2; row 4 has only its
                    // two outer points.
                    case 'A':
                        coords = new float[]{
                                x, y,
                                x, y + 1,
                                x + 1, y,
                                x + 2, y,
                                x + 2, y + 1,
                                x + 2, y + 2,
                                x + 2, y + 3,
                                x + 1, y + 2,
                                x, y + 2,
                                x, y + 3,
                                x, y + 4,
                                x + 2, y + 4
                        };
                        break;
                    // 'B' has a full left column; its right side sits in column 1 on rows 0, 2 and
                    // 4 and in column 2 on rows 1 and 3, which gives two bumps.
                    case 'B':
                        coords = new float[]{
                                x, y,
                                x, y + 1,
                                x, y + 2,
                                x, y + 3,
                                x, y + 4,
                                x + 1, y + 4,
                                x + 2, y + 3,
                                x + 1, y + 2,
                                x + 2, y + 1,
                                x + 1, y
                        };
                        break;
                    // 'C' is the top row, the left column and the bottom row, open on the right.
                    case 'C':
                        coords = new float[]{
                                x + 2, y,
                                x + 1, y,
                                x, y,
                                x, y + 1,
                                x, y + 2,
                                x, y + 3,
                                x, y + 4,
                                x + 1, y + 4,
                                x + 2, y + 4
                        };
                        break;
                    // 'D' is the full left column, column 1 on rows 0 and 4, and column 2 on rows
                    // 1 to 3.
                    case 'D':
                        coords = new float[]{
                                x, y,
                                x, y + 1,
                                x, y + 2,
                                x, y + 3,
                                x, y + 4,
                                x + 1, y + 4,
                                x + 2, y + 3,
                                x + 2, y + 2,
                                x + 2, y + 1,
                                x + 1, y
                        };
                        break;
                    // 'E' is three full-width rows, on rows 0, 2 and 4, joined by the left column.
                    case 'E':
                        coords = new float[]{
                                x, y,
                                x + 1, y,
                                x, y + 1,
                                x, y + 2,
                                x + 1, y + 2,
                                x, y + 3,
                                x, y + 4,
                                x + 1, y + 4,
                                x + 2, y + 4,
                                x + 2, y + 2,
                                x + 2, y
                        };
                        break;
                    // 'F' drops the bottom row of 'E' except its left point. The trailing comma
                    // adds no element.
                    case 'F':
                        coords = new float[]{
                                x, y,
                                x + 1, y,
                                x, y + 1,
                                x, y + 2,
                                x, y + 3,
                                x + 1, y + 2,
                                x + 2, y + 2,
                                x + 2, y,
                                x, y + 4,
                        };
                        break;
                    // 'G' is the top row, the left column, the bottom row and the right column
                    // from row 2 down, plus the corner (x+2, y), leaving (x+2, y+1) empty.
                    case 'G':
                        coords = new float[]{
                                x, y,
                                x + 1, y,
                                x, y + 1,
                                x, y + 2,
                                x, y + 3,
                                x, y + 4,
                                x + 1, y + 4,
                                x + 2, y + 4,
                                x + 2, y + 3,
                                x + 2, y + 2,
                                x + 2, y
                        };
                        break;
                    // 'H' is both full side columns joined by the crossbar point (x+1, y+2).
                    case 'H':
                        coords = new float[]{
                                x, y,
                                x, y + 1,
                                x, y + 2,
                                x, y + 3,
                                x + 1, y + 2,
                                x + 2, y + 1,
                                x + 2, y + 2,
                                x + 2, y + 3,
                                x + 2, y + 4,
                                x, y + 4,
                                x + 2, y
                        };
                        break;
                    // 'I' is the top row, the middle column on rows 1 to 3, and the bottom row.
                    case 'I':
                        coords = new float[]{
                                x, y,
                                x + 1, y,
                                x + 2, y,
                                x + 1, y + 1,
                                x + 1, y + 2,
                                x + 1, y + 3,
                                x + 2, y + 4,
                                x + 1, y + 4,
                                x, y + 4
                        };
                        break;
                    // 'J' is the full right column, the bottom row and (x, y+3) as the hook.
                    case 'J':
                        coords = new float[]{
                                x, y + 3,
                                x, y + 4,
                                x + 1, y + 4,
                                x + 2, y + 4,
                                x + 2, y + 3,
                                x + 2, y + 2,
                                x + 2, y + 1,
                                x + 2, y
                        };
                        break;
                    // 'K' is the full left column, the join at (x+1, y+2), and the right column
                    // with row 2 left empty.
                    case 'K':
                        coords = new float[]{
                                x, y,
                                x, y + 1,
                                x, y + 2,
                                x, y + 3,
                                x + 1, y + 2,
                                x + 2, y + 3,
                                x + 2, y + 4,
                                x + 2, y + 1,
                                x + 2, y,
                                x, y + 4
                        };
                        break;
                    // 'L' is the full left column and the bottom row.
                    case 'L':
                        coords = new float[]{
                                x, y,
                                x, y + 1,
                                x, y + 2,
                                x, y + 3,
                                x, y + 4,
                                x + 1, y + 4,
                                x + 2, y + 4
                        };
                        break;
                    // 'M' is both full side columns with (x+1, y+1) as the dip between them.
                    case 'M':
                        coords = new float[]{
                                x, y + 4,
                                x, y + 3,
                                x, y + 2,
                                x, y + 1,
                                x, y,
                                x + 1, y + 1,
                                x + 2, y,
                                x + 2, y + 1,
                                x + 2, y + 2,
                                x + 2, y + 3,
                                x + 2, y + 4
                        };
                        break;
                    // 'N' fills both outer columns and the middle column on rows 1 to 3, thirteen
                    // points in all.
                    case 'N':
                        coords = new float[]{
                                x, y,
                                x, y + 1,
                                x + 1, y + 1,
                                x + 2, y,
                                x + 2, y + 1,
                                x + 2, y + 2,
                                x + 1, y + 2,
                                x, y + 2,
                                x, y + 3,
                                x, y + 4,
                                x + 1, y + 3,
                                x + 2, y + 3,
                                x + 2, y + 4
                        };
                        break;
                    // 'O' is the side columns on rows 1 to 3 plus the middle of the top and bottom
                    // rows, leaving the four corners empty.
                    case 'O':
                        coords = new float[]{
                                x, y + 1,
                                x, y + 2,
                                x, y + 3,
                                x + 1, y + 4,
                                x + 2, y + 3,
                                x + 2, y + 2,
                                x + 2, y + 1,
                                x + 1, y
                        };
                        break;
                    // 'P' is the full left column with a bowl of (x+1, y), (x+2, y+1) and (x+1,
                    // y+2).
                    case 'P':
                        coords = new float[]{
                                x, y,
                                x, y + 1,
                                x + 1, y,
                                x + 2, y + 1,
                                x + 1, y + 2,
                                x, y + 2,
                                x, y + 3,
                                x, y + 4
                        };
                        break;
                    // 'Q' is 'O' with (x+1, y+3) and the corner (x+2, y+4) added as the tail.
                    case 'Q':
                        coords = new float[]{
                                x, y + 1,
                                x, y + 2,
                                x, y + 3,
                                x + 1, y + 3,
                                x + 1, y + 4,
                                x + 2, y + 4,
                                x + 2, y + 3,
                                x + 2, y + 2,
                                x + 2, y + 1,
                                x + 1, y
                        };
                        break;
                    // 'R' is the full left column, a bowl through (x+1, y), (x+2, y+1) and (x+1,
                    // y+2), and a leg down to (x+2, y+4).
                    case 'R':
                        coords = new float[]{
                                x, y + 4,
                                x, y + 3,
                                x, y + 2,
                                x, y + 1,
                                x, y,
                                x + 1, y,
                                x + 2, y + 1,
                                x + 1, y + 2,
                                x + 1, y + 3,
                                x + 2, y + 4
                        };
                        break;
                    // 'S' runs from the top-right corner through the left column at row 1, across
                    // the middle diagonally, and ends at the bottom-left corner.
                    case 'S':
                        coords = new float[]{
                                x + 2, y,
                                x + 1, y,
                                x, y + 1,
                                x + 1, y + 2,
                                x + 2, y + 3,
                                x + 1, y + 4,
                                x, y + 4
                        };
                        break;
                    // 'T' is the top row plus the middle column down to row 4.
                    case 'T':
                        coords = new float[]{
                                x, y,
                                x + 1, y,
                                x + 2, y,
                                x + 1, y + 1,
                                x + 1, y + 2,
                                x + 1, y + 3,
                                x + 1, y + 4
                        };
                        break;
                    // 'U' is both side columns on rows 0 to 3 closed by (x+1, y+4) at the bottom.
                    case 'U':
                        coords = new float[]{
                                x, y,
                                x, y + 1,
                                x, y + 2,
                                x, y + 3,
                                x + 1, y + 4,
                                x + 2, y + 3,
                                x + 2, y + 2,
                                x + 2, y + 1,
                                x + 2, y
                        };
                        break;
                    // 'V' is both side columns on rows 0 to 2 meeting in the middle column on rows
                    // 3 and 4.
                    case 'V':
                        coords = new float[]{
                                x, y,
                                x, y + 1,
                                x, y + 2,
                                x + 1, y + 3,
                                x + 2, y + 2,
                                x + 2, y + 1,
                                x + 2, y,
                                x + 1, y + 4
                        };
                        break;
                    case 'W':
                        coords = new float[]{
                                x, y,
                                x, y + 1,
                                x, y + 2,
                                x + 1, y + 2,
                                x + 1, y + 1,
                                x + 2, y,
                                x + 2, y + 1,
                                x + 2, y + 2,
                                x + 2, y + 3,
                                x + 2, y + 4,
                                x + 1, y + 3,
                                x, y + 3,
                                x, y + 4
                        };
                        break;
                    // 'X' is the four corners joined by the middle column on rows 1 to 3.
                    case 'X':
                        coords = new float[]{
                                x, y,
                                x + 1, y + 1,
                                x + 1, y + 2,
                                x + 1, y + 3,
                                x, y + 4,
                                x + 2, y + 4,
                                x + 2, y
                        };
                        break;
                    // 'Y' is the outer columns on the top two rows and the middle column from row
                    // 2 down to row 4.
                    case 'Y':
                        coords = new float[]{
                                x, y,
                                x + 2, y,
                                x, y + 1,
                                x + 2, y + 1,
                                x + 1, y + 2,
                                x + 1, y + 3,
                                x + 1, y + 4
                        };
                        break;
                    // 'Z' is the top row, the diagonal (x+2, y+1), (x+1, y+2), (x, y+3), and the
                    // bottom row with (x, y+4).
                    case 'Z':
                        coords = new float[]{
                                x, y,
                                x + 1, y,
                                x + 2, y,
                                x + 2, y + 1,
                                x + 1, y + 2,
                                x, y + 3,
                                x, y + 4,
                                x + 1, y + 4,
                                x + 2, y + 4
                        };
                        break;
                    // '[' is the middle column on all five rows with its ends bent right to column
                    // 2.
                    case '[':
                        coords = new float[]{
                                x + 1, y,
                                x + 2, y,
                                x + 1, y + 1,
                                x + 1, y + 2,
                                x + 1, y + 3,
                                x + 1, y + 4,
                                x + 2, y + 4
                        };
                        break;
                    // '\\' mirrors '/', running from the top-left to the bottom-right corner.
                    case '\\':
                        coords = new float[]{
                                x, y,
                                x, y + 1,
                                x + 1, y + 2,
                                x + 2, y + 3,
                                x + 2, y + 4
                        };
                        break;
                    // ']' mirrors '[', with its ends bent left to column 0.
                    case ']':
                        coords = new float[]{
                                x, y,
                                x + 1, y,
                                x + 1, y + 1,
                                x + 1, y + 2,
                                x + 1, y + 3,
                                x + 1, y + 4,
                                x, y + 4
                        };
                        break;
                    // '^' is three points on the top two rows, peaking at (x+1, y).
                    case '^':
                        coords = new float[]{
                                x, y + 1,
                                x + 1, y,
                                x + 2, y + 1
                        };
                        break;
                    // '_' is a full-width bar on row 4, the bottom of the cell.
                    case '_':
                        coords = new float[]{
                                x, y + 4,
                                x + 1, y + 4,
                                x + 2, y + 4
                        };
                        break;
                    // '`' is two points falling from (x+1, y) to (x+2, y+1).
                    case '`':
                        coords = new float[]{
                                x + 1, y,
                                x + 2, y + 1
                        };
                        break;
                    // Lower-case glyphs share the same 3 by 5 cell, and no glyph in this switch
                    // reaches past row 4, so letters such as 'g', 'p' and 'y' stay within the
                    // cell. 'a' uses eight points and reaches up to row 0.
                    case 'a':
                        coords = new float[]{
                                x + 1, y,
                                x + 2, y + 1,
                                x + 2, y + 2,
                                x + 1, y + 2,
                                x , y + 3,
                                x + 1, y + 4,
                                x + 2, y + 4,
                                x + 2, y + 3
                        };
                        break;
                    // 'b' is the full left column with a bowl of (x+1, y+2), (x+2, y+3) and (x+1,
                    // y+4).
                    case 'b':
                        coords = new float[]{
                                x, y,
                                x, y + 1,
                                x, y + 2,
                                x + 1, y + 2,
                                x + 2, y + 3,
                                x + 1, y + 4,
                                x, y + 4,
                                x, y + 3
                        };
                        break;
                    // 'c' keeps to rows 2 to 4: a top bar on row 2, the left column and a bottom
                    // bar on row 4.
                    case 'c':
                        coords = new float[]{
                                x + 2, y + 2,
                                x + 1, y + 2,
                                x, y + 2,
                                x, y + 3,
                                x, y + 4,
                                x + 1, y + 4,
                                x + 2, y + 4
                        };
                        break;
                    // 'd' is the full right column with a bowl of (x+1, y+2), (x, y+3) and (x+1,
                    // y+4).
                    case 'd':
                        coords = new float[]{
                                x + 2, y,
                                x + 2, y + 1,
                                x + 2, y + 2,
                                x + 1, y + 2,
                                x , y + 3,
                                x + 1, y + 4,
                                x + 2, y + 4,
                                x + 2, y + 3
                        };
                        break;
                    // 'e' has a closed top half over rows 0 to 2 and ends at (x+1, y+4).
                    case 'e':
                        coords = new float[]{
                                x, y + 1,
                                x + 1, y,
                                x + 2, y + 1,
                                x + 2, y + 2,
                                x + 1, y + 2,
                                x, y + 2,
                                x, y + 3,
                                x + 1, y + 4
                        };
                        break;
                    // 'f' curves from (x+2, y) to the left column, with a cross point at (x+1,
                    // y+2) and a stem down to row 4.
                    case 'f':
                        coords = new float[]{
                                x + 2, y,
                                x + 1, y,
                                x, y + 1,
                                x, y + 2,
                                x + 1, y + 2,
                                x, y + 3,
                                x, y + 4
                        };
                        break;
                    // 'g' has a loop over rows 0 to 2 and a tail down to (x+1, y+4), all within
                    // the cell.
                    case 'g':
                        coords = new float[]{
                                x + 1, y + 4,
                                x + 2, y + 3,
                                x + 2, y + 2,
                                x + 1, y + 2,
                                x, y + 1,
                                x + 1, y,
                                x + 2, y,
                                x + 2, y + 1
                        };
                        break;
                    // 'h' is the full left column, (x+1, y+2), and the right column on rows 3 and
                    // 4.
                    case 'h':
                        coords = new float[]{
                                x, y,
                                x, y + 1,
                                x, y + 2,
                                x, y + 3,
                                x + 1, y + 2,
                                x + 2, y + 3,
                                x + 2, y + 4,
                                x, y + 4
                        };
                        break;
                    // 'i' is the middle column with row 1 left empty as the gap under the dot at
                    // row 0.
                    case 'i':
                        coords = new float[]{
                                x + 1, y + 4,
                                x + 1, y + 3,
                                x + 1, y + 2,
                                x + 1, y
                        };
                        break;
                    // 'j' is the right column on rows 0, 2 and 3, leaving row 1 empty under the
                    // dot, with a hook through (x+1, y+4) to (x, y+3).
                    case 'j':
                        coords = new float[]{
                                x, y + 3,
                                x + 1, y + 4,
                                x + 2, y + 3,
                                x + 2, y + 2,
                                x + 2, y
                        };
                        break;
                    // 'k' is the full left column, the join at (x+1, y+2), and the right column on
                    // rows 1, 3 and 4.
                    case 'k':
                        coords = new float[]{
                                x, y,
                                x, y + 1,
                                x, y + 2,
                                x, y + 3,
                                x + 1, y + 2,
                                x + 2, y + 3,
                                x + 2, y + 4,
                                x + 2, y + 1,
                                x, y + 4
                        };
                        break;
                    // 'l' is the left column on rows 0 to 3 ending at (x+1, y+4).
                    case 'l':
                        coords = new float[]{
                                x, y,
                                x, y + 1,
                                x, y + 2,
                                x, y + 3,
                                x + 1, y + 4
                        };
                        break;
                    // 'm' keeps to rows 2 to 4, using both outer columns with a middle point on
                    // rows 2 and 3.
                    case 'm':
                        coords = new float[]{
                                x, y + 4,
                                x, y + 3,
                                x + 1, y + 3,
                                x + 2, y + 4,
                                x + 2, y + 3,
                                x + 1, y + 2,
                                x, y + 2
                        };
                        break;
                    // 'n' is the left column on rows 2 to 4, (x+1, y+2), and the right column on
                    // rows 3 and 4.
                    case 'n':
                        coords = new float[]{
                                x, y + 4,
                                x, y + 3,
                                x, y + 2,
                                x + 1, y + 2,
                                x + 2, y + 3,
                                x + 2, y + 4
                        };
                        break;
                    // 'o' is four points in a diamond around the empty centre (x+1, y+3).
                    case 'o':
                        coords = new float[]{
                                x, y + 3,
                                x + 1, y + 4,
                                x + 2, y + 3,
                                x + 1, y + 2
                        };
                        break;
                    // 'p' has a loop over rows 1 to 3 and its stem down the left column to row 4.
                    case 'p':
                        coords = new float[]{
                                x, y + 1,
                                x, y + 2,
                                x + 1, y + 1,
                                x + 2, y + 2,
                                x + 1, y + 3,
                                x, y + 3,
                                x, y + 4
                        };
                        break;
                    // 'q' has a loop over rows 1 to 3 and its stem down the right column to row 4.
                    case 'q':
                        coords = new float[]{
                                x, y + 2,
                                x + 1, y + 1,
                                x + 2, y + 2,
                                x + 1, y + 3,
                                x + 2, y + 3,
                                x + 2, y + 4
                        };
                        break;
                    // 'r' is the left column on rows 2 to 4 with an arm through (x+1, y+2) to
                    // (x+2, y+3).
                    case 'r':
                        coords = new float[]{
                                x, y + 4,
                                x, y + 3,
                                x, y + 2,
                                x + 1, y + 2,
                                x + 2, y + 3
                        };
                        break;
                    // 's' zigzags with one point per row, from (x+1, y) down to (x+1, y+4).
                    case 's':
                        coords = new float[]{
                                x + 1, y,
                                x, y + 1,
                                x + 1, y + 2,
                                x + 2, y + 3,
                                x + 1, y + 4
                        };
                        break;
                    // 't' is a cross bar on row 2, the middle column on rows 1 to 3, and a foot at
                    // (x+2, y+4).
                    case 't':
                        coords = new float[]{
                                x + 1, y + 1,
                                x, y + 2,
                                x + 1, y + 2,
                                x + 2, y + 2,
                                x + 1, y + 3,
                                x + 2, y + 4
                        };
                        break;
                    // 'u' is both side columns on rows 2 and 3 closed by a bottom bar on row 4.
                    case 'u':
                        coords = new float[]{
                                x, y + 2,
                                x, y + 3,
                                x + 1, y + 4,
                                x + 2, y + 4,
                                x + 2, y + 3,
                                x + 2, y + 2
                        };
                        break;
                    // 'v' is three points: both outer columns on row 3 meeting at (x+1, y+4).
                    case 'v':
                        coords = new float[]{
                                x, y + 3,
                                x + 1, y + 4,
                                x + 2, y + 3
                        };
                        break;
                    // 'w' is the left column on rows 2 to 4, a middle point on rows 3 and 4, and
                    // the right column on rows 2 and 3.
                    case 'w':
                        coords = new float[]{
                                x, y + 2,
                                x, y + 3,
                                x, y + 4,
                                x + 1, y + 4,
                                x + 1, y + 3,
                                x + 2, y + 3,
                                x + 2, y + 2
                        };
                        break;
                    // 'x' has three corners of the rows 2 to 4 square plus its centre; the
                    // trailing comma adds no element.
                    case 'x':
                        coords = new float[]{
                                x, y + 2,
                                x + 1, y + 3,
                                x, y + 4,
                                x + 2, y + 4,
                                x + 2, y + 2,
                        };
                        break;
                    // 'y' has four points: a diagonal from (x, y+2) to (x, y+4) through (x+1,
                    // y+3), plus (x+2, y+2).
                    case 'y':
                        coords = new float[] {
                                x, y + 2,
                                x + 1, y + 3,
                                x, y + 4,
                                x + 2, y + 2
                        };
                        break;
                    // 'z' is a bar on row 2, (x+1, y+3) as the diagonal, and a bar on row 4.
                    case 'z':
                        coords = new float[] {
                                x, y + 2,
                                x + 1, y + 2,
                                x + 2, y + 2,
                                x + 1, y + 3,
                                x, y + 4,
                                x + 1, y + 4,
                                x + 2, y + 4
                        };
                        break;
                    // '{' is the middle column on rows 0, 1, 3 and 4 with its centre point pushed
                    // left to (x, y+2).
                    case '{':
                        coords = new float[] {
                                x + 1, y,
                                x + 1, y + 1,
                                x, y + 2,
                                x + 1, y + 3,
                                x + 1, y + 4,
                        };
                        break;
                    // '|' is the middle column on all five rows.
                    case '|':
                        coords = new float[] {
                                x + 1, y,
                                x + 1, y + 1,
                                x + 1, y + 2,
                                x + 1, y + 3,
                                x + 1, y + 4,
                        };
                        break;
                    // '}' mirrors '{', with its centre point pushed right to (x+2, y+2).
                    case '}':
                        coords = new float[] {
                                x + 1, y,
                                x + 1, y + 1,
                                x + 2, y + 2,
                                x + 1, y + 3,
                                x + 1, y + 4
                        };
                        break;
                    // '~' is three points stepping from (x, y+1) down to the right along row 2.
                    case '~':
                        coords = new float[] {
                                x, y + 1,
                                x + 1, y + 2,
                                x + 2, y + 2
                        };
                        break;
                    case '\n':
                        // Naar het begin van de volgende regel; x wordt hieronder weer met 4 verhoogd
                        x = ox - 4;
                        // y moves one 6-unit line down, matching the line height onMeasure
                        // reserves. With a top padding of 2, the second line starts at y = 8 and
                        // the third at y = 14.
                        y += 6;
                        // The line break itself draws nothing.
                        coords = new float[]{};
                        break;
                    // A carriage return only sends x back to the left edge and leaves y alone. In
                    // a "\r\n" pair the newline then moves y down, and after each of the two
                    // advances x is back at ox.
                    case '\r':
                        x = ox - 4;
                        coords = new float[]{};
                        break;
                    // A character without its own case, such as a tab or a letter outside ASCII,
                    // becomes a single point at the cell centre (x+1, y+2) and still takes up one
                    // cell.
                    default:
                        coords = new float[]{
                                x + 1, y + 2
                        };
                        break;
                }

                // Empty arrays come from the space, '\n' and '\r' cases; skipping them means
                // drawPoints only runs when there are points to draw.
                if (coords.length > 0) {
                    canvas.drawPoints(coords, this.paint);
                }
                // Advances one cell: 3 glyph columns plus 1 gap column, the same 4 that onMeasure
                // multiplies by. For the line-break cases this brings x from ox-4 back to ox.
                x += 4;
            }
        }
    }

    /**
     * Updates the field and paint together so the next onDraw uses the new color; invalidate
     * schedules that redraw.
     */
    public void setKleurCode(int kleurCode) {
        this.kleurCode = kleurCode;
        this.paint.setColor(kleurCode);
        invalidate();
        requestLayout();
    }

    /**
     * invalidate redraws the new text, and requestLayout is needed as well because onMeasure
     * derives the view size from the text. Null is accepted and then draws nothing.
     */
    public void setTekst(String tekst) {
        this.tekst = tekst;
        invalidate();
        requestLayout();
    }

    /**
     * Same behavior as setTekst, reachable under the name setText.
     */
    public void setText(String tekst) {
        this.setTekst(tekst);
    }
}
