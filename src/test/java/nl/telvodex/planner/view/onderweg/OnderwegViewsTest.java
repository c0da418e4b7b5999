/*
 * Builds the board's views in code and draws each one into a bitmap through draw, then counts
 * exact colours with count. The views are often redrawn after a change, and draw forces a fresh
 * layout so the new size takes effect. State is switched through setters, or by setting a package
 * field and then calling the view's own update method, and the new pixels are compared with the
 * old. Some colours are named resources and others raw resource ids.
 */
package nl.telvodex.planner.view.onderweg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.codes.ClockTime;
import app.codes.Journey;

import nl.telvodex.planner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The board's views, built in code as TrackLayout builds them, drawn into a bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class, qualifiers = "xxhdpi")
public class OnderwegViewsTest {
    /**
     * JUnit makes a new instance per test, so each test resolves its colours against the current
     * Robolectric application at xxhdpi.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    private static Bitmap draw(View v, int width, int height) {
        // measure skips its work when the specs are unchanged and no layout was forced. Without
        // forceLayout, a clock that grew a delay line would keep its old height.
        v.forceLayout();
        v.measure(width, height);
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getMeasuredWidth()), Math.max(1, v.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        v.layout(0, 0, b.getWidth(), b.getHeight());
        v.draw(new Canvas(b));
        return b;
    }

    private static Bitmap draw(View v) {
        // Both specs 0 are UNSPECIFIED, so each view picks its own size.
        return draw(v, 0, 0);
    }

    private static int count(Bitmap b, int color) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++)
                if (b.getPixel(x, y) == color) n++;
        return n;
    }

    private int color(int res) {
        return ContextCompat.getColor(ctx, res);
    }

    @Test
    public void treinInZijnRoutekleur() {
        TreinView trein = new TreinView(ctx);
        trein.setLabel("IC1100");
        int route = Journey.getProductIcon(ctx, "IC1100");
        // setLabel stores as routeColor the same value that getProductIcon gives for the label.
        assertEquals(route, trein.routeColor);
        assertTrue(count(draw(trein), route) > 500);

        // a highlighted train is drawn in the highlight colours, not in its route colour
        trein.highlighted = true;
        // highlighted is a plain field, so updateColors has to follow before the paints change;
        // after it, no route-colour pixel remains.
        trein.updateColors();
        assertEquals(0, count(draw(trein), route));
    }

    @Test
    public void klokMetVertragingEnAankomst() {
        KlokView klok = new KlokView(ctx);
        klok.trip = new ClockTime(1234);
        // updateStyle follows each change to trip or delayMinutes, and the one-line height is kept
        // as hoogte so the second line can be cut out below it.
        klok.updateStyle();
        int hoogte = klok.getHoogte();
        Bitmap opTijd = draw(klok);
        int tekst = color(0x7f060028);
        assertTrue(count(opTijd, tekst) > 0);

        klok.delayMinutes = 3;
        klok.updateStyle();
        // A delay must make the clock taller than its one-line height.
        assertTrue(klok.getHoogte() > hoogte);
        Bitmap laat = draw(klok);
        // the second line "+3 min." lies below the first one
        assertTrue(count(Bitmap.createBitmap(laat, 0, hoogte, laat.getWidth(), laat.getHeight() - hoogte), tekst) > 0);

        klok.setAankomst(true);
        Bitmap aankomst = draw(klok);
        // No updateStyle call follows setAankomst, yet the colours change, so the setter restyles
        // the clock itself.
        assertTrue(count(aankomst, color(0x7f06009c)) > count(aankomst, Color.WHITE));
        assertEquals(0, count(aankomst, tekst));
        // an arrival's delay is drawn in its own colour
        assertTrue(count(Bitmap.createBitmap(aankomst, 0, hoogte, aankomst.getWidth(), aankomst.getHeight() - hoogte), color(0x7f0600c8)) > 0);
    }

    @Test
    public void plaatsnaamBordMetLeesbareNaam() {
        // The height is EXACTLY 75 px, while the width is left to the sign.
        int h = View.MeasureSpec.makeMeasureSpec(75, View.MeasureSpec.EXACTLY);
        PlaatsnaamBordView bord = new PlaatsnaamBordView(ctx, 25);
        bord.setTekst("Utrecht Centraal");
        // a grey sign with a white inner line and the name in black
        Bitmap grijs = draw(bord, 0, h);
        // More than 5000 grey pixels means the sign's body is grey.
        assertTrue(count(grijs, color(R.color.gray500)) > 5000);
        assertTrue(count(binnen(grijs), color(R.color.black)) > 100);

        bord.kleuren = true;
        // kleuren is a plain field; kleurenInstellen applies it, after which the grey nearly
        // vanishes and the name is pure black.
        bord.kleurenInstellen();
        Bitmap kleur = draw(bord, 0, h);
        assertTrue(count(kleur, color(R.color.gray500)) < 100);
        assertTrue(count(binnen(kleur), Color.BLACK) > 100);

        // a wider minimum widens the drawn sign with the view, and a new name asks for a new layout
        bord.setMinimaleBreedte(2000);
        draw(bord, 0, h);
        // The inner rectangle ends 2 dp inside the 2000 px width, so the drawn sign follows
        // setMinimaleBreedte and not only the text.
        assertEquals(2000 - 2 * bord.dp, bord.binnenRechthoek.right, 0.01);
        bord.setTekst("Amsterdam Centraal");
        assertTrue(bord.isLayoutRequested());
        // a sign without a name measures too
        assertEquals(bord.defaultMinimaleBreedte, draw(new PlaatsnaamBordView(ctx), 0, h).getWidth());
    }

    /** The sign inside its rim. */
    private static Bitmap binnen(Bitmap b) {
        // Cuts 18 px, which is 6 dp at xxhdpi, from every edge to leave out the rim; the bitmap
        // must be wider and taller than 36 px.
        return Bitmap.createBitmap(b, 18, 18, b.getWidth() - 36, b.getHeight() - 36);
    }

    @Test
    public void spelingStippenInDeKleurUitDeAttributen() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.wachttijd, "3")
                .addAttribute(R.attr.kleur, "#FF00FF00")
                .build();
        SpelingView speling = new SpelingView(ctx, attrs);
        // The wachttijd attribute lands in wachtTijd.
        assertEquals(3, speling.wachtTijd);
        // With no speling attribute, speling stays at -32768.
        assertEquals(-32768, speling.speling);
        int[] groen = {R.color.speling_dot_light_green_1, R.color.speling_dot_light_green_2, R.color.speling_dot_light_green_3,
                R.color.speling_dot_light_green_4, R.color.speling_dot_light_green_5, R.color.speling_dot_light_green_6,
                R.color.speling_dot_light_green_7, R.color.speling_dot_light_green_8};
        // no dial until the sweep starts
        assertEquals(0, count(draw(speling), color(groen[0])));

        // Once the sweep starts, all eight light-green dot colours appear in one drawing.
        speling.startSweep(90f);
        Bitmap b = draw(speling);
        for (int res : groen)
            assertTrue(count(b, color(res)) > 0);
    }

    @Test
    public void toeslagMunten() {
        ToeslagView toeslag = new ToeslagView(ctx);
        // r is the two-euro radius in px; x r, y 0.12 r lies on the coin's vertical axis near its
        // top, in the ring.
        int r = Math.round(toeslag.twoEuroRadius);
        // two euro: a silver ring round a gold centre
        assertEquals(color(0x7f06011e), draw(toeslag).getPixel(r, Math.round(0.12f * r)));

        // with korting the row starts with one euro: a gold ring round a silver centre
        toeslag.setKorting(true);
        float r1 = toeslag.oneEuroRadius;
        // The one-euro centre is derived from both radii: if twoEuroRadius were 30 and r1 25, cy
        // would be (30 - 25) * 2 + 25 = 35.
        float cy = (toeslag.twoEuroRadius - r1) * 2 + r1;
        // x r1, y cy - 0.87 r1 lies 0.87 r1 above that centre, in the outer ring.
        assertEquals(color(0x7f060090), draw(toeslag).getPixel(Math.round(r1), Math.round(cy - 0.87f * r1)));
    }

    @Test
    public void perronInDeKleurVanZijnToestand() {
        PerronView eerste = new PerronView(ctx, 0, 0, 20, 1, "5b", "5a", "6a", "6b");
        Bitmap b1 = draw(eerste);
        // With 1 in the fifth argument, the platform has only the first state colour.
        assertTrue(count(b1, color(0x7f0600ad)) > 500);
        assertEquals(0, count(b1, color(0x7f0600ae)));

        PerronView tweede = new PerronView(ctx, 0, 0, 20, 2, "5b", "5a", "6a", "6b");
        // Changing that argument to 2, with all else equal, switches the platform to the second
        // colour.
        assertTrue(count(draw(tweede), color(0x7f0600ae)) > 500);
    }

    @Test
    public void railsGewoonEnUitgelicht() {
        RailsView rails = new RailsView(ctx, 0, 0, 20, 100, 7, 0);
        rails.setLengte(300);
        int lijn = color(0x7f06005f);
        // setLengte gives the rails 300 of length before the first drawing.
        assertTrue(count(draw(rails), lijn) > 100);

        rails.setHighlighted(true);
        Bitmap uitgelicht = draw(rails);
        // setHighlighted replaces the plain line colour entirely with the highlight colour.
        assertEquals(0, count(uitgelicht, lijn));
        assertTrue(count(uitgelicht, color(0x7f06011a)) > 100);
    }

    @Test
    public void uitgelichteTreinSluitAfNaZijnDelen() {
        TreinView trein = new TreinView(ctx);
        trein.setLabel("IC1100");
        trein.setSegmentCount(4);
        trein.highlighted = true;
        trein.updateColors();
        Bitmap b = draw(trein);
        // the closing stop lies below the 4 units (40 sp) of track
        int onder = Math.round(41 * trein.density);
        // Four segments span 40 sp, so cropping from 41 × density px keeps a margin of 1, and only
        // the closing stop below the track is counted.
        assertTrue(count(Bitmap.createBitmap(b, 0, onder, b.getWidth(), b.getHeight() - onder), color(0x7f0600cb)) > 0);
    }

    @Test
    public void trapEnTunnelVullenHunBreedte() {
        // measured UNSPECIFIED, as TwoDScrollView measures the board
        TrapView trap = new TrapView(ctx, 1, 0);
        Bitmap t = draw(trap);
        // The centre pixel must match resolveColor(1, 4), so an UNSPECIFIED measure still gives
        // the stair a real size, filled up to its middle.
        assertEquals(trap.resolveColor(1, 4), t.getPixel(t.getWidth() / 2, t.getHeight() / 2));
        TunnelView tunnel = new TunnelView(ctx, 1, 0);
        Bitmap u = draw(tunnel);
        // The same holds for the tunnel with colorFor(1, 4).
        assertEquals(tunnel.colorFor(1, 4), u.getPixel(u.getWidth() / 2, u.getHeight() / 2));
    }

    @Test
    public void vertrekBordZonderSpoorEnNaEenBus() {
        // drawn before a platform or destination is set
        VertrekBordView bord = new VertrekBordView(ctx);
        // The first draw comes before any platform or destination is set and must not fail.
        bord.setTreinNummer("IC1100");
        draw(bord);
        // a train after a bus takes the train board's colours again
        bord.setTreinNummer("bus 12");
        bord.setEindStation("Ede");
        bord.setTreinNummer("IC1100");
        bord.setEindStation("Ede");
        // After bus, destination, train, destination, the block and delay paints hold the
        // destination colour, the time paint the key colour, and the delay text aligns left.
        assertEquals(color(R.color.color_destination), bord.blockPaint.getColor());
        assertEquals(color(R.color.color_destinationKey), bord.timePaint.getColor());
        assertEquals(color(R.color.color_destination), bord.delayPaint.getColor());
        assertEquals(Paint.Align.LEFT, bord.delayPaint.getTextAlign());
    }
}
