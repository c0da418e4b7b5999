/*
 * Shows a planned train journey while the traveller is under way. A journey string comes from
 * saved state, the intent or the stored preferences, and TrackLayout turns it into legs, text
 * lines and positioned views, which laadEnToonReis stacks on a RelativeLayout inside the scroll
 * view. haalActueleInfo and the request builders send the journey to a web service through fetch
 * tasks, which all receive the taken list, the slot semaphore and berichtHandler. Results and menu
 * choices come back through onActivityResult and lead to new requests or a redraw. onStart posts
 * herhaalTaak on vertragingHandler roughly each minute; onStop removes it; geplandWerk, guarded by
 * slot, keeps one pending at a time.
 */
package nl.telvodex.planner;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ui.UiHandler;

import advice.ActionClickListener;
import advice.ActivityTaskRunnable;
import advice.OnderwegFetchTask;
import advice.StoringUrlClickListener;
import advice.TrainDataFetchTask;

import app.board.layout.HttpFetcher;
import app.board.layout.StyledToast;
import app.board.layout.TrackLayout;
import app.codes.ClockTime;
import app.codes.Connection2;
import app.codes.DateTime;
import app.codes.DutchDate;
import app.codes.Journey;
import app.codes.RouteOptions;
import app.codes.Station;
import app.codes.StationRegistry;
import app.codes.Time;
import app.compat.PermissionCompat;
import app.state.BoxGeometry;
import app.state.ExtraInfoView;
import app.state.LabelView;
import app.store.StringUtils;

import permission.PermissionRequester;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.telvodex.planner.view.KleinsteLettersView;
import nl.telvodex.planner.view.TwoDScrollView;
import nl.telvodex.planner.view.onderweg.BovenBordView;
import nl.telvodex.planner.view.onderweg.BrugView;
import nl.telvodex.planner.view.onderweg.KlokView;
import nl.telvodex.planner.view.onderweg.OvercheckenView;
import nl.telvodex.planner.view.onderweg.PerronView;
import nl.telvodex.planner.view.onderweg.PlaatsnaamBordView;
import nl.telvodex.planner.view.onderweg.RailsView;
import nl.telvodex.planner.view.onderweg.SpelingView;
import nl.telvodex.planner.view.onderweg.TijdPijlView;
import nl.telvodex.planner.view.onderweg.ToeslagView;
import nl.telvodex.planner.view.onderweg.TrapView;
import nl.telvodex.planner.view.onderweg.TreinView;
import nl.telvodex.planner.view.onderweg.TreinstelBordView;
import nl.telvodex.planner.view.onderweg.TunnelView;
import nl.telvodex.planner.view.onderweg.VertrekBordView;

public class OnderwegActivity extends Activity
{
    /**
     * Codes matched against the origin code of intermediate stops in verzendTreinVerzoeken; only a
     * stop whose origin is in this list gets its own live train request.
     */
    public static final ArrayList treinSoorten = new ArrayList<>(Arrays.asList(
            "23", "Ak", "Hn", "Ha", "Ld", "Ae", "Rt", "Ro",
            "Ht", "Ei", "Af", "Ah", "Si", "Hl", "Dv", "Zp", "Zl"));

    /**
     * Journey code copied from TrackLayout.fromStation on each layout; the menu handlers split it
     * on '-' and '.' and the request builders send it as the reis parameter.
     */
    public String reisCode;
    /**
     * One-shot flag: verzendReisVerzoek adds nietoverchecken=1 and clears it again, so it affects
     * only the next request.
     */
    public boolean nietOverchecken;
    /**
     * One-shot flag: verzendReisVerzoek sends the current journey code as eldersoverstappen and
     * then clears it.
     */
    public boolean eldersOverstappen;
    /**
     * These three codes are copied from the last TrackLayout after populateLayout; the
     * missed-transfer and stay-on-board menu choices send them back to the server.
     */
    public String tuitstappenCode;
    public String overstapCode;
    public String overstapGehaaldCode;
    public ProgressDialog voortgangDialoog;
    public boolean laadBezig;
    /**
     * Attempt counter for the current verzoekUrl; each new request resets it to 0 and
     * onActivityResult raises it, giving up at 5.
     */
    public int pogingen;
    /**
     * Last built journey request; verzendHuidigVerzoek resends exactly this string, so builders
     * must set it before calling that method.
     */
    public String verzoekUrl;
    public TwoDScrollView scrollView;
    public ImageView laadBeeld;
    /**
     * List handed to every fetch task through setup, together with slot and berichtHandler.
     */
    public ArrayList taken;
    public UiHandler berichtHandler;
    public TOApplication app;
    public OnderwegActivity context;
    public SharedPreferences voorkeuren;
    /**
     * Raw journey text last drawn; it is redrawn whenever the current time or via changes, and
     * saved in the instance state.
     */
    public String onderwegString;
    public String via;
	public DutchDate reisDatum;
	public ClockTime opvraagTijd;
	public ClockTime huidigeTijd;
	public ClockTime vertrekTijd;
	public DateTime vertrekMoment;
	/**
	 * Request time and text of the cached journey; haalActueleInfo sends the time plus a checksum
	 * of the text when caching is allowed.
	 */
	public ClockTime cacheTijd;
	public String cacheOnderweg;
	public boolean toonTreinInfo;
	/**
	 * Arrival times from the last layout; one menu choice builds a new start for reisCode from
	 * them.
	 */
	public ClockTime laatsteTijd;
	public Handler vertragingHandler;
	public boolean gestopt;
	/**
	 * Set when a layout has no time arrow; onStart then skips both the refresh and the scheduling.
	 */
	public boolean geenTijdPijl;
	/**
	 * One-off journey: hides the retry button, keeps the cache when a new journey arrives, and
	 * disables the refresh cycle in onStart.
	 */
	public boolean eenmalig;
    public Button knopVorige;
    public Button knopVolgende;
    public ImageView waarschuwingBeeld;
    public TextView waarschuwingTekst;
    public Button knopOpnieuw;
    public final String logTag = "OnderwegActivity";
    /**
     * Network attempts left for haalActueleInfo; onStart sets it to 2 and each call made without a
     * network lowers it by one.
     */
    public int resterendePogingen = 0;
    public boolean inMultiWindow = false;
    /**
     * Display mode 1 to 3 read by updateZichtbaarheid; any other value leaves all visibilities as
     * they are.
     */
    public int weergaveModus = 2;
	/**
	 * Replaced before each populateLayout call, so its flags describe the journey last drawn; the
	 * request builders read previousTransferMade, missedTrainAtStation and missedTransfer from it.
	 */
	public RouteOptions reisInstellingen = new RouteOptions();
	/**
	 * One permit, so checking and setting geplandWerk happens under one lock; the same semaphore
	 * is also handed to every fetch task.
	 */
	public final Semaphore slot = new Semaphore(1);
	/**
	 * True while herhaalTaak is posted; scheduling code only posts when this is false, and onStart
	 * resets it.
	 */
	public boolean geplandWerk = false;
	/**
	 * Runnable posted on vertragingHandler by haalActueleInfo and onStart, and removed in onStop.
	 */
	public final ActivityTaskRunnable herhaalTaak = new ActivityTaskRunnable(this, 1);

	// Marge van een view zetten op basis van zijn eigen positie plus de beginpositie
	public static void positioneerView(RelativeLayout.LayoutParams params, BoxGeometry view, float mergeLeft, float mergeTop, float scale)
	{
		// Left and top margins are the view's own edges plus the start offset, times the display
		// scale. Example: left edge 10, mergeLeft 32 and scale 2 give a left margin of round(42*2)
		// = 84 pixels; right and bottom margins stay 0.
		params.setMargins(Math.round((view.getLeftEdge() + mergeLeft) * scale), Math.round((view.getTopEdge() + mergeTop) * scale), 0, 0);
	}

	// @param item - Tijd waarvoor de reis getoond wordt
	public final void laadEnToonReis(String onderweg, ClockTime item, String tekst)
	{
		// Parses the journey, stores or clears it in the preferences, fills the three destination
		// text views around the current leg and rebuilds the whole drawing from scratch; item is
		// the time the legs are compared against. The diagnostic label gets the SDK level here and
		// the time code and layout text appended further down.
		KleinsteLettersView docSerienummer = (KleinsteLettersView) findViewById(R.id.doc_serienummer);
		if (docSerienummer != null)
		{
			docSerienummer.setTekst("Trein Onderweg v125 " + Build.VERSION.SDK_INT);
		}

		// Nothing is parsed, stored or drawn for a null or empty journey; only the label text set
		// above remains.
		if ((onderweg == null) || (onderweg.isEmpty()))
		{
			return;
		}

		// The warning stays hidden unless this layout turns out to have no time arrow further
		// down.
		if (waarschuwingBeeld != null)
		{
			if (waarschuwingTekst != null)
			{
				waarschuwingBeeld.setVisibility(View.INVISIBLE);
				waarschuwingTekst.setVisibility(View.INVISIBLE);
			}
		}

		// Every layout coordinate below is in unscaled units and is multiplied by this density
		// only when it is placed.
		float scale = getResources().getDisplayMetrics().scaledDensity;

		TrackLayout sp = new TrackLayout();
		ArrayList reizenLijst = sp.parseTrains(onderweg, item);
		if (reizenLijst.size() > 0)
		{
			Journey heenReis = (Journey) reizenLijst.get(0);
			// A first journey marked 'P' keeps that mark only when some later journey is marked
			// 'A'; otherwise it is cleared to a space before the lines and views are built. The
			// loop stops before index 0, so the first journey itself is not counted.
			if (heenReis.kt == 'P')
			{
				boolean alternatieveReisGevonden = false;
				for (int i = reizenLijst.size() - 1; i > 0; i--)
				{
					Journey terugReis = (Journey) reizenLijst.get(i);
					if (terugReis.kt == 'A')
						alternatieveReisGevonden = true;
				}

				if (!alternatieveReisGevonden)
					heenReis.kt = ' ';
			}
		}

		// Board dates and times are copied into fields that the request builders, the menu
		// handlers and onSaveInstanceState read later.
		reisDatum = sp.boardInfo;
		opvraagTijd = sp.now;
		vertrekTijd = sp.cursorArea;
		toonTreinInfo = sp.active;
		laatsteTijd = sp.arrivalTimes;
		onderwegString = onderweg;
		this.via = tekst;

        if (docSerienummer != null)
            docSerienummer.setTekst(docSerienummer.getTekst() + " " + TOApplication.getCurrentTimeCode());

		vertrekMoment = new DateTime(reisDatum, vertrekTijd);
		// The day is advanced when exactly one of request time and departure time lies before
		// 04:00. Example: a request at 2350 for a departure at 0010 moves that departure to the
		// next day.
		if (((opvraagTijd.hhmm < 400)  &&  (vertrekTijd.hhmm >= 400))  ||
		    ((opvraagTijd.hhmm >= 400) &&  (vertrekTijd.hhmm < 400)))
		{
			// Bij middernacht dag doortellen
			vertrekMoment.addDays(1);
		}

		// Na opvragen reis: bewaar deze, tenzij de reis meer dan een uur geleden is
		SharedPreferences.Editor editor = voorkeuren.edit();
		// nu is one hour before the present. Example: at 15:30 on the same date, a departure at
		// 14:45 gives 870 <= 885 and the journey and via are stored; a departure at 14:00 gives
		// 870 > 840 and both stored values are emptied.
		DateTime nu = new DateTime();
		nu.addHours(-1);
		DutchDate nuDatum = nu.date;
		if ((nuDatum.toInteger() < vertrekMoment.date.toInteger()) ||
				((nuDatum.toInteger() <= vertrekMoment.date.toInteger()) && (nu.time.toMinutesOfDay() <= vertrekMoment.time.toMinutesOfDay())))
		{
			editor.putString("onderweg", onderweg);
			editor.putString("via", tekst);
		}
		else
		{
			editor.putString("onderweg", "");
			editor.putString("via", "");
		}
		editor.apply();

		// The blocks below treat line i of regels as belonging to leg i of reizenLijst.
		ArrayList regels = sp.buildTimetableLines(context, reizenLijst, item);

        TextView bestemmingBoven = (TextView) findViewById(R.id.bestemming_boven);
        TextView alleBestemmingenBoven = (TextView) findViewById(R.id.alle_bestemmingen_boven);
        TextView bestemming = (TextView) findViewById(R.id.bestemming);
        TextView bestemmingOnder = (TextView) findViewById(R.id.bestemming_onder);
        TextView alleBestemmingenOnder = (TextView) findViewById(R.id.alle_bestemmingen_onder);

        reisCode = sp.fromStation;
		// Bepaal welk deel van de reis nu aan de beurt is
		int huidigeRegel = -1;
		if ((item.isSet()) && (reizenLijst.size() >= 1))
		{
			for (int i = 0; i < reizenLijst.size(); i++)
			{
				Journey treinverbinding = (Journey) reizenLijst.get(i);
				if (treinverbinding.getSpeedWithOffset().isNotBefore(item))
				{
					huidigeRegel = i;
					break;
				}
			}

			if (huidigeRegel == -1)
			{
				huidigeRegel = reizenLijst.size();
				Journey treinverbinding = (Journey) reizenLijst.get(reizenLijst.size() - 1);
				if (!treinverbinding.getAdjustedArrival().isNotBefore(item))
					huidigeRegel++;  // alle haltes gepasseerd
			}
		}

		// Multi-window is only queried on API 24 and up; on older systems the field keeps its
		// earlier value, which updateZichtbaarheid reads.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			inMultiWindow = isInMultiWindowMode();
		}

		// Samenvatting van eerdere haltes
		if (alleBestemmingenBoven != null)
		{
			if ((huidigeRegel - 1 >= 0) && (huidigeRegel - 1 < regels.size()))
			{
				StringBuilder totLaatst = new StringBuilder();
				for (int i = 0; i <= huidigeRegel - 1; i++)
				{
					if (i > 0)
						totLaatst.append("\n\n");
					totLaatst.append((String) regels.get(i));
				}

				bestemmingBoven.setText(totLaatst.toString());
				alleBestemmingenBoven.setText(totLaatst.toString());
			}
			else
			{
				bestemmingBoven.setText("");
				alleBestemmingenBoven.setText("");
			}
		}

		// Huidige reisfase
		if (bestemming != null)
		{
			if ((huidigeRegel >= 0) && (huidigeRegel < regels.size()))
			{
				bestemming.setText((CharSequence) regels.get(huidigeRegel));
			}
			else
			{
				bestemming.setText("");
			}
		}

		// De eerstvolgende bestemmingen
		if (bestemmingOnder != null)
		{
			// Every line after the current one goes below; when the current line is the last one
			// or past the end, both lower views are emptied.
			if ((huidigeRegel + 1 >= 0) && (huidigeRegel + 1 < regels.size()))
			{
				StringBuilder vanafNu = new StringBuilder();
				for (int i = huidigeRegel + 1; i < regels.size(); i++)
				{
					if (i > huidigeRegel + 1)
                        vanafNu.append("\n\n");
					vanafNu.append((String) regels.get(i));
				}

				bestemmingOnder.setText(vanafNu.toString());
				alleBestemmingenOnder.setText(vanafNu.toString());
			}
			else
			{
				bestemmingOnder.setText("");
				alleBestemmingenOnder.setText("");
			}
		}

		// Visibility is refreshed only after the texts are set, because modes 2 and 3 show a view
		// only when its text is not empty.
		updateZichtbaarheid();

		// populateLayout fills each list with views that carry unscaled layout coordinates;
		// opdracht receives text that is appended to the diagnostic label.
		StringBuilder opdracht = new StringBuilder();
		ArrayList extraInfo = new ArrayList();
		ArrayList plaatsnaamBorden = new ArrayList();
		ArrayList perrons = new ArrayList();
		ArrayList tunnels = new ArrayList();
		ArrayList bruggen = new ArrayList();
		ArrayList rails = new ArrayList();
		ArrayList treinen = new ArrayList();
		ArrayList treinstelBorden = new ArrayList();
		ArrayList trappen = new ArrayList();
		ArrayList vertrekBorden = new ArrayList();
		ArrayList bovenBorden = new ArrayList();
		ArrayList klok = new ArrayList();
		ArrayList overchecken = new ArrayList();
		ArrayList speling = new ArrayList();
		ArrayList toeslagen = new ArrayList();
		ArrayList tijdPijl = new ArrayList();
		ArrayList labeltje = new ArrayList();

		// A fresh RouteOptions is filled by populateLayout, so flags from an earlier journey
		// cannot leak into later requests.
		reisInstellingen = new RouteOptions();

		// The night-mode bits and the slechtTerBeen preference go into the layout; the same
		// preference also decides whether tv_slechtTerBeen is shown further down.
		int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
	    boolean stb = voorkeuren.getBoolean("slechtTerBeen", false);
	    sp.highlighted = stb;
		sp.populateLayout(reizenLijst, item, opvraagTijd, currentNightMode, this, opdracht, tekst, reisInstellingen, extraInfo, plaatsnaamBorden, perrons, tunnels, bruggen, rails, treinen, treinstelBorden, trappen, vertrekBorden, bovenBorden, klok, overchecken, speling, toeslagen, tijdPijl, labeltje);

		if (docSerienummer != null)
		{
			docSerienummer.setTekst(docSerienummer.getTekst() + " " + opdracht);
		}

		tuitstappenCode = sp.trainNumber;
		overstapCode = sp.caption;
		overstapGehaaldCode = sp.currentName;

		// Eight scaled units of right and bottom padding are given to the boards and are also
		// added to the blank label width.
		float pad = scale * 8;
		int posLeftPadding = Math.round(pad);
		int posBottomPadding = Math.round(pad);

		// Maximum bepalen
		int lijnMax = -1;
		int hoogteMax = -1;
		int hoogteMin = 0;
		int lengteMin = 0;
		for (int i = plaatsnaamBorden.size() - 1; i >= 0; i--)
		{
			PlaatsnaamBordView plaatsnaamBordView = (PlaatsnaamBordView) plaatsnaamBorden.get(i);
			if (plaatsnaamBordView.left < lengteMin)
				lengteMin = plaatsnaamBordView.left;
			if (plaatsnaamBordView.top < hoogteMin)
				hoogteMin = plaatsnaamBordView.top;
			if (plaatsnaamBordView.top + plaatsnaamBordView.hoogte > hoogteMax)
				hoogteMax = plaatsnaamBordView.top + plaatsnaamBordView.hoogte;
			// Board width is in pixels, so it is divided by scale to compare with the unscaled
			// left coordinate.
			if (plaatsnaamBordView.left + Math.round(plaatsnaamBordView.getBreedte() / scale) >= lijnMax)
				lijnMax = plaatsnaamBordView.left + Math.round(plaatsnaamBordView.getBreedte() / scale);
		}

		for (int i = tijdPijl.size() - 1; i >= 0; i--)
		{
			TijdPijlView tijdPijlView = (TijdPijlView) tijdPijl.get(i);
			if (tijdPijlView.originX < lengteMin)
				lengteMin = tijdPijlView.originX;
			if (tijdPijlView.originY < hoogteMin)
				hoogteMin = tijdPijlView.originY;
			if (tijdPijlView.originY + tijdPijlView.height > hoogteMax)
				hoogteMax = tijdPijlView.originY + tijdPijlView.height;
			if (tijdPijlView.originX + tijdPijlView.width >= lijnMax)
				lijnMax = tijdPijlView.originX + tijdPijlView.width;
		}

		for (int i = bovenBorden.size() - 1; i >= 0; i--)
		{
			BovenBordView bovenBordView = (BovenBordView) bovenBorden.get(i);
			if (bovenBordView.originX < lengteMin)
				lengteMin = bovenBordView.originX;
			if (bovenBordView.originY < hoogteMin)
				hoogteMin = bovenBordView.originY;
			// Top boards count with a fixed width of 162 units and do not affect hoogteMax.
			if (bovenBordView.originX + 162 >= lijnMax)
				lijnMax = bovenBordView.originX + 162;
		}

		for (int i = vertrekBorden.size() - 1; i >= 0; i--)
		{
			VertrekBordView vertrekBordView = (VertrekBordView) vertrekBorden.get(i);
			if (vertrekBordView.left < lengteMin)
				lengteMin = vertrekBordView.left;
			if (vertrekBordView.top < hoogteMin)
				hoogteMin = vertrekBordView.top;
			if (vertrekBordView.left + vertrekBordView.leftInset >= lijnMax)
				lijnMax = vertrekBordView.left + vertrekBordView.leftInset;
		}

		for (int i = overchecken.size() - 1; i >= 0; i--)
		{
			OvercheckenView overcheckenView = (OvercheckenView) overchecken.get(i);
			if (overcheckenView.left < lengteMin)
				lengteMin = overcheckenView.left;
			if (overcheckenView.top < hoogteMin)
				hoogteMin = overcheckenView.top;
			if (overcheckenView.left + overcheckenView.width >= lijnMax)
				lijnMax = overcheckenView.left + overcheckenView.width;
			if (overcheckenView.top + overcheckenView.height > hoogteMax)
				hoogteMax = overcheckenView.top + overcheckenView.height;
		}

		for (int i = klok.size() - 1; i >= 0; i--)
		{
			KlokView klokBordView = (KlokView) klok.get(i);
			if (klokBordView.originX < lengteMin)
				lengteMin = klokBordView.originX;
			if (klokBordView.originY < hoogteMin)
				hoogteMin = klokBordView.originY;
			if (klokBordView.originX + klokBordView.iconSize >= lijnMax)
				lijnMax = klokBordView.originX + klokBordView.iconSize;
		}

		for (int i = toeslagen.size() - 1; i >= 0; i--)
		{
			ToeslagView toeslagView = (ToeslagView) toeslagen.get(i);
			if (toeslagView.originX < lengteMin)
				lengteMin = toeslagView.originX;
			if (toeslagView.originY < hoogteMin)
				hoogteMin = toeslagView.originY;
		}

		for (int i = speling.size() - 1; i >= 0; i--)
		{
			SpelingView spelingBordView = (SpelingView) speling.get(i);
			// For SpelingView the topInset value lowers the horizontal minimum and leftInset
			// lowers the vertical one.
			if (spelingBordView.topInset < lengteMin)
				lengteMin = spelingBordView.topInset;
			if (spelingBordView.leftInset < hoogteMin)
				hoogteMin = spelingBordView.leftInset;
		}

		for (int i = treinstelBorden.size() - 1; i >= 0; i--)
		{
			TreinstelBordView treinstelBordView = (TreinstelBordView) treinstelBorden.get(i);
			if (treinstelBordView.offsetX < lengteMin)
				lengteMin = treinstelBordView.offsetX;
			if (treinstelBordView.offsetY < hoogteMin)
				hoogteMin = treinstelBordView.offsetY;
		}

        // Offsets shift every item so the smallest coordinate lands at x=2 and y=218. Example: a
        // left-most item at -30 gives posStartX 32, and with no negative tops posStartY stays 218.
        final int posStartY = -hoogteMin + 218;
        final int posStartX = -lengteMin + 2;

		// Adds 20 units below the lowest counted item; the blank label reaches down to this value.
		hoogteMax += 20;

		// Laagbereik van de perrons bepalen
		int minLaag = 99;
		int maxLaag = -99;
		for (int i = perrons.size() - 1; i >= 0; i--)
		{
			PerronView perronView = (PerronView) perrons.get(i);
			if (perronView.state == -99)
			{
				perronView.state = 0;
				perronView.updateColor();
				perronView.invalidate();
			}
			else
			{
				if (perronView.state < minLaag)
					minLaag = perronView.state;
				if (perronView.state > maxLaag)
					maxLaag = perronView.state;
			}
		}

		if (minLaag > 0)
			minLaag = 0;
		if ((maxLaag == -99) || (maxLaag < minLaag))
			maxLaag = minLaag;
		if (maxLaag < 0)
			maxLaag = 0;
		// Children are drawn in the order they are added, so the sequence of loops below sets the
		// stacking: name boards lowest, then info views, top and departure boards, each layer,
		// clocks, set boards, arrows, check-out, margin and surcharge views.
		RelativeLayout scrollViewRelativeLayout = new RelativeLayout(this);

		for (int i = plaatsnaamBorden.size() - 1; i >= 0; i--)
		{
			PlaatsnaamBordView plaatsnaamBordView = (PlaatsnaamBordView) plaatsnaamBorden.get(i);
			// setMinimaleBreedte takes pixels; the 8 units added to hoogte leave room between
			// stacked text lines and also count in the height set for this view.
			plaatsnaamBordView.setMinimaleBreedte(Math.round(plaatsnaamBordView.breedte * scale));
			plaatsnaamBordView.hoogte = plaatsnaamBordView.hoogte + 8;  // Ruimte tussen verticale tekstregels

			RelativeLayout.LayoutParams plaatsnaamLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Math.round(plaatsnaamBordView.hoogte * scale));
			positioneerView(plaatsnaamLayoutParams, plaatsnaamBordView, posStartX, posStartY, scale);
			plaatsnaamBordView.setPadding(0, 0, posLeftPadding, posBottomPadding);
			scrollViewRelativeLayout.addView(plaatsnaamBordView, plaatsnaamLayoutParams);
		}

		for (int i = extraInfo.size() - 1; i >= 0; i--)
		{
			ExtraInfoView extraInfoView = (ExtraInfoView) extraInfo.get(i);
			// Each info view gets a content description from a string resource and a click
			// listener that receives the view itself.
			extraInfoView.setContentDescription(getString(2131755329));
			extraInfoView.setOnClickListener(new StoringUrlClickListener(this, extraInfoView));
			RelativeLayout.LayoutParams extraInfoViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			positioneerView(extraInfoViewLayoutParams, extraInfoView, posStartX, posStartY, scale);
			extraInfoView.setPadding(0, 0, posLeftPadding, posBottomPadding);
			scrollViewRelativeLayout.addView(extraInfoView, extraInfoViewLayoutParams);
		}

		for (int i = bovenBorden.size() - 1; i >= 0; i--)
		{
			BovenBordView bovenBordView = (BovenBordView) bovenBorden.get(i);
			RelativeLayout.LayoutParams bovenBordViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			positioneerView(bovenBordViewLayoutParams, bovenBordView, posStartX, posStartY, scale);
			bovenBordView.setPadding(0, 0, posLeftPadding, posBottomPadding);
			scrollViewRelativeLayout.addView(bovenBordView, bovenBordViewLayoutParams);
		}

		for (int i = vertrekBorden.size() - 1; i >= 0; i--)
		{
			VertrekBordView vertrekBordView = (VertrekBordView) vertrekBorden.get(i);
			RelativeLayout.LayoutParams vertrekBordViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			positioneerView(vertrekBordViewLayoutParams, vertrekBordView, posStartX, posStartY, scale);
			vertrekBordView.setPadding(0, 0, posLeftPadding, posBottomPadding);
			scrollViewRelativeLayout.addView(vertrekBordView, vertrekBordViewLayoutParams);
		}

		// Per laag de perrons, tunnels, bruggen, rails, treinen en trappen plaatsen
		for (int i = minLaag; i <= maxLaag; i++)
		{
			for (int k = perrons.size() - 1; k >= 0; k--)
			{
				PerronView perronView = (PerronView) perrons.get(k);
				if (perronView.state == i)
				{
					RelativeLayout.LayoutParams perronViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					positioneerView(perronViewLayoutParams, perronView, posStartX, posStartY, scale);
					scrollViewRelativeLayout.addView(perronView, perronViewLayoutParams);
				}
			}

			for (int k = tunnels.size() - 1; k >= 0; k--)
			{
				TunnelView tunnelView = (TunnelView) tunnels.get(k);
				if (tunnelView.variant == i)
				{
					RelativeLayout.LayoutParams tunnelViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					positioneerView(tunnelViewLayoutParams, tunnelView, posStartX, posStartY, scale);
					scrollViewRelativeLayout.addView(tunnelView, tunnelViewLayoutParams);
				}
			}

			for (int k = bruggen.size() - 1; k >= 0; k--)
			{
				BrugView brugView = (BrugView) bruggen.get(k);
				if (brugView.level == i)
				{
					RelativeLayout.LayoutParams brugViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					positioneerView(brugViewLayoutParams, brugView, posStartX, posStartY, scale);
					scrollViewRelativeLayout.addView(brugView, brugViewLayoutParams);
				}
			}

			for (int k = rails.size() - 1; k >= 0; k--)
			{
				RailsView railsView = (RailsView) rails.get(k);
				if (railsView.trackIndex == i)
				{
					int rLenD = railsView.height;
					// Rails with no positive height are never added, so a train that points at
					// them is not found below. Compact rails use their width as the length
					// instead.
					if (rLenD > 0)
					{
						if (railsView.compact)
							rLenD = railsView.width;
						railsView.setLengte(Math.round(rLenD * scale));

						RelativeLayout.LayoutParams railViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						positioneerView(railViewLayoutParams, railsView, posStartX, posStartY, scale);
                        scrollViewRelativeLayout.addView(railsView, railViewLayoutParams);
					}
				}
			}

			// Treinen op hun rails plaatsen
			int lCount = treinen.size();
			for (int k = 0; k < lCount; k++)
			{
				TreinView trainViewTemp = (TreinView) treinen.get(k);
				if (trainViewTemp.zeroIndex == -99)
					trainViewTemp.zeroIndex = 0;

				if (trainViewTemp.zeroIndex == i)
				{
					if (trainViewTemp.platform > 0)
					{
						RailsView targetRails = (RailsView) scrollViewRelativeLayout.findViewById(trainViewTemp.platform);
						if (targetRails != null)
						{
							int locLeft;
							int locTop;

							// Vertical trains use their own startX and sit 20 units above the
							// rails' content bottom; horizontal trains use the rails' left edge
							// and their own startY. Both then add the arrow offsets.
							if (trainViewTemp.vertical)
							{
								locLeft = trainViewTemp.startX + trainViewTemp.getArrowOffsetX(true);
								locTop = targetRails.getContentBottom() - 20;
							}
							else
							{
								locLeft = targetRails.left + trainViewTemp.getArrowOffsetX(true);
								locTop = trainViewTemp.startY;
							}

							locTop = locTop + trainViewTemp.getArrowOffsetY(true);

							RelativeLayout.LayoutParams trainViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							// Margins are computed here instead of in positioneerView because the
							// position comes from the rails, not from the train's own edges.
							trainViewLayoutParams.setMargins(Math.round((locLeft + posStartX) * scale), Math.round((locTop + posStartY) * scale), 0, 0);
							scrollViewRelativeLayout.addView(trainViewTemp, trainViewLayoutParams);
						}
					}
				}
			}

			for (int k = trappen.size() - 1; k >= 0; k--)
			{
				TrapView trapView = (TrapView) trappen.get(k);
				if (trapView.level == i)
				{
					RelativeLayout.LayoutParams rr = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					positioneerView(rr, trapView, posStartX, posStartY, scale);
                    scrollViewRelativeLayout.addView(trapView, rr);
				}
			}
		}

		for (int i = klok.size() - 1; i >= 0; i--)
		{
			KlokView klokView = (KlokView) klok.get(i);
			RelativeLayout.LayoutParams klokViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			positioneerView(klokViewParams, klokView, posStartX, posStartY, scale);
			scrollViewRelativeLayout.addView(klokView, klokViewParams);
		}

		// Treinstelborden bovenop de rails zetten
		for (int i = treinstelBorden.size() - 1; i >= 0; i--)
		{
			TreinstelBordView treinstelBordView = (TreinstelBordView) treinstelBorden.get(i);
			RelativeLayout.LayoutParams treinstelBordViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			positioneerView(treinstelBordViewLayoutParams, treinstelBordView, posStartX, posStartY, scale);
			scrollViewRelativeLayout.addView(treinstelBordView, treinstelBordViewLayoutParams);
		}

		// The next button is hidden first and shown again only when a placed arrow has nextVisible
		// set.
		if (knopVolgende != null)
			knopVolgende.setVisibility(View.INVISIBLE);

		// tijdPijlOnder stays -32768 when no arrow is placed; otherwise it holds the bottom of the
		// arrow handled last, which is the one at index 0.
		int tijdPijlOnder;
        if (tijdPijl.size() <= 0)
        {
			geenTijdPijl = true;  // Voorkom herhaald opvragen

			if ((waarschuwingBeeld != null) && (waarschuwingTekst != null))
			{
				waarschuwingBeeld.setVisibility(View.VISIBLE);
				waarschuwingTekst.setVisibility(View.VISIBLE);
			}
			tijdPijlOnder = -32768;
		}
		else
		{
			tijdPijlOnder = -32768;
			for (int i = tijdPijl.size() - 1; i >= 0; i--)
			{
				TijdPijlView tijdPijlView = (TijdPijlView) tijdPijl.get(i);
				tijdPijlOnder = tijdPijlView.originY + tijdPijlView.height;

				RelativeLayout.LayoutParams tijdPijlViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Math.round(tijdPijlView.height * scale));
				positioneerView(tijdPijlViewParams, tijdPijlView, posStartX, posStartY, scale);
				scrollViewRelativeLayout.addView(tijdPijlView, tijdPijlViewParams);

				if (tijdPijlView.nextVisible)
				{
	                if (knopVolgende != null)
	                    knopVolgende.setVisibility(View.VISIBLE);
	            }
			}
		}

		for (int i = overchecken.size() - 1; i >= 0; i--)
		{
			OvercheckenView overcheckenView = (OvercheckenView) overchecken.get(i);
			RelativeLayout.LayoutParams overcheckenViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			positioneerView(overcheckenViewLayoutParams, overcheckenView, posStartX, posStartY, scale);
			scrollViewRelativeLayout.addView(overcheckenView, overcheckenViewLayoutParams);
		}

		for (int i = speling.size() - 1; i >= 0; i--)
		{
			SpelingView spelingBordView2 = (SpelingView) speling.get(i);
			RelativeLayout.LayoutParams spelingBordView2LayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			positioneerView(spelingBordView2LayoutParams, spelingBordView2, posStartX, posStartY, scale);
			scrollViewRelativeLayout.addView(spelingBordView2, spelingBordView2LayoutParams);
		}

		for (int i = toeslagen.size() - 1; i >= 0; i--)
		{
			ToeslagView toeslagView = (ToeslagView) toeslagen.get(i);
			RelativeLayout.LayoutParams toeslagViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			positioneerView(toeslagViewLayoutParams, toeslagView, posStartX, posStartY, scale);
			scrollViewRelativeLayout.addView(toeslagView, toeslagViewLayoutParams);
		}

		// The blank label covers from the arrow bottom down to hoogteMax and across the drawn
		// width plus padding. Example: scale 2, lijnMax 300, posStartX 2, arrow bottom 100,
		// hoogteMax 400 and posStartY 218 give a label 604 plus padding wide, 600 high, with top
		// margin 636.
		if (tijdPijlOnder != -32768)  // Als er een tijdpijl geplaatst is
		{
			LabelView labelView = new LabelView(context);
			labelView.setId(R.id.scroll_blank);
			labelView.setBackgroundColor(ContextCompat.getColor(context, R.color.blank));
			float breedte = (lijnMax + posStartX) * scale;
            final RelativeLayout.LayoutParams layoutParamsb = new RelativeLayout.LayoutParams(Math.round(breedte) + posLeftPadding, Math.round((hoogteMax - tijdPijlOnder) * scale));
			layoutParamsb.setMargins(0, Math.round((tijdPijlOnder + posStartY) * scale), 0, 0);
			scrollViewRelativeLayout.addView(labelView, layoutParamsb);

			// Only the first label from the layout is used, and only when its lineWidth, used here
			// as a y position, lies at least 10 units below the arrow bottom; it then covers from
			// there down to hoogteMax.
			if (labeltje.size() > 0)
			{
				LabelView veranderlabelView = (LabelView) labeltje.get(0);
				if (veranderlabelView.lineWidth - tijdPijlOnder >= 10)
				{
					veranderlabelView.setBackgroundColor(ContextCompat.getColor(context, R.color.hotspotbackground));
					veranderlabelView.text = context.getResources().getString(R.string.veranderlabeltje);
					veranderlabelView.updateColors();
					veranderlabelView.invalidate();

					final RelativeLayout.LayoutParams veranderLabelViewLayoutParams = new RelativeLayout.LayoutParams(Math.round(breedte) + posLeftPadding, Math.round((hoogteMax - veranderlabelView.lineWidth) * scale));
                    veranderLabelViewLayoutParams.setMargins(0, Math.round((veranderlabelView.lineWidth + posStartY) * scale), 0, 0);
					scrollViewRelativeLayout.addView(veranderlabelView, veranderLabelViewLayoutParams);
				}
			}
		}

		// The slecht-ter-been notice follows the same preference that was passed to the layout.
		View tvstb = (TextView) findViewById(R.id.tv_slechtTerBeen);
		if (tvstb != null)
			tvstb.setVisibility(stb ? View.VISIBLE : View.INVISIBLE);

		// The new container replaces whatever the scroll view held, so repeated calls do not stack
		// drawings on top of each other.
		scrollViewRelativeLayout.setId(R.id.onderwegLayout);
		if (scrollView != null)
        {
			scrollView.removeAllViews();
            scrollView.addView(scrollViewRelativeLayout);
            scrollView.scrollX = (int) (-1 * 1.0f);
            scrollView.scrollY = (int) (-1 * 1.0f);
        }

		// Informatie ophalen over de treinen
		if ((toonTreinInfo) && (treinen.size() > 0))
		{
			verzendTreinVerzoeken(sp, (TreinView) treinen.get(0), reizenLijst);
		}
	}

	// Actuele treininformatie opvragen voor treinen die binnenkort vertrekken
	public final void verzendTreinVerzoeken(TrackLayout sp, TreinView treinVoorspelling, ArrayList reizenLijst)
	{
		// Starts one TrainDataFetchTask for each train and station pair that is live, not a bus,
		// has a cache value of 0 and has a network. Only the first journey's request receives the
		// train view and refreshAfter set to true.
		HashMap stationsCodesArray = StationRegistry.getInstance().byCode;
		boolean isEen = true;
		for (Journey reisv2 : (ArrayList<Journey>) reizenLijst)
		{
			String treinNaam = reisv2.trainName;
			// A leg counts as live when StringUtils.inRange puts its departure between 15 minutes
			// before and 30 minutes after the board's now time.
			boolean rLive = StringUtils.inRange(sp.now.minutesUntil(reisv2.getSpeedWithOffset()), -15, 30);
			String start = reisv2.fromStation;

			if (rLive)
			{
				// rtbValue outside 0 to 20 becomes -1, and only a value of exactly 0 leads to a
				// request.
				int rtb = reisv2.rtbValue;
				if ((rtb > 20) || (rtb < 0))
					rtb = -1;
				if (rtb == 0)
				{
					String vertrek = StationRegistry.lookupName(start, stationsCodesArray).toUpperCase();
					// The cache key is the first code of the train name, a slash and the
					// upper-case station name; superBepaalDuur returning 0 for that key lets the
					// request go out.
					String cachecode = StringUtils.getFirstCode(treinNaam) + "/" + vertrek;
					if ((app.superBepaalDuur(cachecode) == 0) && (!treinNaam.startsWith("bus")))
					{
						String trainUrl = Uri.parse("https://vt.ns-mlab.nl/v1/trein/" + cachecode).toString();
						if (HttpFetcher.isNetworkAvailable(context))
						{
							TrainDataFetchTask loadTreinVoorspelling = new TrainDataFetchTask(this);
							loadTreinVoorspelling.setup(taken, slot, berichtHandler);
							if (isEen)
							{
								loadTreinVoorspelling.trainView = treinVoorspelling;
							}
							loadTreinVoorspelling.trainName = treinNaam;
							loadTreinVoorspelling.departureStation = vertrek;
							loadTreinVoorspelling.refreshAfter = isEen;
							loadTreinVoorspelling.execute(trainUrl);
						}
					}
				}
			}

            // A journey without a stops list only gets the request above.
            ArrayList tussenstations = reisv2.stops;
			if (tussenstations != null)
			{
				for (Connection2 verbinding : (ArrayList<Connection2>) tussenstations)
				{
					boolean rvLive = StringUtils.inRange(sp.now.minutesUntil(verbinding.originPlatformWithDelay()), -15, 30);
					String v2node = verbinding.origin;
					// Stops that leave from the journey's own start station are skipped, so that
					// station is not requested twice for the same train.
					if ((rvLive) && (!start.equals(v2node)))
					{
						int overstapTijd = verbinding.transferTime;
						if ((overstapTijd > 20) || (overstapTijd < 0))
							overstapTijd = -1;
						// A stop request also needs a transfer time of exactly 0 and an origin
						// code listed in treinSoorten; values outside 0 to 20 become -1 first.
						if ((overstapTijd == 0) && (treinSoorten.contains(v2node)))
						{
							String vertrek = StationRegistry.lookupName(v2node, stationsCodesArray).toUpperCase();
							String cachecode = StringUtils.getFirstCode(treinNaam) + "/" + vertrek;
							if ((app.superBepaalDuur(cachecode) == 0) && (!treinNaam.startsWith("bus")))
							{
								String trainUrl = Uri.parse("https://vt.ns-mlab.nl/v1/trein/" + cachecode).toString();
								if (HttpFetcher.isNetworkAvailable(context))
								{
									TrainDataFetchTask loadTreinVoorspelling = new TrainDataFetchTask(this);
									loadTreinVoorspelling.setup(taken, slot, berichtHandler);
									loadTreinVoorspelling.trainName = treinNaam;
									loadTreinVoorspelling.departureStation = vertrek;
									loadTreinVoorspelling.execute(trainUrl);
								}
							}
						}
					}

					// An alternative route at a stop is requested when its platform time falls in
					// the same window and altDuration still holds the -32768 marker; its station
					// name comes from the stop's origin.
					String altRoute = verbinding.altRoute;
					if ((altRoute != null) && (StringUtils.inRange(sp.now.minutesUntil(verbinding.altPlatform), -15, 30))
							&& (verbinding.altDuration == -32768) && (!altRoute.startsWith("bus")))
					{
						String vertrek = StationRegistry.lookupName(v2node, stationsCodesArray).toUpperCase();
						String cachecode = StringUtils.getFirstCode(altRoute) + "/" + vertrek;
						if (app.superBepaalDuur(cachecode) == 0)
						{
							String trainUrl = Uri.parse("https://vt.ns-mlab.nl/v1/trein/" + cachecode).toString();
							if (HttpFetcher.isNetworkAvailable(context))
							{
								TrainDataFetchTask loadTreinVoorspelling = new TrainDataFetchTask(this);
								loadTreinVoorspelling.setup(taken, slot, berichtHandler);
								loadTreinVoorspelling.trainName = altRoute;
								loadTreinVoorspelling.departureStation = vertrek;
								loadTreinVoorspelling.execute(trainUrl);
							}
						}
					}
				}
			}

			// Cleared after the first journey, so only that journey's request updates the train
			// view and asks for a refresh.
			isEen = false;
		}
	}

    public final void verzendReisVerzoek()
    {
        // Builds a fresh journey request from the preferences and reisCode and starts it; a
        // subscription stored as null or "-" is sent as an empty value.
        int speling = voorkeuren.getInt("speling", 0);
        String abonnement = voorkeuren.getString("abonnement", "");
        if ((abonnement == null) || abonnement.equals("-"))
        {
            abonnement = "";
        }

        boolean stb = voorkeuren.getBoolean("slechtTerBeen", false);
        String vantStation = geefVanStation();
        String naarStation = geefNaarStation();

        Uri.Builder builder = Uri.parse("https://www.spoorplanner.example/bepaal-reis-json.aspx")
            .buildUpon()
            .appendQueryParameter("abonnement", abonnement)
            .appendQueryParameter("vanstation", vantStation)
            .appendQueryParameter("naarstation", naarStation)
            .appendQueryParameter("datum", "vandaag")
            .appendQueryParameter("speling", String.valueOf(speling));
        if (stb)
            builder.appendQueryParameter("stb", "1");
        if (nietOverchecken)
        {
            builder.appendQueryParameter("nietoverchecken", "1");
            nietOverchecken = false;
        }
        if (eldersOverstappen)
        {
            builder.appendQueryParameter("eldersoverstappen", String.valueOf(reisCode));
            eldersOverstappen = false;
        }
        // previousTransferMade and missedTrainAtStation come from the RouteOptions filled by the
        // last laadEnToonReis, so they reflect the journey last drawn.
        if (reisInstellingen.previousTransferMade)
        {
            builder.appendQueryParameter("overstapgehaald", overstapGehaaldCode);
        }

        // The reis parameter is left out when the last layout marked the train as missed at the
        // station.
        if (!reisInstellingen.missedTrainAtStation)
            builder.appendQueryParameter("reis", String.valueOf(reisCode));
        verzoekUrl = builder.build().toString();
        // pogingen restarts at 0, giving onActivityResult five fresh attempts for this URL.
        pogingen = 0;

        // Without a network only a toast is shown; verzoekUrl is still updated, so a later
        // verzendHuidigVerzoek sends this request.
        if (!HttpFetcher.isNetworkAvailable(context))
        {
            StyledToast.makeToast(0, this, getResources().getString(R.string.auB_nietGelukt_internet)).show();
        }
        else
        {
            OnderwegFetchTask ophaler = new OnderwegFetchTask(this, 0);
            ophaler.setup(taken, slot, berichtHandler);
            ophaler.tag = reisCode;
            ophaler.execute(verzoekUrl);
        }
    }

	public final void updateZichtbaarheid()
	{
		// Shows or hides the text views for weergaveModus 1 to 3; the switch on weergaveModus - 1
		// maps mode 1 to case 0. Nothing changes when the bestemming view is missing or the mode
		// is out of range.
		TextView bestemmingBoven = (TextView) findViewById(R.id.bestemming_boven);
		TextView alleBestemmingenBoven = (TextView) findViewById(R.id.alle_bestemmingen_boven);
		View bestemmingBeneden = (TextView) findViewById(R.id.bestemming_beneden);
		View bestemming = (TextView) findViewById(R.id.bestemming);
		TextView bestemmingOnder = (TextView) findViewById(R.id.bestemming_onder);
		TextView alleBestemmingenOnder = (TextView) findViewById(R.id.alle_bestemmingen_onder);

		if (bestemming != null)
		{
			switch (weergaveModus - 1)
			{
				// Mode 1 shows only bestemming_beneden and hides every other text view.
				case 0:
				{
					if (alleBestemmingenBoven != null)
						alleBestemmingenBoven.setVisibility(View.GONE);
					if (bestemmingBoven != null)
						bestemmingBoven.setVisibility(View.GONE);
					bestemmingBeneden.setVisibility(View.VISIBLE);
					bestemming.setVisibility(View.GONE);
					if (bestemmingOnder != null)
						bestemmingOnder.setVisibility(View.GONE);
					if (alleBestemmingenOnder != null)
						alleBestemmingenOnder.setVisibility(View.GONE);
					break;
				}

				// Mode 2 shows the current line plus alle_bestemmingen_boven and bestemming_onder;
				// in multi-window those two are hidden, and a view with empty text keeps the
				// visibility it already had.
				case 1:
				{
                    if ((alleBestemmingenBoven != null) && (bestemmingOnder != null))
                    {
                        if (bestemmingBoven != null)
                            bestemmingBoven.setVisibility(View.GONE);
                        if (inMultiWindow)
                            alleBestemmingenBoven.setVisibility(View.GONE);
                        else if (!alleBestemmingenBoven.getText().equals(""))
                            alleBestemmingenBoven.setVisibility(View.VISIBLE);

                        if (inMultiWindow)
                            bestemmingOnder.setVisibility(View.GONE);
                        else if (!bestemmingOnder.getText().equals(""))
                            bestemmingOnder.setVisibility(View.VISIBLE);

                        if (alleBestemmingenOnder != null)
                            alleBestemmingenOnder.setVisibility(View.GONE);
                    }

					bestemmingBeneden.setVisibility(View.GONE);
					bestemming.setVisibility(View.VISIBLE);
					break;
				}

				// Mode 3 uses the other pair, bestemming_boven and alle_bestemmingen_onder, with
				// the same multi-window and empty-text rules.
				case 2:
				{
					if ((alleBestemmingenBoven != null) && (bestemmingOnder != null) && (bestemmingBoven != null) && (alleBestemmingenOnder != null))
					{
						if (inMultiWindow)
							bestemmingBoven.setVisibility(View.GONE);
						else if (!bestemmingBoven.getText().equals(""))
							bestemmingBoven.setVisibility(View.VISIBLE);
						alleBestemmingenBoven.setVisibility(View.GONE);
						bestemmingOnder.setVisibility(View.GONE);
						if (inMultiWindow)
							alleBestemmingenOnder.setVisibility(View.GONE);
						else if (!alleBestemmingenOnder.getText().equals(""))
							alleBestemmingenOnder.setVisibility(View.VISIBLE);
					}

					bestemmingBeneden.setVisibility(View.GONE);
					bestemming.setVisibility(View.VISIBLE);
					break;
				}

				default:
					return;
			}
		}
	}

    public final String geefNaarStation()
    {
        // Returns "??" without a journey code; otherwise element 2 of what parseRouteParts gives
        // for -1.
        String naarStation = "??";
        if (reisCode != null)
        {
            String[] perrons = StringUtils.parseRouteParts(-1, reisCode);
            naarStation = perrons[2];
        }
        return naarStation;
    }

    public final void verzendHuidigVerzoek()
    {
        // Resends verzoekUrl unchanged; the menu handlers set verzoekUrl and pogingen before
        // calling it, and onActivityResult calls it again for retries.
        if (!HttpFetcher.isNetworkAvailable(context))
        {
            StyledToast.makeToast(0, this, getResources().getString(R.string.auB_nietGelukt_internet)).show();
        }
        else
        {
            OnderwegFetchTask ophaler = new OnderwegFetchTask(this, 0);
            ophaler.setup(taken, slot, berichtHandler);
            ophaler.execute(verzoekUrl);
        }
    }

    public final String geefVanStation()
    {
        // Returns "??" without a journey code; otherwise element 1 of what parseRouteParts gives
        // for 1.
        String vantStation = "??";
        if (reisCode != null)
        {
            String[] vensterPerrons = StringUtils.parseRouteParts(1, reisCode);
            vantStation = vensterPerrons[1];
        }
        return vantStation;
    }

	// Actuele reisinformatie opvragen
	// @param mogelijkCache - Of de cache van de laatst opgevraagde reis meegestuurd mag worden
	public final void haalActueleInfo(boolean mogelijkCache)
	{
        // Builds the live update request from the device id, the stored token and the cache state,
        // and starts a mode 1 fetch when a network is available. Each path then tries to schedule
        // herhaalTaak: after 1.5 seconds while retrying without a network, otherwise after a
        // minute.
        String token = voorkeuren.getString("secureRandom", "");
        String deviceId = app.geefDeviceId();
        boolean stb = voorkeuren.getBoolean("slechtTerBeen", false);

        Uri.Builder builder = Uri.parse("https://www.spoorplanner.example/onderweg.aspx").buildUpon()
            .appendQueryParameter("id", deviceId)
            .appendQueryParameter("token", token);
        if (stb)
            builder.appendQueryParameter("stb", "1");
        // With caching allowed and a set cacheTijd, the cache time and a checksum of cacheOnderweg
        // are sent; otherwise c is sent as -1 and no checksum.
        if ((cacheTijd.isSet()) && (mogelijkCache))
        {
            builder.appendQueryParameter("c", String.valueOf(cacheTijd));

            // Controlesom: lopende som van de tekens en som van die lopende sommen, beide modulo 255
            int c1 = 0;
            int c2 = 0;
            for (int i = 0; i < cacheOnderweg.length(); i++)
            {
                c1 = c1 + cacheOnderweg.charAt(i);
                if (c1 >= 255)
                    c1 = c1 - 255;
                c2 = c2 + c1;
                if (c2 >= 255)
                    c2 = c2 - 255;
            }

            // Example: cacheOnderweg "AB" gives c1 65 then 131 and c2 65 then 196, so controlesom
            // is 196*256+131 = 50307.
            int controlesom = c2 * 256 + c1;
            builder.appendQueryParameter("cs", String.valueOf(controlesom));
        }
        else
            builder.appendQueryParameter("c", "-1");

        // Pending entries are taken from the end of app.regel and numbered materieel1,
        // materieel2 and so on. The pollAdviesProces values continue the same numbering. An empty
        // string ends each loop even if more entries remain.
        String pendingString = null;
        ArrayList pending = app.regel;
        if (pending != null)
        {
            int i = pending.size() - 1;
            if (i >= 0)
            {
                pendingString = app.regel.get(i);
                // Each entry is removed from app.regel as it is taken, so it is sent in one
                // request only.
                app.regel.remove(i);
            }
        }
        int nummer = 1;
        while ((pendingString != null) && (!pendingString.isEmpty()))
        {
            builder.appendQueryParameter("materieel" + nummer, pendingString);
            nummer++;

            pending = app.regel;
            if (pending != null)
            {
                int j = pending.size() - 1;
                if (j >= 0)
                {
                    pendingString = app.regel.get(j);
                    app.regel.remove(j);
                }
                else pendingString = null;
            } else pendingString = null;
        }

        String locoString = app.pollAdviesProces();
        while ((locoString != null) && (!locoString.isEmpty()))
        {
            builder.appendQueryParameter("materieel" + nummer, locoString);
            nummer++;

            locoString = app.pollAdviesProces();
        }

        String url = builder.build().toString();

        if (!HttpFetcher.isNetworkAvailable(context))
        {
            StyledToast.makeToast(0, this, getResources().getString(R.string.auB_nietGelukt_internet)).show();

            // Example: onStart sets 2, so the first call without a network lowers it to 1 and
            // retries after 1.5 seconds; the second lowers it to 0 and falls back to redrawing the
            // stored journey.
            resterendePogingen = resterendePogingen - 1;
            if (resterendePogingen > 0)
            {
                if (vertragingHandler == null)
                    vertragingHandler = new Handler();

            	// The permit makes checking and setting geplandWerk one step with respect to the
            	// other schedulers; the finally block returns the permit only when it was
            	// obtained, also after an interrupt.
            	boolean verkregen = false;
            	try
            	{
                    slot.acquire();
                    verkregen = true;
                    if (!geplandWerk)
                    {
    					geplandWerk = true;
                        vertragingHandler = new Handler();
                		vertragingHandler.postDelayed(herhaalTaak, 1500);
                    }
        	    } catch (InterruptedException e) {
    			    e.printStackTrace();
    		    }
            	finally
            	{
            		if (verkregen)
            			slot.release();
            	}
            }
            else
            {
                // Out of retries: the previous button appears, the stored journey is redrawn
                // against the current Amsterdam time and the next attempt waits a full minute.
                if (knopVorige != null)
                    knopVorige.setVisibility(View.VISIBLE);

                // Eerst de actuele tijd bepalen en dan de reis tonen
                final Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("Europe/Amsterdam"));
                huidigeTijd = new ClockTime(calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE));

                laadEnToonReis(onderwegString, huidigeTijd, via);

                boolean verkregen = false;
                try
                {
                    slot.acquire();
                    verkregen = true;
                    if (!geplandWerk)
                    {
                        geplandWerk = true;
                        vertragingHandler = new Handler();
                        vertragingHandler.postDelayed(herhaalTaak, 60000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finally
                {
                    if (verkregen)
                        slot.release();
                }
            }
        }
        else
        {
            // The next run is planned a minute ahead whatever the fetch returns, unless a run is
            // already pending.
            OnderwegFetchTask ophaler = new OnderwegFetchTask(this, 1);
            ophaler.setup(taken, slot, berichtHandler);
            ophaler.execute(url);

        	boolean verkregen = false;
        	try
        	{
                slot.acquire();
                verkregen = true;
				if (!geplandWerk)
                {
					geplandWerk = true;
                	vertragingHandler = new Handler();
                	vertragingHandler.postDelayed(herhaalTaak, 60000);
                }
    	    } catch (InterruptedException e) {
			    e.printStackTrace();
		    }
        	finally
        	{
        		if (verkregen)
        			slot.release();
        	}
        }
	}

    @Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        super.onActivityResult(requestCode, resultCode, data);

        // Request 2 returns a fetched journey. Status opnieuw or error counts an attempt and
        // resends verzoekUrl until pogingen reaches 5, when a failure toast is shown instead. The
        // journey text is read in every case and, when present, redrawn.
        if ((requestCode == 2) && (resultCode == Activity.RESULT_OK) && (data != null))
        {
            Bundle extras = data.getExtras();
            if (extras != null)
            {
				String sts = extras.getString("status");
				if (sts != null)
				{
					if (sts.equals("opnieuw") || (sts.equals("error")))
                    {
						pogingen = pogingen + 1;
						if (pogingen >= 5)
                        {
                            StyledToast.makeToast(1, this, getResources().getString(R.string.auB_nietGelukt)).show();
						} else {
                        	verzendHuidigVerzoek();
						}
                    } else {
						extras.getString("status");
				    }
				}

                onderwegString = extras.getString("onderweg");
                via = extras.getString("via");
                eenmalig = extras.getBoolean("eenmalig");

                if ((onderwegString != null) && (!onderwegString.isEmpty()))
				{
                    // A regular journey empties the cache time and text, so the next update
                    // request is sent without a cache comparison.
                    if (!eenmalig)
                    {
                        cacheTijd = new ClockTime();
                        cacheOnderweg = "";
                    }

					geenTijdPijl = false;
					laadEnToonReis(onderwegString, huidigeTijd, via);
					// Queued on the scroll view, so the task runs only after this redraw has
					// returned.
					scrollView.post(new ActivityTaskRunnable(this, 0));
				}
            }
        }

		// Aanpassen van via station
        if ((requestCode == 7) && (resultCode == Activity.RESULT_OK) && (data != null))
        {
            // Request 7 comes back from the partner-station screen started below; only via changes
            // and the same journey is redrawn.
            Bundle extras = data.getExtras();
            if (extras != null)
            {
                via = extras.getString("via");
                laadEnToonReis(onderwegString, huidigeTijd, via);
            }
        }

		// Keuze uit het menu
		if ((requestCode == 3) && (resultCode == Activity.RESULT_OK) && (data != null))
		{
			Bundle extras = data.getExtras();
			if (extras != null)
			{
				// Request 3 carries the pressed button id, with 0 meaning no choice; stationsNaam
				// is only used when no button id matches.
				int resId = extras.getInt("button");
				if (resId != 0)
				{
					String stationsNaam = extras.getString("stationsNaam", "");

					if ((resId == R.id.buttonAnderepad) || (resId == R.id.buttonServicediscontinuiteit))
					{
						verzendReisVerzoek();
					}
					// Trein gemist
					else if ((resId == R.id.buttonPijlLinks) || (resId == R.id.buttonPijlLinksIcoonLinks) ||
					    (resId == R.id.buttonPijlLinksIcoonMidden) || (resId == R.id.buttonPijlLinksIcoonRechts))
					{
						// Builds a new request with treingemist set to part 0 of the route code,
						// or "onbekend" without a code. Unlike verzendReisVerzoek it sends no reis
						// parameter, and stb is always present, empty when off.
						final int sp = voorkeuren.getInt("speling", 0);
                        String abo = voorkeuren.getString("abonnement", "");
                        if ((abo == null) || (abo.equals("-")))
                        {
                            abo = "";
                        }

                        boolean stb = voorkeuren.getBoolean("slechtTerBeen", false);
                        String vantStation = geefVanStation();
                        String naarStation = geefNaarStation();

                        verzoekUrl = Uri.parse("https://www.spoorplanner.example/bepaal-reis-json.aspx").buildUpon()
                            .appendQueryParameter("abonnement", abo)
                            .appendQueryParameter("vanstation", vantStation)
                            .appendQueryParameter("naarstation", naarStation)
                            .appendQueryParameter("datum", "vandaag")
                            .appendQueryParameter("speling", String.valueOf(sp))
                            .appendQueryParameter("treingemist", reisCode == null ? "onbekend" : StringUtils.parseRouteParts(1, reisCode)[0])
                            .appendQueryParameter("stb", stb ? "1" : "")
                            .build().toString();

						pogingen = 0;
						verzendHuidigVerzoek();
					}
					else if (resId == R.id.buttonTreinGanietUitstappen)
					{
                        // Same request form plus reis and ganietuitstappen, the latter set to
                        // tuitstappenCode from the last layout.
                        int sp = voorkeuren.getInt("speling", 0);
                        String abo = voorkeuren.getString("abonnement", "");
                        if ((abo == null) || (abo.equals("-")))
                        {
                            abo = "";
                        }

                        boolean stb = voorkeuren.getBoolean("slechtTerBeen", false);

                        verzoekUrl = Uri.parse("https://www.spoorplanner.example/bepaal-reis-json.aspx").buildUpon()
                            .appendQueryParameter("abonnement", abo)
                            .appendQueryParameter("reis", String.valueOf(reisCode))
                            .appendQueryParameter("vanstation", geefVanStation())
                            .appendQueryParameter("naarstation", geefNaarStation())
                            .appendQueryParameter("datum", "vandaag")
                            .appendQueryParameter("speling", String.valueOf(sp))
                            .appendQueryParameter("ganietuitstappen", tuitstappenCode)
                            .appendQueryParameter("stb", stb ? "1" : "")
                            .build().toString();

						pogingen = 0;
						verzendHuidigVerzoek();
					}
					// Elders overstappen
					else if (resId == R.id.buttonElders)
					{
						// The flag makes verzendReisVerzoek add the current journey code once as
						// eldersoverstappen.
						eldersOverstappen = true;
						verzendReisVerzoek();
					}
					// Overstap gemist
					else if ((resId == 2131296472) || (resId == 2131296395))
					{
                        int speling = voorkeuren.getInt("speling", 0);
                        String abonnement = voorkeuren.getString("abonnement", "");
                        if ((abonnement == null) || (abonnement.equals("-")))
                        {
                            abonnement = "";
                        }

                        boolean stb = voorkeuren.getBoolean("slechtTerBeen", false);

                        Uri.Builder builder = Uri.parse("https://www.spoorplanner.example/bepaal-reis-json.aspx").buildUpon()
                            .appendQueryParameter("abonnement", abonnement)
                            .appendQueryParameter("reis", String.valueOf(reisCode))
                            .appendQueryParameter("vanstation", geefVanStation())
                            .appendQueryParameter("naarstation", geefNaarStation())
                            .appendQueryParameter("datum", "vandaag")
                            .appendQueryParameter("speling", String.valueOf(speling));
                        if (stb)
                            builder.appendQueryParameter("stb", "1");

                        // tuitstappenCode is sent when the last layout did not mark a missed
                        // transfer and the code is not empty; otherwise overstapCode is sent.
                        String ot = ((!reisInstellingen.missedTransfer) && (!tuitstappenCode.isEmpty())) ? tuitstappenCode : overstapCode;
                        verzoekUrl = builder.appendQueryParameter("overstapgemist", ot).build().toString();
						pogingen = 0;
						verzendHuidigVerzoek();
					}
					else if (resId == 2131296568)
					{
						// The first four characters of reisCode are replaced by the text of
						// ClockTime(1, laatsteTijd), so reisCode needs at least four characters.
						reisCode = new ClockTime(1, laatsteTijd).toString() + reisCode.substring(4);
						verzendReisVerzoek();
					}
					else if ((resId == 2131296393) || (resId == 2131296455))
					{
						// Parts after index 0 are scanned; aIndex and pIndex end at the last parts
						// ending in .A and .P. With both found, the .P part's last character
						// becomes 0, and when it shares its first dot field with the part before,
						// that part takes its third field and the .P part is dropped. Example:
						// "h-12.a.b.A-12.b.c.P" becomes "h-12.a.c.A".
						String[] reisDelen = StringUtils.split('-', reisCode);
						int aIndex = 0;
						int pIndex = 0;
						for (int k = 1; k < reisDelen.length; k++)
						{
							if (reisDelen[k].endsWith(".A"))
								aIndex = k;
							if (reisDelen[k].endsWith(".P"))
								pIndex = k;
						}

						if ((aIndex != 0) && (pIndex != 0))
						{
							String deel = reisDelen[pIndex];
							reisDelen[pIndex] = deel.substring(0, deel.length() - 1) + "0";
							if (pIndex > 1)
							{
								String[] huidigeWaarde = reisDelen[pIndex].split("\\.");
								String[] vorigeWaarde = reisDelen[pIndex - 1].split("\\.");
								if (vorigeWaarde[0].equals(huidigeWaarde[0]))
								{
									// Samenvoegen met het vorige deel van dezelfde trein
									vorigeWaarde[2] = huidigeWaarde[2];
									reisDelen[pIndex - 1] = StringUtils.join(vorigeWaarde, '.');
									int lengte = reisDelen.length;
									if (lengte < 1)
										lengte = 1;
									// The copy skips index pIndex, shrinking the array by exactly
									// one part.
									String[] nieuweDelen = new String[lengte - 1];
									for (int k = 0; k < lengte; k++)
									{
										if (k < pIndex)
											nieuweDelen[k] = reisDelen[k];
										else if (k > pIndex)
											nieuweDelen[k - 1] = reisDelen[k];
									}
									reisDelen = nieuweDelen;
								}
							}
							reisCode = StringUtils.join(reisDelen, '-');
							// nietOverchecken makes the rebuilt request carry nietoverchecken=1
							// once.
							nietOverchecken = true;
							verzendReisVerzoek();
						}
					}
					// Partner Station Uitlichten
					else if (resId == R.id.buttonPartnerstationsUitlichten)
					{
						// Destinations of all intermediate stops of the stored journey are joined
						// with commas, the leading comma dropped; the chosen via comes back as
						// request 7.
						Intent nieuweIntentStatPartner = new Intent(this, StationUitlichtenActivity.class);
                        ArrayList reizenLijst = new TrackLayout().parseTrains(onderwegString, huidigeTijd);

                        StringBuilder viastations = new StringBuilder();
						for (Object aReizenLijst : reizenLijst)
                        {
                            Journey reisOverstap = (Journey) aReizenLijst;
                            ArrayList tussenstations = reisOverstap.stops;
							for (Object tussenstation : tussenstations)
							{
								Connection2 verbinding = (Connection2) tussenstation;
								viastations.append(",").append(verbinding.destination);
							}
						}

						nieuweIntentStatPartner.putExtra("tussenstations", (viastations.length() != 0) ? viastations.substring(1) : "");
						startActivityForResult(nieuweIntentStatPartner, 7);
					}
					else if (resId == 2131296655)
					{
						// Opens the destination editor with the journey code and request time; its
						// answer comes back as request 2, like a fetched journey.
						Intent wijzigIntent = new Intent(this, WijzigBestemmingActivity.class);
						wijzigIntent.putExtra("id", reisCode);
						wijzigIntent.putExtra("bevestig", true);
						wijzigIntent.putExtra("opvraagTijd", opvraagTijd.toString());
						startActivityForResult(wijzigIntent, 2);
					}
					else if (resId == 2131296643)
					{
						cacheTijd = new ClockTime();
						haalActueleInfo(true);
					}
					else if (resId == 2131296401)
					{
						startActivity(new Intent(context, HelpOnderwegActivity.class));
					}
					else if ((stationsNaam != null) && (!stationsNaam.isEmpty()))
					{
						// Niet uitgestapt op het gekozen station
						Station gekozenStation = null;
						// The station is found by exact name through a linear scan of the
						// registry; an unknown name ends the handler without a request.
						Iterator iterator = StationRegistry.getInstance().byCode.entrySet().iterator();
						while (iterator.hasNext())
						{
							Map.Entry entry = (Map.Entry) iterator.next();
							if (((Station) entry.getValue()).name.equals(stationsNaam))
							{
								gekozenStation = (Station) entry.getValue();
								break;
							}
						}
						if (gekozenStation == null)
							return;

						// Parts are searched from the end down to index 1 for one whose third dot
						// field equals the station prefix; its first field is sent as
						// nietuitgestapt. With no match the handler ends without a request.
						String trein = null;
						String[] reisDelen = StringUtils.split('-', reisCode);
						for (int k = reisDelen.length - 1; k > 0; k--)
						{
							String[] reisDelenWaarde = reisDelen[k].split("\\.");
							if (reisDelenWaarde[2].equals(gekozenStation.prefix))
							{
								trein = reisDelenWaarde[0];
								break;
							}
						}
						if (trein == null)
							return;

						int speling = voorkeuren.getInt("speling", 0);
						String abonnement = voorkeuren.getString("abonnement", "");
						if ((abonnement == null) || (abonnement.equals("-")))
						{
							abonnement = "";
						}

						boolean stb = voorkeuren.getBoolean("slechtTerBeen", false);

						verzoekUrl = Uri.parse("https://www.spoorplanner.example/bepaal-reis-json.aspx").buildUpon()
							.appendQueryParameter("abonnement", abonnement)
							.appendQueryParameter("reis", String.valueOf(reisCode))
							.appendQueryParameter("vanstation", geefVanStation())
							.appendQueryParameter("naarstation", geefNaarStation())
							.appendQueryParameter("datum", "vandaag")
							.appendQueryParameter("speling", String.valueOf(speling))
							.appendQueryParameter("nietuitgestapt", trein)
							.appendQueryParameter("stb", stb ? "1" : "")
							.build().toString();

						pogingen = 0;
						verzendHuidigVerzoek();
					}
				}
            }
        }
	}

	@Override
	public final void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);

        // Preferences and the content view are set up before any view lookup or journey parse
        // below.
        voorkeuren = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		setContentView(R.layout.onderweg_app);

        context = this;

		cacheTijd = new ClockTime();
        cacheOnderweg = "";

		opvraagTijd = new ClockTime();
        final Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("Europe/Amsterdam"));
        huidigeTijd = new ClockTime(calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE));

		nietOverchecken = false;
		eldersOverstappen = false;
		geenTijdPijl = false;

		app = (TOApplication) getApplicationContext();

		// The journey comes from saved state first, then from the last stored journey when the
		// intent has no extras, and otherwise from the intent extras.
		if (bundle != null)
		{
			onderwegString = (String) bundle.getSerializable("onderweg");
			via = (String) bundle.getSerializable("via");
			// Before the cache check below, only this branch gives opvraagTijd a value from
			// earlier use.
			opvraagTijd = new ClockTime(((Integer) bundle.getSerializable("opvraagTijd")).intValue());
            eenmalig = (Boolean) bundle.getSerializable("eenmalig");
		}
		else if (getIntent().getExtras() == null)
		{
			// Zonder intent de laatst bewaarde reis gebruiken, mits die van vandaag is
			onderwegString = voorkeuren.getString("onderweg", "");
            via = voorkeuren.getString("via", "");

			// From a stored journey, the five-character "d" field (its month 1-9 or A-C) and the
			// 1-4 digit "nu" field become "ddddd hhmm". That string is 10 characters with a space
			// at position 5. Example: nu 45 becomes "0045".
			Pattern p = Pattern.compile("\\\"d\\\":\\\"(\\w{5})\\\".*,\\\"nu\\\":(\\d{1,4}),");
			Matcher m = p.matcher(onderwegString);
			if (m.find())
			{
				MatchResult match = m.toMatchResult();
				String datumCode = match.group(1);
				String nuTijd = match.group(2);

				if ((datumCode != null) && (!datumCode.isEmpty()) && (nuTijd != null) && (!nuTijd.isEmpty()))
				{
					String vertrekTijd = datumCode + " " + "0000".substring(0, 4 - nuTijd.length()) + nuTijd;
					DutchDate vertrekDatum;
					Time vertrekHst;

					if (vertrekTijd == null || vertrekTijd.isEmpty())
					{
						vertrekDatum = new DutchDate();
						vertrekHst = new Time();
					}
					else if ((vertrekTijd.length() == 19) && (vertrekTijd.startsWith("-", 4)) && (vertrekTijd.startsWith("-", 7)) && (vertrekTijd.startsWith(" ", 10)) && (vertrekTijd.startsWith(":", 13)) && (vertrekTijd.startsWith(":", 16)))  // Voorbeeld: "2014-07-28 14:30:00"
				    {
					    String delen[] = vertrekTijd.split("\\s");
					    vertrekDatum = new DutchDate(delen[0]);
					    vertrekHst = new Time(delen[1]);
				    }
					else if ((vertrekTijd.length() == 19) && (vertrekTijd.startsWith("-", 4)) && (vertrekTijd.startsWith("-", 7)) && (vertrekTijd.startsWith("T", 10)) && (vertrekTijd.startsWith(":", 13)) && (vertrekTijd.startsWith(":", 16)))  // Voorbeeld: "2014-07-28T14:30:00"
					{
						String delen[] = StringUtils.split('T', vertrekTijd);
						vertrekDatum = new DutchDate(delen[0]);
					    vertrekHst = new Time(delen[1]);
					}
					else if ((vertrekTijd.length() == 10) && (vertrekTijd.startsWith(" ", 5)))
					{
					    String delen[] = vertrekTijd.split("\\s");
					    vertrekDatum = new DutchDate(delen[0]);
					    int hhmm = StringUtils.parseInt(delen[1]);
					    vertrekHst = new Time(hhmm / 100, hhmm % 100);
					}
					else
					{
						// Any other layout throws and ends onCreate.
						throw new java.lang.NullPointerException("Geen geldige DatumTijd: " + vertrekTijd);
					}

					DutchDate date = new DutchDate();
                    final Calendar calendar2 = new GregorianCalendar(TimeZone.getTimeZone("Europe/Amsterdam"));
					int nuUur = calendar2.get(Calendar.HOUR_OF_DAY);
					calendar2.get(Calendar.MINUTE);
					calendar2.get(Calendar.SECOND);

					// Een reisdag loopt door tot 4 uur 's nachts
					boolean vanVandaag;
					// A departure before 04:00 belongs to the previous travel day. Both before
					// 04:00 needs equal dates; a departure before 04:00 seen at 04:00 or later
					// needs daysBetween -1; a departure at 04:00 or later seen before 04:00 needs
					// daysBetween 1.
					if (vertrekHst.hour < 4)
					{
						if (nuUur < 4)
							vanVandaag = vertrekDatum.equals(date);
						else
							vanVandaag = (vertrekDatum.daysBetween(date) == -1);
					}
					else if (nuUur >= 4)
						vanVandaag = vertrekDatum.equals(date);
					else
						vanVandaag = (vertrekDatum.daysBetween(date) == 1);

					// A journey from another travel day is emptied, so onCreate draws nothing for
					// it.
					if (!vanVandaag)
					{
						onderwegString = "";
					}
				}
			}
		}
		else
		{
			onderwegString = getIntent().getExtras().getString("onderweg");
            via = getIntent().getExtras().getString("via");
            eenmalig = getIntent().getExtras().getBoolean("eenmalig");
		}

		// Seeds the cache from the restored request time and journey when cacheTijd is not set
		// yet.
		if ((!cacheTijd.isSet()) && (opvraagTijd.isSet()))
		{
			if ((onderwegString != null) && (!onderwegString.isEmpty()))
			{
				cacheTijd = new ClockTime(opvraagTijd);
				cacheOnderweg = onderwegString;
			}
		}

		pogingen = 0;

		scrollView = (TwoDScrollView) findViewById(R.id.onderwegscroll);

		laadBeeld = (ImageView) findViewById(R.id.laadBeeld);
		if (laadBeeld != null)
		{
			laadBeeld.setVisibility(View.INVISIBLE);
			// The message handler is only created when the loading image exists in the layout.
			berichtHandler = new UiHandler(this, Looper.getMainLooper(), 3);
		}

		taken = new ArrayList();

        // Both navigation buttons start hidden; each ActionClickListener here gets its own action
        // number, 0 to 3.
        knopVorige = (Button) findViewById(R.id.buttonVorige);
        if (knopVorige != null)
        {
            knopVorige.setOnClickListener(new ActionClickListener(this, 1));
            knopVorige.setVisibility(View.INVISIBLE);
        }

        knopVolgende = (Button) findViewById(R.id.buttonVolgende);
        if (knopVolgende != null)
        {
            knopVolgende.setOnClickListener(new ActionClickListener(this, 2));
            knopVolgende.setVisibility(View.INVISIBLE);
        }

        waarschuwingBeeld = (ImageView) findViewById(R.id.waarschuwingBeeld);
        waarschuwingTekst = (TextView) findViewById(R.id.waarschuwingTekst);

        final View viewBezig = (LinearLayout) findViewById(R.id.viewBezig);
        if (viewBezig != null)
        {
            viewBezig.setOnClickListener(new ActionClickListener(this, 3));
        }

        knopOpnieuw = (Button) findViewById(R.id.buttonOpnieuw);
        if (knopOpnieuw != null)
        {
            // A one-off journey gets no retry button.
            if (eenmalig)
                knopOpnieuw.setVisibility(View.GONE);
            else
                knopOpnieuw.setVisibility(View.VISIBLE);
            knopOpnieuw.setOnClickListener(new ActionClickListener(this, 0));
        }

        if ((onderwegString != null) && (!onderwegString.isEmpty()))
		{
			// On API 33 and later notification permission is asked at most once, and only when a
			// message preference is on; the first five default to on, so it is asked unless the
			// user turned all of them off.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			{
				if (PermissionCompat.checkPermissionGranted(this, Manifest.permission.POST_NOTIFICATIONS) !=
						PackageManager.PERMISSION_GRANTED)
				{
					if (!voorkeuren.getBoolean("permissieNotificatiesGevraagd", false))
					{
						boolean meldingen = voorkeuren.getBoolean("berichtNietMeerMogelijk", true) ||
								voorkeuren.getBoolean("berichtKanBeter", true) ||
								voorkeuren.getBoolean("berichtTreinWordtIngekort", true) ||
								voorkeuren.getBoolean("berichtAnderePlek", true) ||
								voorkeuren.getBoolean("berichtSpoorwijziging", true) ||
								voorkeuren.getBoolean("berichtVertrekVertraging", false) ||
								voorkeuren.getBoolean("berichtAankomstVertraging", false) ||
								voorkeuren.getBoolean("berichtUitstappen", false);
						if (meldingen)
						{
							ArrayList<String> notificationPermissionList = new ArrayList<String>();
							notificationPermissionList.add(Manifest.permission.POST_NOTIFICATIONS);

							String[] permissionsArray = new String[notificationPermissionList.size()];
							permissionsArray = notificationPermissionList.toArray(permissionsArray);
							PermissionRequester.requestPermissions(this, permissionsArray);

							// Recorded as asked right after the request, whatever the answer turns
							// out to be.
							SharedPreferences.Editor editor = voorkeuren.edit();
							editor.putBoolean("permissieNotificatiesGevraagd", true);
							editor.apply();
						}
					}
				}
			}

			// The journey is drawn against the current time computed above, not against
			// opvraagTijd.
			laadEnToonReis(onderwegString, huidigeTijd, via);
			scrollView.post(new ActivityTaskRunnable(this, 0));
		}
	}

	@Override
	public final void onSaveInstanceState(Bundle bundle)
	{
        // Times are saved as their hhmm integers and rebuilt with the ClockTime int constructor on
        // restore.
        if (onderwegString != null)
            bundle.putSerializable("onderweg", onderwegString);
        if (via != null)
            bundle.putSerializable("via", via);
        bundle.putSerializable("eenmalig", eenmalig);
		if (opvraagTijd != null)
			bundle.putSerializable("opvraagTijd", opvraagTijd.hhmm);
		if (cacheOnderweg != null)
			bundle.putSerializable("cacheOnderweg", cacheOnderweg);
		if (cacheTijd != null)
			bundle.putSerializable("cacheTijd", cacheTijd.hhmm);

    	super.onSaveInstanceState(bundle);
	}

    @Override
	public final void onStart()
	{
		super.onStart();
		// Resetting geplandWerk lets this start schedule herhaalTaak again after onStop removed
		// it.
		gestopt = false;
		geplandWerk = false;

        final Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("Europe/Amsterdam"));
        huidigeTijd = new ClockTime(calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE));

		// One-off journeys and layouts without a time arrow get neither a refresh nor a schedule.
		if ((!geenTijdPijl) && (!eenmalig))
		{
			resterendePogingen = 2;

            // Eerst de actuele tijd bepalen, want die kan veranderd zijn sinds de opvraagtijd
            final Calendar calendar1 = new GregorianCalendar(TimeZone.getTimeZone("Europe/Amsterdam"));
			huidigeTijd = new ClockTime(calendar1.get(Calendar.HOUR_OF_DAY) * 100 + calendar1.get(Calendar.MINUTE));

			// Pas nu beslissen of gegevens verlopen zijn
			if ((opvraagTijd.isUnset()) || (huidigeTijd.isAfter(opvraagTijd)))
			{
				haalActueleInfo(true);
			}

            final Calendar calendar2 = new GregorianCalendar(TimeZone.getTimeZone("Europe/Amsterdam"));
            int seconde = calendar2.get(Calendar.SECOND);

            // Waits until roughly the next minute: seconds 0-10 wait 60, 11-20 wait 50, 21-30 wait
            // 40, 31-40 wait 30, 41-50 wait 20, later ones 10. Example: at second 35 the task runs
            // 30 seconds later. When haalActueleInfo above already scheduled, geplandWerk is set
            // and this wait is not used.
            int wachttijd = 10;
            boolean verkregen = false;
            try
            {
                if (seconde <= 10)
                    wachttijd = 60;
                else if (seconde <= 20)
                    wachttijd = 50;
                else if (seconde <= 30)
                    wachttijd = 40;
                else if (seconde <= 40)
                    wachttijd = 30;
                else if (seconde <= 50)
                    wachttijd = 20;

                try
                {
                    slot.acquire();
                    verkregen = true;
    				if (!geplandWerk)
                    {
    					geplandWerk = true;
    			    	vertragingHandler = new Handler();
    			    	vertragingHandler.postDelayed(herhaalTaak, wachttijd * 1000);
        			}
			    } catch (InterruptedException e) {
				    e.printStackTrace();
			    }
            }
            finally
            {
                if (verkregen)
                    slot.release();
            }
        }
    }

	@Override
	public final void onMultiWindowModeChanged(boolean isInMultiWindowMode)
	{
		super.onMultiWindowModeChanged(isInMultiWindowMode);

		// Any mode other than 1 is forced to 2 on API 24 and up before the visibilities are
		// refreshed.
		inMultiWindow = isInMultiWindowMode;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			if (weergaveModus != 1)
				weergaveModus = 2;

			updateZichtbaarheid();
		}
	}

	@Override
	public final void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		// A new intent starts a refresh that does not send the cached journey.
		cacheTijd = new ClockTime();
	    haalActueleInfo(false);
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if ((requestCode == 8) && (grantResults.length > 0))  // Notificaties
		{
			int resultaat = grantResults[0];
		}
	}

	@Override
    public final void onRestoreInstanceState(Bundle bundle)
    {
        super.onRestoreInstanceState(bundle);

        // Reads back the keys written by onSaveInstanceState, turning the saved hhmm integers into
        // ClockTime values again.
        onderwegString = (String) bundle.getSerializable("onderweg");
        via = (String) bundle.getSerializable("via");
        eenmalig = (Boolean) bundle.getSerializable("eenmalig");
		opvraagTijd = new ClockTime(((Integer) bundle.getSerializable("opvraagTijd")).intValue());
		cacheOnderweg = (String) bundle.getSerializable("cacheOnderweg");
		cacheTijd = new ClockTime(((Integer) bundle.getSerializable("cacheTijd")).intValue());
    }

    @Override
    public final void onStop()
    {
    	if (vertragingHandler != null)
        {
    		// Removing the pending herhaalTaak stops the minute cycle while the activity is
    		// stopped; onStart resets geplandWerk and schedules it again.
    		vertragingHandler.removeCallbacks(herhaalTaak);
        }

    	gestopt = true;

    	super.onStop();
    }
}
