/*
 * Checks the advice and planner views by building each one in code or from a Robolectric attribute
 * set and drawing it into an ARGB bitmap with draw. It then counts the pixels that exactly match a
 * resource colour with count, so every assertion rests on pixel counts in a region or on a
 * measured height of minutes times 8 px. Several tests read package-visible fields of the views
 * (text and label sizes, the clear icon, the zoom state, a paint) to place their regions. The
 * field and pinch tests feed hand-built MotionEvents through dispatchTouchEvent, in the order
 * Android delivers them.
 */
package nl.telvodex.planner.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import app.codes.ClockTime;
import app.codes.Journey;
import app.codes.TripAdvice;

import nl.telvodex.planner.R;
import nl.telvodex.planner.view.adviezen.OVChipkaartView;
import nl.telvodex.planner.view.adviezen.SamenvattingRelativeLayout;
import nl.telvodex.planner.view.adviezen.SnelstePijlView;
import nl.telvodex.planner.view.adviezen.TijdLiniaalView;
import nl.telvodex.planner.view.adviezen.TijdslijnView;
import nl.telvodex.planner.view.adviezen.TreinRitView;
import nl.telvodex.planner.view.adviezen.WandelingView;
import nl.telvodex.planner.view.planner.ClearableAutoCompleteTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The advice screen's views, the clearable station field and the zoomable board container, built
 * as the screens build them (in code, or from attributes) and drawn into a bitmap. At xxhdpi a
 * minute is 8 px.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class, qualifiers = "xxhdpi")
public class AdviezenViewsTest {
    /**
     * JUnit makes a new instance per test, so each test resolves its colours against the current
     * Robolectric application at xxhdpi.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * A spec of 0 is UNSPECIFIED with size 0, so the height, and the width too when 0 is passed,
     * is left to the view. The bitmap is at least 1 by 1 because createBitmap rejects a zero size,
     * and laying out over the whole bitmap makes the view draw over all of it.
     */
    private static Bitmap draw(View v, int widthSpec) {
        v.measure(widthSpec, 0);
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getMeasuredWidth()), Math.max(1, v.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        v.layout(0, 0, b.getWidth(), b.getHeight());
        v.draw(new Canvas(b));
        return b;
    }

    /**
     * Counts the pixels exactly equal to the colour in the half-open box [x0,x1) by [y0,y1),
     * clipped to the bitmap. A box reaching past an edge counts only its inside part, and an empty
     * or inverted box gives 0.
     */
    private static int count(Bitmap b, int x0, int y0, int x1, int y1, int color) {
        int n = 0;
        for (int y = Math.max(0, y0); y < Math.min(y1, b.getHeight()); y++)
            for (int x = Math.max(0, x0); x < Math.min(x1, b.getWidth()); x++)
                if (b.getPixel(x, y) == color) n++;
        return n;
    }

    private static int count(Bitmap b, int color) {
        return count(b, 0, 0, b.getWidth(), b.getHeight(), color);
    }

    /**
     * Gives the ARGB int of a colour resource, the same form getPixel returns, so comparisons are
     * exact.
     */
    private int color(int res) {
        return ContextCompat.getColor(ctx, res);
    }

    @Test
    public void treinRitInZijnRoutekleur() {
        // as AdviezenActivity builds a ride
        TreinRitView rit = new TreinRitView(ctx);
        // Times are read as hhmm, as the height checks show: 12:00 to 12:30 is 30 minutes, 240 px
        // at 8 px a minute.
        rit.setStartTijd(new ClockTime(1200));
        rit.setEindTijd(new ClockTime(1230));
        rit.setMinimaleBreedte(40);
        rit.setTreinNummer("IC1100");
        // Width spec 0 is UNSPECIFIED, so the ride sizes itself both ways.
        Bitmap b = draw(rit, 0);
        assertEquals(30 * 8, b.getHeight());
        int route = Journey.getProductIcon(ctx, "IC1100");
        // The value getProductIcon gives for IC1100 is compared as a pixel colour; more than 3000
        // such pixels means the ride's body is filled, not merely outlined.
        assertTrue(count(b, route) > 3000);
        // the arrow is filled in the normal colour, in the little-slack colour with weinig speling
        assertTrue(count(b, color(0x7f0600f3)) > 0);
        // The little-slack colour is absent before setWeinigSpeling(true) and present after, so
        // that flag alone brings it in.
        assertEquals(0, count(b, color(0x7f060114)));
        rit.setWeinigSpeling(true);
        assertTrue(count(draw(rit, 0), color(0x7f060114)) > 0);

        // a bus takes both colours of its operator, as two dashed lines
        rit.setVervoerder(1);
        // With operator 1 and the label bus 12, no pixel of the IC1100 route colour may remain,
        // and both operator colours must each cover more than 100 pixels.
        rit.setTreinNummer("bus 12");
        b = draw(rit, 0);
        assertEquals(0, count(b, route));
        assertTrue(count(b, Journey.getOperatorColor(ctx, 1)) > 100);
        assertTrue(count(b, Journey.getOperatorSecondaryColor(ctx, 1)) > 100);

        // from the attributes: the times and two colours
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.startTijd, "1200")
                .addAttribute(R.attr.eindTijd, "1215")
                .addAttribute(R.attr.kleurCode, "#FF00FF00")
                .addAttribute(R.attr.kleurCode2, "#FF0000FF")
                .build();
        // The two-argument constructor reads the attributes as inflation would. The colours given
        // as ARGB strings must show up as exact pixels, and 12:00 to 12:15 gives 15 minutes, 120
        // px.
        b = draw(new TreinRitView(ctx, attrs), 0);
        assertEquals(15 * 8, b.getHeight());
        assertTrue(count(b, 0xFF00FF00) > 100);
        assertTrue(count(b, 0xFF0000FF) > 100);
    }

    @Test
    public void tijdLiniaalUrenOpHunTijd() {
        // 9:30 to 11:30 is 120 minutes, 960 px, plus 60 px of margin.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.startTijd, "930")
                .addAttribute(R.attr.eindTijd, "1130")
                .build();
        TijdLiniaalView liniaal = new TijdLiniaalView(ctx, attrs);
        Bitmap b = draw(liniaal, 0);
        // two hours plus the room above and below
        assertEquals(120 * 8 + 60, b.getHeight());
        // time runs upwards: the hour labels sit at 10:00 and 11:00, none at 9:45
        int tekst = color(R.color.text);
        // bodem is the y of the start time 9:30, below 30 px of top margin and 960 px of span.
        // Because time runs upwards, 10:00 lies 240 px above it (y 750) and 11:00 lies 720 px
        // above it (y 270).
        int bodem = 30 + 120 * 8;
        int w = liniaal.textWidth;
        int h = liniaal.textHeight;
        // Each band reaches one text height either side of the hour line and spans textWidth from
        // the left edge; more than 20 text pixels counts as a drawn label.
        assertTrue(count(b, 0, bodem - 30 * 8 - h, w, bodem - 30 * 8 + h, tekst) > 20);
        assertTrue(count(b, 0, bodem - 90 * 8 - h, w, bodem - 90 * 8 + h, tekst) > 20);
        // 9:45 lies 120 px above bodem, at y 870, and a band of half a text height each way must
        // hold no text pixel, so quarters get no label.
        assertEquals(0, count(b, 0, bodem - 15 * 8 - h / 2, w, bodem - 15 * 8 + h / 2, tekst));

        // a span shorter than 75 minutes is stretched to 75
        liniaal.setEindTijd(new ClockTime(1000));
        // 9:30 to 10:00 is only 30 minutes, so the height becomes 75 * 8 + 60 = 660.
        assertEquals(75 * 8 + 60, draw(liniaal, 0).getHeight());
    }

    @Test
    public void tijdslijnVultVanStartTotEind() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.startTijd, "1200")
                .addAttribute(R.attr.eindTijd, "1230")
                .addAttribute(R.attr.maximumTijd, "1300")
                .build();
        TijdslijnView lijn = new TijdslijnView(ctx, attrs);
        // An EXACTLY width of 300 makes every filled row 300 px wide, so the whole gracht count
        // can be predicted.
        Bitmap b = draw(lijn, View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        // The height follows the maximum time: 12:00 to 13:00 is 60 minutes, 480 px, not the 30
        // minutes to the end time.
        assertEquals(60 * 8, b.getHeight());
        // the fill runs from below the label at the end time (30 minutes down) to the bottom
        int gracht = color(R.color.gracht);
        assertEquals(0, count(b, 0, 0, 300, 30 * 8, gracht));
        // Time runs upwards, so 12:30 lies 240 px from the top; the fill covers rows 240 +
        // labelHeight to 480, which is 240 - labelHeight rows of 300 px. If labelHeight were 40
        // that would be 60000 pixels, and the equality allows no other pixel of exactly that
        // colour.
        assertEquals(300 * (30 * 8 - lijn.labelHeight), count(b, gracht));
        assertTrue(count(b, color(R.color.text)) > 0);

        // more than twelve hours to the maximum hides it
        lijn.setMaximumTijd(new ClockTime(10100));
        // A maximum far enough out hides the view through its visibility rather than drawing it.
        assertEquals(View.GONE, lijn.getVisibility());
    }

    @Test
    public void snelstePijlZegtHoeveelLanger() {
        SnelstePijlView pijl = new SnelstePijlView(ctx);
        pijl.setStartTijd(new ClockTime(1200));
        pijl.setEindTijd(new ClockTime(1245));
        pijl.setSnelsteInMinuten(30);
        Bitmap b = draw(pijl, 0);
        assertEquals(45 * 8, b.getHeight());
        assertTrue(count(b, color(R.color.text)) > 100);
        // A 45-minute ride against a fastest of 30 gives the 15-minute difference, while the
        // height still follows the ride's own 45 minutes.
        assertEquals("15 minuten langer", pijl.getContentDescription());

        pijl.setEindTijd(new ClockTime(1231));
        draw(pijl, 0);
        // 12:00 to 12:31 is 31 minutes, one more than the fastest, and one minute gets its own
        // wording.
        assertEquals("één minuut langer", pijl.getContentDescription());

        pijl.setEindTijd(new ClockTime(1245));
        pijl.setSnelste(true);
        draw(pijl, 0);
        // Marked as fastest, the arrow describes its own duration instead of a difference.
        assertEquals("45 min", pijl.getContentDescription());
    }

    @Test
    public void ovChipkaartenNaarType() {
        int anoniem = color(R.color.ov_chipkaart_color);
        int persoonlijk = color(R.color.ov_chip_color);
        OVChipkaartView kaart = new OVChipkaartView(ctx);
        kaart.setKaartType(1);
        // At xxhdpi with font scale 1 one sp is 3 px, so a chip of 8 by 4 sp is 24 by 12, which is
        // 288 pixels for card type 1.
        Bitmap b = draw(kaart, 0);
        // one chip of 8 by 4 sp
        assertEquals(24 * 12, count(b, anoniem));
        assertEquals(0, count(b, persoonlijk));

        // Type 2 on both cards gives two personal chips, 576 pixels, and no anonymous one.
        kaart.setKaartType(2);
        kaart.setKaart2Type(2);
        b = draw(kaart, 0);
        assertEquals(0, count(b, anoniem));
        assertEquals(2 * 24 * 12, count(b, persoonlijk));
    }

    @Test
    public void wandelingAlleenMetOverchecken() {
        WandelingView wandeling = new WandelingView(ctx);
        wandeling.setMinimaleBreedte(40);
        wandeling.setStartTijd(new ClockTime(1200));
        wandeling.setEindTijd(new ClockTime(1220));
        Bitmap b = draw(wandeling, 0);
        // 20 minutes is 160 px, and with no overcheck time every pixel stays 0, fully transparent,
        // so a plain walk draws nothing.
        assertEquals(20 * 8, b.getHeight());
        assertEquals(b.getWidth() * b.getHeight(), count(b, 0));

        // checking over until 12:10: the marker covers the first ten minutes, the lower half
        wandeling.setOvercheckTijd(new ClockTime(1210));
        b = draw(wandeling, 0);
        int w = b.getWidth();
        // Time runs upwards, so 12:00 to 12:10 is the bottom 80 px. Rows 0 to 77 must stay fully
        // transparent, and row 78 is in neither box, so an edge pixel there can fall either way.
        assertEquals(w * 78, count(b, 0, 0, w, 78, 0));
        // Rows 79 to 159 are 81 rows, and at least 100 of their pixels must be non-transparent,
        // which is the marker.
        assertTrue(count(b, 0, 79, w, 160, 0) < w * 81 - 100);
    }

    @Test
    public void samenvattingMetPrijsInEuro() throws Exception {
        // prijs is in cents, so 1250 becomes €12,50 with a decimal comma. number is set before the
        // layout is built from the advice, and with number 4 the first child reads Beste.
        TripAdvice advies = new TripAdvice(new JSONObject("{\"prijs\":1250}"));
        advies.number = 4;
        SamenvattingRelativeLayout samenvatting = new SamenvattingRelativeLayout(ctx, advies);
        assertEquals("Beste", ((TextView) samenvatting.getChildAt(0)).getText().toString());
        assertEquals("\u20AC12,50", ((TextView) samenvatting.getChildAt(1)).getText().toString());
        // without a price no amount
        samenvatting = new SamenvattingRelativeLayout(ctx, new TripAdvice(new JSONObject("{}")));
        // An advice without prijs leaves the amount's text empty.
        assertEquals("", ((TextView) samenvatting.getChildAt(1)).getText().toString());
    }

    @Test
    public void kleinsteLettersUitDeAttributen() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.text, "AB")
                .addAttribute(R.attr.kleurCode, "#FFFF0000")
                .build();
        Bitmap b = draw(new KleinsteLettersView(ctx, attrs), 0);
        // The text AB at this size measures exactly 7 by 5 px.
        assertEquals(7, b.getWidth());
        assertEquals(5, b.getHeight());
        // every dot in red
        int rood = 0;
        for (int y = 0; y < 5; y++)
            for (int x = 0; x < 7; x++)
                if (b.getPixel(x, y) != 0) {
                    // Alpha is masked off, so partly transparent dots still count if their RGB is
                    // pure red; more than 20 of the 35 pixels must be such dots.
                    assertEquals(0xFF0000, b.getPixel(x, y) & 0xFFFFFF);
                    rood++;
                }
        assertTrue(rood > 20);
    }

    /**
     * A one-finger event at y 50, half the height of the 100 px field.
     */
    private static MotionEvent tik(int action, float x) {
        return MotionEvent.obtain(0, 0, action, x, 50, 0);
    }

    @Test
    public void wisIcoonAlleenMetTekstEnEenTikWist() {
        ClearableAutoCompleteTextView veld = new ClearableAutoCompleteTextView(ctx, null);
        veld.setLayoutParams(new ViewGroup.LayoutParams(600, 100));
        // Index 2 of left, top, right, bottom is the end drawable, where the clear icon appears
        // only while there is text.
        assertNull(veld.getCompoundDrawables()[2]);
        veld.setText("Utrecht");
        assertSame(veld.clearIcon, veld.getCompoundDrawables()[2]);
        // Measuring and laying out at 600 by 100 gives the field real bounds, so the touch x
        // values below fall where they are meant to.
        veld.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        veld.layout(0, 0, 600, 100);

        // a tap on the text keeps it
        veld.dispatchTouchEvent(tik(MotionEvent.ACTION_DOWN, 50));
        veld.dispatchTouchEvent(tik(MotionEvent.ACTION_UP, 50));
        assertEquals("Utrecht", veld.getText().toString());

        // x 595 lies within 5 px of the right edge, on the icon, so the down and up pair clears
        // the text, and the icon goes with it.
        veld.dispatchTouchEvent(tik(MotionEvent.ACTION_DOWN, 595));
        veld.dispatchTouchEvent(tik(MotionEvent.ACTION_UP, 595));
        assertEquals("", veld.getText().toString());
        assertNull(veld.getCompoundDrawables()[2]);
    }

    /**
     * Both fingers, ids 0 and 1, sit at y 750, the middle of the 1500 px view, so only the
     * horizontal span changes between events.
     */
    private static MotionEvent knijp(int action, float x0, float x1) {
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[2];
        float[] xs = {x0, x1};
        for (int i = 0; i < 2; i++) {
            p[i] = new MotionEvent.PointerProperties();
            p[i].id = i;
            p[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = xs[i];
            c[i].y = 750;
            c[i].pressure = 1;
            c[i].size = 1;
        }
        // Down time 0, event time 10, two pointers, precision 1 on both axes, and every other
        // field 0.
        return MotionEvent.obtain(0, 10, action, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Two fingers from span 'van' to span 'tot' around x 750, in ten moves. */
    private static void knijp(TwoDScrollView scroll, float van, float tot) {
        // The first finger goes down alone, and the second follows as ACTION_POINTER_DOWN with
        // index 1 shifted into the action, as Android reports a second finger.
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 750 - van / 2, 750, 0));
        scroll.dispatchTouchEvent(knijp(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 750 - van / 2, 750 + van / 2));
        for (int i = 1; i <= 10; i++) {
            // The span moves in equal steps: from 600 to 1400 the ten moves have spans 680, 760
            // and so on up to 1400.
            float span = van + (tot - van) * i / 10;
            scroll.dispatchTouchEvent(knijp(MotionEvent.ACTION_MOVE, 750 - span / 2, 750 + span / 2));
        }
        // Pointer 1 is lifted before the final ACTION_UP, closing the gesture in the order Android
        // uses.
        scroll.dispatchTouchEvent(knijp(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 750 - tot / 2, 750 + tot / 2));
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 750 - tot / 2, 750, 0));
    }

    @Test
    public void knijpZoomBlijftTussenHalfEnDrie() {
        TwoDScrollView scroll = new TwoDScrollView(ctx, null);
        RelativeLayout baan = new RelativeLayout(ctx);
        // A 2000 px board in a 1500 px view leaves 500 px to scroll each way.
        baan.setId(R.id.onderwegLayout);
        baan.setMinimumWidth(2000);
        baan.setMinimumHeight(2000);
        baan.addView(new View(ctx));
        scroll.addView(baan);
        int spec = View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY);
        scroll.measure(spec, spec);
        scroll.layout(0, 0, 1500, 1500);
        // scrolling stops at the end of the board
        scroll.scrollToY(5000);
        // 5000 is clamped to the board height minus the view height: 2000 - 1500 = 500.
        assertEquals(500, scroll.getScrollY());

        // spreading the fingers zooms in, down to scale 0.5
        knijp(scroll, 600, 1400);
        // Spreading from 600 to 1400 ends on exactly 0.5, the lower bound. The board's minimum
        // width becomes 2000 / 0.5 = 4000, while contentWidth keeps the unscaled 2000.
        assertTrue(scroll.isScaling);
        assertEquals(0.5f, scroll.scale, 0f);
        assertEquals(2000, scroll.contentWidth);
        assertEquals(4000, baan.getMinimumWidth());

        // pinching zooms out, up to scale 3
        for (int i = 0; i < 4; i++)
            knijp(scroll, 1400, 560);
        // Four pinches, each shrinking the span 2.5 times, must leave the scale at exactly 3, its
        // upper bound.
        assertEquals(3f, scroll.scale, 0f);
    }

    @Test
    public void tijdLiniaalOverMiddernacht() {
        // In hhmm the end, 7:00, is smaller than the start, 22:00, so the span crosses midnight:
        // nine hours.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.startTijd, "2200")
                .addAttribute(R.attr.eindTijd, "700")
                .build();
        final TijdLiniaalView liniaal = new TijdLiniaalView(ctx, attrs);
        final List<String> teksten = new ArrayList<>();
        final int[] vijfMinuten = {0};
        // Measuring UNSPECIFIED both ways gives the view its own size for the bitmap.
        liniaal.measure(0, 0);
        Bitmap b = Bitmap.createBitmap(liniaal.getMeasuredWidth(), liniaal.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        liniaal.layout(0, 0, b.getWidth(), b.getHeight());
        // This canvas draws nothing. It records every text passed to drawText and counts the lines
        // drawn with fiveMinutePaint; paints are compared by identity, so only that exact Paint
        // object counts.
        liniaal.draw(new Canvas(b) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                teksten.add(text);
            }

            @Override
            public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
                // 540 minutes give marks at 0, 5 and so on up to 540, with both ends included.
                // Quarters are every third mark, 0, 3 up to 108, so they drop out of this count.
                if (paint == liniaal.fiveMinutePaint) vijfMinuten[0]++;
            }
        });
        // after midnight the hours count on from 0
        assertEquals(Arrays.asList("22", "23", "0", "1", "2", "3", "4", "5", "6", "7"), teksten.subList(0, 10));
        // nine hours: 109 five-minute marks, of which 37 are quarters with their own tick
        assertEquals(72, vijfMinuten[0]);
    }
}
