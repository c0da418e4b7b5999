/*
 * Lays out the trip board shown while travelling and derives the texts and route flags around it.
 * populateLayout drives the layout. For each Journey it makes a PlannerViewState chained to the
 * previous ride's state and calls the add, arrange and position helpers in a fixed order, so each
 * view is placed against the sign, rails and platform made before it. It then appends the views to
 * caller-supplied lists. Other methods parse JSON payloads into Journey and TripAdvice lists, rank
 * advices, build numbered instruction lines and route keys, and set RouteOptions flags, with
 * instance fields carrying parsed times, scale and the code table between calls.
 */
package app.board.layout;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import app.codes.ClockTime;
import app.codes.CodeTable;
import app.codes.Connection2;
import app.codes.DutchDate;
import app.codes.Journey;
import app.codes.ReisOnderdeel;
import app.codes.RouteOptions;
import app.codes.Station;
import app.codes.StationRegistry;
import app.codes.TimetableEntry;
import app.codes.TripAdvice;
import app.codes.TripOptions;
import app.state.BoxGeometry;
import app.state.Drawable2;
import app.state.ExtraInfoView;
import app.state.LabelView;
import app.state.Measurable;
import app.state.Stop;
import app.state.TrackView;
import app.store.StringUtils;
import calc.IntMath;
import nl.telvodex.planner.OnderwegActivity;
import nl.telvodex.planner.R;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the platform, track, train and sign views of the on-board view
 * and works out the direction and signal codes for the tracks.
 */
public final class TrackLayout {

	/**
	 * Reference time of the parsed payload. parseAdvices and parseTrains replace it from the "nu"
	 * key, and computeStatistics, updateState and the day shift in parseTrains compare against it.
	 */
	public ClockTime now = new ClockTime();
	/**
	 * Holds an arrival or a departure window, depending on which method wrote it last. parseTrains
	 * stores the adjusted arrival of the last kept train, and computeStatistics stores the
	 * earliest departure window. The flag methods compare it with arrivalTimes, and populateLayout
	 * passes it to updateState as arrivalTime.
	 */
	public ClockTime buffer = new ClockTime();
	/**
	 * Latest arrival window found by computeStatistics; when the advice list is empty, it and
	 * buffer both take the now object.
	 */
	public ClockTime area = new ClockTime();
	/**
	 * Read from the optional "modus" key in parseAdvices, with 0 when the key is absent.
	 */
	public int mode = 0;
	/**
	 * colIndex through extraCount are counters that computeStatistics resets and fills; each
	 * counts the advices carrying one preference flag, and a count of exactly 1 or 0 drives the
	 * derived flags set at the end of that method.
	 */
	public int colIndex = 0;
	public int lateCount = 0;
	public int bodyOffset = 0;
	public int gridX = 0;
	public int changeCount = 0;
	public int counter = 0;
	public int extraCount = 0;
	/**
	 * Earliest arrival window among advices preferring fastest, or among all advices when none
	 * does; the advices whose arrival equals it receive avoidCrowds.
	 */
	public ClockTime arrivalWindow = new ClockTime();
	/**
	 * bestSecondStart and bestSecondEnd hold the arrival and departure windows of the chosen
	 * easiest advice; avoidTransfers compares the pair together, so both must match one advice.
	 */
	public ClockTime bestSecondStart = new ClockTime();
	public ClockTime bestSecondEnd = new ClockTime();
	/**
	 * bannerBounds and bestThirdEnd hold the earliest arrival among cheapest advices and, for
	 * advices sharing that arrival, the latest departure within 10 hours; together they decide
	 * avoidDelays.
	 */
	public ClockTime bannerBounds = new ClockTime();
	public ClockTime bestThirdEnd = new ClockTime();
	public String fifthLine;
	/**
	 * Check-in time of element 0 of the trains array when that element has a train name; the flag
	 * methods test whether the current time is at most 15 minutes past it, and populateLayout
	 * passes it to updateState as journeyStart.
	 */
	public ClockTime arrivalTimes;
	/**
	 * Code table searched by CodeTable.findEntries in findMatch and placeSegment; populateLayout
	 * loads it before its first lookup, and findMatch depends on that order.
	 */
	public String[] lookupKeys;
	/**
	 * origin, platform and destination come from the "van", "via" and "naar" keys, and
	 * parseAdvices only replaces them when the payload has a "van" key.
	 */
	public String origin;
	/**
	 * Scaled density of the display, set at the start of populateLayout; measured pixel sizes are
	 * divided by it and rounded to get layout units, e.g. 90 px at 3.0 gives 30.
	 */
	public float scale;
	/**
	 * Start of the advice search window: the "vanaf" value when present, otherwise the parsed now.
	 */
	public ClockTime departureFrom;
	/**
	 * Set by parseAdvices when the first kept advice has a positive "stb". While it is true the
	 * flag methods leave transferOtherwise false, and populateLayout passes it to arrangeViews as
	 * the rails highlight.
	 */
	public boolean highlighted;
	/**
	 * Overwritten by buildTimetableLines with the route key string it builds beside the lines, not
	 * with a station code.
	 */
	public String fromStation;
	/**
	 * trainNumber, caption and currentName are cleared at the start of populateLayout and filled
	 * for the first ride that has not yet left; applyStopFlags clears trainNumber again when its
	 * time condition holds.
	 */
	public String trainNumber;
	public String caption;
	public String direction;
	/**
	 * Set from the optional "oartb" key in parseTrains and left unchanged when the key is missing.
	 */
	public boolean active;
	public String currentName;
	public String colour;
	/**
	 * Departure time, with offset, of element 0 of the trains array when that element is kept.
	 */
	public ClockTime cursorArea;
	/**
	 * Date from the "d" key; both parse methods reset it to null first, so a payload without the
	 * key leaves no earlier date behind.
	 */
	public DutchDate boardInfo;
	public String destination;
	public String platform;
	/**
	 * Route fragments matched as substrings of the space-joined station list in
	 * buildTimetableLines; any match swaps a pit of 13 with 14 before the line's train-type text
	 * is chosen, and the first match ends the search.
	 */
	public final ArrayList viaRoutes = new ArrayList<>(Arrays.asList(new String[]{"21 Ah Ob", "Nm Ah Ed", "Ob Ah 21",
			"Ed Ah Nm", "UO Ut UR", "UR Ut UO", "LN Gv GC", "GC Gv LN"}));
	public final ArrayList stationCodes = new ArrayList<>(Arrays.asList(new String[]{"Hh", "Ak", "Hn", "Ha", "Ld", "Ae", "Rt",
			"Ro", "Ht", "Ei", "Af", "Si", "Hl", "Dv", "Zp", "Zl"}));

	/**
	 * Adds the through-train view for a connection whose formation splits along the route, and
	 * keeps the part list that stays on board. When planExtra is before the connection's delayed
	 * origin departure it builds trainFourth, moves the cursor up and puts one formation sign per
	 * stop into grid. Whatever the time, it then leaves only the non-negative parts in
	 * state.nullableText and frameIndex, which later train views read. With no stops and
	 * isLastInRoute it reverses the stored formation and flags instead.
	 */
	public static void addTrainRoute(PlannerViewState state,
	                                 ArrayList grid,
	                                 ClockTime planExtra,
	                                 boolean isLastInRoute,
	                                 boolean hasExtraStop,
	                                 Connection2 currentJourney,
	                                 ClockTime departureTime) {
		// Direction codes handed to setDirection: 14 for the last leg of the route and 13
		// otherwise; haltes is the height in layout units of one train part.
		int stav = 14;
		int geneigd = 13;
		int haltes = 10;
		// A null or empty stop list skips both the drawing and the filtering below; only the
		// reversal branch can then run.
		if (currentJourney.stops != null && currentJourney.stops.size() > 0) {
			ClockTime cTime = currentJourney.originPlatformWithDelay();
			boolean isNotLastInRoute = false;
			// The train view is only drawn while planExtra is before the delayed departure at the
			// origin platform; at later times the formation is just filtered.
			if (planExtra.isBefore(cTime)) {
				isNotLastInRoute = true;
			}

			// stopTimes is a comma-separated formation in which a leading '-' marks parts that
			// leave the train, e.g. "3,-2,4".
			String treinrij = currentJourney.stopTimes;
			if (isNotLastInRoute) {
				// The place sign loses its dark colouring before the train is drawn over it;
				// kleurenInstellen and invalidate apply the change.
				state.platformSign.kleuren = false;
				state.platformSign.kleurenInstellen();
				state.platformSign.invalidate();
				state.trainFourth = new TreinView(state.context);
				state.trainFourth.zeroIndex = state.railsTop.trackIndex;
				// Train name
				state.trainFourth.setLabel(state.stateW.trainName);
				if (planExtra.isBefore(new ClockTime(-1, departureTime))) {
					state.trainFourth.showSpacer = true;
					state.trainFourth.updateColors();
					state.trainFourth.invalidate();
				}
				// Number of train parts.
				state.frameIndex = Connection2.sumAbsoluteValues(treinrij);
				if (isLastInRoute) {
					state.trainFourth.reversed = true;
					state.trainFourth.updateColors();
					state.trainFourth.invalidate();
				}
				state.trainFourth.setSegmentCount(state.frameIndex);
				state.nullableText = treinrij;
				// The XOR flips the parse order only when exactly one of isLastInRoute and
				// hasExtraStop holds; both true or both false keep the listed order.
				state.trainFourth.parseSegments(treinrij, isLastInRoute ^ hasExtraStop);
				state.trainFourth.routeCode = state.stateW.vehicleType;
				state.trainFourth.updateColors();
				state.trainFourth.invalidate();
				// The same isLastInRoute flag that reversed the view picks the direction code, so
				// a reversed train faces 14.
				state.trainFourth.setDirection(isLastInRoute ? stav : geneigd);
				state.trainFourth.platform = state.railsTop.getId();

				// The cursor moves up 155 units to make room for the train, and the train's top
				// sits 103 above the old cursor, e.g. offsetS 400 becomes 245 with the train
				// starting at 297.
				int previousOffset = state.offsetS;
				state.offsetS = previousOffset - 155;
				state.platformSign.hoogte = 180;
				state.trainFourth.startY = previousOffset - 103;
				// A blank direction char means no marker; other chars go through getTrackColor,
				// which maps H, M and L to colour resources.
				if (state.stateW.direction != ' ') {
					state.trainFourth.markerColor = getTrackColor(state.stateW.direction, state.context);
				}
				// Vertical offset of the first train set sign, centred on the train parts.
				int startY = (77 - state.frameIndex * haltes) / 2 + 17;
				// Worked value for 4 parts: (77 - 40) / 2 + 17 = 18 + 17 = 35, as integer division
				// drops the half. The first listed part then decides an extra shift below.
				char lastTerm = state.nullableText.charAt(0);
				String reis = state.nullableText;
				// With hasExtraStop the parts run in reverse, so the first sign moves down past a
				// first part that stays; otherwise it moves past a first part that leaves, whose
				// '-' is cut before parsing. E.g. "-2,4" without an extra stop adds 20.
				if (hasExtraStop) {
					if (lastTerm != '-') {
						String naam = StringUtils.split(',', reis)[0];
						startY += StringUtils.parseInt(naam) * haltes;
					}
				} else if (lastTerm == '-') {
					String naam = StringUtils.split(',', reis)[0].substring(1);
					startY += StringUtils.parseInt(naam) * haltes;
				}
				// ri walks the formation in step with the stops: each sign consumes one staying
				// part, and parts that leave the train are skipped before and after it.
				String[] reisArr = StringUtils.split(',', reis);
				int ri = 0;
				// Skip the parts that leave the train.
				while (ri < reisArr.length && reisArr[ri].startsWith("-")) {
					ri++;
				}
				// Formation signs are only placed when at least one part leaves the train.
				if (state.nullableText.contains("-")) {
					for (int rs = 0; rs < currentJourney.stops.size(); rs++) {
						// With hasExtraStop the stop names are read from last to first, matching
						// the reversed part order used above.
						String stop = hasExtraStop ? (String) currentJourney.stops.get(currentJourney.stops.size() - rs - 1) : (String) currentJourney.stops.get(rs);
						TreinstelBordView view = new TreinstelBordView(state.context);
						view.setTreinstelNummer(stop);
						view.offsetX = state.railsTop.left + 25;
						// Each sign sits at the train's top plus the running offset, and the
						// offset then grows by the height of the part it labels, e.g. parts of 3
						// then 4 put the second sign 30 below the first.
						view.offsetY = state.trainFourth.startY + startY;
						grid.add(view);
						startY += StringUtils.parseInt(reisArr[ri]) * haltes;
						ri++;
						while (ri < reisArr.length && reisArr[ri].startsWith("-")) {
							ri++;
						}
					}

				}
			}
			// Keep only the parts that stay in the train.
			String[] reisRijArr = StringUtils.split(',', treinrij);
			// Rebuilds the list with only the staying parts, e.g. "3,-2,4" becomes "3,4" and
			// frameIndex 7; a formation of only leaving parts becomes an empty string and 0.
			StringBuilder reisRijLong = new StringBuilder();
			for (String part : reisRijArr) {
				if (part.charAt(0) != '-') {
					reisRijLong.append(",").append(part);
				}
			}
			// substring(1) drops the leading comma that every appended part brings.
			String reisRijString = (reisRijLong.length() > 0) ? reisRijLong.substring(1) : "";
			state.nullableText = (reisRijString);
			state.frameIndex = Connection2.sumAbsoluteValues(reisRijString);
		} else if (isLastInRoute) {
			// Reverse the formation and its flags.
			if (state.nullableText != null) {
				String[] treinrijArr = StringUtils.split(',', state.nullableText);
				String[] treinRijArr = new String[treinrijArr.length];
				int last = treinrijArr.length - 1;
				// Fills the copy from the end, e.g. "2,3,5" becomes "5,3,2"; the flags array is
				// reversed the same way so each flag stays with its part.
				for (int i = last; i >= 0; i--) {
					treinRijArr[i] = treinrijArr[last - i];
				}
				state.nullableText = (StringUtils.join(treinRijArr, ','));
			}
			if (state.flags != null) {
				boolean[] populArr = state.flags;
				boolean[] newPop = new boolean[populArr.length];
				int last = newPop.length - 1;
				for (int i = last; i >= 0; i--) {
					newPop[i] = populArr[last - i];
				}
				state.flags = (newPop);
			}
		}
	}

	/**
	 * Makes the arrival clock in state.clockMain. trip is only set when given, the delay is stored
	 * and combined with the clock's trip into extraTrip, and the clock is marked as an arrival.
	 * Its layout width and height are the measured size divided by scale and rounded, e.g. 120 px
	 * at 3.0 gives 40.
	 */
	public static void addClock(PlannerViewState state,
	                            float scale,
	                            ClockTime trip,
	                            int vertraging) {
		state.clockMain = new KlokView(state.context);
		if (trip != null) {
			state.clockMain.trip = trip;
			state.clockMain.updateStyle();
			state.clockMain.invalidate();
		}
		state.clockMain.delayMinutes = vertraging;
		// extraTrip is built from whatever trip the clock holds, which is the view's own default
		// when trip was null.
		state.clockMain.extraTrip = new ClockTime(vertraging, state.clockMain.trip);
		state.clockMain.updateStyle();
		state.clockMain.invalidate();
		state.clockMain.setAankomst(true);
		state.clockMain.iconSize = Math.round(state.clockMain.getBreedte() / scale);
		state.clockMain.iconPadding = Math.round(state.clockMain.getHoogte() / scale);
	}

	/**
	 * Tests two boxes given as left, top, width (getInsetLeft) and height (getBlockHeight) for
	 * overlap on both axes. Edges that only touch still count, because the gap test is strict: a
	 * at 0 with width 10 and b at 10 overlap horizontally. A null box, or any -32768 value, gives
	 * false.
	 */
	public static boolean rectsOverlap(BoxGeometry a, BoxGeometry b) {
		// -32768 marks an unknown coordinate or size.
		if (a == null || b == null ||
				a.getLeftEdge() == -32768 || a.getTopEdge() == -32768 ||
				a.getBlockHeight() == -32768 || a.getInsetLeft() == -32768 ||
				b.getLeftEdge() == -32768 || b.getTopEdge() == -32768 ||
				b.getBlockHeight() == -32768 || b.getInsetLeft() == -32768) {
			return false;
		}
		// Only the box that starts first can fail to reach the other; if its far edge ends before
		// the other's start, the boxes are apart on that axis.
		if (a.getLeftEdge() < b.getLeftEdge()) {
			if (a.getLeftEdge() + a.getInsetLeft() < b.getLeftEdge()) {
				return false;
			}
		} else {
			if (b.getLeftEdge() + b.getInsetLeft() < a.getLeftEdge()) {
				return false;
			}
		}
		if (a.getTopEdge() < b.getTopEdge()) {
			if (a.getTopEdge() + a.getBlockHeight() < b.getTopEdge()) {
				return false;
			}
		} else {
			if (b.getTopEdge() + b.getBlockHeight() < a.getTopEdge()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Replaces state.platformView with one built from the animY track names, their front and back
	 * suffixes removed. Whatever the parameter names say, left goes where addPerronView passes the
	 * platform top (offsetS + 23) and offsetY where it passes the size; buildTrain calls it that
	 * way.
	 */
	public static void addPlatform(PlannerViewState state, int left, int offsetY) {
		state.platformView = new PerronView(state.context, state.offsetU, left, offsetY, state.animY.offset,
		                                    stripPlatformSuffix(state.animY.destLong),
		                                    stripPlatformSuffix(state.animY.originLong),
		                                    stripPlatformSuffix(state.animY.originShort),
		                                    stripPlatformSuffix(state.animY.destShort)
		);
	}

	// Returns 13 or 14, or 0 when no route matches.
	public static int getTrackState(PlannerViewState state) {
		// Judges the arriving side (titleU) by offsetW: 6 tests direction four and then three, 9
		// tests two and then one. When both tests of a pair would match, the first wins with 13,
		// and offsetW values other than 6 and 9 give 0.
		int magKiss = 0;
		int geladen = 13;
		int uitgoed = 14;
		if (state.offsetW == 6) {
			if (state.animY.matchesDirectionFour(state.titleU, state.flagY)) {
				return geladen;
			}
			if (state.animY.matchesDirectionThree(state.titleU, state.flagY)) {
				magKiss = uitgoed;
			} else {
				magKiss = 0;
			}
		} else if (state.offsetW == 9) {
			if (state.animY.matchesDirectionTwo(state.titleU, state.flagY)) {
				return geladen;
			}
			if (state.animY.matchesDirectionOne(state.titleU, state.flagY)) {
				magKiss = uitgoed;
			} else {
				magKiss = 0;
			}
		} else {
			magKiss = 0;
		}
		return magKiss;
	}

	/**
	 * Creates the station's place sign with height 108. Its text is the display name looked up for
	 * destShort, and its model is the ride's departure with offset, the time the flag methods
	 * later compare with. lowerBean takes the cursor minus 5, and populateLayout sets the sign's
	 * top afterwards.
	 */
	public static void addPlaceSign(PlannerViewState state, HashMap stations,
	                                String destShort) {
		state.offsetT = 108;
		state.platformSign = new PlaatsnaamBordView(state.context, state.offsetT);
		state.platformSign.lowerBean = state.offsetU - 5;
		state.platformSign.setPlatform_number(0);
		state.platformSign.model = state.stateW.getSpeedWithOffset();

		state.platformSign.setTekst(
				StationRegistry.lookupCode(destShort, stations
				)
		);
		state.platformSign.setCustomUitlijning(1);
		state.platformSign.setVariant(0);
	}

	// Returns 13 or 14, or 0 when no route matches.
	public static int getOppositeTrackState(PlannerViewState state) {
		// Mirror of getTrackState for the departing side: titleV is judged by offsetV, with the
		// pairs swapped so 9 tests four then three and 6 tests two then one.
		int trackState = 0;
		int loaded = 13;
		int empty = 14;
		if (state.offsetV == 9) {
			if (state.animY.matchesDirectionFour(state.titleV, state.flagY)) {
				return loaded;
			}
			if (state.animY.matchesDirectionThree(state.titleV, state.flagY)) {
				trackState = empty;
			} else {
				trackState = 0;
			}
		} else if (state.offsetV == 6) {
			if (state.animY.matchesDirectionTwo(state.titleV, state.flagY)) {
				return loaded;
			}
			if (state.animY.matchesDirectionOne(state.titleV, state.flagY)) {
				trackState = empty;
			} else {
				trackState = 0;
			}
		} else {
			trackState = 0;
		}
		return trackState;
	}

	/**
	 * Builds trainFourth as a standalone train facing direction 13, and marks the board's train as
	 * not visible. Parts come from the formation already in state.nullableText, at most ten, and
	 * their order is reversed when exactly one of isLastInRoute and hasExtraStop holds. A ride
	 * with a waypoint adds a shadow.
	 */
	public static void addTrainView(PlannerViewState state, HashMap stations,
	                                boolean hasStar,
	                                boolean isLastInRoute,
	                                boolean hasExtraStop,
	                                int trackIndex
	) {
		state.trainVisible = false;
		state.trainFourth = new TreinView(state.context);
		state.trainFourth.zeroIndex = trackIndex;
		state.trainFourth.setLabel(state.stateW.trainName);
		state.trainFourth.showStar = hasStar;
		state.trainFourth.updateColors();
		state.trainFourth.invalidate();

		StationRegistry.lookupName(state.stateW.fromStation, stations);

		state.trainFourth.setDirection(13);

		state.trainFourth.isolated = true;
		state.trainFourth.updateColors();
		state.trainFourth.invalidate();
		if (state.frameIndex > 0) {
			// At most ten train parts are drawn.
			state.trainFourth.setSegmentCount(Math.min(state.frameIndex, 10));
			state.trainFourth.parseSegments(state.nullableText, isLastInRoute ^ hasExtraStop);
		}
		state.trainFourth.routeCode = state.stateW.vehicleType;
		state.trainFourth.updateColors();
		state.trainFourth.invalidate();
		if (state.stateW.hasWaypoint) {
			state.trainFourth.shadow = true;
			state.trainFourth.updateColors();
			state.trainFourth.invalidate();
		}
	}

	/**
	 * Builds trainThird from the first connection's second alternative. Unless that alternative's
	 * platform changed, it shows four parts all marked as leaving (sign -1); otherwise the view
	 * keeps its default parts. The carrier, also stored as stationName, makes the train face 14
	 * when it is not a token of animY, else 13; no carrier gives 13.
	 */
	public static void addTrainNumber      (PlannerViewState state) {
		state.trainThird = new TreinView(state.context);
		state.trainThird.zeroIndex = state.platformView.state;
		state.trainThird.setLabel(state.stateW.getFirstStation());
		boolean reversed = false;
		if (state.stateW.stops != null && state.stateW.stops.size() > 0) {
			Connection2 con = ((Connection2) state.stateW.stops.get(0));
			if (con.altRoute2 != null) {
				reversed = con.alt2PlatformChanged;
			}
		}
		if (!reversed) {
			// Show as completely empty train.
			int[] counts = new int[1];
			int[] signs = new int[1];
			state.trainThird.counts = counts;
			state.trainThird.signs = signs;
			counts[0] = 4;
			signs[0] = -1;
			state.trainThird.setSegmentCount(4);
		}
		String carrier = null;
		if (state.stateW.stops != null && state.stateW.stops.size() > 0) {
			Connection2 con = ((Connection2) state.stateW.stops.get(0));
			carrier = con.alt2Carrier;
		}
		state.stationName = (carrier);
		boolean richting = false;
		if (carrier != null) {
			richting = !state.animY.hasToken(carrier);
		}
		state.trainThird.setDirection(richting ? 14 : 13);
	}

	/**
	 * Creates the two spare rails, both 20 wide and with zero height at the cursor, sharing
	 * trackIndex with railsTop; arrangeViews and layoutTransferRails give them real bounds later.
	 * railsTop must exist beforehand, because its trackIndex is set first. seatCenter is cleared
	 * so no detached rails from an earlier step survives.
	 */
	public static void addRails(PlannerViewState state      ,int trackIndex) {
		state.railsTop.trackIndex = trackIndex;
		state.railsLeft = new RailsView(state.context, state.offsetU,
		                                state.offsetS, 20,
		                                0, View.generateViewId(), trackIndex
		);
		state.railsRight = new RailsView(state.context, state.offsetU,
		                                 state.offsetS, 20,
		                                 0, View.generateViewId(), trackIndex
		);
		state.seatCenter = null;
	}

	/**
	 * Like addTrainNumber but for the first alternative, with the part count taken from
	 * altDuration when positive. With a changed platform that count is used as is, and an unknown
	 * count leaves the view's default. Without a change, an unknown count becomes 4 and all parts
	 * are shown as leaving, e.g. altDuration 6 gives counts [6] and signs [-1].
	 */
	public static void addTrainStop        (PlannerViewState state) {
		state.trainThird = new TreinView(state.context);
		state.trainThird.zeroIndex = state.platformView.state;
		state.trainThird.setLabel(state.stateW.getFirstLine());
		boolean reversed = false;
		// -32768 marks an unknown number of parts.
		int segments    = -32768;
		if (state.stateW.stops != null && state.stateW.stops.size() > 0) {
			Connection2 con = (Connection2) state.stateW.stops.get(0);
			int partCount = con.altDuration;
			if (partCount > 0) {
				segments = partCount;
			}
		}
		if (state.stateW.stops != null && state.stateW.stops.size() > 0) {
			Connection2 con = (Connection2) state.stateW.stops.get(0);
			reversed = con.altPlatformChanged;
		}
		if (reversed) {
			if (segments > 0) {
				state.trainThird.setSegmentCount(segments);
			}
		} else {
			if (segments <= 0) {
				segments = 4;
			}
			// Show as completely empty train.
			int[] counts = new int[1];
			int[] signs = new int[1];
			state.trainThird.counts = counts;
			state.trainThird.signs = signs;
			counts[0] = segments;
			signs[0] = -1;
			state.trainThird.setSegmentCount(segments);
		}
		String carrier = null;
		if (state.stateW.stops != null && state.stateW.stops.size() > 0) {
			Connection2 con = (Connection2) state.stateW.stops.get(
					0);
			carrier = con.altCarrier;
		}
		state.stationName = (carrier);
		boolean richting = false;
		if (carrier != null) {
			richting = !state.animY.hasToken(carrier);
		}
		state.trainThird.setDirection(richting ? 14 : 13);
	}

	/**
	 * Chooses where the bridge goes for placeObjects: 0 when both entries have the fifth flag,
	 * otherwise 13 or 14. The pair compared flips with flagY: second flags when false, eighth when
	 * true. With a neighbour at 14 a matching pair gives 14 and anything else 13; without one, 14
	 * needs trackState 14 as well, the opposite pair gives 13, and no match defaults to 14.
	 */
	public static int getTrackStateTwo(PlannerViewState state,
	                                   int neighborState, int oppositeNeighborState,
	                                   int trackState) {
		if (neighborState == 14 || oppositeNeighborState == 14) {
			if (state.animX.flagFifth && state.animY.flagFifth) {
				return 0;
			} else if ((!state.flagY && state.animX.flagSecond
			            && state.animY.flagSecond) ||
			           (state.flagY && state.animX.flagEighth && state.animY.flagEighth)) {
				return 14;
			} else {
				return 13;
			}
		} else if (state.animX.flagFifth && state.animY.flagFifth) {
			return 0;
		} else if (trackState == 14 && (
				(!state.flagY && state.animX.flagSecond
				 && state.animY.flagSecond) ||
				(state.flagY && state.animX.flagEighth && state.animY.flagEighth))
		) {
			return 14;
		} else if ((!state.flagY &&
		            state.animX.flagEighth && state.animY.flagEighth) ||
		           (state.flagY && state.animX.flagSecond
		            && state.animY.flagSecond)) {
			return 13;
		} else {
			return 14;
		}
	}

	/**
	 * Clears every route option flag and gives notAlightedStations a new empty list, so names from
	 * an earlier layout do not carry over. firstTrainIsBus is only cleared here; the first-leg
	 * paths of the flag methods set it.
	 */
	public static void resetState         (RouteOptions state) {
		state.alternativeRoute = (false);
		state.missedTrainAtStation = (false);
		state.trainMissed = (false);
		state.firstTrainIsBus = (false);
		state.stayOnBoard = (false);
		state.notAlightedStations = (new ArrayList<>());
		state.missedTransfer = (false);
		state.transferMissed = (false);
		state.previousTransferMade = (false);
		state.transferOtherwise = (false);
		state.checkedInTooLate = (false);
		state.noTransferCheck = (false);
		state.notTransferChecked = (false);
		state.changeDestination = (false);
	}

	// Which route flags are compared depends on the journey stage.
	public static int getSignalState      (PlannerViewState state,
	                                       int neighborState, int oppositeNeighborState,
	                                       int trackState) {
		// Each lr case follows one pattern. A blocking pair gives 0. With no neighbour at 14, the
		// pair chosen by flagY gives 13, else 14. With a busy neighbour the other pair gives 14;
		// then, if neither blocking flag is set, any single flag of that pair gives 14 and none
		// gives 13, and otherwise 0. A null stateS gives 0.
		if (state.stateS == null) {
			return 0;
		}
		boolean neighborBusy = neighborState == 14 || oppositeNeighborState == 14;
		// Cases differ in the flags read. 7 reads fifth, second and eighth on animX against sixth,
		// third and ninth on animY. 9 and 10 read sixth, third and ninth on animX against fourth,
		// first and seventh on animY, and 13 is that with animX and animY swapped. Other values
		// read sixth, third and ninth on both.
		switch (state.stateS.lr) {
			case 0:
				return 0;
			case 7:
				if (state.animX.flagFifth && state.animY.flagSixth) {
					return 0;
				}
				if (!neighborBusy) {
					// E.g. lr 7 with flagY false, no busy neighbour, animX.flagEighth and
					// animY.flagNinth set gives 13.
					if ((!state.flagY && state.animX.flagEighth && state.animY.flagNinth) ||
					    (state.flagY && state.animX.flagSecond && state.animY.flagThird)) {
						return 13;
					}
					return 14;
				}
				if ((!state.flagY && state.animX.flagSecond && state.animY.flagThird) ||
				    (state.flagY && state.animX.flagEighth && state.animY.flagNinth)) {
					return 14;
				}
				if (!state.animX.flagFifth && !state.animY.flagSixth) {
					if ((!state.flagY && (state.animX.flagSecond || state.animY.flagThird)) ||
					    (state.flagY && (state.animX.flagEighth || state.animY.flagNinth))) {
						return 14;
					}
					return 13;
				}
				return 0;
			case 13:
				if (state.animY.flagSixth && state.animX.flagFourth) {
					return 0;
				}
				if (!neighborBusy) {
					if ((!state.flagY && state.animY.flagNinth && state.animX.flagSeventh) ||
					    (state.flagY && state.animY.flagThird && state.animX.flagFirst)) {
						return 13;
					}
					return 14;
				}
				if ((!state.flagY && state.animY.flagThird && state.animX.flagFirst) ||
				    (state.flagY && state.animY.flagNinth && state.animX.flagSeventh)) {
					return 14;
				}
				if (!state.animY.flagSixth && !state.animX.flagFourth) {
					if ((!state.flagY && (state.animY.flagThird || state.animX.flagFirst)) ||
					    (state.flagY && (state.animY.flagNinth || state.animX.flagSeventh))) {
						return 14;
					}
					return 13;
				}
				return 0;
			case 9:
			case 10:
				if (state.animX.flagSixth && state.animY.flagFourth) {
					return 0;
				}
				if (!neighborBusy) {
					if ((!state.flagY && state.animX.flagNinth && state.animY.flagSeventh) ||
					    (state.flagY && state.animX.flagThird && state.animY.flagFirst)) {
						return 13;
					}
					return 14;
				}
				if ((!state.flagY && state.animX.flagThird && state.animY.flagFirst) ||
				    (state.flagY && state.animX.flagNinth && state.animY.flagSeventh)) {
					return 14;
				}
				if (!state.animX.flagSixth && !state.animY.flagFourth) {
					if ((!state.flagY && (state.animX.flagThird || state.animY.flagFirst)) ||
					    (state.flagY && (state.animX.flagNinth || state.animY.flagSeventh))) {
						return 14;
					}
					return 13;
				}
				return 0;
			default:
				if (state.animX.flagSixth && state.animY.flagSixth) {
					return 0;
				}
				if (!neighborBusy) {
					// Only the default case lets an incoming trackState of 14 keep 14 when the
					// opposite pair matches, before the pair that gives 13 is tried.
					if (trackState == 14 && (
							(!state.flagY && state.animX.flagThird && state.animY.flagThird) ||
							(state.flagY && state.animX.flagNinth && state.animY.flagNinth))) {
						return 14;
					}
					if ((!state.flagY && state.animX.flagNinth && state.animY.flagNinth) ||
					    (state.flagY && state.animX.flagThird && state.animY.flagThird)) {
						return 13;
					}
					return 14;
				}
				if ((!state.flagY && state.animX.flagThird && state.animY.flagThird) ||
				    (state.flagY && state.animX.flagNinth && state.animY.flagNinth)) {
					return 14;
				}
				if (!state.animX.flagSixth && !state.animY.flagSixth) {
					if ((!state.flagY && (state.animX.flagThird || state.animY.flagThird)) ||
					    (state.flagY && (state.animX.flagNinth || state.animY.flagNinth))) {
						return 14;
					}
					return 13;
				}
				return 0;
		}
	}

	/**
	 * Builds a small place sign, 25 high, for a station passed on the way; alignment 32 turns on
	 * the dark colouring. Its model is the connection's delayed origin departure, the time the
	 * ride passes there. populateLayout sets its position itself.
	 */
	public static void addStationSign      (PlannerViewState state,
	                                        HashMap stations,
	                                        String destShort, Connection2 stateW, int alignment) {
		state.platformSign = new PlaatsnaamBordView(state.context, 25);
		state.platformSign.setTekst(StationRegistry.lookupCode(
				destShort, stations));
		state.platformSign.kleuren = alignment == 32;
		state.platformSign.kleurenInstellen();

		state.platformSign.invalidate();
		state.platformSign.setCustomUitlijning(6);
		state.platformSign.model = stateW.originPlatformWithDelay();
	}

	/**
	 * Counterpart of getSignalState used for tunnels. lr 13 and 14 use the fourth and sixth
	 * blocking pair with seventh/ninth or first/third; with a busy neighbour and no match they
	 * give 13 without a further test. Other nonzero lr values compare first and seventh on both
	 * entries, and an incoming trackState of 14 can keep 14 as in getTrackStateTwo.
	 */
	public static int getOppositeSignalState(PlannerViewState state,
	                                         int neighborState, int oppositeNeighborState,
	                                         int trackState) {
		if (state.stateS == null || state.stateS.lr == 0) {
			return 0;
		}
		boolean neighborBusy = neighborState == 14 || oppositeNeighborState == 14;
		if (state.stateS.lr == 13 || state.stateS.lr == 14) {
			if (state.animX.flagFourth && state.animY.flagSixth) {
				return 0;
			}
			if (!neighborBusy) {
				if ((!state.flagY && state.animX.flagSeventh && state.animY.flagNinth) ||
				    (state.flagY && state.animX.flagFirst && state.animY.flagThird)) {
					return 13;
				}
				return 14;
			}
			if ((!state.flagY && state.animX.flagFirst && state.animY.flagThird) ||
			    (state.flagY && state.animX.flagSeventh && state.animY.flagNinth)) {
				return 14;
			}
			return 13;
		}
		if (state.animX.flagFourth && state.animY.flagFourth) {
			return 0;
		}
		if (neighborBusy) {
			if ((!state.flagY && state.animX.flagFirst
			     && state.animY.flagFirst) ||
			    (state.flagY && state.animX.flagSeventh && state.animY.flagSeventh)) {
				return 14;
			} else {
				return 13;
			}
		} else if (trackState == 14 && (
				(!state.flagY && state.animX.flagFirst
				 && state.animY.flagFirst) ||
				(state.flagY && state.animX.flagSeventh && state.animY.flagSeventh))
		) {
			return 14;
		} else if ((!state.flagY &&
		            state.animX.flagSeventh && state.animY.flagSeventh) ||
		           (state.flagY && state.animX.flagFirst
		            && state.animY.flagFirst)) {
			return 13;
		} else {
			return 14;
		}
	}

	/**
	 * Writes bounds into a rails view; r and b are a width and a height, not right and bottom
	 * edges, e.g. (x, y, 20, 23, i) makes a 20 by 23 connector. The Drawable2 has to be a
	 * RailsView for the casts.
	 */
	public static void setRailsBounds(Drawable2 drawable, int l, int t, int r, int b, int trackIndex) {
		((RailsView) drawable).left = (l);
		((RailsView) drawable).top = (t);
		((RailsView) drawable).width = (r);
		((RailsView) drawable).height = (b);
		((RailsView) drawable).trackIndex = (trackIndex);
	}

    /**
     * Largest rtbValue accepted as a part count; larger or negative values make frameIndex -1 in
     * populateTrainView.
     */
    public static final int MAX_RT_BITS = 20;

    public String title;
    public String subtitle;
    public String detail;
    public String note;
    public ClockTime markTime;
    public ClockTime limitTime;
    public ClockTime startTime = new ClockTime();
    public ClockTime endTime = new ClockTime();

    /**
     * Builds trainSecond, the ride's own train, and settles frameIndex and nullableText, which
     * later steps read. Parts come from rtbValue and rtbPoints when rtbValue is 1 to 20; otherwise
     * a placeholder count from rrtbValue; otherwise, when the previous train has the same label
     * and the caller allows it, that train's parts are copied. populateLayout passes
     * hasReplacements as trainMain == null, so the copy only runs when trainMain exists.
     */
    public static void populateTrainView(PlannerViewState s, HashMap stations, boolean hasReplacements) {
        s.trainSecond = new TreinView(s.context);
        s.trainSecond.setLabel(s.stateW.trainName);
        // endMarker takes a nonzero pit, and fixedIndex is only set when pit is set as well.
        if ( s.stateW.pit != 0 ) {
            s.trainSecond.endMarker = s.stateW.pit;
            s.trainSecond.invalidate();
            if ( s.stateW.rtbit > 0 ) {
                s.trainSecond.fixedIndex = s.stateW.rtbit;
                s.trainSecond.invalidate();
            }
        }
        StationRegistry.lookupName(s.stateW.fromStation, stations);
        // An omitted train gets neither the spacer nor the end spacer.
        s.trainSecond.showSpacer = !s.stateW.isOmitted();
        s.trainSecond.updateColors();
        s.trainSecond.invalidate();
        if ( !s.stateW.isOmitted() ) {
            s.trainSecond.spacerAtEnd = s.stateW.hasVo;
            s.trainSecond.updateColors();
            s.trainSecond.invalidate();
        }

        // E.g. rtbValue 25 or -3 gives -1 and falls to the else branch; 0 falls there too.
        s.frameIndex = ( s.stateW.rtbValue <= MAX_RT_BITS && s.stateW.rtbValue >= 0 ) ? s.stateW.rtbValue : -1;
        if ( s.frameIndex > 0 ) {
            s.trainSecond.setSegmentCount(s.frameIndex);
            String text = "";
            // Without points the count itself becomes the text, e.g. "6"; points without any '-'
            // are used unchanged.
            if ( s.stateW.rtbPoints == null ) {
                text = String.valueOf(s.stateW.rtbValue);
            } else if ( !s.stateW.rtbPoints.contains("-") ) {
                text = s.stateW.rtbPoints;
            } else {
                // keep only the entries that are neither negative nor zero
                StringBuilder builder = new StringBuilder();
                // E.g. "3,-2,0,4" keeps "3,4"; if nothing is kept the text stays empty.
                for (String point : StringUtils.split(',', s.stateW.rtbPoints)) {
                    if ( point.charAt(0) != '-' && !point.equals("0") ) {
                        builder.append(",");
                        builder.append(point);
                    }
                }
                if ( builder.length() > 0 ) {
                    text = builder.substring(1);
                }
            }
            s.nullableText = text;
            s.trainSecond.parseSegments(s.nullableText, false);
            // The flags go to the view only if at least one is true; the scan from the end stops
            // at the first true flag.
            s.flags = s.stateW.rtbFlags;
            if ( s.flags != null && s.flags.length > 0 ) {
                for (int i = s.flags.length - 1; i >= 0; i--) {
                    if ( s.flags[i] ) {
                        s.trainSecond.highlightFlags = s.flags;
                        break;
                    }
                }
            }
        }  else {
            // A positive rrtbValue gives placeholders sized by frameIndex instead of parsed parts.
            s.frameIndex = s.stateW.rrtbValue;
            if ( s.frameIndex > 0 ) {
                s.trainSecond.placeholderCount = s.frameIndex;
                s.trainSecond.updateDimensions(s.frameIndex <= 0 ? s.trainSecond.segmentCount : s.frameIndex);
            } else if ( !hasReplacements && s.trainSecond.label.equals(s.trainMain.label) ) {
                // use the segments of the main train
                s.trainSecond.setSegmentCount(( s.frameIndex = s.trainMain.segmentCount ) );
                TreinView main = s.trainMain;
                String[] signed;
                if ( main.signs == null ) {
                    signed = null;
                } else {
                    signed = new String[main.signs.length];
                    int count = Math.min(main.signs.length, main.counts.length);
                    for (int i = 0; i < count; i++) {
                        int sign = main.signs[i];
                        // Each part becomes a signed count: sign -1 gives "-", 1 gives "+" and
                        // others no prefix, e.g. signs [1,-1] with counts [3,2] give "+3,-2".
                        signed[i] = (sign != -1 ? sign != 1 ? "" : "+" : "-") + main.counts[i];
                    }
                }
                s.trainSecond.parseSegments(StringUtils.join(signed, ','), false);
            }
        }
        s.trainSecond.routeCode = s.stateW.vehicleType;
        s.trainSecond.updateColors();
        s.trainSecond.invalidate();
        // The ride's own train faces 13 here; the flagX branches of arrangeViews turn it to 14.
        s.trainSecond.setDirection(13);
        if ( s.stateW.direction != ' ') {
            s.trainSecond.markerColor = TrackLayout.getTrackColor(s.stateW.direction, s.context);
        }
    }

    /**
     * Fills the departure board for the ride and decides which upper signs and which boarding-time
     * view appear. Upper signs are only made when trainThird exists, from the first connection's
     * alternative data and the first station. The boarding-time view (SpelingView) is made only
     * when no left upper sign exists, the train is not omitted and a first UWK time is known.
     */
    public static void buildDepartureBoard(PlannerViewState s, HashMap stations,
                                            ClockTime now, float pxPerDp) {
        s.departureSign = new VertrekBordView(s.context);
        s.departureSign.setTijd(s.stateW.speed);
        s.departureSign.setTreinNummer(s.stateW.trainName);
        s.departureSign.setVervoerder(s.stateW.vehicleType);
        s.departureSign.track = s.stateW.line == null ? "" : s.stateW.line;
        s.departureSign.setVertraging(s.stateW.plusSpeed);
        s.departureSign.setSpoor(TrackLayout.stripPlatformSuffix(s.titleV));
        // A non-empty ohbCode takes precedence over endStation as the destination shown.
        s.departureSign.setEindStation(StationRegistry.lookupCode(( s.stateW.ohbCode != null && !s.stateW.ohbCode.isEmpty() ) ? s.stateW.ohbCode : s.stateW.endStation, stations));
        s.departureSign.leftInset = Math.round(s.departureSign.getBreedte() / pxPerDp );
        s.departureSign.topInset = Math.round(s.departureSign.getHoogte() / pxPerDp );
        // sizeO 9 is the default side; arrangeViews changes it to 6 on some branches, and later
        // steps compare sizeP with it.
        s.sizeO = 9;
        s.upperSignLeft = null;
        s.speedingView = null;
        if ( s.trainThird != null ) {
            // While the first departure has not passed, the left sign shows the first alternative
            // and the right sign the first station's data; once it has passed, the first station's
            // data moves to the left sign.
            if ( s.stateW.getFirstDeparture().isNotBefore(now)) {
                s.upperSignLeft = new BovenBordView(s.context);
                s.upperSignLeft.state = ( s.stateW.stops != null && s.stateW.stops.size() > 0 ) ? ((Connection2) s.stateW.stops.get(0)).altPlatform : null;
                s.upperSignLeft.invalidate();
                s.upperSignLeft.extra = ( s.stateW.stops != null && s.stateW.stops.size() > 0 ) ? ((Connection2) s.stateW.stops.get(0)).altDelay : 0;
                s.upperSignLeft.invalidate();
                s.stateW.getFirstLine();
                s.upperSignLeft.invalidate();
                s.upperSignLeft.label = StationRegistry.lookupCode(( s.stateW.stops != null && s.stateW.stops.size() > 0 ) ? ((Connection2) s.stateW.stops.get(0)).altCarrierDetail : null, stations);
                s.upperSignLeft.invalidate();
                s.upperSignRight = null;
                // The right sign needs a first station and an adjusted first time that has not
                // passed.
                if ( s.stateW.getFirstStation() != null && s.stateW.getAdjustedFirstTime() != null && s.stateW.getAdjustedFirstTime().isNotBefore(now) ) {
                    s.upperSignRight = new BovenBordView(s.context);
                    s.upperSignRight.state = s.stateW.getFirstArrival();
                    s.upperSignRight.invalidate();
                    s.upperSignRight.extra = s.stateW.getFirstStopIndex();
                    s.upperSignRight.invalidate();
                    s.stateW.getFirstStation();
                    s.upperSignRight.invalidate();
                    s.upperSignRight.label = StationRegistry.lookupCode(( s.stateW.stops != null && s.stateW.stops.size() > 0 ) ? ((Connection2) s.stateW.stops.get(0)).alt2CarrierDetail : null, stations);
                    s.upperSignRight.invalidate();
                }
            } else if ( s.stateW.getFirstStation() != null && s.stateW.getAdjustedFirstTime() != null && s.stateW.getAdjustedFirstTime().isNotBefore(now) ) {
                s.upperSignLeft = new BovenBordView(s.context);
                s.upperSignLeft.state = s.stateW.getFirstArrival();
                s.upperSignLeft.invalidate();
                s.upperSignLeft.extra = s.stateW.getFirstStopIndex();
                s.upperSignLeft.invalidate();
                s.stateW.getFirstStation();
                s.upperSignLeft.invalidate();
                s.upperSignLeft.label = StationRegistry.lookupCode(( s.stateW.stops == null || s.stateW.stops.size() <= 0 ) ? null : ((Connection2) s.stateW.stops.get(0)).alt2CarrierDetail, stations);
                s.upperSignLeft.invalidate();
            }
        }

        // Display speeding view
        if ( s.upperSignLeft == null && !s.stateW.isOmitted() && ( s.stateW.getFirstUwkTime() != null )) {
            // The default lies 200 below now in hhmm, e.g. 1430 gives 1230, so isAfter(now) fails
            // unless the previous ride's arrival replaces it.
            ClockTime arrivalT = new ClockTime(now.hhmm - 200);
            if ( now.isBefore(s.stateW.getFirstUwkTime())) {
                // Minutes left before the UWK time minus one, e.g. now 10:00 and UWK 10:08 give 7.
                // If the previous ride arrives after now the count runs from that arrival instead
                // (arrival 10:05 gives 3), and it is 0 when the arrival is at or after the UWK
                // time.
                int penalty = ( now.minutesUntil(s.stateW.getFirstUwkTime()) - 1);
                if ( s.stateS != null && s.stateS.arrival != null ) {
                    arrivalT = s.stateS.getAdjustedArrival();
                }
                if ( arrivalT.isAfter(now) ) {
                    if ( arrivalT.isBefore(s.stateW.getFirstUwkTime())) {
                        penalty = ( arrivalT.minutesUntil(s.stateW.getFirstUwkTime()));
                    } else {
                        penalty = 0;
                    }
                }
                // Nothing is shown for less than one minute.
                if ( penalty >= 1 ) {
                    s.speedingView = new SpelingView(s.context);
                    s.speedingView.setInstapTijd(penalty);
                    // The sweep starts once the traveller has arrived, or when no later arrival is
                    // known.
                    if ( now.isNotBefore(arrivalT) ) {
                        s.speedingView.startSweep(90.0f);
                    }
                    s.speedingView.rightInset = Math.round(s.speedingView.getBreedte() / pxPerDp );
                    s.speedingView.bottomInset = Math.round(s.speedingView.getHoogte() / pxPerDp );
                }
            }
        }
    }

    /**
     * Hangs the dotted time arrow from the bottom of the place sign, 40 high, labelled with the
     * minutes from now to the ride's departure with offset. originX is computed with the width the
     * view had before its last line updates it; positionArrow, called next in populateLayout, sets
     * originX again from the new width.
     */
    public static void setupTimeArrow(PlannerViewState s, ClockTime now, TijdPijlView t, float pxPerDp) {
        t.originY = s.platformSign.getContentBottom();
        t.height = 40;
        t.originX = IntMath.interpolate(s.platformSign.breedte, t.width, 2, s.platformSign.left);
        t.setGestippeld(true);
        t.setMinuten(now.minutesUntil(s.stateW.getSpeedWithOffset()));
        t.width = Math.round(t.getBreedte() / pxPerDp );
    }

    /**
     * Sizes railsTop for a bus stop or a rail platform. A bus gets a 32 by 70 rails ending at the
     * cursor, the sign at alignment 1 and trainSecond bound to seatRight. Rails get a zero-height,
     * 20-wide strip at the cursor, or 100 high with the sign height back at 108 and alignment 6
     * when bigTrain is set.
     */
    public static void layoutRails(PlannerViewState s, boolean bigTrain) {
        if ( s.railsTop.isBus() ) {
            if ( s.offsetT < 25 ) {
                s.offsetT = 25;
            }
            s.platformSign.setCustomUitlijning(1);
            s.platformSign.setPositie(0);
            s.railsTop.width = 32;
            s.railsTop.height = 70;
            s.railsTop.top = s.offsetS - 70;
            s.trainSecond.offsetX = 14;
            s.railsTop.left = IntMath.interpolate(s.platformSign.breedte, 32, 2, s.platformSign.left);
            s.trainSecond.platform = s.seatRight.getId();
        } else {
            s.railsTop.width = 20;
            s.railsTop.height = 0;
            s.railsTop.top = s.offsetS;
            s.railsTop.left = s.offsetU;
            if ( bigTrain ) {
                s.offsetT = 108;
                s.platformSign.setCustomUitlijning(6);
                s.platformSign.setPositie(25);
                s.railsTop.height = 100;
            }
        }
    }

    /**
     * When flagX is off, gives railsTop a height of 90 and moves by 67: offsetT grows while the
     * cursor offsetS moves up.
     */
    public static void widenRails(PlannerViewState s) {
        if ( !s.flagX ) {
            s.railsTop.height = 90;
            s.offsetT += 67;
            s.offsetS -= 67;
        }
    }

    /**
     * Turns the controller view into a warning with its icon, background colour and the two texts
     * shown with it.
     */
    public static void applyWarningIcon(PlannerViewState s, String warningTitle, String warningBody) {
        s.controller.setImageResource(R.drawable.icon_warning);
        s.controller.setBackgroundColor(ContextCompat.getColor(s.context, R.color.Stoptrein30));
        s.controller.setExtra1(warningTitle);
        s.controller.setExtra2(warningBody);
    }

    /**
     * For code 14 the rails are selected; without bigTrain the top moves down 90 and the height
     * shrinks 90, keeping the bottom edge, and unusedFlag records the cut.
     */
    public static void adjustRailsForCode14(int buttonType, PlannerViewState s, boolean bigTrain) {
        if ( buttonType == 14 ) {
            s.railsTop.selected = true;
            if ( !bigTrain ) {
                s.railsTop.top += 90;
                s.railsTop.height -= 90;
                s.railsTop.unusedFlag = true;
            }
        }
    }

    /**
     * Applies the first-stop head and the code-13 cut. With the first stop active the head takes 8
     * off the height and code 13 selects the rails. Code 13 without bigTrain cuts 90 more and
     * gives 3 back when the head is on, e.g. 211 - 8 - 90 + 3 = 116.
     */
    public static void adjustRailsForView(int buttonType, PlannerViewState s, boolean bigTrain) {
        if ( s.stateW.isFirstStopActive() ) {
            s.railsTop.enableHead();
            s.railsTop.height -= 8;
            if ( buttonType == 13 ) {
                s.railsTop.selected = true;
            }
        }
        if ( buttonType == 13 && !bigTrain ) {
            s.railsTop.height -= 90;
            s.railsTop.unusedFlag = true;
            if ( s.stateW.isFirstStopActive() ) {
                s.railsTop.height += 3;
            }
        }
    }

    // Centers the sign when it is at least 40 wider than its text.
    public static void resetPlaceSign(PlaatsnaamBordView s) {
        if ( s.minimaleBreedte >= ( s.textBreedte + 40 ) ) {
            s.setCustomUitlijning(1);
            s.setPositie(0);
        }
    }

    public String firstText;
    public String secondText;
    public String thirdText;
    public String fourthText;
    public String fifthText;
    public String sixthText;
    public ClockTime clockTime = new ClockTime();
    /**
     * Right-aligns the sign (alignment 9) so its right edge lands 25 past position, e.g. position
     * 300 and width 120 give left 205.
     */
    public static void placeSign(PlannerViewState viewState, int position) {
        viewState.platformSign.setCustomUitlijning(9);
        viewState.platformSign.left = (position - viewState.platformSign.breedte) + 25;
    }

    /**
     * True when the right-hand front and back track names match once TrackView.stripMarkers has
     * cleaned them. For one literal sign text, a front name starting with 2 or 3 gives false at
     * once. The casts require a PlaatsnaamBordView and a TrackView.
     */
    public static boolean matchesAlternateDestination(Stop bordView, Measurable measurable) {
        if (((PlaatsnaamBordView) bordView).tekst.equals("Groningen") && (((TrackView) measurable).spoorRechtsVoor.startsWith("2") || ((TrackView) measurable).spoorRechtsVoor.startsWith("3"))) {
            return false;
        }
        TrackView trackView = (TrackView) measurable;
        return TrackView.stripMarkers(trackView.spoorRechtsVoor).equals(TrackView.stripMarkers(trackView.spoorRechtsAchter));
    }

    /**
     * Left-hand counterpart of matchesAlternateDestination, comparing spoorLinksVoor with
     * spoorLinksAchter under the same early exit.
     */
    public static boolean matchesDestination(Stop bordView, Measurable measurable) {
        if (((PlaatsnaamBordView) bordView).tekst.equals("Groningen") && (((TrackView) measurable).spoorLinksVoor.startsWith("2") || ((TrackView) measurable).spoorLinksVoor.startsWith("3"))) {
            return false;
        }
        TrackView trackView = (TrackView) measurable;
        return TrackView.stripMarkers(trackView.spoorLinksVoor).equals(TrackView.stripMarkers(trackView.spoorLinksAchter));
    }

    /**
     * Flips the view to the other side: flagY and flagX both invert, trainThird's direction swaps
     * between 13 and 14 (any other value becomes 13), and the platform swaps its track sides. Two
     * calls in a row restore the flags, the platform sides and a 13 or 14 direction.
     */
    public static void toggleDirection(PlannerViewState viewState) {
        viewState.flagY ^= true;
        viewState.flagX ^= true;
        TreinView treinView = viewState.trainThird;
        if (treinView != null) {
            if (treinView.direction == 13) {
                treinView.direction = 14;
            } else {
                treinView.direction = 13;
            }
        }
        viewState.platformView.swapSpoorSides();
    }

    /**
     * Places sign, platform, rails and trains around the painter, the previous platform, for one
     * stop. The flagG branches put the stop on a compact 225 by 46 rails beside the painter; the
     * offsetV 9, 6 and other branches build a vertical column at the cursor. Each branch moves
     * offsetU and sets railsRight as the connector from offsetS, and trainThird, when present,
     * gets a detached rails in seatCenter.
     */
    public static void arrangeViews(int trackState, PlannerViewState state, boolean highlighted) {
        // sizeP reads platformSign.actief as it is before the toggleDirection call below. Moving
        // that call above this block changes the result.
        if (state.flagG && state.offsetV == 9 && (state.flagX ^ state.platformSign.actief)) {
            // sizeP 6 sends later views (the clock in positionClock, the check views in
            // placeBoardViews and addTrainViews) to the left of the sign, 9 to its right.
            state.sizeP = 6;
        } else if (state.flagG && state.offsetV == 9) {
            state.sizeP = 9;
        } else if (state.flagG && state.offsetV == 6 && (state.flagX ^ state.platformSign.actief)) {
            state.sizeP = 6;
        } else if (state.flagG && state.offsetV == 6) {
            state.sizeP = 9;
        }

        if (state.flagG && state.offsetV == 9) {
            // The compact layout expects the sign to be marked active; if it is not, the whole
            // view is flipped first, which also inverts flagX and flagY read below.
            if (!state.platformSign.actief) {
                toggleDirection(state);
            }

            state.platformSign.setCustomUitlijning(1);
            state.platformSign.setPositie(0);
            state.platformSign.setMinimaleBreedte(180);
            // Sign and cursor sit near the middle of the painter, e.g. painter left 100 and
            // insetLeft 200 give sign left 105 and offsetU 110.
            state.platformSign.left = ((TrackView) state.painter).left + (((TrackView) state.painter).insetLeft / 2) - 95;
            state.offsetU = ((TrackView) state.painter).left + (((TrackView) state.painter).insetLeft / 2) - 90;
            state.platformView.left = state.offsetU;
            // A one-line platform hugs the painter's bottom when the painter's state is larger
            // (indexH 14) and its top otherwise (indexH 13); more lines centre it with indexH 0,
            // which placeObjects reads to choose the stair side.
            if (state.platformView.lineCount == 1) {
                if (((TrackView) state.painter).state > state.platformView.state) {
                    state.indexH = 14;
                    state.platformView.top = ((TrackView) state.painter).getContentBottom() - (state.platformView.lineCount * 25 + 75);
                } else {
                    state.indexH = 13;
                    state.platformView.top = ((TrackView) state.painter).top + 55;
                }
            } else {
                state.platformView.top = ((TrackView) state.painter).getCenterY() - 25;
                state.indexH = 0;
            }

            state.railsTop.setCompact(true);
            state.railsTop.trackIndex = state.platformView.state;
            state.railsTop.left = state.platformView.left;
            // The compact rails are a fixed 225 by 46 strip; their vertical place depends on
            // whether flagX still equals flagY and on the platform's side.
            state.railsTop.height = 46;
            state.railsTop.width = 225;
            if (state.flagX == state.flagY) {
                if (state.platformView.lineCount == 1 && ((TrackView) state.painter).state > state.platformView.state) {
                    // At 25 units per line, the rails top meets the platform's last line, e.g.
                    // platform top 300 with one line gives 300; otherwise the rails sit 45 above
                    // the platform. setColorIndex receives the platform's offset within the
                    // painter.
                    state.railsTop.top = state.platformView.top + 25 * state.platformView.lineCount - 25;
                    if (((TrackView) state.painter).state > state.platformView.state) {
                        ((TrackView) state.painter).setColorIndex(state.platformView.top - ((TrackView) state.painter).top + 25 * state.platformView.lineCount);
                    }
                } else {
                    state.railsTop.top = state.platformView.top - 45;
                    if (((TrackView) state.painter).state > state.platformView.state) {
                        ((TrackView) state.painter).setColorIndex(state.platformView.top - ((TrackView) state.painter).top - 5);
                    }
                }
            } else {
                state.railsTop.top = state.platformView.top + 25 * state.platformView.lineCount - 25;
                if (((TrackView) state.painter).state > state.platformView.state) {
                    ((TrackView) state.painter).setColorIndex(state.platformView.top - ((TrackView) state.painter).top + 25 * state.platformView.lineCount);
                }
            }

            // flagX puts the rails 45 left of the platform with end style 9 and the cursor there;
            // otherwise end style 6, sizeO 6 and the cursor 205 further right.
            if (state.flagX) {
                state.railsTop.setEndStyle(9);
                state.railsTop.left = state.platformView.left - 45;
                state.offsetU = state.railsTop.left;
            } else {
                state.sizeO = 6;
                state.railsTop.setEndStyle(6);
                state.railsTop.left = state.platformView.left;
                state.offsetU += 205;
            }

            state.seatRight = state.railsTop;
            // railsRight becomes the vertical connector from the cursor row down to the compact
            // rails, so its height is railsTop.top - offsetS.
            setRailsBounds(state.railsRight, state.offsetU, state.offsetS, 20, state.railsTop.top - state.offsetS, state.railsTop.trackIndex);
            state.railsRight.setHighlighted(highlighted);
            // A previous alternative train (trainThird) gets its own 180-wide rails as seatCenter,
            // above or below the platform; railsTop and the connector then move 20 the same way so
            // they still meet.
            if (state.trainThird != null && !highlighted) {
                state.trainThird.setVertical(true);
                setRailsBounds(state.railsLeft, state.railsTop.left, state.railsTop.top, state.railsTop.width, 20, state.platformView.state);
                state.seatCenter = state.railsLeft;
                state.railsLeft.setCompact(true);
                ((RailsView) state.seatCenter).left = state.platformView.left;
                ((RailsView) state.seatCenter).width = 180;
                state.trainThird.offsetY = 0;
                state.flagI = true;
                if (state.flagX == state.flagY) {
                    if (state.platformView.lineCount != 1 || ((TrackView) state.painter).state <= state.platformView.state) {
                        ((RailsView) state.seatCenter).top = state.platformView.top - 20;
                        state.railsTop.top -= 20;
                        state.railsRight.height -= 20;
                    } else {
                        ((RailsView) state.seatCenter).top = state.platformView.top + 25 * state.platformView.lineCount;
                        state.railsTop.top += 20;
                        state.railsRight.height += 20;
                    }
                } else {
                    ((RailsView) state.seatCenter).top = state.platformView.top + 25 * state.platformView.lineCount;
                    state.railsTop.top += 20;
                    state.railsRight.height += 20;
                }
            }

            // The ride's train lies along the compact rails and faces 14 on flagX.
            state.trainSecond.setVertical(true);
            if (state.flagX) {
                state.trainSecond.setDirection(14);
            }
        } else if (state.flagG && state.offsetV == 6) {
            if (!state.platformSign.actief) {
                toggleDirection(state);
            }

            state.platformSign.setCustomUitlijning(1);
            state.platformSign.setPositie(0);
            state.platformSign.setMinimaleBreedte(180);
            state.platformSign.left = ((TrackView) state.painter).left + (((TrackView) state.painter).insetLeft / 2) - 95;
            state.offsetU = ((TrackView) state.painter).left + (((TrackView) state.painter).insetLeft / 2) - 90;
            state.platformView.left = state.offsetU;
            if (state.platformView.lineCount == 1) {
                if (((TrackView) state.painter).state > state.platformView.state && !state.flagX) {
                    state.indexH = 13;
                    state.platformView.top = ((TrackView) state.painter).top + 55;
                } else {
                    state.indexH = 14;
                    state.platformView.top = ((TrackView) state.painter).getContentBottom() - (state.platformView.lineCount * 25 + 55);
                }
            } else {
                state.platformView.top = ((TrackView) state.painter).getCenterY() - 25;
                state.indexH = 0;
            }

            state.railsTop.setCompact(true);
            state.railsTop.left = state.platformView.left;
            state.railsTop.top = state.platformView.top + 25 * state.platformView.lineCount - 25;
            state.railsTop.height = 46;
            state.railsTop.width = 225;
            // When flagX equals flagY the rails go 45 to the left with end style 9; otherwise they
            // stay and the cursor moves 205 right with sizeO 6.
            if (state.flagX == state.flagY) {
                state.railsTop.setEndStyle(9);
                state.railsTop.left = state.platformView.left - 45;
                state.offsetU = state.railsTop.left;
                if (((TrackView) state.painter).state > state.platformView.state) {
                    ((TrackView) state.painter).setColorIndex(state.platformView.top - ((TrackView) state.painter).top + 25 * state.platformView.lineCount);
                } else {
                    state.railsTop.top = state.platformView.top - 45;
                }
            } else {
                state.sizeO = 6;
                state.railsTop.setEndStyle(6);
                state.railsTop.left = state.platformView.left;
                state.offsetU += 205;
                if (state.platformView.lineCount == 1 && ((TrackView) state.painter).state > state.platformView.state) {
                    state.railsTop.top = state.platformView.top - 45;
                    if (((TrackView) state.painter).state > state.platformView.state) {
                        ((TrackView) state.painter).setColorIndex(state.platformView.top - ((TrackView) state.painter).top);
                    }
                } else if (((TrackView) state.painter).state > state.platformView.state) {
                    ((TrackView) state.painter).setColorIndex(state.platformView.top - ((TrackView) state.painter).top + 25 * state.platformView.lineCount);
                }
            }

            // Here the connector gets trackIndex -99 rather than the rails' index.
            setRailsBounds(state.railsRight, state.offsetU, state.offsetS, 20, state.railsTop.top - state.offsetS, -99);
            state.railsRight.setHighlighted(highlighted);
            if (state.trainThird != null && !highlighted) {
                state.trainThird.setVertical(true);
                setRailsBounds(state.railsLeft, state.railsTop.left, state.railsTop.top, state.railsTop.width, 20, state.platformView.state);
                state.seatCenter = state.railsLeft;
                state.railsLeft.setCompact(true);
                ((RailsView) state.seatCenter).left = state.platformView.left;
                ((RailsView) state.seatCenter).width = 180;
                state.trainThird.offsetY = 0;
                state.flagI = true;
                // Java groups this as (one line, larger painter state and no flagX) or (two lines
                // and smaller painter state); either puts seatCenter 20 above the platform, the
                // rest below it.
                if (state.platformView.lineCount == 1 && (((TrackView) state.painter).state > state.platformView.state && !state.flagX) || state.platformView.lineCount == 2 && ((TrackView) state.painter).state < state.platformView.state) {
                    ((RailsView) state.seatCenter).top = state.platformView.top - 20;
                    state.railsTop.top -= 20;
                    state.railsRight.height -= 20;
                } else {
                    ((RailsView) state.seatCenter).top = state.platformView.top + 25 * state.platformView.lineCount;
                    state.railsTop.top += 20;
                    state.railsRight.height += 20;
                }
            }

            state.trainSecond.setVertical(true);
            if (state.flagX) {
                state.trainSecond.setDirection(14);
            }
        } else if (state.offsetV == 9) {
            state.platformSign.setCustomUitlijning(9);
            // E.g. indexZz 2 and sign offset 0: 50 + 45 = 95 added to the minimum width.
            int newOffset = state.indexZz * 25;
            newOffset = state.platformSign.offset > 0 ? newOffset + 65 : newOffset + 45;
            state.platformSign.setMinimaleBreedte(state.platformSign.minimaleBreedte + newOffset);
            state.offsetU = ((TrackView) state.painter).getContentLeft() + 45 + state.indexZz * 25;
            state.railsTop.left = state.offsetU;
            // The platform starts 25 per column left of the cursor, which is the painter's content
            // left plus 45.
            state.platformView.left = state.offsetU - state.indexZz * 25;
            // With trainThird, railsLeft takes railsTop's geometry, less 23 at the top, as
            // seatCenter; railsTop becomes a fresh 20 by 211 column placed 25 right of it, and the
            // sign grows 25.
            if (state.trainThird != null) {
                setRailsBounds(state.railsLeft, state.offsetU, state.railsTop.top, state.railsTop.width, state.railsTop.height, state.platformView.state);
                state.seatCenter = state.railsLeft;
                state.railsLeft.trackIndex = state.platformView.state;
                state.railsLeft.top = state.railsLeft.top + 23;
                state.railsLeft.height = state.railsLeft.height - 23;
                setRailsBounds(state.railsTop, state.offsetU, state.offsetS, 20, 211, state.railsLeft.trackIndex);
                state.railsTop.setHighlighted(highlighted);
                state.seatRight = state.railsTop;
                state.flagI = true;
                state.platformSign.setMinimaleBreedte(state.platformSign.minimaleBreedte + 25);
                state.railsTop.left = ((RailsView) state.seatCenter).left + 25;
            }

            // With the first stop active the head takes 8; a 13 side without flagX selects the
            // rails, and unless the right-hand track names match, they lose 90 more at the bottom.
            if (state.stateW.isFirstStopActive()) {
                state.railsTop.enableHead();
                state.railsTop.height -= 8;
                if (trackState == 13 && !state.flagX) {
                    state.railsTop.selected = true;
                    if (!matchesAlternateDestination(state.platformSign, state.platformView)) {
                        state.railsTop.height -= 90;
                        state.railsTop.unusedFlag = true;
                    }
                }
            }

            // flagX turns the column: end style 6, the train facing 14 on these rails, the top
            // lowered 23 and the width widened 30. The connector is 23 high, or 113 with the rails
            // moved 90 down when trackState is 14 and the names differ.
            if (state.flagX) {
                state.railsTop.setEndStyle(6);
                state.trainSecond.setDirection(14);
                state.trainSecond.platform = state.railsTop.getId();
                state.platformSign.setCustomUitlijning(1);
                state.platformSign.setPositie(0);
                state.platformSign.left = state.railsTop.getContentBottom() - state.platformSign.breedte + 5;
                state.railsTop.top = state.railsTop.top + 23;
                state.railsTop.height -= 23;
                state.railsTop.width += 30;
                state.offsetU = state.railsTop.left + 30;
                int newSpan = 23;
                if (trackState == 14 && !matchesAlternateDestination(state.platformSign, state.platformView)) {
                    state.railsTop.top = state.railsTop.top + 90;
                    state.railsTop.height -= 90;
                    newSpan += 90;
                    state.railsTop.unusedFlag = true;
                }

                setRailsBounds(state.railsRight, state.offsetU, state.offsetS, 20, newSpan, state.platformView.state);
                state.railsRight.setHighlighted(highlighted);
            } else {
                // Without flagX the sign ends 5 past a point 20 units into the platform, plus 25
                // when a detached rails was added.
                int newLeft = state.platformView.getContentLeft() + 20;
                if (state.flagI) {
                    newLeft += 25;
                }

                state.platformSign.left = newLeft - state.platformSign.breedte + 5;
            }

            // resetPlaceSign re-centres a sign left much wider than its text; the scroll shift
            // then applies for previous rides with lr 1 to 3.
            resetPlaceSign(state.platformSign);
            shiftRailsForScroll(state, 9);
        } else if (state.offsetV == 6) {
            state.platformSign.setCustomUitlijning(9);
            state.platformSign.setPositie(state.platformView.insetLeft + 20);
            state.offsetU = 25 + ((TrackView) state.painter).getContentLeft();
            int newOffset = state.indexZz * 25;
            newOffset = state.platformSign.mode == 0 ? newOffset + 45 : newOffset + 25;
            state.platformSign.setMinimaleBreedte(state.platformSign.minimaleBreedte + newOffset);
            state.railsTop.left = state.offsetU;
            // offsetU + 20 is contentLeft + 45, the same platform start as the other non-flagG
            // branches.
            state.platformView.left = state.offsetU + 20;
            state.platformSign.left = state.platformView.getContentLeft() - state.platformSign.breedte + 5;
            // Here the train's rails are railsTop itself, bound as seatCenter, and active marks
            // the shared stop for adjustTreinViews.
            if (state.trainThird != null) {
                state.seatCenter = state.railsTop;
                state.railsTop.trackIndex = state.platformView.state;
                state.active = true;
            }

            if (state.stateW.isFirstStopActive()) {
                state.railsTop.enableHead();
                state.railsTop.height -= 8;
                if (trackState == 13 && !state.flagX) {
                    state.railsTop.selected = true;
                    if (!matchesDestination(state.platformSign, state.platformView)) {
                        state.railsTop.height -= 90;
                        state.railsTop.unusedFlag = true;
                    }
                }
            }

            // flagX: the rails are lowered 23 with an alternate end and made 90 wide, and the
            // cursor moves 70 right for a connector 23 high, or 113 when trackState is 14 and the
            // left-hand names differ.
            if (state.flagX) {
                state.railsTop.setEndStyle(6);
                state.railsTop.enableAlternate();
                state.railsTop.top = state.railsTop.top + 23;
                state.railsTop.height -= 23;
                state.trainSecond.setDirection(14);
                state.trainSecond.platform = state.railsTop.getId();
                state.platformSign.setCustomUitlijning(1);
                state.platformSign.setPositie(0);
                state.platformSign.left = state.platformView.getContentLeft() - state.platformSign.breedte + 5;
                // A single platform column adds 20 to the minimum width.
                if (state.indexZz == 1) {
                    state.platformSign.setMinimaleBreedte(state.platformSign.minimaleBreedte + 20);
                }

                state.offsetU = state.railsTop.left + 70;
                state.railsTop.width = 90;
                int newSpan = 23;
                if (trackState == 14 && !matchesDestination(state.platformSign, state.platformView)) {
                    state.railsTop.top = state.railsTop.top + 90;
                    state.railsTop.height -= 90;
                    newSpan += 90;
                    state.railsTop.unusedFlag = true;
                }

                setRailsBounds(state.railsRight, state.offsetU, state.offsetS, 20, newSpan, state.platformView.state);
                state.railsRight.setHighlighted(highlighted);
            }

            shiftRailsForScroll(state, 6);
        } else {
            // Any other offsetV: the platform starts 45 into the painter, the sign ends just left
            // of it, and the cursor comes from IntMath.interpolate over the platform width and the
            // sign's content left.
            int newStart = state.indexZz * 25 + 45;
            newStart = state.platformSign.mode == 0 ? newStart : newStart - 20;
            state.platformSign.setMinimaleBreedte(state.platformSign.minimaleBreedte + newStart);
            state.platformView.left = 45 + ((TrackView) state.painter).getContentLeft();
            state.platformSign.left = state.platformView.getContentLeft() - state.platformSign.breedte + 5;
            state.offsetU = IntMath.interpolate(state.platformView.insetLeft, 20, 2, state.platformSign.getContentLeft() - 5 - state.platformView.insetLeft);
            state.railsTop.left = state.offsetU;
            if (!state.flagX) {
                state.platformSign.setCustomUitlijning(9);
                // E.g. insetLeft 50 and sign offset 1 give 20 + 20 + 5 + 15 = 60.
                state.platformSign.setPositie(20 + state.platformSign.offset * 20 + 5 + (state.platformView.insetLeft - 20) / 2);
            } else {
                // flagX: a 90 by 45 rails below the platform, the cursor 70 further right, and a
                // connector with index -99 whose height runs from the sign's top down to the
                // rails.
                state.platformSign.setCustomUitlijning(1);
                state.platformSign.setPositie(0);
                state.trainSecond.setDirection(14);
                state.railsTop.setEndStyle(6);
                state.railsTop.enableAlternate();
                state.railsTop.left = state.offsetU;
                state.railsTop.width = 90;
                state.railsTop.height = 45;
                state.railsTop.top = state.platformView.getContentBottom();
                state.offsetU += 70;
                setRailsBounds(state.railsRight, state.offsetU, state.offsetS, 20, state.railsTop.top - state.platformSign.top, -99);
                state.railsRight.setHighlighted(state.railsTop.highlighted);
            }
        }
    }

    /**
     * Creates the stop's platform at the cursor, 23 below offsetS, sized 25 per accumulated
     * column. indexZz grows by 1 for an entry without stops and by 2 otherwise before the size is
     * taken. It sets flagG, the compact layout, when the sign has flags and the arriving entry's
     * mode differs from the departing entry's mode and kind, unless stateS.lr is 15.
     * populateLayout passes endY true, which skips the bus realignment.
     */
    public static void addPerronView(int startX, PlannerViewState state, boolean endY) {
        if (!endY && ((RailsView) state.seatLeft).isBus()) {
            // Next to a bus rails the cursor is moved to line up with it, 20 further left unless
            // offsetV is 9.
            state.offsetU = ((RailsView) state.seatLeft).left - ((state.animY.hasNoStops() ? 1 : 2) * 25 - 32) / 2 + (state.offsetV != 9 ? -20 : 0);
            state.railsTop.left = state.offsetU;
        }

        if (state.platformSign.flags > 0 && state.animX.mode != state.animY.mode && state.animX.mode != state.animY.kind && state.stateS.lr != 15) {
            state.flagG = true;
        }

        // indexZz is increased inside the argument, so the size uses the new total, e.g. 0 becomes
        // 2 and the size 50.
        PerronView view = new PerronView(state.context, state.offsetU, state.offsetS + 23, (state.indexZz += state.animY.hasNoStops() ? 1 : 2) * 25, startX, stripPlatformSuffix(state.animY.destLong), stripPlatformSuffix(state.animY.originLong), stripPlatformSuffix(state.animY.originShort), stripPlatformSuffix(state.animY.destShort));
        state.platformView = view;
        if (state.flagG) {
            view.highlighted = true;
            view.invalidate();
        }
    }

    /**
     * Places trainFourth on railsTop. On a bus it sits 8 below the rails top and 14 in. Otherwise
     * it starts 55 below the rails top and the arriving direction shifts it: the first pair gives
     * top + 9, the second top + 104, or top + 11 when the rails were cut (unusedFlag). Any other
     * offsetW ends at the rails top.
     */
    public static void positionTrainLabel(PlannerViewState state) {
        int newId = state.railsTop.getId();
        state.trainFourth.platform = newId;
        if (state.railsTop.isBus()) {
            state.trainFourth.startY = state.railsTop.top + 8;
            state.trainFourth.offsetX = 14;
        } else {
            int newStartY = state.railsTop.top;
            state.trainFourth.startY = newStartY + 55;
            if (state.offsetW == 6) {
                if (state.animY.matchesDirectionFour(state.titleU, state.flagY)) {
                    state.trainFourth.startY -= 46;
                    return;
                }

                if (!state.animY.matchesDirectionThree(state.titleU, state.flagY)) {
                    return;
                }

                newStartY = state.trainFourth.startY;
                state.trainFourth.startY = newStartY + 49;
                if (!state.railsTop.unusedFlag) {
                    return;
                }

                newStartY -= 44;
            } else if (state.offsetW == 9) {
                if (state.animY.matchesDirectionTwo(state.titleU, state.flagY)) {
                    state.trainFourth.startY -= 46;
                    return;
                }

                if (!state.animY.matchesDirectionOne(state.titleU, state.flagY)) {
                    return;
                }

                newStartY = state.trainFourth.startY;
                state.trainFourth.startY = newStartY + 49;
                if (!state.railsTop.unusedFlag) {
                    return;
                }

                newStartY -= 44;
            }

            // Other directions fall back to the rails' top; an unused rail puts the label 44 above its earlier position.
            state.trainFourth.startY = newStartY;
        }

    }

    /**
     * Raises the cursor 25 to fit a dark place sign showing emptyText, extends the rails to match
     * and gives the sign a height of 23 at the new cursor. Its model is a time between the
     * connection's origin and destination: round(midpoint * minutes - 1), minus one more past a
     * midpoint of 0.5. E.g. 20 minutes at 0.75 gives round(15 - 2) = 13 minutes after departure.
     */
    public static void updateSignWithMap(PlannerViewState state, HashMap codeToMapping, Connection2 connection, double midpoint) {
        state.offsetS -= 25;
        state.railsTop.top = state.offsetS;
        state.railsTop.height += 25;
        state.platformSign.setTekst(StationRegistry.lookupCode(state.emptyText, codeToMapping));
        state.platformSign.kleuren = true;
        state.platformSign.kleurenInstellen();
        state.platformSign.invalidate();
        state.platformSign.setCustomUitlijning(6);
        if (!state.railsTop.isBus()) {
            state.platformSign.setPositie(25);
            state.platformSign.left = state.offsetU - 5;
        } else {
            state.platformSign.setPositie(0);
            state.platformSign.left = state.offsetU + 14 + 23;
        }

        state.platformSign.top = state.offsetS;
        state.platformSign.hoogte = 23;
        int minutes = connection.originPlatformWithDelay().minutesUntil(new ClockTime(connection.destinationDelay, connection.destinationPlatform));
        ClockTime newModel = new ClockTime((int) Math.round(midpoint * minutes + (double) (-1 - (midpoint > 0.5 ? 1 : 0))), connection.originPlatformWithDelay());
        state.platformSign.model = newModel;
    }

    /**
     * Places the boarding-time view above the departure board. leftInset is computed from vertical
     * values and topInset from a left edge, so here they hold its y and x: board top 300 and view
     * height 30 give 268. Next to rails it goes 59 right of the board's left, on a bus at that
     * left.
     */
    public static void positionSpelingView(PlannerViewState state) {
        state.speedingView.leftInset = state.departureSign.top - state.speedingView.bottomInset - 2;
        if (state.railsTop.isBus()) {
            state.speedingView.topInset = state.departureSign.left + 0;
        } else {
            state.speedingView.topInset = state.departureSign.left + 59;
        }

    }

    /**
     * When a previous alternative train shares the stop (trainThird and active), moves trainSecond
     * by half the height of both trains plus 22, taking 4 parts for a count of 0; 4 and 6 parts
     * give 22 + 50 = 72. flagX moves it up and aligns the sign; otherwise it moves down. The move
     * is limited to at most 38 above the platform top on flagX, and at least 17 above the platform
     * bottom otherwise.
     */
    public static void adjustTreinViews(PlannerViewState state) {
        if (state.trainThird != null && state.active) {
            int newAdvance = 22 + ((state.trainThird.segmentCount > 0 ? state.trainThird.segmentCount : 4) + (state.trainSecond.segmentCount > 0 ? state.trainSecond.segmentCount : 4)) * 10 / 2;
            if (state.flagX) {
                state.trainSecond.startY -= newAdvance;
                if (state.platformSign.uitlijning == 0) {
                    if (((RailsView) state.seatCenter).left - state.platformSign.left <= state.platformSign.getContentLeft() - ((RailsView) state.seatCenter).getContentBottom()) {
                        state.platformSign.setCustomUitlijning(6);
                        state.platformSign.setPositie(((RailsView) state.seatCenter).getContentBottom() - state.platformSign.left);
                    } else {
                        int newWidth = state.platformSign.breedte;
                        state.platformSign.setCustomUitlijning(9);
                        state.platformSign.setPositie(state.platformSign.getContentLeft() - ((RailsView) state.seatCenter).left);
                        state.platformSign.left -= state.platformSign.breedte - newWidth;
                    }
                }

                if (state.trainSecond.startY + state.trainSecond.getArrowOffsetY(false) <= state.platformView.top - 38) {
                    return;
                }

                state.trainSecond.startY = state.platformView.top - 38;
                state.trainSecond.offsetY = 0;
            } else {
                state.trainSecond.startY += newAdvance;
                if (state.trainSecond.startY >= state.platformView.getContentBottom() - 17) {
                    return;
                }

                state.trainSecond.startY = state.platformView.getContentBottom() - 17;
                state.trainSecond.offsetY = 0;
            }

        }
    }

    public ClockTime time;
    public ClockTime firstTime;
    public ClockTime lastTime;
    public int offset = 0;
    public int width = 0;
    public int height = 0;

    /**
     * Places the arrival clock beside the sign. y comes from the sign's top, through
     * IntMath.interpolate a second time for rails sides 13 and 0; x puts it left of the sign for
     * sizeP 6, else right of the wider of width and text. A bus rails overrides x to 34 past the
     * rails and forces sizeP 9. When sizeP equals sizeO the clock may move 20 outward and push the
     * departure board up.
     */
    public static void positionClock(PlannerViewState state, int offsetI) {
        state.clockMain.originY = IntMath.interpolate(57, state.clockMain.iconPadding, 2, state.platformSign.top);
        if (!((RailsView) state.seatLeft).isBus() && (offsetI == 13 || offsetI == 0)) {
            state.clockMain.originY = IntMath.interpolate(57, state.clockMain.iconPadding, 2, state.clockMain.originY);
        }
        if (state.sizeP == 6) {
            state.clockMain.originX = state.platformSign.left - (state.clockMain.iconSize + 2 + state.platformSign.offset * 20);
        } else {
            // E.g. sign left 100, width 80, margin 10, text 90, offset 0: 100 + 5 + 100 + 0 + 5 =
            // 210.
            state.clockMain.originX = state.platformSign.left + 5 + Math.max(state.platformSign.breedte, state.platformSign.marge + state.platformSign.textBreedte) + state.platformSign.offset * 20 + 5;
            if (!state.flagG && state.flagX) {
                String name = state.platformSign.tekst;
                boolean reversed = state.platformSign.actief;
                String current = state.animY.label();
                // The test reduces to: name not before the label when the sign is not active, name
                // not after it when active; only then, on offsetV 9, does the clock move 25 right.
                if ((name.compareTo(current) >= 0 || reversed) && (name.compareTo(current) <= 0 || !reversed) && state.offsetV == 9) {
                    state.clockMain.originX += 25;
                }
            }
        }
        if (((RailsView) state.seatLeft).isBus()) {
            state.sizeP = 9;
            state.clockMain.originX = ((RailsView) state.seatLeft).left + 34;
        } else if (state.sizeP == state.sizeO) {
            if (state.flagX && !state.flagG) {
                if (state.sizeP == 6) {
                    state.clockMain.originX = state.clockMain.originX - 20;
                } else {
                    state.clockMain.originX = state.clockMain.originX + 20;
                }
            }
            // On a vertical overlap the board rises by half the clock's height plus 1, and the
            // clock sits 2 below the board's content.
            if (StringUtils.overlapsVertically(state.clockMain, state.departureSign)) {
                state.departureSign.top -= (state.clockMain.iconPadding + 2) / 2;
                state.clockMain.originY = state.departureSign.top + state.departureSign.topInset + 2;
            }
        }
    }

    /**
     * Moves the stop's finished rails into listB and leaves railsTop on the rails the next stop
     * will extend. A zero-height seatLeft at the end of the list is dropped. When the connector
     * railsRight has height, railsTop is stored and the connector takes its place, so the next
     * stop in populateLayout grows the connector. railsLeft and seatCenter are added when distinct
     * and of positive height.
     */
    public static void collectRails(PlannerViewState state) {
        if (((RailsView) state.seatLeft).height <= 0 && state.listB.get(state.listB.size() - 1) == state.seatLeft) {
            state.listB.remove(state.listB.size() - 1);
        }
        if (state.railsRight.height != 0) {
            if (state.railsTop.height > 0 && state.railsTop != state.seatCenter) {
                state.listB.add(state.railsTop);
            }
            if (state.railsLeft == state.railsTop) {
                state.railsLeft = state.railsRight;
            }
            state.railsTop = state.railsRight;
        }
        if (state.railsLeft != state.railsTop && state.railsLeft.height > 0) {
            state.listB.add(state.railsLeft);
        }
        Drawable2 rails = state.seatCenter;
        if (rails != null && ((RailsView) rails).height > 0 && rails != state.railsTop && rails != state.seatLeft && rails != state.railsLeft) {
            state.listB.add((RailsView) rails);
        }
    }

    /**
     * Places the supplement view 2 below the departure board's content; with a top check view
     * present (inOns) and check-in it also goes 2 right of that view. hasSupplement sets the
     * discount mark.
     */
    public static void positionSurcharge(PlannerViewState state, final ToeslagView surcharger, boolean inOns, Journey stateS) {
        if (stateS.hasSupplement) {
            surcharger.setKorting(true);
        }

        surcharger.originY = state.departureSign.top + state.departureSign.topInset + 2;
        if (inOns && stateS.hasCheckIn) {
            surcharger.originX = state.overcheckTop.left + state.overcheckTop.width + 2;
        }
    }

    /**
     * Puts the departure board left of the sign, 2 units plus 20 per sign offset apart; flagX
     * moves it 20 further, or for offsetV 1 moves it 70 and then through IntMath.interpolate over
     * the platform width.
     */
    public static void positionDepartureBoard(PlannerViewState state) {
        state.departureSign.left = state.platformSign.left - (state.departureSign.leftInset + 2 + state.platformSign.offset * 20);
        if (state.flagX) {
            if (state.offsetV == 1) {
                state.departureSign.left = state.departureSign.left - 70;
                state.departureSign.left = IntMath.interpolate(state.platformView.insetLeft, 20, 2, state.departureSign.left);
            } else {
                state.departureSign.left -= 20;
            }
        }
    }

    /**
     * Puts the departure board right of the sign at left + 5 + wider of width and margin plus text
     * + 20 per offset + 7, e.g. left 100, width 80, margin 10, text 90 and offset 0 give 212.
     * Outside the compact layout, flagX moves it 45 more for an offset sign, to 25 past the rails
     * for offsetV 1, else 30 more.
     */
    public static void positionDepartureBoardTop(PlannerViewState state) {
        state.departureSign.left = state.platformSign.left + 5 + Math.max(state.platformSign.breedte, state.platformSign.marge + state.platformSign.textBreedte) + state.platformSign.offset * 20 + 7;
        if (state.flagX && !state.flagG) {
            if (state.platformSign.offset > 0) {
                state.departureSign.left += 45;
            } else if (state.offsetV == 1) {
                state.departureSign.left = state.railsTop.left + 25;
            } else {
                state.departureSign.left += 30;
            }
        }
    }

    /**
     * Replaces a computed side with the side of the first exit whenever the previous ride lists
     * exits (bpList); with none the side passes through. stateS must not be null.
     */
    public static int resolveSide(PlannerViewState state, int offsetI) {
        if (state.stateS.bpList.size() < 1) {
            return offsetI;
        }
        return getTrackIndex(state, 0);
    }

    /**
     * Sets the board's vertical place. On a bus it goes 62 above the sign, and the rails and train
     * direction become 0. Otherwise it comes from the sign's top and height through
     * IntMath.interpolate, then side 13 lifts it by (hoogte - topInset) / 2 - 23 and 14 drops it
     * by topInset; hoogte 108 with topInset 30 lifts it 16.
     */
    public static void positionDepartureBoardX(PlannerViewState state, int offsetI) {
        if (state.railsTop.isBus()) {
            state.departureSign.top = state.platformSign.top - 62;
            state.railsTop.direction = 0;
            state.trainSecond.direction = 0;
            return;
        }
        state.departureSign.top = IntMath.interpolate(state.platformSign.hoogte, state.departureSign.topInset, 2, state.platformSign.top);
        if (offsetI == 13) {
            state.departureSign.top -= (state.platformSign.hoogte - state.departureSign.topInset) / 2 - 23;
        } else if (offsetI == 14) {
            state.departureSign.top += state.departureSign.topInset;
        }
    }

    // Maps the compass letter of an exit to the board side (13 or 14); 'C' gives 0.
    public static int getTrackIndex(PlannerViewState state, int side) {
        // 'C' gives 0 at once. N, O, Z and W become 2 to 5 and are compared with animY.kind; any
        // other letter keeps 0 and is compared too. A match gives 13 under flagY, else 14, and no
        // match the reverse, e.g. 'N' with kind 2 and flagY false gives 14.
        int trackIndex = 0;
        final String h = (String) state.stateS.bpList.get(side);
        switch (h.charAt(0)) {
            case 'C':
                return 0;
            case 'N':
                trackIndex = 2;
                break;
            case 'O':
                trackIndex = 3;
                break;
            case 'Z':
                trackIndex = 4;
                break;
            case 'W':
                trackIndex = 5;
                break;
        }

        if (trackIndex == state.animY.kind) {
            return (state.flagY ? 13 : 14);
        }
        return (state.flagY ? 14 : 13);
    }

    /**
     * Places a train view on given rails, binding it to their id and direction only when not yet
     * bound (platform <= 0). On a bus it sits 8 below the rails top. Otherwise it starts 75 below
     * the sign top, vertical trains 52 into the platform, and the departing direction shifts it;
     * cases without a platform, or without a matching direction, set a relative offsetY instead
     * and return.
     */
    public static void positionTrainLabel(PlannerViewState state, TreinView rail, final Drawable2 rails) {
        if (rails == null) {
            return;
        }
        if (rail.platform <= 0) {
            rail.platform = rails.getId();
            rail.direction = ((RailsView) rails).direction;
        }
        RailsView rails2 = ((RailsView) rails);
        if (rails2.isBus()) {
            rail.startY = rails2.top + 8;
        } else {
            rail.startY = state.platformSign.top + 75;
            if (rail.vertical) {
                rail.startX = state.platformView.left + 52;
            }
            // offsetV 9, direction four with a platform: 49 up, 55 for a train facing 13, then 6
            // back down on rails wider than 20; without a platform offsetY is -52.
            if (state.offsetV == 9) {
                if (state.animY.matchesDirectionFour(state.titleV, state.flagY)) {
                    if (rails2.hasPlatform) {
                        int top = rail.startY;
                        rail.startY = top - 49;
                        if (rail.direction == 13) {
                            rail.startY = top - 55;
                        }
                        if (rails2.width <= 20) {
                            return;
                        }
                        rail.startY = rail.startY + 6;
                    } else {
                        rail.offsetY = -52;
                        return;
                    }
                } else if (state.animY.matchesDirectionThree(state.titleV, state.flagY)) {
                    if (!rails2.hasPlatform) {
                        rail.offsetY = 52;
                        return;
                    } else if (rails2.unusedFlag) {
                        rail.startY = rail.startY + 40;
                        if (StringUtils.inRange(rail.segmentCount, 1, 3)) {
                            rail.startY = rail.startY + (4 - rail.segmentCount) * 10;
                        }
                        return;
                    }
                    rail.startY = rail.startY + 49;
                } else {
                    // No matching direction: offsetY moves it 20 per sign line.
                    rail.offsetY = (state.platformSign.lineCount * 20);
                    return;
                }
            } else if (state.offsetV == 6) {
                if (state.animY.matchesDirectionTwo(state.titleV, state.flagY)) {
                    if (rails2.hasPlatform) {
                        int top = rail.startY;
                        rail.startY = top - 49;
                        if (rail.direction == 13) {
                            rail.startY = top - 55;
                        }
                        if (rails2.width <= 20) {
                            return;
                        }
                        rail.startY = rail.startY + 6;
                    } else {
                        rail.offsetY = -52;
                        return;
                    }
                } else if (state.animY.matchesDirectionOne(state.titleV, state.flagY)) {
                    if (rails2.hasPlatform) {
                        rail.startY += 40;
                    } else {
                        rail.offsetY = 52;
                        return;
                    }
                } else {
                    rail.offsetY = (rail.getArrowOffsetY(false) + state.platformSign.lineCount * 20);
                    return;
                }
            } else {
                // Other offsetV values: offsetY 103 on flagX, -62 otherwise.
                rail.offsetY = state.flagX ? 103 : -62;
                return;
            }
        }
    }

    /**
     * Resets railsTop to a 20-wide strip at the cursor with the given direction. For offsetV 6 or
     * 9 it is 211 high, and a bus seatLeft grows 8 upward unless inTod is set. populateLayout
     * calls it with 13 and false.
     */
    public static void setupRail(int directionI, PlannerViewState state, boolean inTod) {
        state.railsTop.width = 20;
        if (state.offsetV == 6 || state.offsetV == 9) {
            state.railsTop.height = 211;
            if (!inTod && ((RailsView) state.seatLeft).isBus()) {
                ((RailsView) state.seatLeft).top -= 8;
                ((RailsView) state.seatLeft).height += 8;
            }
        }
        state.railsTop.top = state.offsetS;
        state.railsTop.direction = directionI;
    }

    /**
     * For previous rides with lr 1 to 3, turns painter and platform horizontal and shifts the
     * stop's views left. The shift is 45, or 23 when the painter's front-left track is empty and
     * its back-left equals titleU, in which case painter and sign first move 22 right. A shift of
     * 45 moves offsetU, platform, rails and a connector that has height 45 left and shrinks the
     * sign's minimum width by 45.
     */
    public static void shiftRailsForScroll(PlannerViewState state, int offsetV) {
        int amount;
        if (state.stateS == null || state.stateS.lr == 0) {
            return;
        }
        switch (state.stateS.lr) {
            case 1:
            case 2:
            case 3:
                ((TrackView)state.painter).horizontal = true;
                ((TrackView)state.painter).invalidate();
                if (((TrackView)state.painter).horizontal && ((TrackView)state.painter).spoorLinksVoor.isEmpty() && ((TrackView)state.painter).spoorLinksAchter.equals(state.titleU)) {
                    ((TrackView)state.painter).left += 22;
                    state.platformSign.left += 22;
                    state.platformSign.setMinimaleBreedte(state.platformSign.minimaleBreedte - 22);
                    amount = 23;
                } else {
                    amount = 45;
                }
                state.offsetU -= amount;
                state.platformView.left -= amount;
                state.platformSign.setMinimaleBreedte(state.platformSign.minimaleBreedte - amount);
                state.railsTop.left -= amount;
                if (state.railsRight.height > 0) {
                    state.railsRight.left -= amount;
                }
                // A detached rails moves with the rest, and railsTop comes back 25 so it stays
                // right of it.
                if (state.trainThird != null) {
                    state.trainThird.offsetX = 0;
                    ((RailsView) state.seatCenter).left -= amount;
                    state.railsTop.left += 25;
                }
                state.platformView.horizontal = true;
                state.platformView.invalidate();
                // offsetV 6 with a missing left track gives 22 back; otherwise a platform that
                // shares the painter's back-left track and misses one side moves 20 further left.
                if (offsetV == 6 && (state.platformView.spoorLinksAchter.isEmpty() || state.platformView.spoorLinksVoor.isEmpty())) {
                    state.railsTop.left += 22;
                    state.offsetU += 22;
                    if (state.flagX) {
                        ((RailsView) state.seatRight).left += 22;
                        state.platformSign.left += 20;
                    }
                } else if (state.platformView.spoorLinksAchter.equals(((TrackView)state.painter).spoorLinksAchter) && (state.platformView.spoorLinksAchter.isEmpty() || state.platformView.spoorLinksVoor.isEmpty())) {
                    if (state.trainThird != null) {
                        ((RailsView) state.seatCenter).left -= 20;
                    }
                    state.railsTop.left -= 20;
                    state.railsRight.left -= 20;
                    state.offsetU -= 20;
                    state.platformView.left -= 20;
                    state.platformSign.setMinimaleBreedte(state.platformSign.minimaleBreedte - 20);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only for offsetV 2: keeps the arrow clear of the sign, the clock and the rails, each 4 units
     * away. The tests run in that order, so the last overlapped view decides the final x. An arrow
     * already left of a sign whose model equals adjust moves left of the clock or the rails,
     * whichever starts further left.
     */
    public static void adjustArrowTimes(ClockTime adjust, PlannerViewState state, TijdPijlView arrow, int offsetV) {
        if (offsetV == 2 && adjust.equals(state.platformSign.model)) {
            if (arrow.originX == state.platformSign.left - (arrow.width + 4)) {
                arrow.originX = Math.min(state.clockMain.originX, state.railsTop.left) - (arrow.width + 4);
            }
        }
        if (offsetV == 2 && StringUtils.overlapsHorizontally(state.platformSign, arrow)) {
            arrow.originX = state.platformSign.left - (arrow.width + 4);
        }
        if (offsetV == 2 && StringUtils.overlapsHorizontally(state.clockMain, arrow)) {
            arrow.originX = state.clockMain.originX - (arrow.width + 4);
        }
        if (offsetV == 2 && StringUtils.overlapsHorizontally(state.railsTop, arrow)) {
            arrow.originX = state.railsTop.left - (arrow.width + 4);
        }
    }

    /**
     * Removes the front and back suffixes, e.g. "5a (voor)" gives "5a"; other text is returned
     * unchanged.
     */
    public static String stripPlatformSuffix(String trackStr) {
        return trackStr.replace(" (voor)", "").replace(" (achter)", "");
    }

    /**
     * Starts the arrow at the clock's bottom while keeping its bottom end, e.g. originY 100,
     * height 40 and clock bottom 110 give originY 110 and height 30. It is then placed across the
     * clock through IntMath.interpolate. If the sign has an offset and the departure board
     * overlaps the arrow on both axes, the board moves to the clock, by sizeO.
     */
    public static void positionArrow(PlannerViewState state, TijdPijlView arrowView) {
        int shift = state.clockMain.getContentBottom() - arrowView.originY;
        arrowView.height -= shift;
        arrowView.originY += shift;
        arrowView.originX = IntMath.interpolate(state.clockMain.iconSize, arrowView.width, 2, state.clockMain.originX);
        if (state.platformSign.offset > 0) {
            if (StringUtils.overlapsHorizontally(state.departureSign, arrowView)
                    && StringUtils.overlapsVertically(state.departureSign, arrowView)) {
                if (state.sizeO == 9) {
                    state.departureSign.left = state.clockMain.getContentLeft();
                } else {
                    state.departureSign.left = state.clockMain.originX - state.departureSign.leftInset;
                }
            }
        }
    }

    /**
     * Configures stairs for a side code. maxLevel is the minutes from the previous ride to this
     * departure, a single column moves them 25 left, and sides 13, 14 and 0 set y to 25, 135 and
     * 80 below the platform top; other codes leave y. The gates follow isOp.
     */
    public static void positionStairs(PlannerViewState state, TrapView stairsTop, int offsetI) {
        stairsTop.maxLevel = state.stateS.getMinutesUntil(state.stateW.getSpeedWithOffset());
        stairsTop.invalidate();
        if (state.indexZz == 1) {
            stairsTop.originX -= 25;
        }
        if (offsetI == 13) {
            stairsTop.originY = state.platformView.top + 25;
        }
        if (offsetI == 14) {
            stairsTop.originY = state.platformView.top + 135;
        }
        if (offsetI == 0) {
            stairsTop.originY = state.platformView.top + 80;
        }
        stairsTop.setPoortjes(state.stateW.isOp);
    }

    /**
     * Turns a direction char into a colour through ContextCompat: H, M and L each select a fixed
     * colour resource id.
     */
    public static int getTrackColor(char color, Context context) {
        int i;
        switch (color) {
            case 'H':
                i = 2131099696;
                break;
            case 'M':
                i = 2131099683;
                break;
            case 'L':
                i = 2131099794;
                break;
            default:
                i = 0;
                break;
        }
        return ContextCompat.getColor(context, i);
    }

    /**
     * Same as positionStairs for a tunnel, with 20, 140 and 80 below the platform top.
     */
    public static void positionTunnel(PlannerViewState state, TunnelView rail, int offsetI) {
        rail.setLevelLimit(state.stateS.getMinutesUntil(state.stateW.getSpeedWithOffset()));
        if (state.indexZz == 1) {
            rail.offsetX -= 25;
        }
        if (offsetI == 13) {
            rail.offsetY = state.platformView.top + 20;
        }
        if (offsetI == 14) {
            rail.offsetY = state.platformView.top + 140;
        }
        if (offsetI == 0) {
            rail.offsetY = state.platformView.top + 80;
        }
        rail.setPoortjes(state.stateW.isOp);
    }

    /**
     * Puts a station at the front of notAlightedStations when geldig holds and it is not already
     * listed, so the list keeps no duplicates and the newest name first.
     */
    public static void addRecentName(RouteOptions tijden, String rItem, boolean geldig) {
        if (!geldig || tijden.notAlightedStations.contains(rItem)) {
            return;
        }
        tijden.notAlightedStations.add(0, rItem);
    }

    public static int newViewId() {
        return View.generateViewId();
    }

    /**
     * Appends one leg to a route key as "-train.from.to." plus a check-in char: O for isOp, 0
     * without check-in, the card letter for a nonzero kt, else 1. Then ".T" for a set check-in
     * time differing from departure, ".V" for a set arrival, or "." when pit is set; with pit a
     * final ".M", ".A", ".V" or ".?". E.g. train T1 from A to B, check-in, kt 0, no times, pit 13:
     * "-T1.A.B.1..V".
     */
    public static void appendRouteKey(StringBuilder builder, String from, String to, Journey aStateS) {
        builder.append('-');
        builder.append(aStateS.trainName);
        builder.append('.');
        builder.append(from);
        builder.append('.');
        builder.append(to);
        builder.append('.');
        if (aStateS.isOp) {
            builder.append("O");
        } else if (!aStateS.hasCheckIn) {
            builder.append("0");
        } else if (aStateS.kt != 0) {
            builder.append(TripOptions.kaartLetterOf(aStateS.kt));
        } else {
            builder.append("1");
        }

        if (aStateS.checkInTime.isSet() && !aStateS.checkInTime.equals(aStateS.getSpeedWithOffset())) {
            builder.append(".T");
        } else if (aStateS.arrival.isSet()) {
            builder.append(".V");
        } else if (aStateS.pit != 0) {
            builder.append(".");
        }

        if (aStateS.pit != 0) {
            builder.append(".");
            char src;
            switch (aStateS.pit) {
                case 1:
                    src = 'M';
                    break;
                case 14:
                    src = 'A';
                    break;
                case 13:
                    src = 'V';
                    break;
                default:
                    src = '?';
                    break;
            }
            builder.append(src);
        }
    }

    /**
     * Adds a bridge 80 below the platform top when the departure lies before the previous ride in
     * minutes, storing that negative count in btopLinks.
     */
    public static void addBridgeIfMissing(PlannerViewState state) {
        int minutesUntilStart = state.stateS.getMinutesUntil(state.stateW.getSpeedWithOffset());
        if (minutesUntilStart < 0) {
            final BrugView brugRect = new BrugView(state.context, state.animY.offset, 0, 0, state.platformView.left + 2);
            brugRect.btopLinks = minutesUntilStart;
            brugRect.updateColors();
            brugRect.invalidate();
            brugRect.originY = state.platformView.top + 80;
            state.listD.add(brugRect);
        }
    }

    /**
     * First named stop of the first connection, or its origin when it lists no stops; null when
     * the journey has no connections.
     */
    public static String getFirstStopName(Journey tripLinkS) {
        final ArrayList list = tripLinkS.stops;
        if (list != null && list.size() > 0) {
            if (((Connection2) list.get(0)).stops != null && ((Connection2) list.get(0)).stops.size() > 0) {
                return (String) ((Connection2) list.get(0)).stops.get(0);
            } else {
                return ((Connection2) list.get(0)).origin;
            }
        } else {
            return null;
        }
    }

    /**
     * Last named stop of the last connection, or its destination when it lists no stops; null when
     * the journey has no connections.
     */
    public static String getLastStopName(Journey tripLinkS) {
        final ArrayList list = tripLinkS.stops;
        if (list != null && list.size() > 0) {
            if (((Connection2) list.get(list.size() - 1)).stops != null && ((Connection2) list.get(list.size() - 1)).stops.size() > 0) {
                return (String) ((Connection2) list.get(list.size() - 1)).stops.get(((Connection2) list.get(list.size() - 1)).stops.size() - 1);
            } else {
                return ((Connection2) list.get(list.size() - 1)).destination;
            }
        } else {
            return null;
        }
    }

    public String headerText;
    public String subHeaderText;
    public String departureText;
    public String arrivalText;
    public String platformText;
    public String trainText;
    public String noteText;
    public boolean started;
    public boolean compact;
    public int startIndex = 0;
    public int endIndex = 0;
    public ClockTime departureTime = new ClockTime();
    public ClockTime arrivalTime = new ClockTime();

    /**
     * Lays out the rails for one stop, branching on state.offsetV: 9, 6, or anything else. Steps
     * mutate the shared cursor, sign and rails in order, and later checks read the transferCount,
     * signExtended and merged values set by earlier ones.
     */
    public static void layoutTransferRails(PlannerViewState state, boolean active, int fromSide, int toSide) {
        // indexJ counts the split layouts applied in the 9 and 6 branches, and most later steps
        // take the plain layout only while it is 0.
        int direction = state.offsetV;
        if (direction == 9) {
            state.platformSign.setCustomUitlijning(9);
            int railsX = state.offsetU = state.platformView.getContentLeft();
            RailsView rails = state.railsTop;
            rails.trackIndex = state.platformView.state;
            rails.left = railsX;
            PlaatsnaamBordView sign = state.platformSign;
            // A sign without left marks (offset 0) gets sizeP 8 and 20 more width; with marks
            // sizeP is 6.
            if (sign.offset == 0) {
                state.sizeP = 8;
                sign.setMinimaleBreedte(sign.minimaleBreedte + 20);
            } else {
                state.sizeP = 6;
            }
            // Split when arriving from side 14 into side 13 without flagX: the previous rails give
            // up 177 at the top, and cursor, sign and platform move 20 left. railsLeft becomes a
            // side track 20 wider than railsTop, and railsTop a 40 by 188 block under a 23-high
            // connector.
            if (state.platformSign.offset > 0 && !state.stateW.stops.isEmpty() && !state.flagX && fromSide == 14 && toSide == 13) {
                RailsView previous = (RailsView) state.seatLeft;
                // Moving the top down 177 and shrinking the height 177 keeps the previous rails'
                // bottom edge in place.
                previous.top += 177;
                previous.height -= 177;
                int shiftedX = state.offsetU -= 20;
                state.platformSign.left -= 20;
                PerronView block = state.platformView;
                block.left -= 20;
                RailsView side = state.railsLeft;
                side.trackIndex = block.state;
                side.left = shiftedX;
                RailsView main = state.railsTop;
                side.width = main.width + 20;
                side.top = main.top + 23;
                side.height = main.height - 26;
                side.endStyle = 6;
                side.invalidate();
                RailsView previousRails = (RailsView) state.seatLeft;
                if (previousRails.highlighted) {
                    previousRails.setHighlighted(false);
                    state.railsLeft.setHighlighted(true);
                }
                state.railsLeft.setHighlighted(((RailsView) state.seatLeft).highlighted);
                TreinView train = state.trainSecond;
                train.offsetX = train.getArrowOffsetX(false) - 20;
                // The block starts 23 below the cursor row, where the 23-high connector set below
                // ends.
                setRailsBounds(state.railsTop, state.offsetU, state.offsetS + 23, 40, 188, state.platformView.state);
                RailsView mainRails = state.railsTop;
                state.seatRight = mainRails;
                mainRails.endStyle = 9;
                mainRails.invalidate();
                if (state.stateW.isFirstStopActive()) {
                    ((RailsView) state.seatRight).enableHead();
                }
                ((RailsView) state.seatRight).setHighlighted(active);
                int connectorX = state.offsetU += 20;
                setRailsBounds(state.railsRight, connectorX, state.offsetS, 20, 23, state.platformView.state);
                state.railsRight.setHighlighted(active);
                state.platformSign.setCustomUitlijning(1);
                state.platformSign.setPositie(0);
                state.indexJ++;
            }
            // Same split with flagX: besides the 188 cut, the whole stop moves 25 up (rails, sign,
            // platform, train and cursor), and the main rails become 20 by 90, moved 112 further
            // down.
            if (state.platformSign.offset > 0 && !state.stateW.stops.isEmpty() && state.flagX && fromSide == 14 && toSide == 13) {
                RailsView previous = (RailsView) state.seatLeft;
                previous.top += 188;
                int previousHeight = previous.height;
                previous.height = previousHeight - 188;
                state.offsetU -= 20;
                PlaatsnaamBordView shiftedSign = state.platformSign;
                shiftedSign.left -= 20;
                PerronView block = state.platformView;
                block.left -= 20;
                RailsView main = state.railsTop;
                main.top -= 25;
                previous.top -= 25;
                // previousHeight - 163 is the 188 cut less the 25 the rails regain by moving up,
                // so the bottom stays where it was.
                previous.height = previousHeight - 163;
                shiftedSign.top -= 25;
                block.top -= 25;
                TreinView train = state.trainSecond;
                if (train != null) {
                    train.startY -= 25;
                }
                state.offsetS -= 25;
                RailsView side = state.railsLeft;
                side.trackIndex = block.state;
                side.width = main.width + 20;
                side.left = main.left - 20;
                side.top = main.top + 23;
                side.height = main.height - 15;
                side.endStyle = 6;
                side.invalidate();
                RailsView previousRails = (RailsView) state.seatLeft;
                if (previousRails.highlighted) {
                    previousRails.setHighlighted(false);
                    state.railsLeft.setHighlighted(true);
                }
                state.railsLeft.setHighlighted(((RailsView) state.seatLeft).highlighted);
                TreinView movingTrain = state.trainSecond;
                movingTrain.offsetX = movingTrain.getArrowOffsetX(false) - 20;
                setRailsBounds(state.railsTop, state.offsetU, state.offsetS + 23, 20, 90, state.platformView.state);
                state.railsTop.setHighlighted(active);
                state.railsTop.top += 112;
                if (state.stateW.isFirstStopActive()) {
                    state.railsTop.enableHead();
                }
                state.seatRight = state.railsTop;
                state.platformSign.setCustomUitlijning(1);
                state.platformSign.setPositie(0);
                state.indexJ++;
            }
            PlaatsnaamBordView currentSign = state.platformSign;
            // Same side in and out with no split: a visible train clears the marks and shortens
            // the previous rails by 98 when already cut, else 188; without one, pageHolder is
            // cleared, which the branches below test.
            if (currentSign.offset > 0 && state.indexJ == 0 && fromSide == toSide) {
                if (state.trainVisible) {
                    currentSign.offset = 0;
                    ((RailsView) state.seatLeft).setHighlighted(false);
                    RailsView previous = (RailsView) state.seatLeft;
                    int shift;
                    if (previous.unusedFlag) {
                        shift = 98;
                    } else {
                        shift = 188;
                    }
                    previous.top += shift;
                    previous.height -= shift;
                    state.active = true;
                } else {
                    state.pageHolder = null;
                }
            }
            // A train with the same name and number continues on the previous rails.
            if (!state.trainSecond.label.equals(state.trainMain.label) || state.trainSecond.routeCode != state.trainMain.routeCode
                    || state.flagX || state.active || ((RailsView) state.seatLeft).top >= state.platformView.getContentBottom()) {
                // Different train, flagX, active, or previous rails already below the platform. A
                // marked sign off the 13-to-14 path gets a fresh 211 column 25 right. With
                // pageHolder null, the 13-to-14 path cuts 93 from both rails, 97 more from a
                // highlighted previous rails when railsTop is not selected. Otherwise railsTop is
                // detached as seatCenter and railsLeft becomes the new column.
                PlaatsnaamBordView labelSign = state.platformSign;
                int leftMarks = labelSign.offset;
                if (leftMarks != 0 && state.indexJ <= 0 && (fromSide != 13 || toSide != 14 || state.flagX)) {
                    labelSign.setMinimaleBreedte(labelSign.minimaleBreedte + 25);
                    int shiftedX = state.offsetU += 25;
                    state.flagI = true;
                    setRailsBounds(state.railsTop, shiftedX, state.offsetS, 20, 211, state.platformView.state);
                    state.railsTop.setHighlighted(active);
                    state.seatRight = state.railsTop;
                } else if (state.pageHolder == null) {
                    if (leftMarks > 0 && state.indexJ == 0 && fromSide == 13 && toSide == 14 && !state.flagX) {
                        RailsView previous = (RailsView) state.seatLeft;
                        if (!previous.unusedFlag) {
                            int top = previous.top;
                            previous.top = top + 93;
                            int height = previous.height;
                            previous.height = height - 93;
                            previous.unusedFlag = true;
                            if (previous.highlighted && !state.railsTop.selected) {
                                top += 97;
                                previous.top = top;
                                height -= 97;
                                previous.height = height;
                            }
                        }
                        state.railsTop.height -= 93;
                    }
                } else {
                    RailsView detached = state.railsTop;
                    state.seatCenter = detached;
                    detached.trackIndex = state.platformView.state;
                    detached.top += 23;
                    detached.height -= 23;
                    labelSign.setMinimaleBreedte(labelSign.minimaleBreedte + 25);
                    state.offsetU += 25;
                    state.flagI = true;
                    if (state.platformSign.offset > 0) {
                        ((RailsView) state.seatLeft).setHighlighted(false);
                    }
                    setRailsBounds(state.railsLeft, state.offsetU, state.offsetS, 20, 211, state.platformView.state);
                    RailsView side = state.railsLeft;
                    state.railsTop = side;
                    side.setHighlighted(active);
                    state.seatRight = state.railsTop;
                }
            } else {
                // The same train continues: the previous rails lose 188 at the top.
                RailsView previous = (RailsView) state.seatLeft;
                previous.top += 188;
                previous.height -= 188;
            }
            // The head takes 8 off the height only when no split was applied.
            if (state.stateW.isFirstStopActive() && state.indexJ == 0) {
                state.railsTop.enableHead();
                state.railsTop.height -= 8;
            }
            // Without a split the sign ends at the rails; with one it sits 20 into the platform.
            if (state.indexJ == 0) {
                placeSign(state, state.railsTop.left);
            } else {
                state.platformSign.left = state.platformView.getContentLeft() + 20 - state.platformSign.breedte + 5;
            }
            // flagX turns the end: the previous train faces 14 on railsTop. After a split the
            // rails widen 70 for a 135 connector. Otherwise they widen 30 and the stop moves 25
            // up, with a 23 connector, or 113 when arriving from 14 with differing right-hand
            // names and the rails not yet cut.
            if (state.flagX) {
                state.platformSign.setPositie(0);
                if (!state.flagI) {
                    PlaatsnaamBordView arrivalSign = state.platformSign;
                    if (arrivalSign.offset > 0 && state.indexJ == 0) {
                        state.flagI = true;
                        arrivalSign.setMinimaleBreedte(arrivalSign.minimaleBreedte + 25);
                        int shiftedX = state.offsetU += 25;
                        state.railsTop.left = shiftedX;
                    }
                }
                placeSign(state, state.railsTop.left);
                state.railsTop.setEndStyle(6);
                state.trainMain.setDirection(14);
                state.trainMain.platform = state.railsTop.getId();
                int connectorHeight;
                if (state.indexJ > 0) {
                    state.railsTop.enableAlternate();
                    RailsView main = state.railsTop;
                    state.offsetU = main.left + 70;
                    main.width += 70;
                    connectorHeight = 135;
                } else {
                    RailsView main = state.railsTop;
                    int left = main.left;
                    state.offsetU = left + 30;
                    main.width += 30;
                    main.height += 2;
                    main.top -= 2;
                    placeSign(state, left);
                    RailsView previous = (RailsView) state.seatLeft;
                    previous.top -= 25;
                    previous.height += 25;
                    PlaatsnaamBordView arrivalSign = state.platformSign;
                    arrivalSign.top -= 25;
                    PerronView block = state.platformView;
                    block.top -= 25;
                    TreinView train = state.trainSecond;
                    if (train != null) {
                        train.startY -= 25;
                    }
                    state.offsetS -= 25;
                    if (fromSide == 14 && !matchesAlternateDestination(arrivalSign, block)) {
                        RailsView endRails = state.railsTop;
                        if (!endRails.unusedFlag) {
                            endRails.top += 90;
                            endRails.height -= 90;
                            connectorHeight = 113;
                        } else {
                            connectorHeight = 23;
                        }
                    } else {
                        connectorHeight = 23;
                    }
                }
                setRailsBounds(state.railsRight, state.offsetU, state.offsetS, 20, connectorHeight, state.platformView.state);
                state.railsRight.setHighlighted(active);
                state.platformSign.setCustomUitlijning(1);
            }
            resetPlaceSign(state.platformSign);
        } else if (direction == 6) {
            state.sizeO = 6;
            state.sizeP = 0;
            state.flagB = false;
            state.platformSign.setCustomUitlijning(6);
            state.offsetU = state.platformView.left - 20;
            PlaatsnaamBordView sign = state.platformSign;
            if (sign.mode > 0) {
                state.sizeP = 9;
            } else {
                state.sizeP = 11;
                sign.setMinimaleBreedte(sign.minimaleBreedte + 20);
            }
            // Split with right marks from 14 into 13: the previous rails lose 180, railCount
            // becomes -20, the sign sits 15 in from the rails and the platform 20 right, the side
            // track is as tall as the platform, and the block is 40 by 180 under a 23 connector.
            if (state.platformSign.mode > 0 && !state.stateW.stops.isEmpty() && !state.flagX && fromSide == 14 && toSide == 13) {
                RailsView previous = (RailsView) state.seatLeft;
                previous.top += 180;
                previous.height -= 180;
                state.railCount = -20;
                RailsView main = state.railsTop;
                int left = main.left;
                state.offsetU = left;
                state.platformSign.left = left + 15;
                PerronView block = state.platformView;
                block.left += 20;
                RailsView side = state.railsLeft;
                side.trackIndex = block.state;
                side.left = left;
                side.width = main.width + 20;
                side.top = main.top + 23;
                side.height = block.blockHeight;
                side.endStyle = 9;
                side.invalidate();
                RailsView previousRails = (RailsView) state.seatLeft;
                if (previousRails.highlighted) {
                    previousRails.setHighlighted(false);
                    state.railsLeft.setHighlighted(true);
                }
                TreinView train = state.trainSecond;
                train.offsetX = train.getArrowOffsetX(false) + 20;
                setRailsBounds(state.railsTop, state.offsetU, state.offsetS + 23, 40, 180, state.platformView.state);
                RailsView mainRails = state.railsTop;
                state.seatRight = mainRails;
                mainRails.endStyle = 6;
                mainRails.invalidate();
                state.railsTop.setHighlighted(active);
                if (state.stateW.isFirstStopActive()) {
                    state.railsTop.enableHead();
                }
                TreinView previousTrain = state.trainMain;
                previousTrain.offsetX = previousTrain.getArrowOffsetX(false) + 20;
                setRailsBounds(state.railsRight, state.offsetU, state.offsetS, 20, 23, state.platformView.state);
                state.railsRight.setHighlighted(active);
                state.platformSign.setCustomUitlijning(1);
                state.platformSign.setPositie(0);
                state.indexJ++;
            }
            PlaatsnaamBordView currentSign = state.platformSign;
            // Same-side case as in the 9 branch, except that a visible train cuts 188 from the
            // previous rails without checking unusedFlag.
            if (currentSign.mode > 0 && state.indexJ == 0 && fromSide == toSide) {
                if (state.trainVisible) {
                    currentSign.mode = 0;
                    ((RailsView) state.seatLeft).setHighlighted(false);
                    RailsView previous = (RailsView) state.seatLeft;
                    previous.top += 188;
                    previous.height -= 188;
                    state.active = true;
                } else {
                    state.pageHolder = null;
                }
            }
            // Without a split the sign starts 25 and the rails 20 left of the platform.
            if (state.indexJ < 1) {
                PlaatsnaamBordView startSign = state.platformSign;
                int blockLeft = state.platformView.left;
                startSign.left = blockLeft - 25;
                state.railsTop.left = blockLeft - 20;
            }
            // A train with the same name and number continues on the previous rails.
            if (state.trainSecond.label.equals(state.trainMain.label) && state.trainSecond.routeCode == state.trainMain.routeCode
                    && !state.flagX && ((RailsView) state.seatLeft).top < state.platformView.getContentBottom()) {
                RailsView previous = (RailsView) state.seatLeft;
                previous.top += 188;
                previous.height -= 188;
            } else {
                PlaatsnaamBordView labelSign = state.platformSign;
                int rightMarks = labelSign.mode;
                if (rightMarks != 0 && state.indexJ <= 0 && (fromSide != 13 || toSide != 14 || state.flagX)) {
                    labelSign.setMinimaleBreedte(labelSign.minimaleBreedte + 25);
                    int shiftedX = state.offsetU -= 25;
                    state.flagI = true;
                    setRailsBounds(state.railsTop, shiftedX, state.offsetS, 20, 211, state.platformView.state);
                    state.railsTop.setHighlighted(active);
                    state.seatRight = state.railsTop;
                } else if (state.pageHolder == null) {
                    if (rightMarks > 0 && state.indexJ == 0 && fromSide == 13 && toSide == 14 && !state.flagX) {
                        RailsView previous = (RailsView) state.seatLeft;
                        if (!previous.unusedFlag) {
                            int top = previous.top;
                            previous.top = top + 93;
                            int height = previous.height;
                            previous.height = height - 93;
                            previous.unusedFlag = true;
                            if (previous.highlighted && !state.railsTop.selected) {
                                top += 97;
                                previous.top = top;
                                height -= 97;
                                previous.height = height;
                            }
                        }
                        RailsView main = state.railsTop;
                        main.height -= 93;
                        main.unusedFlag = true;
                    }
                } else {
                    RailsView detached = state.railsTop;
                    state.seatCenter = detached;
                    detached.trackIndex = state.platformView.state;
                    detached.top += 23;
                    detached.height -= 23;
                    if (state.active) {
                        detached.setHighlighted(((RailsView) state.seatLeft).highlighted);
                    }
                    PlaatsnaamBordView extendedSign = state.platformSign;
                    extendedSign.setMinimaleBreedte(extendedSign.minimaleBreedte + 25);
                    state.offsetU -= 25;
                    state.flagI = true;
                    if (state.platformSign.mode > 0) {
                        ((RailsView) state.seatLeft).setHighlighted(false);
                    }
                    setRailsBounds(state.railsLeft, state.offsetU, state.offsetS, 20, 211, state.platformView.state);
                    RailsView side = state.railsLeft;
                    state.railsTop = side;
                    side.setHighlighted(active);
                    state.seatRight = state.railsTop;
                }
            }
            // With the first stop active and no split the head is on; without flagX it takes 8,
            // and unless the left-hand names match, 90 more once.
            if (state.stateW.isFirstStopActive() && state.indexJ == 0) {
                state.railsTop.enableHead();
                if (!state.flagX) {
                    state.railsTop.height -= 8;
                    if (!matchesDestination(state.platformSign, state.platformView)) {
                        RailsView main = state.railsTop;
                        if (!main.unusedFlag) {
                            main.height -= 90;
                            main.unusedFlag = true;
                        }
                    }
                }
            }
            if (state.indexJ == 0) {
                state.platformSign.left = state.railsTop.left - 5;
            } else {
                state.platformSign.left = state.railsRight.left + 15;
            }
            // flagX: an arrival from 14 with differing names marks the rails; the cut is applied
            // at the end of this block, which also grows the connector 90 so the two stay joined.
            if (state.flagX) {
                if (fromSide == 14 && !matchesDestination(state.platformSign, state.platformView)) {
                    state.railsTop.marked = true;
                }
                state.platformSign.setPositie(0);
                if (!state.flagI) {
                    PlaatsnaamBordView arrivalSign = state.platformSign;
                    if (arrivalSign.mode > 0 && state.indexJ == 0) {
                        state.flagI = true;
                        arrivalSign.setMinimaleBreedte(arrivalSign.minimaleBreedte + 25);
                        int shiftedX = state.offsetU -= 25;
                        state.railsTop.left = shiftedX;
                    }
                }
                PlaatsnaamBordView arrivalSign = state.platformSign;
                RailsView main = state.railsTop;
                arrivalSign.left = main.left - 5;
                main.setEndStyle(9);
                state.trainMain.setDirection(14);
                state.trainMain.platform = state.railsTop.getId();
                state.trainMain.offsetX = 30;
                int connectorHeight;
                if (state.indexJ > 0) {
                    state.railsTop.enableAlternate();
                    RailsView extended = state.railsTop;
                    state.offsetU = extended.left - 70;
                    extended.width += 70;
                    connectorHeight = 135;
                } else {
                    RailsView shifted = state.railsTop;
                    // Without a split the rails and cursor move 30 left and the stop moves 25 up;
                    // a detached seatCenter follows railsTop when railsLeft became the rails,
                    // otherwise the previous rails' new top.
                    shifted.left = state.offsetU = shifted.left - 30;
                    shifted.width += 30;
                    shifted.height += 2;
                    shifted.top -= 2;
                    RailsView previous = (RailsView) state.seatLeft;
                    int previousTop = previous.top -= 25;
                    previous.height += 25;
                    Drawable2 detached = state.seatCenter;
                    if (detached != null) {
                        RailsView side = state.railsLeft;
                        if (side != null && side == shifted) {
                            int top = shifted.top;
                            ((RailsView) detached).top = top;
                        } else {
                            ((RailsView) detached).top = previousTop;
                        }
                    }
                    state.platformSign.top -= 25;
                    state.platformView.top -= 25;
                    TreinView train = state.trainSecond;
                    if (train != null) {
                        train.startY -= 25;
                    }
                    state.offsetS -= 25;
                    connectorHeight = 23;
                }
                setRailsBounds(state.railsRight, state.offsetU, state.offsetS, 20, connectorHeight, state.platformView.state);
                state.railsRight.setHighlighted(active);
                state.platformSign.setCustomUitlijning(1);
                RailsView endRails = state.railsTop;
                if (!endRails.unusedFlag && endRails.marked) {
                    endRails.unusedFlag = true;
                    endRails.top += 90;
                    endRails.height -= 90;
                    state.railsRight.height += 90;
                }
            }
            resetPlaceSign(state.platformSign);
        } else {
            PlaatsnaamBordView sign = state.platformSign;
            PerronView block = state.platformView;
            int signRight = block.left - 5;
            int rightMarks = sign.mode;
            int signLeft = sign.left = signRight - rightMarks * 20;
            state.railsTop.left = IntMath.interpolate(block.insetLeft, 20, 2, rightMarks * 20 + (signLeft + 5));
            if (!state.flagX) {
                sign.setCustomUitlijning(6);
                PlaatsnaamBordView waitingSign = state.platformSign;
                int marksWidth = waitingSign.mode * 20 + 5;
                // E.g. insetLeft 60 and one mark: (60 - 20) / 2 + 25 + 20 = 65.
                waitingSign.setPositie((state.platformView.insetLeft - 20) / 2 + marksWidth + 20);
            } else {
                sign.setCustomUitlijning(1);
                state.platformSign.setPositie(0);
                state.trainMain.setDirection(14);
                state.railsTop.setEndStyle(6);
                state.railsTop.enableAlternate();
                RailsView main = state.railsTop;
                main.left = state.offsetU;
                main.width = 90;
                main.height = 45;
                main.top = state.platformView.getContentBottom();
                int connectorX = state.offsetU += 70;
                PlaatsnaamBordView arrivalSign = state.platformSign;
                // With sign flags the cursor and the rails move (insetLeft - 20) / 2 + 20 right,
                // e.g. 40 for an insetLeft of 60.
                if (arrivalSign.flags > 0) {
                    int blockWidth = state.platformView.insetLeft;
                    state.offsetU = (blockWidth - 20) / 2 + 20 + connectorX;
                    RailsView centered = state.railsTop;
                    int left = centered.left;
                    centered.left = (blockWidth - 20) / 2 + 20 + left;
                }
                setRailsBounds(state.railsRight, state.offsetU, state.offsetS, 20, state.railsTop.top - arrivalSign.top, -99);
                state.railsRight.setHighlighted(state.railsTop.highlighted);
            }
        }
    }

    /**
     * After a split (indexJ above 0), moves the two trains apart: trainSecond 12 up and trainMain
     * 6 down.
     */
    public static void reduceTimetableSpeed(PlannerViewState state) {
        if (state.indexJ > 0) {
            state.trainSecond.startY -= 12;
            state.trainMain.startY += 6;
        }
    }

    /**
     * Creates a new TreinView that replaces state.trainSecond, then positions it and the sign. The track
     * block is added to blocks only when the side classifies as 6 or 9.
     */
    public final void buildTrain(PlannerViewState state, ArrayList blocks, ClockTime now, boolean reversed, Connection2 connection, Connection2 nextConnection, ClockTime referenceTime) {
        PlaatsnaamBordView sign = state.platformSign;
        // The sign loses its dark colouring before the new train is drawn next to it.
        sign.kleuren = false;
        sign.kleurenInstellen();
        sign.invalidate();
        TreinView train = new TreinView(state.context);
        state.trainSecond = train;
        int trackIndex = state.railsTop.trackIndex;
        train.zeroIndex = trackIndex;
        train.setLabel(state.stateW.trainName);
        if (now.isBefore(new ClockTime(-1, referenceTime)) || now.isNotBefore(connection.originPlatform)) {
            TreinView delayedTrain = state.trainSecond;
            delayedTrain.showSpacer = true;
            delayedTrain.updateColors();
            delayedTrain.invalidate();
        }
        if (reversed) {
            TreinView reversedTrain = state.trainSecond;
            reversedTrain.reversed = true;
            reversedTrain.updateColors();
            reversedTrain.invalidate();
        }
        // With a positive rtbit, fixedIndex takes frameIndex as populateTrainView left it.
        if (state.stateW.rtbit > 0) {
            TreinView fixedTrain = state.trainSecond;
            fixedTrain.fixedIndex = state.frameIndex;
            fixedTrain.invalidate();
        }
        Journey journey = state.stateW;
        int segmentCount = journey.rtbValue;
        // Segment counts outside 0..20 count as unknown.
        if ((segmentCount > 20 || segmentCount < 0 ? -1 : segmentCount) > 0) {
            state.trainSecond.setSegmentCount(state.frameIndex);
            TreinView segmentedTrain = state.trainSecond;
            String composition = state.nullableText;
            // Signs are stripped before parsing, e.g. "+3,-2" becomes "3,2".
            segmentedTrain.parseSegments(composition == null ? null : composition.replace("-", "").replace("+", ""), false);
            boolean[] highlights = state.flags;
            if (highlights != null && highlights.length > 0) {
                boolean anyHighlighted = false;
                for (int index = highlights.length - 1; index >= 0; index--) {
                    if (highlights[index]) {
                        anyHighlighted = true;
                        break;
                    }
                }
                if (anyHighlighted) {
                    state.trainSecond.highlightFlags = state.flags;
                }
            }
        } else if (journey.rrtbValue > 0) {
            TreinView sizedTrain = state.trainSecond;
            int units = state.frameIndex;
            sizedTrain.placeholderCount = units;
            sizedTrain.updateDimensions(units <= 0 ? sizedTrain.segmentCount : units);
        }
        TreinView styledTrain = state.trainSecond;
        styledTrain.routeCode = state.stateW.vehicleType;
        styledTrain.updateColors();
        styledTrain.invalidate();
        state.trainSecond.setDirection(reversed ? 14 : 13);
        state.trainSecond.platform = state.railsTop.getId();
        // The cursor moves 186 up; the sign spans 211 and the train starts 75 below the new
        // cursor.
        state.offsetS -= 186;
        PlaatsnaamBordView placedSign = state.platformSign;
        placedSign.hoogte = 211;
        placedSign.setPositie(25);
        TreinView placedTrain = state.trainSecond;
        placedTrain.startY = state.offsetS + 75;
        char typeCode = state.stateW.direction;
        if (typeCode != ' ') {
            placedTrain.markerColor = getTrackColor(typeCode, state.context);
        }
        state.platformSign.left = state.offsetU - 5;
        String origin = connection.origin;
        String destination = connection.destination;
        // animY is replaced by the match for this connection; an unknown entry leaves the platform
        // and side unset.
        if (!(state.animY = findMatch(origin, destination)).isUnknown()) {
            // side comes from the destination against the next connection's origin; 6 and 9 choose
            // where sign and platform go.
            int side = state.animY.computeRank(destination, nextConnection.origin);
            state.platformSign.weergaveNaam = state.animY.label();
            state.platformSign.lineCount = state.animY.hasNoStops() ? 1 : 2;
            PlaatsnaamBordView labelledSign = state.platformSign;
            // Minimum width is 25 per line plus 20, e.g. 70 for two lines.
            labelledSign.setMinimaleBreedte(labelledSign.lineCount * 25 + 20);
            addPlatform(state, state.offsetS + 23, state.platformSign.lineCount * 25);
            // flagY is assigned inside the test; the platform flips when stationName is a token of
            // the entry.
            if (state.flagY = state.animY.hasToken(state.stationName)) {
                state.platformView.swapSpoorSides();
                state.platformSign.actief = true;
            }
            // A higher entry offset lifts the train's index, and a railsTop index of -99 takes it
            // too.
            int platform = state.animY.offset;
            if (platform > trackIndex) {
                state.trainSecond.zeroIndex = platform;
                if (trackIndex == -99) {
                    state.railsTop.trackIndex = platform;
                }
            }
            if (side == 6) {
                PlaatsnaamBordView leftSign = state.platformSign;
                leftSign.offset = 1;
                leftSign.setCustomUitlijning(9);
                PlaatsnaamBordView alignedSign = state.platformSign;
                // Places the sign so its wider of (minimumContentWidth - 25) and textWidth, plus
                // 10, fits left of the cursor. The block ends at the cursor.
                alignedSign.left = state.offsetU - Math.max(alignedSign.minimaleBreedte - 25, alignedSign.textBreedte) - 10;
                PerronView block = state.platformView;
                block.left = state.offsetU - block.insetLeft;
                blocks.add(block);
            } else if (side == 9) {
                PlaatsnaamBordView rightSign = state.platformSign;
                rightSign.mode = 1;
                int cursorX = state.offsetU;
                rightSign.left = cursorX - 5;
                PerronView block = state.platformView;
                block.left = cursorX + 20;
                blocks.add(block);
            }
        }
    }

    /**
     * Creates the arrival clock and puts it 2 left of the sign, with y from IntMath.interpolate
     * over the sign's height; next to bus rails it goes 36 further left.
     */
    public final void placeClock(PlannerViewState state, int vertraging, ClockTime time) {
        addClock(state, scale, time, vertraging);
        KlokView clock = state.clockMain;
        PlaatsnaamBordView sign = state.platformSign;
        clock.originX = sign.left - (clock.iconSize + 2);
        int signTop = sign.top;
        clock.originY = IntMath.interpolate(sign.hoogte, clock.iconPadding, 2, signTop);
        if (state.railsTop.isBus()) {
            state.clockMain.originX -= 36;
        }
    }

    // ── Fields ────────────────────────────────────────────────────────────────

    public String          afterTransferLabel;

    // ── Flags ─────────────────────────────────────────────────────────────────

    public final void applyStopFlags(RouteOptions ro, PlannerViewState state, ClockTime current, ClockTime cacheExpiry2) {
        // Once current is past the sign's model time (this ride's departure), the previous station
        // is behind: most flags clear, trainNumber empties and that station joins
        // notAlightedStations. It is added unless the previous ride's last stop is active and more
        // than 15 minutes have passed since cacheExpiry2. firstTrainIsBus keeps its value.
        if (current.isAfter(state.platformSign.model)) {
            ro.checkedInTooLate      = false;
            ro.transferMissed        = false;
            ro.missedTrainAtStation  = false;
            ro.trainMissed           = false;
            ro.missedTransfer        = false;
            ro.previousTransferMade  = false;
            ro.noTransferCheck       = false;
            ro.notTransferChecked    = false;
            ro.stayOnBoard           = false;
            addRecentName(ro, state.stateS.destination,
                                  !state.stateS.isLastStopActive()
                                  || cacheExpiry2.minutesUntil(current) <= 15);
            ro.transferOtherwise     = false;
            ro.alternativeRoute      = false;
            ro.changeDestination     = false;
            trainNumber = "";
        }
    }

    /**
     * Sets flags for a leg in progress. Without cacheExpiry2 (first leg) they come from the
     * check-in window in arrivalTimes and a transfer deadline within 5 minutes; with it, from that
     * deadline and the check-in rules for a change of carrier.
     */
    public final void applyLegFlags(String walkTime, RouteOptions ro,
                                ClockTime current, ClockTime cacheExpiry2,
                                ClockTime transferDeadline, PlannerViewState state) {
        boolean hasCacheExpiry = cacheExpiry2.isSet();
        if (!hasCacheExpiry) {
            ro.checkedInTooLate      = buffer.isAfter(arrivalTimes)
                                      && current.isAfter(arrivalTimes)
                                      && arrivalTimes.minutesUntil(current) <= 15;
            ro.notTransferChecked    = false;
            ro.missedTrainAtStation  = false;
            ro.trainMissed           = transferDeadline.minutesUntil(current) <= 5;
            ro.firstTrainIsBus       = Journey.getTrainTypeName(state.stateW.trainName)
                                       .equals("Bus");
            ro.transferMissed        = false;
        } else {
            ro.checkedInTooLate      = false;
            ro.missedTrainAtStation  = false;
            ro.trainMissed           = false;
            ro.transferMissed        = (transferDeadline.minutesUntil(current) <= 5);
            ro.notTransferChecked    = ro.transferMissed
                                       && state.stateW.hasCheckIn
                                       && !Journey.isTransferAllowed(
                                              state.stateS.vehicleType, state.stateW.vehicleType)
                                       && state.indexZ != 0 && state.stateW.kt != 0;
            addRecentName(ro, state.stateS.destination,
                                  !state.stateS.isLastStopActive()
                                  || cacheExpiry2.minutesUntil(current) <= 15);
        }
        ro.transferOtherwise = !state.stateW.trainName.equals(walkTime) && !highlighted;
        ro.alternativeRoute  = true;
        ro.changeDestination = true;
        ro.missedTransfer    = !ro.transferMissed && !ro.trainMissed;
        ro.previousTransferMade = false;
        // Parsed as (last stop active || at most 5 minutes past the departure) ? false : true, so
        // staying on board needs neither.
        ro.stayOnBoard       = state.stateW.isLastStopActive()
                               || state.stateW.getSpeedWithOffset()
                                      .minutesUntil(current) <= 5 ? false : true;
    }

    /**
     * Flags while waiting for a transfer. transferMissed needs cacheExpiry2 set and the deadline
     * within 5 minutes, and trainMissed the same deadline with cacheExpiry2 unset and the same
     * train as walkTime. notTransferChecked adds check-in, a carrier change that
     * Journey.isTransferAllowed refuses, and nonzero card codes.
     */
    public final void applyWaitFlags(String walkTime, RouteOptions ro,
                                 ClockTime current, ClockTime cacheExpiry2,
                                 ClockTime transferDeadline, PlannerViewState state) {
        ro.checkedInTooLate      = buffer.isAfter(arrivalTimes)
                                   && current.isAfter(arrivalTimes)
                                   && arrivalTimes.minutesUntil(current) <= 15;
        ro.transferMissed        = cacheExpiry2.isSet()
                                   && transferDeadline.minutesUntil(current) <= 5;
        ro.missedTrainAtStation  = false;
        ro.trainMissed           = transferDeadline.minutesUntil(current) <= 5
                                   && cacheExpiry2.isUnset()
                                   && state.stateW.trainName.equals(walkTime);
        ro.missedTransfer        = !ro.transferMissed;
        ro.previousTransferMade  = false;
        ro.noTransferCheck       = false;
        ro.notTransferChecked    = ro.transferMissed
                                   && state.stateW.hasCheckIn
                                   && !Journey.isTransferAllowed(
                                          state.stateS.vehicleType, state.stateW.vehicleType)
                                   && state.indexZ != 0 && state.stateW.kt != 0;
        ro.stayOnBoard           = !state.stateW.isLastStopActive();
        ro.transferOtherwise     = !state.stateW.trainName.equals(walkTime) && !highlighted;
        ro.alternativeRoute      = true;
        ro.changeDestination     = !ro.missedTrainAtStation;
    }

    /**
     * Flags for the last ride once it has left. The first-leg and later-leg paths differ as in
     * applyLegFlags, but missedTransfer, previousTransferMade and stayOnBoard end false on both.
     */
    public final void applyArrivalFlags(String walkTime, RouteOptions ro,
                                    ClockTime current, ClockTime cacheExpiry2,
                                    ClockTime transferDeadline, PlannerViewState state) {
        boolean hasCacheExpiry = cacheExpiry2.isSet();
        if (!hasCacheExpiry) {
            ro.checkedInTooLate      = buffer.isAfter(arrivalTimes)
                                      && current.isAfter(arrivalTimes)
                                      && arrivalTimes.minutesUntil(current) <= 15;
            ro.notTransferChecked    = false;
            ro.missedTrainAtStation  = false;
            ro.trainMissed           = transferDeadline.minutesUntil(current) <= 5;
            ro.firstTrainIsBus       = Journey.getTrainTypeName(state.stateW.trainName)
                                       .equals("Bus");
            ro.missedTransfer        = false;
            ro.transferMissed        = false;
            ro.previousTransferMade  = false;
            ro.stayOnBoard           = false;
        } else {
            ro.checkedInTooLate      = false;
            ro.missedTrainAtStation  = false;
            ro.trainMissed           = false;
            ro.missedTransfer        = false;
            ro.transferMissed        = (transferDeadline.minutesUntil(current) <= 5);
            ro.previousTransferMade  = false;
            ro.notTransferChecked    = ro.transferMissed
                                       && state.stateW.hasCheckIn
                                       && !Journey.isTransferAllowed(
                                              state.stateS.vehicleType, state.stateW.vehicleType)
                                       && state.indexZ != 0 && state.stateW.kt != 0;
            ro.stayOnBoard           = false;
            addRecentName(ro, state.stateS.destination,
                                  !state.stateS.isLastStopActive()
                                  || cacheExpiry2.minutesUntil(current) <= 15);
        }
        ro.transferOtherwise = !state.stateW.trainName.equals(walkTime)
                               && !highlighted ? true : false;
        ro.alternativeRoute  = true;
        ro.changeDestination = true;
    }

    // ── Statistics ────────────────────────────────────────────────────────────

    public final void computeStatistics(ArrayList list, int nextStopOrdinal) {
        // Builds each advice's key string, departure and arrival, then ranks advices by preference
        // flags. Errors inside one advice are caught and mark it preferMinimalWalk instead of
        // ending the loop. Windows are picked with a 10-hour guard so that times across midnight
        // compare sensibly. Derived flags follow from the counts, and unless nextStopOrdinal is 1
        // or 3, advices with priority code 0 are removed.
        colIndex  = 0;
        lateCount = 0;
        bodyOffset = 0;
        gridX     = 0;
        changeCount  = 0;
        counter        = 0;
        extraCount      = 0;
        // An empty list sets area and buffer to now, the same object.
        if (list.size() <= 0) {
            area        = buffer = now;
        } else {
            for (Object obj : list) {
                TripAdvice tripAdvice2 = (TripAdvice) obj;
                TripOptions trainCode =
                    new TripOptions();
                Journey trainName =
                    new Journey();
                StringBuilder sb                = new StringBuilder(50);
                ClockTime     firstCheckIn      = new ClockTime();
                ClockTime     exitBlock         = new ClockTime();
                ClockTime     prevExitBlock     = new ClockTime();
                try {
                    ArrayList objList = tripAdvice2.segments;
                    int arrivalPlus = -32768;
                    if (objList != null) {
                        // firstLeg marks the first Journey; TripOptions segments only set the
                        // options the following Journey reads.
                        boolean firstLeg = true;
                        for (Object segment : objList) {
                            ReisOnderdeel trainCode2 = (ReisOnderdeel) segment;
                            if (trainCode2 instanceof TripOptions) {
                                TripOptions trainAny =
                                    (TripOptions) trainCode2;
                                // firstLeg stays true until the first Journey, so every
                                // TripOptions before it resets firstCheckIn and appends its
                                // check-in time again.
                                if (firstLeg) {
                                    firstCheckIn = new ClockTime(trainAny.checkinTime);
                                    sb.append(firstCheckIn);
                                } else if (trainName.asp != null) {
                                    trainAny.getClass();
                                }
                                trainCode = trainAny;
                                continue;
                            }

                            if (!(trainCode2 instanceof
                            Journey)) {
                                // Throws on purpose for a segment of neither type; the catch below
                                // then marks the advice.
                                throw new NullPointerException("De beweging is wandeling noch treinrit");
                            }

                            trainName =
                                (Journey) trainCode2;
                            ClockTime arrival = trainName.arrival;
                            int plusArrival = trainName.plusArrival;
                            sb.append('-');
                            sb.append(trainName.trainName);
                            sb.append('.');
                            sb.append(trainName.fromStation);
                            sb.append('.');
                            sb.append(trainName.destination);
                            sb.append('.');
                            int kaartCode = trainCode.kaartCode;
                            ClockTime checkinTime = trainCode.checkinTime;
                            // Check-in char: a nonzero card code gives its letter, later legs
                            // without override give X, O or 0, and anything else gives 1.
                            if (kaartCode != 0) {
                                sb.append(TripOptions.kaartLetterOf(kaartCode));
                            } else if (!firstLeg && !trainCode.hasOverride) {
                                if (trainCode.hasUwk) {
                                    sb.append('X');
                                } else if (trainCode.hasOp) {
                                    sb.append('O');
                                } else {
                                    sb.append('0');
                                }
                            } else {
                                sb.append('1');
                            }

                            int checkinHhmm = checkinTime.hhmm;
                            int pit = trainName.pit;
                            // ".T" when the check-in lies before the departure. Otherwise ".V"
                            // needs a check-in variant equal to one of two fixed hhmm values,
                            // later than now and different from the check-in; any other case
                            // writes "." only when pit is set or nextStopOrdinal is 0 or 2.
                            if (checkinHhmm >= 0 && checkinHhmm < trainName.getSpeedWithOffset().hhmm) {
                                sb.append(".T");
                            } else {
                                int variant = trainCode.checkinVariant.hhmm;
                                if (variant < 0 || variant != 855 && variant != 1825
                                    || (variant <= now.hhmm || variant == checkinTime.hhmm)) {
                                    if (pit != 0 || nextStopOrdinal == 0 || nextStopOrdinal == 2) {
                                        sb.append(".");
                                    }
                                } else {
                                    sb.append(".V");
                                }
                            }

                            // pit writes ".M", ".V", ".A" or ".?"; without pit, ordinals 0 and 2
                            // still get a trailing ".".
                            if (pit != 0) {
                                sb.append(".");
                                char c;
                                switch (pit) {
                                    case 1:
                                        c = 'M';
                                        break;
                                    case 13:
                                        c = 'V';
                                        break;
                                    case 14:
                                        c = 'A';
                                        break;
                                    default:
                                        c = '?';
                                }

                                sb.append(c);
                            } else if (nextStopOrdinal == 0 || nextStopOrdinal == 2) {
                                sb.append(".");
                            }

                            ClockTime departure = trainName.getSpeedWithOffset();
                            // The first leg's departure is the train's own when the check-in
                            // equals it, else the check-in time with no delay.
                            if (firstLeg) {
                                if (firstCheckIn.equals(trainName.getSpeedWithOffset())) {
                                    tripAdvice2.departure = trainName.speed;
                                    tripAdvice2.departureTime = trainName.plusSpeed;
                                } else {
                                    tripAdvice2.departure = firstCheckIn;
                                    tripAdvice2.departureTime = 0;
                                }

                                // Minutes from check-in to departure, wrapping at midnight, e.g.
                                // 23:58 to 00:05 gives 7; more than 300 throws and marks the
                                // advice.
                                int waitMinutes = (ClockTime.toMinutes(departure.hhmm) + 1440
                                                   - ClockTime.toMinutes(checkinTime.hhmm)) % 1440;
                                if (waitMinutes != -32768 && (waitMinutes < 0 || waitMinutes > 300)) {
                                    throw new NullPointerException("Onrealistische wachttijd");
                                }

                                trainCode.spelingCount = waitMinutes;
                                trainCode.sequenceLimit = 0;
                            } else {
                                int walkMinutes;
                                // Later legs: minutes from the previous exit to this departure
                                // less spelingCount, or 0 when the departure is not after it; a
                                // value outside 0 to 300 throws.
                                if (prevExitBlock.isBefore(departure)) {
                                    walkMinutes = prevExitBlock.minutesUntil(departure) - trainCode.spelingCount;
                                } else {
                                    walkMinutes = 0;
                                }

                                if (walkMinutes != -32768 && (walkMinutes < 0 || walkMinutes > 300)) {
                                    throw new NullPointerException("Onrealistische looptijd");
                                }

                                trainCode.sequenceLimit = walkMinutes;
                            }

                            firstLeg = false;
                            // The exit time is the arrival combined with its delay; it becomes the
                            // next leg's start.
                            ClockTime nextExit = new ClockTime(plusArrival, arrival);
                            trainName.getSpeedWithOffset().minutesUntil(trainName.getAdjustedArrival());
                            prevExitBlock = nextExit;
                            arrivalPlus = plusArrival;
                            exitBlock = arrival;
                        }
                    }

                    tripAdvice2.arrival = exitBlock;
                    tripAdvice2.arrivalTime = arrivalPlus;
                    firstCheckIn.minutesUntil(exitBlock);
                    tripAdvice2.info = sb.toString();
                    // buffer keeps the earliest departure window: a window earlier by under 10
                    // hours wins, and a window after 20:00 replaces a buffer before 04:00.
                    if (!buffer.isSet()) {
                        buffer = tripAdvice2.departureWindow();
                    } else {
                        if (tripAdvice2.departureWindow().isBefore(buffer)
                            && tripAdvice2.departureWindow().minutesUntil(buffer) < 10 * 60) {
                            buffer = tripAdvice2.departureWindow();
                        }

                        if (tripAdvice2.departureWindow().hhmm > 20 * 100
                            && buffer.hhmm < 4 * 100) {
                            buffer = tripAdvice2.departureWindow();
                        }
                    }

                    // area keeps the latest arrival window by the mirrored rule.
                    if (!area.isSet()) {
                        area = tripAdvice2.arrivalWindow();
                    } else {
                        if (tripAdvice2.arrivalWindow().isAfter(area)
                            && area.minutesUntil(tripAdvice2.arrivalWindow()) < 10 * 60) {
                            area = tripAdvice2.arrivalWindow();
                        }

                        if (area.hhmm > 20 * 100
                            && tripAdvice2.arrivalWindow().hhmm < 4 * 100) {
                            area = tripAdvice2.arrivalWindow();
                        }
                    }

                    if (tripAdvice2.preferFirstLast) {
                        ++colIndex;
                    }

                    // Among fastest advices the earliest arrival window wins within 10 hours; the
                    // counter feeds the derived flags below.
                    if (tripAdvice2.preferFastest) {
                        ++lateCount;
                        if (!arrivalWindow.isSet()) {
                            arrivalWindow = tripAdvice2.arrivalWindow();
                        } else if (tripAdvice2.arrivalWindow().isBefore(arrivalWindow)
                                   && tripAdvice2.arrivalWindow().minutesUntil(arrivalWindow) < 10 * 60) {
                            arrivalWindow = tripAdvice2.arrivalWindow();
                        }
                    }

                    if (tripAdvice2.preferEasiest) {
                        ++bodyOffset;
                        if (!bestSecondStart.isSet()) {
                            bestSecondStart = tripAdvice2.arrivalWindow();
                            bestSecondEnd = tripAdvice2.departureWindow();
                        } else if (tripAdvice2.arrivalWindow().isBefore(bestSecondStart)
                                   && tripAdvice2.arrivalWindow().minutesUntil(bestSecondStart) < 10 * 60) {
                            bestSecondStart = tripAdvice2.arrivalWindow();
                            bestSecondEnd = tripAdvice2.departureWindow();
                        }
                    }

                    // Among cheapest advices the earliest arrival wins; an equal arrival keeps the
                    // later departure, both within 10 hours.
                    if (tripAdvice2.preferCheapest) {
                        ++gridX;
                        if (!bannerBounds.isSet()) {
                            bannerBounds = tripAdvice2.arrivalWindow();
                            bestThirdEnd = tripAdvice2.departureWindow();
                        } else if (tripAdvice2.arrivalWindow().equals(bannerBounds)) {
                            if (tripAdvice2.departureWindow().isAfter(bestThirdEnd)
                                && bestThirdEnd.minutesUntil(tripAdvice2.departureWindow()) < 10 * 60) {
                                bestThirdEnd = tripAdvice2.departureWindow();
                            }
                        } else if (tripAdvice2.arrivalWindow().isBefore(bannerBounds)
                                   && tripAdvice2.arrivalWindow().minutesUntil(bannerBounds) < 10 * 60) {
                            bannerBounds = tripAdvice2.arrivalWindow();
                            bestThirdEnd = tripAdvice2.departureWindow();
                        }
                    }

                    if (tripAdvice2.preferSafest) {
                        ++changeCount;
                    }

                    if (tripAdvice2.preferShortest) {
                        ++counter;
                    }

                    if (tripAdvice2.forbidden) {
                        ++extraCount;
                    }
                } catch (Exception e) {
                    tripAdvice2.preferMinimalWalk = true;
                }
            }

            // When no advice prefers fastest, the earliest arrival over all advices is used.
            if (lateCount == 0) {
                for (Object o : list) {
                    if (arrivalWindow.isSet() && (!((TripAdvice) o).arrivalWindow().isBefore(arrivalWindow)
                        || ((TripAdvice) o).arrivalWindow().minutesUntil(arrivalWindow) >= 10 * 60)) continue;
                    arrivalWindow = ((TripAdvice) o).arrivalWindow();
                }
            }

            // Same fallback for easiest: the earliest arrival over all advices, and for equal
            // arrivals the later departure.
            if (bodyOffset == 0) {
                for (Object tripAdvice : list) {
                    if (bestSecondStart.isSet()) {
                        if (((TripAdvice) tripAdvice).arrivalWindow().equals(bestSecondStart)) {
                            if (!((TripAdvice) tripAdvice).departureWindow().isAfter(bestSecondEnd)
                                || bestSecondEnd.minutesUntil(((TripAdvice) tripAdvice).departureWindow()) >= 10 * 60)
                                continue;
                        } else {
                            if (!((TripAdvice) tripAdvice).arrivalWindow().isBefore(bestSecondStart)
                                || ((TripAdvice) tripAdvice).arrivalWindow().minutesUntil(bestSecondStart) >= 10 * 60) continue;
                            bestSecondStart = ((TripAdvice) tripAdvice).arrivalWindow();
                        }
                    } else {
                        bestSecondStart = ((TripAdvice) tripAdvice).arrivalWindow();
                    }
                    bestSecondEnd = ((TripAdvice) tripAdvice).departureWindow();
                }
            }

            if (gridX == 0) {
                for (Object o : list) {
                    if (!bannerBounds.isSet()) {
                        bannerBounds = ((TripAdvice) o).arrivalWindow();
                    } else {
                        if (!((TripAdvice) o).arrivalWindow().equals(bannerBounds)) {
                            if (((TripAdvice) o).arrivalWindow().isBefore(bannerBounds)
                                && ((TripAdvice) o).arrivalWindow().minutesUntil(bannerBounds) < 10 * 60) {
                                bannerBounds = ((TripAdvice) o).arrivalWindow();
                                bestThirdEnd = ((TripAdvice) o).departureWindow();
                            }
                            continue;
                        }
                        if (!((TripAdvice) o).departureWindow().isAfter(bestThirdEnd)
                            || bestThirdEnd.minutesUntil(((TripAdvice) o).departureWindow()) >= 10 * 60)
                            continue;
                    }
                    bestThirdEnd = ((TripAdvice) o).departureWindow();
                }
            }
        }

        // A flag like preferFewestChanges holds only when its preference is unique (count 1), the
        // fallback flags when no advice has it (count 0). preferLowWalk, preferLateDeparture,
        // preferEarlyArrival and preferAccessible are set before the lines that read them in the
        // same pass, so this order matters.
        for (Object propertyName : list) {
            ((TripAdvice) propertyName).preferFewestChanges   = ((TripAdvice) propertyName).preferFirstLast  && colIndex  == 1;
            ((TripAdvice) propertyName).preferComfort   = ((TripAdvice) propertyName).preferFastest    && lateCount   == 1;
            ((TripAdvice) propertyName).preferDirect    = ((TripAdvice) propertyName).preferEasiest    && bodyOffset  == 1;
            ((TripAdvice) propertyName).preferQuietest = ((TripAdvice) propertyName).preferCheapest   && gridX     == 1;
            ((TripAdvice) propertyName).preferScenic      = ((TripAdvice) propertyName).preferShortest   && counter      == 1;
            if (((TripAdvice) propertyName).forbidden) {
                int forbiddenCount = extraCount;
            }
            ((TripAdvice) propertyName).preferLowWalk = colIndex == 0                           && !((TripAdvice) propertyName).preferStb;
            ((TripAdvice) propertyName).preferLateDeparture       = lateCount == 0                             && !((TripAdvice) propertyName).preferStb;
            ((TripAdvice) propertyName).preferEarlyArrival      = bodyOffset == 0;
            ((TripAdvice) propertyName).preferAccessible = gridX == 0                                  && !((TripAdvice) propertyName).preferStb;
            ((TripAdvice) propertyName).preferBikeFriendly      = (((TripAdvice) propertyName).preferFirstLast || ((TripAdvice) propertyName).preferLowWalk)
                                                       && changeCount == 0                        && !((TripAdvice) propertyName).preferStb;
            ((TripAdvice) propertyName).preferNoStairs           = counter      == 0;
            ((TripAdvice) propertyName).avoidCrowds     = (((TripAdvice) propertyName).preferFastest   || ((TripAdvice) propertyName).preferLateDeparture)
                                                       && arrivalWindow.equals(((TripAdvice) propertyName).arrivalWindow());
            ((TripAdvice) propertyName).avoidTransfers   = (((TripAdvice) propertyName).preferEasiest   || ((TripAdvice) propertyName).preferEarlyArrival)
                                                       && bestSecondStart.equals(((TripAdvice) propertyName).arrivalWindow())
                                                       && bestSecondEnd.equals(((TripAdvice) propertyName).departureWindow());
            ((TripAdvice) propertyName).avoidDelays       = (((TripAdvice) propertyName).preferCheapest  || ((TripAdvice) propertyName).preferAccessible)
                                                       && bannerBounds.equals(((TripAdvice) propertyName).arrivalWindow())
                                                       && bestThirdEnd.equals(((TripAdvice) propertyName).departureWindow());
        }

        // drop advices whose priority turns out zero, except those that failed to parse
        if (nextStopOrdinal != 1 && nextStopOrdinal != 3) {
            // Walks backwards so that removing an entry does not shift those still to visit;
            // advices that failed to parse are kept.
            for (int i = list.size() - 1; i >= 0; --i) {
                TripAdvice tripAdvice3 =
                    (TripAdvice) list.get(i);
                if (!tripAdvice3.preferMinimalWalk) {
                    tripAdvice3.number = tripAdvice3.priorityCode();
                    if (tripAdvice3.number == 0) {
                        list.remove(i);
                    }
                }
            }
        }

    }

    public String operatorCode;

    /**
     * Returns the numbered instruction lines as Strings, starting at 1 with one closing arrival
     * line, and overwrites fromStation.
     */
    public final ArrayList buildTimetableLines(Context context, ArrayList<Journey> journeys, ClockTime now) {
        ArrayList<String> lines = new ArrayList<>();
        HashMap<String, Station> stations = StationRegistry.getInstance().byCode;

        StringBuilder fs = new StringBuilder();

        Journey journey = new Journey();

        Resources resources = context.getResources();

        // Each text is read once before the loop and appended where its variable appears.
        String lnSupplement = resources.getString(2131755205);
        String lnBoard = resources.getString(2131755198);
        String lnCheckInAt = resources.getString(2131755199);
        String lnTransferAt = resources.getString(2131755219);
        String lnCheckInFrom = resources.getString(2131755215);
        String lnCardA = resources.getString(2131755196);
        String lnCardP = resources.getString(2131755210);
        String lnArrival = resources.getString(2131755195);
        String lnCheckOut = resources.getString(2131755201);
        String lnAt = resources.getString(2131755197);
        String lnCheckIn = resources.getString(2131755203);
        String lnTake = resources.getString(2131755207);
        String lnTrainType13 = resources.getString(2131755214);
        String lnTrainType1 = resources.getString(2131755213);
        String lnTrainType14 = resources.getString(2131755212);
        String lnDirection = resources.getString(2131755211);
        String lnDeparture = resources.getString(2131755218);
        String lnPlatform = resources.getString(2131755208);
        String lnIntermediate = resources.getString(2131755202);
        String lnUwk = resources.getString(2131755200);
        String lnWarning = resources.getString(2131755206);
        String lnFirstNotRunning = resources.getString(2131755216);
        String lnWarningEnd = resources.getString(2131755204);
        String lnStopNotRunning = resources.getString(2131755217);
        String lnTransferTight = resources.getString(2131755209);

        // speling, a user preference defaulting to 0, is subtracted from each transfer time before
        // the tight-transfer test.
        SharedPreferences locationPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int speling = locationPreferences.getInt("speling", 0);

        String opp = ""; // vorig vervoerderlabel
        // kp is the current card code and km the card of the last check-in, so a check-out line
        // can name the card that changes.
        int kp = 0, km = 0;
        String ops = ""; // huidig vervoerderlabel
        Journey pt = null;
        boolean start = true;

        // Regels worden oplopend genummerd, beginnend bij 1
        int i = 1;

        // Builds fromStation alongside the lines. The first journey starts it with its check-in
        // time. Each journey then appends "-train.from.dest." and then either the card count
        // (check-in legs) or an X/O/0 marker.
        for (int k = 0; k < journeys.size(); k++) {
            journey = journeys.get(k);
            if (start) {
                ClockTime ankomsta = journey.checkInTime;
                fs.append(ankomsta.toString());
            }
            fs.append("-");
            fs.append(journey.trainName);
            fs.append(".");
            String from = journey.fromStation;
            fs.append(from);
            fs.append(".");
            fs.append(journey.destination);
            fs.append(".");
            ArrayList<Connection2> stops = journey.stops;
            int pit = journey.pit;
            // A pit ride is flipped between 13 and 14 when its space-joined route (origin, each
            // connection's stations and destination) contains any viaRoutes entry.
            if (pit != 0) {
                StringBuilder route = new StringBuilder();
                route.append(from);
                if (stops != null) {
                    for (Connection2 stop: stops) {
                        ArrayList<String> stationNames = stop.stationNames;
                        if (stationNames != null) {
                            for (String naam: stationNames) {
                                route.append(' ');
                                route.append(naam);
                            }
                        }
                        route.append(' ');
                        route.append(stop.destination);
                    }
                }
                for (Object halt: viaRoutes) {
                    if (route.toString().contains((String) halt)) {
                        if (pit == 13) {
                            pit = 14;
                        } else if (pit == 14)
                            pit = 13;
                        break;
                    }
                }
            }
            // i numbers the lines and also counts the intermediate lines added below.
            StringBuilder line = new StringBuilder(Integer.toString(i) + ". " );
            String kla = journey.trainName;

            String aantal = "1";
            if (journey.hasSupplement) {
                line.append(lnSupplement);
                line.append(Journey.getTrainTypeName(kla));
                line.append(". ");
            }

            // From the second ride on, the line names the station first.
            if (!start) {
                line.append("In ");
                line.append(StationRegistry.lookupCode(from, stations));
                line.append(", ");
            }

            boolean ok = journey.hasUwk;
            if (journey.hasCheckIn) {
                kp = journey.kt;
                // Card codes 1 and 2 are written as the count; other codes write 1.
                if (kp == 1 || kp == 2) aantal = Integer.toString(kp);
                fs.append(aantal);
                ops = Journey.getOperatorName(journey.vehicleType);
                ClockTime overstap = journey.transferTime;
                ClockTime beslist = journey.checkInTime;

                // The first check-in line names the carrier when the station is known, else a
                // plain boarding text. Later lines check out first, naming the previous carrier
                // only when it changes and the previous card only when the card changes.
                if (start) {
                    if (stations.get(from) != null) {
                        line.append(lnCheckInAt);
                        line.append(ops);
                    } else {
                        line.append(lnBoard);
                    }
                    if (overstap.isSet()) {
                        line.append(lnTransferAt);
                        line.append(overstap.toDisplayString());
                    }
                    if (beslist.isSet() && beslist.isBefore(journey.getSpeedWithOffset())) {
                        line.append(lnCheckInFrom);
                        line.append(beslist.toDisplayString());
                    }
                    if (kp == 65) {
                        line.append(lnCardA);
                    } else if (kp == 80) {
                        line.append(lnCardP);
                    }
                    line.append(", ");
                    km = kp;
                } else {
                    line.append(lnCheckOut);
                    if (!ops.equals(opp)) {
                        line.append(lnAt);
                        line.append(opp);
                    }
                    if (kp != km && kp != 0) {
                        if (km == 65) {
                            line.append(lnCardA);
                        } else if (km == 80) {
                            line.append(lnCardP);
                        }
                    }
                    line.append(lnCheckIn);
                    if (!ops.equals(opp)) {
                        line.append(lnAt);
                        line.append(ops);
                    }
                    if (overstap.isSet()) {
                        line.append(lnTransferAt);
                        line.append(overstap.toDisplayString());
                    }
                    if (beslist.isSet() && beslist.isBefore(journey.getSpeedWithOffset())) {
                        line.append(lnCheckInFrom);
                        line.append(beslist.toDisplayString());
                    }
                    if (kp != km) {
                        if (kp == 65) {
                            line.append(lnCardA);
                        } else if (kp == 80) {
                            line.append(lnCardP);
                        }
                    }
                    line.append(", ");
                }
            } else {
                // Rides without check-in write X for UWK, O for isOp, else 0 into the key.
                String U = ok ? "X" : (journey.isOp ? "O" : "0");
                fs.append(U);
            }

            // pit 1, 13 and 14 choose their own train-type text; other values use the plain take
            // text.
            switch (pit) {
                case 1: line.append(lnTrainType1); break;
                case 13: line.append(lnTrainType13); break;
                case 14: line.append(lnTrainType14); break;
                default: line.append(lnTake); break;
            }
            line.append(Journey.getTrainTypeName(kla));
            line.append(lnDirection);
            String naar = journey.ohbCode;
            // An empty or null ohbCode falls back to endStation.
            if (naar == null || naar.isEmpty()) naar = journey.endStation;
            line.append(StationRegistry.lookupCode(naar, stations));
            line.append(" ");

            line.append(lnDeparture);
            String vertrek = journey.speed.toDisplayString();
            line.append(vertrek);

            // The platform text is left out when blank or "bus".
            String A = journey.vspCode;
            if (A == null || A.trim().equals(""))
                A = "";

            // Een gewijzigd perron van de eerste halte gaat voor, gemarkeerd met een '*'
            if (stops != null && stops.size() > 0) {
                Connection2 first = stops.get(0);
                if (!first.originNotRunning) {
                    String changed = first.originCarrier;
                    if (changed != null && !changed.isEmpty()) {
                        A = changed.concat("*");
                    }
                }
            }
            if (!A.trim().equals("") && !A.equals("bus")) {
                line.append(lnPlatform);
                line.append(A);
            }
            line.append(".");

            /* Melden dat de trein (vanaf een halte) niet rijdt, of dat de overstap te krap is */
            boolean gevonden = false;
            // A first stop that does not run gives one warning; otherwise every later stop that
            // does not run adds one, so a line can carry several.
            if (stops != null && stops.size() > 0)  {
                Connection2 stk = stops.get(0);
                if (stk.originNotRunning) {
                    line.append(' ');
                    line.append(lnWarning);
                    line.append(lnFirstNotRunning);
                    line.append(' ');
                    line.append(lnWarningEnd);
                    gevonden = true;
                }
                if (!gevonden) {
                    for (Connection2 halte : stops) {
                        if (!halte.origin.equals(from) && halte.originNotRunning) {
                            line.append(' ');
                            line.append(lnWarning);
                            line.append(lnStopNotRunning);
                            line.append(' ');
                            line.append(lnWarningEnd);
                            gevonden = true;
                        }
                    }
                }
            }
            // Tight transfer: minutes from the previous ride to this departure, less speling,
            // below 0, e.g. 2 minutes with speling 3.
            if (!gevonden) {
                if (pt != null
                        && (pt.getMinutesUntil(journey.getSpeedWithOffset())) - speling < 0) {
                    line.append(' ');
                    line.append(lnWarning);
                    line.append(lnTransferTight);
                    line.append(' ');
                    line.append(lnWarningEnd);
                }
            }

            if (ok) {
                line.append(" ");
                line.append(lnUwk);
            }
            lines.add(line.toString());
            i++;
            // km only follows kp when a card code is known.
            if (kp != 0) km = kp;

            // Each connection that splits (a '-' after the first char of its stopTimes) and has
            // not yet left at now adds its own numbered line.
            if (stops != null)
                for (Connection2 stk: stops)
                    if (stk.stops != null && stk.stops.size() > 0 &&
                        stk.stopTimes.indexOf('-') > 0
                    &&  stk.originPlatformWithDelay().isNotBefore(now)) {
                        lines.add(Integer.toString(i) + ". In "
                                + StationRegistry.lookupCode(stk.origin, stations)
                                + ", " + lnIntermediate);
                        i++;
                    }

            pt = journey;
            opp = ops;
            start = false;
        }
        // The closing arrival line uses the last journey and operator. With an empty list it is
        // the only line and comes from the default Journey, and fromStation becomes empty.
        StringBuilder line = new StringBuilder(Integer.toString(i) + ". ");
        line.append(lnArrival);
        String lastDestination = journey.destination;
        line.append(StationRegistry.lookupCode(lastDestination, stations));
        line.append(", ");
        line.append(lnCheckOut);
        Station lastStation = stations.get(lastDestination);
        line.append(lnAt);
        line.append(ops);
        line.append(".");
        lines.add(line.toString());

        fromStation = fs.toString();

        return lines;
    }

    /** Voegt de overcheck-weergave toe met de speling tot de overstap en tot het inchecken. */
    public final void addTrainViews(PlannerViewState state, Journey journey, ClockTime clockTime, ArrayList list, ArrayList handles) {

        // Grouped as: transfer after clockTime, or (this ride's check-in after clockTime and the
        // journey's check-in before its departure).
        if (journey.transferTime.isAfter(clockTime)
        ||  state.stateW.checkInTime.isAfter(clockTime)
        && journey.checkInTime.isBefore(journey.getSpeedWithOffset())
        ) {
            state.overcheckBottom = new OvercheckenView(state.context);
            OvercheckenView b = state.overcheckBottom;
            b.setVervoerder(journey.vehicleType);
            if (state.indexZ != 0 && journey.kt != 0) {
                state.indexZ = journey.kt;
                b.setKaartType(state.indexZ);
            }
            OvercheckenView top = state.overcheckTop;
            b.left = top.left;
            b.top = top.top;
            b.width = Math.round(b.getBreedte() / scale);
            b.height = Math.round(b.getHoogte() / scale);

            ClockTime Aankomst = state.stateS.getAdjustedArrival();
            // The arrival is clamped to clockTime, so a past arrival counts from now.
            if (!Aankomst.isAfter(clockTime)) Aankomst = clockTime;
            ClockTime overstap = journey.transferTime;
            // Overstap
            if (overstap.isAfter(Aankomst)) {
                b.setSemiTransparant(true);
                SpelingView b2 = new SpelingView(state.context);
                b2.setWachtTijd(Aankomst.minutesUntil(overstap));
                if (clockTime.isNotBefore(state.stateS.getAdjustedArrival())) {
                    int delta = clockTime.minutesUntil(overstap);
                    if (delta == 1) b2.tick();
                    if (delta <= 1) b2.startSweep(360f);
                    else b2.startSweep(90f);
                }

                b2.rightInset = Math.round(b2.getBreedte() / scale);
                b2.bottomInset = Math.round(b2.getHoogte() / scale);
                b2.leftInset = IntMath.interpolate(top.height, b2.bottomInset, 2, top.top);
                // sizeP 6, 8 and 0 are the left-hand layouts: views grow leftwards and a visible
                // train's departure board moves left; other values grow rightwards.
                if (state.sizeP != 6 && state.sizeP != 8 && state.sizeP != 0) {
                    b2.topInset = top.left + top.width + 2;
                    b.left = b2.topInset + b2.rightInset + 2;
                    if (state.trainVisible) state.departureSign.left += b.width + 2 + b2.rightInset + 2;
                } else {
                    b.left = top.left + top.width - b.width;
                    top.left -= b2.rightInset + 2 + b.width + 2;
                    b2.topInset = top.left + top.width + 2;
                    if (state.trainVisible) state.departureSign.left -= b.width + 2 + b2.rightInset + 2;
                }
                handles.add(b2);
                list.add(state.overcheckBottom);
            }
            // Inchecken voor de volgende rit
            if (state.stateW.checkInTime.isBefore(journey.getSpeedWithOffset()) && clockTime.isBefore(state.stateW.checkInTime)) {
                SpelingView b2 = new SpelingView(state.context);
                int kleurw = Color.GREEN;
                int delta = Aankomst.minutesUntil(state.stateW.checkInTime);
                if (delta <= 2 && clockTime.hhmm >= state.stateS.getAdjustedArrival().hhmm) {
                    kleurw = Color.YELLOW;
                }
                b2.setKleur(kleurw);
                int minutes = Aankomst.minutesUntil(state.stateW.checkInTime);
                b2.setIncheckTijd(minutes);
                if (clockTime.isNotBefore(state.stateS.getAdjustedArrival())) {
                    delta = clockTime.minutesUntil(state.stateW.checkInTime);
                    if (delta == 1) b2.tick();
                    b2.startSweep(delta <= 1 ? 360f : 90f);
                }

                b2.rightInset = Math.round(b2.getBreedte() / scale);
                b2.bottomInset = Math.round(b2.getHoogte() / scale);
                b2.leftInset = top.top + top.height + 2;
                if (state.sizeP != 6 && state.sizeP != 8 && state.sizeP != 0) {
                    b.left += top.width;
                    state.departureSign.left += top.width;
                    b2.topInset = b.left + 4;
                } else {
                    top.left -= b.width;
                    state.departureSign.left -= b.width;
                    b2.topInset = b.left + b.width - b2.rightInset + 18;
                }
                handles.add(b2);
                list.add(state.overcheckBottom);
            }
        }
    }

    /**
     * Reads the advices payload. A "van" key resets origin, via, destination, now, date, search
     * start and mode, and clears highlighted. Advices without segments are skipped, and
     * highlighted follows "stb" of element 0 only when that element is kept. On a JSON error the
     * advices read so far are returned; an empty string gives an empty list.
     */
    public final ArrayList<TripAdvice> parseAdvices(String treinenArray) {
        ArrayList<TripAdvice> result = new ArrayList<>();
        if (treinenArray.isEmpty()) return result;
        try {
            JSONObject jo = new JSONObject(treinenArray);
            if (jo.has("van")) {
                origin = jo.getString("van");
                platform = jo.optString("via", "");
                destination = jo.getString("naar");
                now = new ClockTime();
                if (jo.has("nu"))
                    now = new ClockTime(jo.getInt("nu"));
                boardInfo =  null;
                if (jo.has("d")) boardInfo  = new DutchDate(jo.getString("d"));
                departureFrom = now;
                if (jo.has("vanaf")) {
                    departureFrom = new ClockTime(jo.getInt("vanaf"));
                }
                jo.optInt("plus", 0);
                jo.optString("abo", "");
                mode = jo.optInt("modus", 0);
                highlighted = false;
            }
            JSONArray array = jo.getJSONArray("adviezen");
            for (int i = 0; i < array.length(); i++) {
                JSONObject treindata = array.getJSONObject(i);
                TripAdvice rit = new TripAdvice(treindata);
                if (rit.segments == null || rit.segments.size() == 0) continue;
                result.add(rit);
                if (i == 0)
                    highlighted = treindata.optInt("stb", 0) > 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the trains payload into Journeys built against actualNow, which falls back to now when
     * null or unset. active follows "oartb" when present, and a JSON error returns the trains read
     * so far.
     */
    public final ArrayList<Journey> parseTrains(String treinenArray, ClockTime actualNow) {
        ArrayList<Journey> result = new ArrayList<>();
        if (treinenArray.isEmpty()) return result;
        try {
            JSONObject jo = new JSONObject(treinenArray);
            if (jo.has("nu"))
                now = new ClockTime(jo.getInt("nu"));
            if (actualNow == null || actualNow.isUnset())
                actualNow = now;
            boardInfo = null;
            if (jo.has("d")) boardInfo  = new DutchDate(jo.getString("d"));
            if (jo.has("oartb"))
                active = jo.getInt("oartb") > 0;
            JSONArray array = jo.getJSONArray("treinen");
            for (int i = 0; i < array.length(); i++) {
                JSONObject treindata = array.getJSONObject(i);
                Journey rit = new Journey(treindata, actualNow);
                // Trains with an empty name are skipped. arrivalTimes and cursorArea come only
                // from element 0 when it is kept. buffer comes from the last kept train.
                if (!rit.trainName.isEmpty()) {
                    result.add(rit);
                    if (i == 0) {
                         arrivalTimes = rit.checkInTime;
                         cursorArea = rit.getSpeedWithOffset();
                    }
                    buffer = rit.getAdjustedArrival();
                }
            }
            /* Als de eerste trein na 4.00 uur rijdt en de tijd < 4.00 is, naar volgende etmaal tillen */
            if (result.size() > 0 && result.get(0).getSpeedWithOffset().hhmm > 400) {
                // E.g. first train at 0615 and now at 0230: now becomes 10230. The Journeys were
                // built before this shift.
                if (now.hhmm < 400) now.hhmm += 10000;
                if (actualNow.hhmm < 400) actualNow.hhmm += 10000;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Creates the upper check view between two rides and places it. A pending transfer or check-in
     * shows only the previous carrier; otherwise both carriers when the transfer is allowed,
     * updating the card type. Its place depends on trainVisible, set when lr is 3: next to the
     * departure board on its sizeO side, pushing the clock down on overlap; otherwise by sizeP
     * next to the clock or the sign.
     */
    public final void placeBoardViews(PlannerViewState state, Journey journey) {
        // Maakt de overcheck-weergave (boven) en zet die naast het vertrekbord, de klok of het plaatsnaambord
        ClockTime aankomst = new ClockTime(0, 0);
        // Only hhmm is copied, so aankomst is a separate object from the adjusted arrival.
        aankomst.hhmm = state.stateS.getAdjustedArrival().hhmm;
        // The transfer is compared with the later of the arrival and now.
        if (journey.transferTime.isAfter(aankomst.isAfter(now) ? aankomst : now)
                || state.stateW.checkInTime.isAfter(now)
                  && journey.checkInTime.isBefore(journey.getSpeedWithOffset())) {
            state.overcheckTop = new OvercheckenView(state.context);
            state.overcheckTop.setVervoerder(state.stateS.vehicleType);
            if (state.indexZ != 0 && journey.kt != 0)
                state.overcheckTop.setKaartType(state.indexZ);
        } else {
            state.overcheckTop = new OvercheckenView(state.context);
            state.overcheckTop.setVervoerder(state.stateS.vehicleType);
            if (Journey.isTransferAllowed(state.stateS.vehicleType, journey.vehicleType))
                state.overcheckTop.setVervoerder2(journey.vehicleType);
            if (state.indexZ != 0 && journey.kt != 0) {
                state.overcheckTop.setKaartType(state.indexZ);
                state.indexZ = journey.kt;
                state.overcheckTop.setKaart2Type(state.indexZ);
            }
        }

        OvercheckenView v = state.overcheckTop;
        v.width = Math.round(v.getBreedte() / scale);
        v.height = Math.round(v.getHoogte() / scale);

        if (! state.trainVisible
        && state.stateS != null
        && state.stateS.lr != 0)
            state.trainVisible = state.stateS.lr == 3;

        if (state.trainVisible) {
            v.top = state.departureSign.top;
            VertrekBordView vb = state.departureSign;
            if (state.sizeO == 6) {
                state.sizeP = 6;
                v.left = vb.left + vb.leftInset - v.width;
                vb.left -= v.width + 2;
            } else {
                state.sizeP = 9;
                v.left = vb.left;
                vb.left += v.width + 2;
            }
            if (rectsOverlap(v, state.clockMain))
                state.clockMain.originY = (v.top + v.height + 2);
        } else {
            int checkPosition = state.sizeP;
            // sizeP 11 and 8 put the view just above the clock, 8 lining up its right edge with
            // the clock's; 9 and 6 put it beside the sign; other values above the clock and left
            // of the sign.
            if (checkPosition == 11 || checkPosition == 8) {
                KlokView clock = state.clockMain;
                v.left = clock.originX;
                if (checkPosition == 8) v.left -= v.width - clock.iconSize;
                v.top = clock.originY - 2 - v.height;
            } else if (checkPosition == 9
                    || checkPosition == 6) {
                v.top = state.platformSign.isShown()
                        ? state.platformSign.top
                        : IntMath.interpolate(
                                state.platformView.blockHeight, state.overcheckTop.height, 2, state.platformView.top);
                PlaatsnaamBordView sign = state.platformSign;
                if (state.sizeP == 9)
                    v.left = sign.left + 5 +
                              Math.max(sign.breedte, sign.marge + sign.textBreedte) + 7;
                else
                    v.left = sign.left - 2 - v.width;
            } else {
                v.top = state.clockMain.originY - 2 - v.height;
                v.left = state.platformSign.left - 2 - v.width;
            }

        }
    }

    /**
     * Never returns null. Gives an empty TimetableEntry when there are no codes, value is null or
     * empty, or no candidate ranks nonzero. Otherwise gives the first candidate in table order
     * with a nonzero rank.
     */
    public final TimetableEntry findMatch(String key, String value) {
        TimetableEntry match = new TimetableEntry();
        String[] codes = CodeTable.findEntries(this.lookupKeys, key);
        if (codes.length <= 0 || value == null || value.isEmpty()) {
            return match;
        }
        // Candidates are tried in table order; a matchRank of 0 means no match.
        for (String aCode : codes) {
            TimetableEntry candidate = new TimetableEntry(aCode);
            int result = candidate.matchRank(value);
            if (result != 0) {
                return candidate;
            }
        }
        return match;
    }

    /**
     * Adds the stairs, tunnels or bridge between the previous ride and this one, chosen by the
     * previous ride's lr. lr 3 and unlisted values add nothing. 7 to 10 add stairs, with a tunnel
     * for 9 and 10; 11 and 15 a bridge; 12 to 14 tunnels. startIndex and endIndex are the
     * neighbouring side codes from getTrackState and getOppositeTrackState.
     */
    public final void placeObjects(PlannerViewState state, int startIndex, int endIndex) {
        if (state.stateS != null && state.stateS.lr != 0) {
            int timeUntil = state.stateS.getMinutesUntil(state.stateW.getSpeedWithOffset());
            switch (state.stateS.lr) {
                case 3:
                default:
                    return;
                case 7:
                case 8:
                case 9:
                case 10:
                    // In the compact layout a mirrored stair goes below the platform for indexH 13
                    // or 0, and 20 above it otherwise.
                    if (state.flagG) {
                        TrapView trapRight = new TrapView(state.context, state.animX.offset, state.platformView.left + 75);
                        trapRight.maxLevel = state.stateS.getMinutesUntil(state.stateW.getSpeedWithOffset());
                        trapRight.invalidate();
                        trapRight.mirrored = true;
                        trapRight.invalidate();
                        if (state.indexH == 13 || state.indexH == 0) {
                            trapRight.originY = state.platformView.top + 25 * state.platformView.lineCount;
                            trapRight.setAlleenKlimmen(9);
                        } else {
                            trapRight.originY = state.platformView.top - 20;
                            trapRight.setAlleenKlimmen(6);
                        }
                        state.listE.add(trapRight);
                        return;
                    }
                    // The stair side comes from getSignalState, unless exits are listed, in which
                    // case the first exit decides.
                    int signalState = resolveSide(state, getSignalState(state, startIndex, endIndex, state.indexT));
                    TrapView trap = new TrapView(state.context, state.animX.offset, state.platformView.left + 29);
                    positionStairs(state, trap, signalState);
                    if (state.stateS.lr == 9) {
                        trap.setAlleenKlimmen(9);
                    }
                    if (state.stateS.lr == 10) {
                        trap.setAlleenKlimmen(10);
                    }
                    state.listE.add(trap);
                    if (state.stateS.lr == 9) {
                        TunnelView tunnelLeft = new TunnelView(state.context, state.animX.offset, state.platformView.left + 25 * state.indexZz - (int) this.scale);
                        tunnelLeft.setLevelLimit(timeUntil);
                        tunnelLeft.offsetY = trap.originY;
                        tunnelLeft.setTrapBedekking(9);
                        state.listC.add(tunnelLeft);
                    }
                    if (state.stateS.lr == 10) {
                        TunnelView tunnelRight = new TunnelView(state.context, state.animX.offset, state.platformView.left + 29);
                        tunnelRight.setLevelLimit(timeUntil);
                        tunnelRight.offsetY = trap.originY;
                        tunnelRight.setTrapBedekking(10);
                        state.listC.add(tunnelRight);
                    }
                    // Exactly two exits add a second stair for the second exit.
                    if (state.stateS.bpList.size() == 2) {
                        int transferState = getTrackIndex(state, 1);
                        TrapView trapTransfer = new TrapView(state.context, state.animX.offset, state.platformView.left + 29);
                        positionStairs(state, trapTransfer, transferState);
                        state.listE.add(trapTransfer);
                        return;
                    }
                    return;
                case 11:
                case 15:
                    // The bridge's place comes from getTrackStateTwo with the previous ride's pit
                    // as trackState; 13 or lr 15 put it above the platform and raise cursor, rails
                    // and sign by 20.
                    int bridgeState = getTrackStateTwo(state, startIndex, endIndex, state.stateS.pit);
                    BrugView bridge = new BrugView(state.context, state.animY.offset, state.indexZz, state.platformSign.flags, state.platformView.left + 25 * state.indexZz);
                    bridge.btopLinks = timeUntil;
                    bridge.updateColors();
                    bridge.invalidate();
                    boolean isTrap = state.stateS.lr == 15;
                    if (bridgeState == 13 || isTrap) {
                        bridge.originY = state.platformView.top - 20;
                        bridge.originX -= state.indexZz * 25;
                        bridge.setBuitenom(isTrap);
                        bridge.setVerdiepingLinks(state.animY.offset);
                        bridge.setVerdiepingRechts(state.animX.offset);
                        bridge.setPoortjes(state.stateW.isOp);
                        state.offsetS -= 20;
                        state.railsTop.top -= 20;
                        state.railsTop.height += 20;
                        state.platformSign.bewerktBijwerken();
                        state.offsetT += 20;
                        state.platformSign.hoogte += 20;
                    } else {
                        bridge.overspanL = 0;
                        bridge.overspanR = 0;
                        bridge.originX--;
                        bridge.invalidate();
                        bridge.setPoortjes(state.stateW.isOp);
                        if (bridgeState == 14) {
                            bridge.originY = state.platformView.top + 160;
                        }
                        // Side 0: 80 below the platform top, or 68 when the previous rails, or
                        // marked next rails, start below that. Previous rails left of the painter,
                        // marked, selected and not yet cut lose 104 at the top; with flagX the
                        // last listed rails may lose 104 as well, with railsTop gaining it.
                        if (bridgeState == 0) {
                            bridge.originY = state.platformView.top + 80;
                            if (((RailsView) state.seatLeft).top > bridge.originY
                                    || (((RailsView) state.seatRight).top > bridge.originY && state.platformSign.mode > 0)) {
                                bridge.originY = state.platformView.top + 68;
                            }
                            if (((RailsView) state.seatLeft).left < ((TrackView) state.painter).left
                                    && ((RailsView) state.seatLeft).marked
                                    && ((RailsView) state.seatLeft).selected
                                    && !((RailsView) state.seatLeft).unusedFlag) {
                                ((RailsView) state.seatLeft).height -= 104;
                                ((RailsView) state.seatLeft).top += 104;
                                ((RailsView) state.seatLeft).unusedFlag = true;
                                state.trainMain.offsetY += 4;
                                if (state.flagX) {
                                    RailsView railsLeft = (RailsView) state.listB.get(state.listB.size() - 1);
                                    if (railsLeft.left + railsLeft.width > state.platformView.left
                                            && railsLeft.selected
                                            && !railsLeft.unusedFlag) {
                                        railsLeft.height -= 104;
                                        railsLeft.top += 104;
                                        railsLeft.unusedFlag = true;
                                        state.trainSecond.offsetY += 4;
                                        state.railsTop.height += 104;
                                    }
                                }
                            }
                        }
                    }
                    state.listD.add(bridge);
                    return;
                case 12:
                case 13:
                case 14:
                    // Tunnels: one per listed exit, up to three, sides from getOppositeSignalState
                    // and then from the exits. lr 13 and 14 call setAlleenAfdalen on the first
                    // tunnel with 9 or 10, or 7 in the compact layout, which also moves it beside
                    // the painter.
                    int oppositeState = getOppositeSignalState(state, startIndex, endIndex, state.indexT);
                    oppositeState = resolveSide(state, oppositeState);
                    TunnelView tunnel = new TunnelView(state.context, state.animX.offset, state.platformView.left + 36);
                    positionTunnel(state, tunnel, oppositeState);
                    if (state.stateS.lr == 13) {
                        tunnel.setAlleenAfdalen(9);
                    }
                    if (state.stateS.lr == 14) {
                        if (state.flagG) {
                            tunnel.setAlleenAfdalen(7);
                            tunnel.offsetX = ((TrackView) state.painter).left - 12;
                            tunnel.offsetY = ((TrackView) state.painter).getCenterY() - 8;
                            tunnel.compact = true;
                        } else {
                            tunnel.setAlleenAfdalen(10);
                        }
                    }
                    if (state.flagG) {
                        tunnel.offsetY = state.platformView.top + (state.platformView.lineCount * 25 - 20) / 2;
                    }
                    state.listC.add(tunnel);
                    if (state.stateS.bpList.size() >= 2) {
                        int transferOpp = getTrackIndex(state, 1);
                        tunnel = new TunnelView(state.context, state.animX.offset, state.platformView.left + 36);
                        positionTunnel(state, tunnel, transferOpp);
                        state.listC.add(tunnel);
                    }
                    if (state.stateS.bpList.size() >= 3) {
                        int transferOpp2 = getTrackIndex(state, 2);
                        tunnel = new TunnelView(state.context, state.animX.offset, state.platformView.left + 36);
                        positionTunnel(state, tunnel, transferOpp2);
                        state.listC.add(tunnel);
                    }
                    // Only lr 14 outside the compact layout gets the covering stair.
                    if (state.flagG || state.stateS.lr != 14) {
                        return;
                    }
                    // Covers the last placed tunnel with a stair view.
                    TrapView trapLeftView = new TrapView(state.context, state.animX.offset, state.platformView.left + 29);
                    trapLeftView.maxLevel = timeUntil;
                    trapLeftView.invalidate();
                    trapLeftView.originY = tunnel.offsetY;
                    trapLeftView.setTunnelBedekking(6);
                    state.listE.add(trapLeftView);
                    return;
            }
        }
    }

    /**
     * Lays out a stop reached by a segment, then adds at most one stairs or tunnel. The first code
     * entry whose offset differs from animY.offset triggers it: an animY offset of -1 adds stairs,
     * 1 and 2 a tunnel, others nothing, and each case ends the method.
     */
    public final void placeSegment(PlannerViewState state, boolean highlighted, String stationCode, int splitPattern, boolean flipDirection) {
        int alignmentCode;
        TunnelView tunnel;
        if (state.offsetV == 9) {
            alignmentCode = 9;
        } else if (state.offsetV == 6) {
            alignmentCode = 6;
        } else {
            alignmentCode = 6;
        }
        // offsetV 9: the sign is right-aligned, its flags set to the line count and its minimum
        // width to 20 plus 25 per line.
        if (state.offsetV == 9) {
            state.platformSign.setCustomUitlijning(9);
            state.platformSign.flags = state.platformView.lineCount;
            state.platformSign.setMinimaleBreedte(20 + 25 * state.platformView.lineCount);
            // Flipped, the platform ends at offsetU, 25 px per line; otherwise offsetU snaps to the
            // platform's content left.
            if (flipDirection) {
                state.platformView.left = state.offsetU - 25 * state.platformSign.flags;
                state.indexA = 9;
                state.flagB = true;
            } else {
                state.offsetU = state.platformView.getContentLeft();
                state.railsTop.left = state.offsetU;
                state.indexA = 6;
                state.flagB = false;
            }
            // With trainThird, railsTop becomes a detached seatCenter shortened 23 (90 more on a
            // 13 first stop with differing right-hand names) and listed while still tall, and a
            // fresh 211 column starts 25 further right.
            if (state.trainThird != null) {
                state.trainThird.zeroIndex = state.trainSecond.zeroIndex;
                state.seatCenter = state.railsTop;
                ((RailsView) state.seatCenter).trackIndex = state.platformView.state;
                ((RailsView) state.seatCenter).top += 23;
                ((RailsView) state.seatCenter).height -= 23;
                if (state.stateW.isFirstStopActive() && splitPattern == 13 && !matchesAlternateDestination(state.platformSign, state.platformView)) {
                    ((RailsView) state.seatCenter).height -= 90;
                }
                if (((RailsView) state.seatCenter).height > 0) {
                    state.listB.add((RailsView) state.seatCenter);
                }
                state.flagI = true;
                state.offsetU += 25;
                state.platformSign.setMinimaleBreedte(state.platformSign.minimaleBreedte + 25);
                state.railsTop = new RailsView(state.context, state.offsetU, state.offsetS, 20, 211, View.generateViewId(), state.platformView.state);
                state.railsTop.setHighlighted(highlighted);
                state.seatRight = state.railsTop;
            }
            // The sign ends 15 px right of offsetU, sized by the wider of text plus margin and
            // minimum width. E.g. text 80 + margin 10 against minimum 95 gives offsetU - 80.
            state.platformSign.left = state.offsetU - (Math.max(state.platformSign.textBreedte + state.platformSign.marge, state.platformSign.minimaleBreedte) - 15);
            adjustRailsForView(splitPattern, state, matchesAlternateDestination(state.platformSign, state.platformView));
        } else if (alignmentCode == 6 && state.offsetV == 6) {
            state.platformSign.setCustomUitlijning(6);
            state.platformView.left = state.offsetU + 20;
            state.platformSign.flags = state.platformView.lineCount;
            state.platformSign.setMinimaleBreedte(20 + 25 * state.platformView.lineCount);
            state.sizeO = 6;
            if (flipDirection) {
                state.indexA = 6;
                state.flagB = true;
            } else {
                state.indexA = 9;
                state.flagB = false;
            }

            if (state.trainThird != null) {
                state.seatCenter = state.railsTop;
                ((RailsView) state.seatCenter).trackIndex = state.platformView.state;
                ((RailsView) state.seatCenter).top += 23;
                ((RailsView) state.seatCenter).height -= 23;

                if (state.stateW.isFirstStopActive() && splitPattern == 13 && !matchesDestination(state.platformSign, state.platformView)) {
                    ((RailsView) state.seatCenter).height -= 90;
                }
                if (((RailsView) state.seatCenter).height > 0) {
                    state.listB.add((RailsView) state.seatCenter);
                }
                state.flagI = true;
                state.offsetU -= 25;
                state.platformSign.setMinimaleBreedte(state.platformSign.minimaleBreedte + 25);
                state.railsTop = new RailsView(state.context, state.offsetU, state.offsetS, 20, 211, View.generateViewId(), state.platformView.state);
                state.railsTop.setHighlighted(highlighted);
                state.seatRight = state.railsTop;
            }
            state.platformSign.left = state.offsetU - 5;
            adjustRailsForView(splitPattern, state, matchesDestination(state.platformSign, state.platformView));
        } else {
            state.platformSign.setCustomUitlijning(6);
            state.platformSign.flags = state.platformView.lineCount;
            state.platformSign.setMinimaleBreedte(25 * state.platformView.lineCount);
            state.platformSign.setPositie(15 + 25 * state.platformView.lineCount / 2);
            // Centres the platform on offsetU with integer division, e.g. 3 lines: 75 / 2 = 37, so
            // left = offsetU - 27 and the sign 5 px further left.
            state.platformView.left = state.offsetU - 25 * state.platformView.lineCount / 2 + 10;
            state.platformSign.left = state.offsetU - 25 * state.platformView.lineCount / 2 + 5;
            state.indexA = 6;
            state.flagB = true;
            if (state.trainThird != null) {
                state.trainThird = null;
            }
        }
        int previousCode = state.animY.offset;
        String[] codeEntries = CodeTable.findEntries(this.lookupKeys, stationCode);
        if (codeEntries.length <= 0) {
            return;
        }
        // Only the first differing entry matters; its offset is compared, but the kind of object
        // follows animY's offset.
        for (String entry : codeEntries) {
            int entryCode = new TimetableEntry(entry).offset;
            if (previousCode != entryCode) {
                TimetableEntry routeData = state.animY;
                TrackView trackEndPoint = state.platformView;
                if (routeData.offset == -1) {
                    TrapView trap;
                    ArrayList list;
                    if (state.offsetV == 9) {
                        trap = new TrapView(state.context, routeData.offset, trackEndPoint.left - (trackEndPoint.insetLeft + 15));
                        trap.originY = trackEndPoint.top + 80;
                        trap.setAlleenKlimmen(9);
                    } else {
                        trap = new TrapView(state.context, routeData.offset, trackEndPoint.left + trackEndPoint.insetLeft - 20);
                        trap.originY = trackEndPoint.top + 80;
                        trap.setAlleenKlimmen(6);
                    }
                    trap.setPoortjes(false);
                    list = state.listE;
                    list.add(trap);
                    return;
                } else if (routeData.offset == 1) {
                    if (state.offsetV == 9) {
                        tunnel = new TunnelView(state.context, routeData.offset, trackEndPoint.left - 55);
                        tunnel.offsetY = trackEndPoint.top + 80;
                        tunnel.setAlleenAfdalen(9);
                    } else {
                        tunnel = new TunnelView(state.context, routeData.offset, trackEndPoint.left + trackEndPoint.insetLeft - 20);
                        tunnel.offsetY = trackEndPoint.top + 80;
                        tunnel.setAlleenAfdalen(6);
                    }
                    // For one literal station code, a variant of 6 sets setBuitenom on the tunnel.
                    if (stationCode.equals("AS") && routeData.variant == 6) {
                        tunnel.setBuitenom(true);
                    }
                    tunnel.setPoortjes(false);
                    state.listC.add(tunnel);
                    return;
                } else if (routeData.offset == 2) {
                    if (state.offsetV == 9) {
                        tunnel = new TunnelView(state.context, routeData.offset, trackEndPoint.left - (trackEndPoint.insetLeft + 5));
                        tunnel.offsetY = trackEndPoint.top + 80;
                        tunnel.setAlleenAfdalen(10);
                    } else {
                        tunnel = new TunnelView(state.context, routeData.offset, trackEndPoint.left + trackEndPoint.insetLeft - 20);
                        tunnel.offsetY = trackEndPoint.top + 80;
                        tunnel.setAlleenAfdalen(7);
                    }
                    tunnel.setPoortjes(false);
                    state.listC.add(tunnel);
                    return;
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Fills routeConfig for the current stop, measured against now. Without checkedTime (no ride
     * before this one) the first-leg flags are set; otherwise, with checkedTime the arrival of the
     * ride before, the transfer and stay-on-board flags.
     */
    public final void updateState(String outgoingTrain, RouteOptions routeConfig, ClockTime checkedTime, ClockTime arrivalTime, ClockTime journeyStart, PlannerViewState state) {
        // First leg when checkedTime is unset; populateLayout passes the previous ride's adjusted
        // arrival, unset for the first ride.
        if (!checkedTime.isSet()) {
            routeConfig.checkedInTooLate = false;
            // Checked in too late: arrivalTime after journeyStart and now within 15 minutes after
            // journeyStart.
            if (arrivalTime.isAfter(journeyStart) && this.now.isAfter(journeyStart) && journeyStart.minutesUntil(this.now) <= 15) {
                routeConfig.checkedInTooLate = true;
            }
            routeConfig.noTransferCheck = false;
            routeConfig.notTransferChecked = false;
            // now equal to the sign's model (this ride's departure) counts as missing the train;
            // any other time as missing it at the station.
            if (this.now.equals(state.platformSign.model)) {
                routeConfig.missedTrainAtStation = false;
                routeConfig.trainMissed = true;
            } else {
                routeConfig.missedTrainAtStation = true;
                routeConfig.trainMissed = false;
            }
            if (Journey.getTrainTypeName(state.stateW.trainName).equals("Bus")) {
                routeConfig.firstTrainIsBus = true;
            } else {
                routeConfig.firstTrainIsBus = false;
            }
            routeConfig.missedTransfer = false;
            routeConfig.transferMissed = false;
            routeConfig.previousTransferMade = false;
            routeConfig.stayOnBoard = false;
        } else {
            routeConfig.checkedInTooLate = false;
            routeConfig.missedTrainAtStation = false;
            routeConfig.trainMissed = false;
            // Later leg: at the departure time the transfer is missed and notTransferChecked
            // follows the check-in rules for a change of carrier; any other time counts as a
            // transfer made.
            if (this.now.equals(state.platformSign.model)) {
                routeConfig.missedTransfer = false;
                routeConfig.transferMissed = true;
                routeConfig.previousTransferMade = false;
                if (state.stateW.hasCheckIn && !Journey.isTransferAllowed(state.stateS.vehicleType, state.stateW.vehicleType) && state.indexZ != 0 && state.stateW.kt != 0) {
                    routeConfig.notTransferChecked = true;
                } else {
                    routeConfig.notTransferChecked = false;
                }
            } else {
                routeConfig.missedTransfer = true;
                routeConfig.transferMissed = false;
                routeConfig.previousTransferMade = true;
                routeConfig.notTransferChecked = false;
            }
            // Up to the previous arrival: stay on board when at most 5 minutes remain. After it
            // the previous destination is recorded as not alighted.
            if (this.now.isNotAfter(state.stateS.getAdjustedArrival())) {
                if (this.now.minutesUntil(state.stateS.getAdjustedArrival()) <= 5) {
                    routeConfig.stayOnBoard = true;
                } else {
                    routeConfig.stayOnBoard = false;
                }
                routeConfig.transferOtherwise = false;
                if (!state.stateW.trainName.equals(outgoingTrain) && !this.highlighted) {
                    routeConfig.transferOtherwise = true;
                }
            } else {
                routeConfig.stayOnBoard = false;
                boolean isLastStop = state.stateS.isLastStopActive();
                // Passes false only at the last stop more than 15 minutes after checkedTime.
                if (!isLastStop || (checkedTime.minutesUntil(this.now) <= 15)) {
                    addRecentName(routeConfig, state.stateS.destination, true);
                } else {
                    addRecentName(routeConfig, state.stateS.destination, false);
                }
            }
            // A previous ride at its last stop ends any stay-on-board.
            if (state.stateS.isLastStopActive()) {
                routeConfig.stayOnBoard = false;
            }
        }
        routeConfig.alternativeRoute = true;
        routeConfig.changeDestination = true;
    }

    // kloktijden
    public final void addClockView(PlannerViewState state, Connection2 conn, ClockTime vertrekTijd) {
        // Adds the departure clock above the arrival clock. Both take the leftmost of their x
        // values, the departure clock sits at the sign top and the arrival clock 2 below it. If
        // the arrival clock then ends below the sign, the stack's excess over the sign height
        // raises cursor, rails and clocks, and the sign by half: paddings 40 and 40 with hoogte 70
        // give 42 + 40 - 70 = 12.
        state.clockSecond = new KlokView(state.context);
        state.clockSecond.trip = vertrekTijd;
        state.clockSecond.updateStyle();
        state.clockSecond.invalidate();
        KlokView departure = state.clockSecond;
        int vertraging = departure.delayMinutes = conn.originDelay;
        departure.extraTrip = new ClockTime(vertraging, departure.trip);
        departure.updateStyle();
        departure.invalidate();
        state.clockSecond.setAankomst(false);
        state.clockSecond.iconSize = Math.round(state.clockSecond.getBreedte() / this.scale);
        state.clockSecond.iconPadding = Math.round(state.clockSecond.getHoogte() / this.scale);
        state.clockSecond.originX = state.platformSign.left - (state.clockSecond.iconSize + 2);
        if (state.railsTop.isBus()) {
            state.clockSecond.originX -= 36;
        }
        // The order matters: the second line reads the clockSecond value already lowered by the
        // first, so both end equal.
        state.clockSecond.originX = Math.min(state.clockSecond.originX, state.clockMain.originX);
        state.clockMain.originX = Math.min(state.clockSecond.originX, state.clockMain.originX);
        state.clockSecond.originY = state.platformSign.top;
        state.clockMain.originY = state.clockSecond.getContentBottom() + 2;
        if (state.clockMain.getContentBottom() > state.platformSign.getContentBottom()) {
            int totalHeight = (state.clockSecond.iconPadding + 2) + state.clockMain.iconPadding;
            int overflow = totalHeight - state.platformSign.hoogte;
            state.offsetS -= overflow;
            state.railsTop.top -= overflow;
            state.railsTop.height += overflow;
            state.platformSign.top -= overflow / 2;
            state.clockSecond.originY -= overflow;
            state.clockMain.originY -= overflow;
        }
        state.listF.add(state.clockSecond);
    }

    // over checking
    public final void addOvercheckenView(PlannerViewState state, Journey ritAan, boolean overlapVorigEnEersteConn, ClockTime st2) {
        (state.overcheckTop = new OvercheckenView(state.context)).setVervoerder2(ritAan.vehicleType);
        // Makes the check view for a first ride with check-in and takes room from the departure
        // board. For sizeO 6 it ends where the board ended and the board moves left by its width
        // plus 2; otherwise it starts where the board did and the board moves right. indexZ
        // records the card type, and a pending transfer with overlap makes the view
        // semi-transparent.
        int kaartType = ritAan.kt;
        state.indexZ = kaartType;
        if (kaartType != 0) {
            state.overcheckTop.setKaartType(kaartType);
        }
        state.overcheckTop.width = Math.round(state.overcheckTop.getBreedte() / this.scale);
        state.overcheckTop.height = Math.round(state.overcheckTop.getHoogte() / this.scale);
        OvercheckenView overchecken = state.overcheckTop;
        VertrekBordView bord = state.departureSign;
        overchecken.top = bord.top;
        int newLeft;
        if (state.sizeO == 6) {
            int left = bord.left;
            int right = bord.leftInset + left;
            int iconWidth = overchecken.width;
            overchecken.left = right - iconWidth;
            newLeft = left - (iconWidth + 2);
        } else {
            newLeft = (overchecken.left = bord.left) + overchecken.width + 2;
        }
        bord.left = newLeft;
        if (overlapVorigEnEersteConn && ritAan.transferTime.isAfter(st2)) {
            state.overcheckTop.setSemiTransparant(true);
        }
        state.listG.add(state.overcheckTop);
    }

	/**
	 * Builds the board of the trip: one platform scene per journey, each chained to the previous
	 * one through painter and seatLeft. Fills the view lists, appends each journey's route key to
	 * opdracht, sets the route options of the current journey and the codes trainNumber, caption
	 * and currentName.
	 */
	public final void populateLayout(ArrayList reizen, ClockTime item, ClockTime opvraagTijd, int nightMode,
	                                 OnderwegActivity activity, StringBuilder opdracht, String via, RouteOptions opties,
	                                 ArrayList extraInfo, ArrayList borden, ArrayList perrons, ArrayList tunnels,
	                                 ArrayList bruggen, ArrayList rails, ArrayList treinen, ArrayList treinstelBorden,
	                                 ArrayList trappen, ArrayList vertrekBorden, ArrayList bovenBorden, ArrayList klok,
	                                 ArrayList overchecken, ArrayList speling, ArrayList toeslagen, ArrayList tijdPijl,
	                                 ArrayList labeltje) {
		// scale and lookupKeys are set before the loop because later helpers divide by scale and
		// findMatch reads lookupKeys.
		HashMap stations = StationRegistry.getInstance().byCode;
		scale = activity.getResources().getDisplayMetrics().scaledDensity;
		lookupKeys = CodeTable.getInstance().getCodes();
		// The route options start fresh for this layout; the flag methods called below fill them.
		resetState(opties);
		trainNumber = caption = currentName = "";
		PlannerViewState vorige = null;
		boolean huidigeGevonden = false;
		for (int i = 0; i < reizen.size(); i++) {
			Journey reis = (Journey) reizen.get(i);
			PlannerViewState state = new PlannerViewState();
			state.context = activity;
			state.stateW = reis;
			// Each state sees the previous ride as stateS and its train as trainMain; both are
			// null for the first ride, which the helpers check.
			state.stateS = vorige == null ? null : vorige.stateW;
			state.trainMain = vorige == null ? null : vorige.trainSecond;
			state.listB = rails;
			state.listC = tunnels;
			state.listD = bruggen;
			state.listE = trappen;
			state.listF = klok;
			state.listG = overchecken;
			// titleU is the platform the previous ride arrives at, titleV the one this ride leaves from.
			state.titleU = state.stateS == null ? "" : state.stateS.asp;
			state.titleV = reis.vspCode == null ? "" : reis.vspCode;
			// animX describes the arriving platform and animY the departing one, both looked up at
			// this ride's station.
			state.animX = findMatch(reis.fromStation, state.titleU);
			state.animY = findMatch(reis.fromStation, state.titleV);
			Connection2 rit = reis.stops == null || reis.stops.isEmpty() ? new Connection2() : (Connection2) reis.stops.get(0);
			boolean rijdtNiet = reis.notRunning || rit.originNotRunning;
			// An entry of no layout has no token lists to rank against: its sides stay 0.
			if (!state.animY.isUnknown()) {
				state.offsetV = state.animY.computeRank(state.titleV, rit.destination);
				// Leaving away from the second token list turns the platform round, as computeRank swaps 6 and 9.
				state.flagY = !state.animY.hasToken(rit.destination);
				state.offsetW = state.animY.computeAltRank(state.titleU, state.stateS == null ? "" : state.stateS.fromStation);
			}
			// laag is the departing entry's offset, 0 when unknown; it becomes the track index of
			// rails, platform and train.
			int laag = state.animY.isUnknown() ? 0 : state.animY.offset;
			// Each station stands one rails length above the one before, its platform right of it.
			state.offsetU = vorige == null ? 0 : vorige.platformView.getContentLeft() + 45;
			// offsetS starts at 211 and each ride's cursor is 211 higher, e.g. 211, 0 and -211 for
			// three rides, with the destination at -422.
			state.offsetS = vorige == null ? 211 : vorige.offsetS - 211;
			// The sign and the rails come first: every later step places itself against them.
			addPlaceSign(state, stations, reis.fromStation);
			state.platformSign.top = state.offsetS;
			state.railsTop = new RailsView(activity, state.offsetU, state.offsetS, 20, 211, View.generateViewId(), laag);
			state.railsTop.hasPlatform = true;
			// seatLeft points at the previous ride's rails, or this ride's own for the first,
			// which later steps cut and highlight.
			state.seatLeft = vorige == null ? state.railsTop : vorige.railsTop;
			// The previous ride's rails run on up to this station.
			if (vorige != null) {
				vorige.railsTop.top -= 211;
				vorige.railsTop.height += 211;
			}
			// Order: spare rails, then railsTop reset to 211 high, then the platform, whose
			// indexZz feeds later widths.
			addRails(state, laag);
			setupRail(13, state, false);
			addPerronView(laag, state, true);
			// actief takes flagY by assignment; a true value swaps the platform's track sides.
			if (state.platformSign.actief = state.flagY) {
				state.platformView.swapSpoorSides();
			}
			// The painter is the previous ride's platform, the reference arrangeViews lays this
			// stop against.
			state.painter = vorige == null ? state.platformView : vorige.platformView;
			populateTrainView(state, stations, state.trainMain == null);
			state.trainSecond.zeroIndex = laag;
			// The departure board is built before arrangeViews, which may change sizeO and moves
			// the sign the board is then placed against.
			buildDepartureBoard(state, stations, item, scale);
			// zijde, the arriving side code, drives both arrangeViews and the board's vertical
			// place.
			int zijde = getTrackState(state);
			arrangeViews(zijde, state, highlighted);
			// Binds the train to its rails, unless arrangeViews already did.
			positionTrainLabel(state, state.trainSecond, state.railsTop);
			// The departure board stands right of the sign, the clock left of it.
			positionDepartureBoardTop(state);
			positionDepartureBoardX(state, zijde);
			// The arrival clock: the ride before's arrival here (at the first station none, and it is not shown);
			// the departure clock, this ride's, stands over it.
			placeClock(state, state.stateS == null ? 0 : state.stateS.plusArrival, state.stateS == null ? null : state.stateS.arrival);
			// The transfer kind (stateS.lr) picks the stairs, tunnels or bridge.
			placeObjects(state, zijde, getOppositeTrackState(state));
			// The departure clock comes after the arrival clock, as both take the leftmost x of
			// the pair.
			addClockView(state, rit, reis.speed);
			if (state.stateS != null) {
				// placeBoardViews sets overcheckTop, which is listed before addTrainViews appends
				// its countdowns to the same lists.
				placeBoardViews(state, reis);
				overchecken.add(state.overcheckTop);
				addTrainViews(state, reis, item, overchecken, speling);
				// Placed over the arrival clock, the check views and their countdowns cover the departure clock: both clocks move under them.
				ArrayList boven = new ArrayList(overchecken);
				boven.addAll(speling);
				for (Object v : boven) {
					// omlaag is the move that puts the clock top 2 below the view; both clocks
					// shift together only when the view overlaps either. overchecken and speling
					// also hold views of earlier rides, so each is checked.
					int omlaag = ((BoxGeometry) v).getContentBottom() + 2 - state.clockSecond.originY;
					if (rectsOverlap((BoxGeometry) v, state.clockSecond) || rectsOverlap((BoxGeometry) v, state.clockMain)) {
						state.clockSecond.originY += omlaag;
						state.clockMain.originY += omlaag;
					}
				}
			} else if (reis.hasCheckIn) {
				addOvercheckenView(state, reis, false, item);
			}
			// The boarding-time view made in buildDepartureBoard is placed only now, once the
			// board's final position is known.
			if (state.speedingView != null) {
				positionSpelingView(state);
				speling.add(state.speedingView);
			}
			if (reis.hasSupplement) {
				ToeslagView toeslag = new ToeslagView(activity);
				positionSurcharge(state, toeslag, state.overcheckTop != null, reis);
				toeslagen.add(toeslag);
			}
			// A ride that does not run gets a warning icon above its sign; a tap asks for the disruption between its stations.
			if (rijdtNiet) {
				state.controller = new ExtraInfoView(activity);
				applyWarningIcon(state, reis.fromStation, reis.destination);
				// contentWidth and contentHeight hold the sign's left and a point 26 above its
				// top: the controller's position.
				state.controller.contentWidth = state.platformSign.left;
				state.controller.contentHeight = state.platformSign.top - 26;
				extraInfo.add(state.controller);
				// "Reis gewijzigd" marks the board from its station down; the board shows it once the arrow is past it.
				LabelView label = new LabelView(activity);
				label.setLineWidth(state.platformSign.top);
				labeltje.add(label);
			}
			// The station chosen to be highlighted (via) is drawn dark: this station's sign, or where the ride
			// stops there on its way, a sign of its own (32: dark) by the ride's rails, below the next station's.
			state.platformSign.kleuren = reis.fromStation.equals(via);
			state.platformSign.kleurenInstellen();
			// The first connection is skipped, as this station's own sign already shows via.
			for (Object sectie : reis.stops) {
				if (sectie != rit && ((Connection2) sectie).origin.equals(via)) {
					PlannerViewState halte = new PlannerViewState();
					halte.context = activity;
					addStationSign(halte, stations, via, (Connection2) sectie, 32);
					halte.platformSign.left = state.railsTop.left - 5 - halte.platformSign.breedte;
					halte.platformSign.top = state.platformSign.top - 64;
					borden.add(halte.platformSign);
				}
			}
			// collectRails may hand railsTop to the connector; the check keeps the final railsTop
			// listed once.
			collectRails(state);
			if (!rails.contains(state.railsTop)) {
				rails.add(state.railsTop);
			}
			borden.add(state.platformSign);
			perrons.add(state.platformView);
			treinen.add(state.trainSecond);
			vertrekBorden.add(state.departureSign);
			// The first ride's arrival clock is not listed, as no ride arrives before it.
			if (state.stateS != null) {
				klok.add(state.clockMain);
			}
			if (state.upperSignLeft != null) {
				bovenBorden.add(state.upperSignLeft);
			}
			if (state.upperSignRight != null) {
				bovenBorden.add(state.upperSignRight);
			}
			appendRouteKey(opdracht, reis.fromStation, reis.destination, reis);
			// The train that brings the traveller to this ride and its arrival here; the first ride has none.
			String aanvoer = state.stateS == null ? reis.trainName : state.stateS.trainName;
			ClockTime aankomst = state.stateS == null ? new ClockTime() : state.stateS.getAdjustedArrival();
			// Once this ride has left, the station before it is passed: not alighted there.
			if (state.stateS != null) {
				applyStopFlags(opties, state, item, aankomst);
			}
			// The current journey is the first that has not yet left at item; the time arrow points at its departure.
			if (!huidigeGevonden && reis.getSpeedWithOffset().isNotBefore(item)) {
				huidigeGevonden = true;
				trainNumber = currentName = reis.trainName;
				// caption gets the next ride's train name, or empty after the last ride.
				caption = i + 1 < reizen.size() ? ((Journey) reizen.get(i + 1)).trainName : "";
				// Before the first ride, or aboard the ride before this one and changing onto it.
				updateState(aanvoer, opties, aankomst, buffer, arrivalTimes, state);
				TijdPijlView pijl = new TijdPijlView(activity);
				setupTimeArrow(state, item, pijl, scale);
				positionArrow(state, pijl);
				// A ride that does not run: its arrow says so, and the board offers a new advice ("Nieuw reisadvies").
				pijl.nextVisible = rijdtNiet;
				pijl.setRijdtNiet(rijdtNiet);
				tijdPijl.add(pijl);
			} else if (!huidigeGevonden && i == reizen.size() - 1) {
				// Every ride has left: aboard the last one, towards the destination.
				applyArrivalFlags(aanvoer, opties, item, aankomst, reis.getSpeedWithOffset(), state);
			}
			vorige = state;
		}
		// With no rides there is no destination to draw.
		if (vorige == null) {
			return;
		}
		// The destination: its sign over the platform the last ride arrives at, where its rails end.
		Journey laatste = vorige.stateW;
		PlannerViewState state = new PlannerViewState();
		state.context = activity;
		state.stateW = laatste;
		state.animX = state.animY = findMatch(laatste.destination, laatste.asp);
		state.offsetU = vorige.platformView.getContentLeft() + 45;
		state.offsetS = vorige.offsetS - 211;
		// The last ride's rails are extended 211 up to the destination, which reuses them as its
		// railsTop so placeClock sees their bus state.
		vorige.railsTop.top -= 211;
		vorige.railsTop.height += 211;
		addPlaceSign(state, stations, laatste.destination);
		state.platformSign.top = state.offsetS;
		addPerronView(state.animY.isUnknown() ? 0 : state.animY.offset, state, true);
		// The destination sign ends 25 past the platform's content left.
		placeSign(state, state.platformView.getContentLeft());
		state.railsTop = vorige.railsTop;
		placeClock(state, laatste.plusArrival, laatste.arrival);
		klok.add(state.clockMain);
		// Aboard the last ride the arrow points at the arrival here, with the minutes until it; once that has passed, none.
		if (!huidigeGevonden && laatste.getAdjustedArrival().isNotBefore(item)) {
			TijdPijlView pijl = new TijdPijlView(activity);
			setupTimeArrow(state, item, pijl, scale);
			pijl.setGestippeld(false);
			pijl.setMinuten(item.minutesUntil(laatste.getAdjustedArrival()));
			positionArrow(state, pijl);
			tijdPijl.add(pijl);
		}
		// The destination sign is dark when it is the via station.
		state.platformSign.kleuren = laatste.destination.equals(via);
		state.platformSign.kleurenInstellen();
		borden.add(state.platformSign);
		perrons.add(state.platformView);
	}
}
