package app.board.layout;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import app.codes.ClockTime;
import app.codes.Connection2;
import app.codes.DutchDate;
import app.codes.RouteOptions;
import app.codes.StationRegistry;
import app.state.BoxGeometry;
import app.state.Drawable2;
import app.store.StringUtils;
import nl.telvodex.planner.view.onderweg.KlokView;
import nl.telvodex.planner.view.onderweg.PerronView;
import nl.telvodex.planner.view.onderweg.PlaatsnaamBordView;
import nl.telvodex.planner.view.onderweg.RailsView;
import nl.telvodex.planner.view.onderweg.TreinView;
import nl.telvodex.planner.view.onderweg.TreinstelBordView;

/**
 * Builds the platform, track, train and sign views of the on-board view
 * and works out the direction and signal codes for the tracks.
 */
public final class TrackLayout {

	public ClockTime now = new ClockTime();
	public ClockTime buffer = new ClockTime();
	public ClockTime area = new ClockTime();
	public int mode = 0;
	public int colIndex = 0;
	public int lateCount = 0;
	public int bodyOffset = 0;
	public int gridX = 0;
	public int changeCount = 0;
	public int counter = 0;
	public int extraCount = 0;
	public ClockTime arrivalWindow = new ClockTime();
	public ClockTime bestSecondStart = new ClockTime();
	public ClockTime bestSecondEnd = new ClockTime();
	public ClockTime bannerBounds = new ClockTime();
	public ClockTime bestThirdEnd = new ClockTime();
	public String fifthLine;
	public ClockTime arrivalTimes;
	public String[] lookupKeys;
	public String origin;
	public float scale;
	public ClockTime departureFrom;
	public boolean highlighted;
	public String fromStation;
	public String trainNumber;
	public String caption;
	public String direction;
	public boolean active;
	public String currentName;
	public String colour;
	public ClockTime cursorArea;
	public DutchDate boardInfo;
	public String destination;
	public String platform;
	/**
	 * Each three-code entry is paired with its reverse. This is a raw ArrayList, so readers cast
	 * elements to String.
	 */
	public final ArrayList viaRoutes = new ArrayList<>(Arrays.asList(new String[]{"21 Ah Ob", "Nm Ah Ed", "Ob Ah 21",
			"Ed Ah Nm", "UO Ut UR", "UR Ut UO", "LN Gv GC", "GC Gv LN"}));
	/**
	 * Sixteen two-letter codes in a raw list of String.
	 */
	public final ArrayList stationCodes = new ArrayList<>(Arrays.asList(new String[]{"Hh", "Ak", "Hn", "Ha", "Ld", "Ae", "Rt",
			"Ro", "Ht", "Ei", "Af", "Si", "Hl", "Dv", "Zp", "Zl"}));

	public static void addTrainRoute(PlannerViewState state,
	                                 ArrayList grid,
	                                 ClockTime planExtra,
	                                 boolean isLastInRoute,
	                                 boolean hasExtraStop,
	                                 Connection2 currentJourney,
	                                 ClockTime departureTime) {
		int stav = 14;
		int geneigd = 13;
		int haltes = 10;
		// The else branch reverses the formation only when there are no stops and this is the last
		// leg.
		if (currentJourney.stops != null && currentJourney.stops.size() > 0) {
			ClockTime cTime = currentJourney.getOriginPlatformWithDelay();
			boolean isNotLastInRoute = false;
			// Strictly before. With equal times no train view is built here, but the formation is
			// still trimmed below.
			if (planExtra.isBefore(cTime)) {
				isNotLastInRoute = true;
			}

			String treinrij = currentJourney.stopTimes;
			if (isNotLastInRoute) {
				// platformSign must already exist. Here it is switched off dark, its paints are
				// rebuilt, and it is redrawn.
				state.platformSign.dark = false;
				state.platformSign.updatePaints();
				state.platformSign.invalidate();
				state.trainFourth = new TreinView(state.context);
				state.trainFourth.pendingIndex = state.railsTop.trackIndex;
				// Train name
				state.trainFourth.setLabel(state.stateW.trainName);
				// The spacer is shown only when planExtra is before departureTime shifted by -1.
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
				// True when exactly one of the two flags is set; when both are set they cancel
				// out.
				state.trainFourth.parseSegments(treinrij, isLastInRoute ^ hasExtraStop);
				state.trainFourth.route = state.stateW.vehicleType;
				state.trainFourth.updateColors();
				state.trainFourth.invalidate();
				// 14 when last in route, 13 otherwise.
				state.trainFourth.setDirection(isLastInRoute ? stav : geneigd);
				state.trainFourth.platform = state.railsTop.getId();

				// offsetS is read before it is lowered by 155. The train's startY is 103 below the
				// old offset, which is 52 below the new one.
				int previousOffset = state.offsetS;
				state.offsetS = previousOffset - 155;
				state.platformSign.signHeight = 180;
				state.trainFourth.startY = previousOffset - 103;
				// A space means no direction, and the marker colour is then left unchanged.
				if (state.stateW.direction != ' ') {
					state.trainFourth.markerColor = getTrackColor(state.stateW.direction, state.context);
				}
				// Vertical offset of the first train set sign, centred on the train parts.
				int startY = (77 - state.frameIndex * haltes) / 2 + 17;
				char lastTerm = state.nullableText.charAt(0);
				String reis = state.nullableText;
				// Shift down by the first part's size times 10 in two cases. One is when
				// hasExtraStop is set and that part stays. The other is when it is not set and
				// that part leaves. For example, "-2,3" without the extra stop moves down 20.
				if (hasExtraStop) {
					if (lastTerm != '-') {
						String naam = StringUtils.split(',', reis)[0];
						startY += StringUtils.toInt(naam) * haltes;
					}
				} else if (lastTerm == '-') {
					String naam = StringUtils.split(',', reis)[0].substring(1);
					startY += StringUtils.toInt(naam) * haltes;
				}
				String[] reisArr = StringUtils.split(',', reis);
				int ri = 0;
				// Skip the parts that leave the train.
				while (ri < reisArr.length && reisArr[ri].startsWith("-")) {
					ri++;
				}
				if (state.nullableText.contains("-")) {
					// Runs only when some part leaves. There is one sign per stop, taken from the
					// end when hasExtraStop. After each sign, startY moves down by the current
					// staying part's size times 10 and ri skips the leaving parts, so the stops
					// are matched to staying parts in order.
					for (int rs = 0; rs < currentJourney.stops.size(); rs++) {
						String stop = hasExtraStop ? (String) currentJourney.stops.get(currentJourney.stops.size() - rs - 1) : (String) currentJourney.stops.get(rs);
						TreinstelBordView view = new TreinstelBordView(state.context);
						view.setTreinstelNummer(stop);
						view.posX = state.railsTop.railLeft + 25;
						view.posY = state.trainFourth.startY + startY;
						grid.add(view);
						startY += StringUtils.toInt(reisArr[ri]) * haltes;
						ri++;
						while (ri < reisArr.length && reisArr[ri].startsWith("-")) {
							ri++;
						}
					}

				}
			}
			// Keep only the parts that stay in the train.
			String[] reisRijArr = StringUtils.split(',', treinrij);
			StringBuilder reisRijLong = new StringBuilder();
			for (String part : reisRijArr) {
				if (part.charAt(0) != '-') {
					reisRijLong.append(",").append(part);
				}
			}
			// Drops the leading comma. A formation whose parts all leave yields "".
			String reisRijString = (reisRijLong.length() > 0) ? reisRijLong.substring(1) : "";
			state.nullableText = (reisRijString);
			state.frameIndex = Connection2.sumAbsoluteValues(reisRijString);
		} else if (isLastInRoute) {
			// Reverse the formation and its flags.
			if (state.nullableText != null) {
				String[] treinrijArr = StringUtils.split(',', state.nullableText);
				String[] treinRijArr = new String[treinrijArr.length];
				int last = treinrijArr.length - 1;
				// Mirrors the order, so "3,-2,4" becomes "4,-2,3". flags below is mirrored the
				// same way, so both stay aligned if they were.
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

	public static void addClock(PlannerViewState state,
	                            float scale,
	                            ClockTime trip,
	                            int vertraging) {
		state.clockMain = new KlokView(state.context);
		if (trip != null) {
			state.clockMain.trip = trip;
			state.clockMain.updateTimes();
			state.clockMain.invalidate();
		}
		state.clockMain.vertraging = vertraging;
		// extraTrip is built from clockMain.trip after the optional replacement. With a null trip,
		// it builds on the view's own trip.
		state.clockMain.extraTrip = new ClockTime(vertraging, state.clockMain.trip);
		state.clockMain.updateTimes();
		state.clockMain.invalidate();
		state.clockMain.setAankomst(true);
		// scale must be non-zero. A positive size divided by 0f is Infinity, which Math.round
		// turns into Integer.MAX_VALUE.
		state.clockMain.iconSize = Math.round(state.clockMain.getBreedte() / scale);
		state.clockMain.iconPadding = Math.round(state.clockMain.getHoogte() / scale);
	}

	public static boolean rectsOverlap(BoxGeometry a, BoxGeometry b) {
		// -32768 marks an unknown coordinate or size.
		if (a == null || b == null ||
				a.getLeft() == -32768 || a.getTop() == -32768 ||
				a.getHeight() == -32768 || a.getWidth() == -32768 ||
				b.getLeft() == -32768 || b.getTop() == -32768 ||
				b.getHeight() == -32768 || b.getWidth() == -32768) {
			return false;
		}
		// Edges that touch count as overlap; only a gap fails. With a at left 0 and width 10, and
		// b at left 10, 0 + 10 < 10 is false, so they overlap.
		if (a.getLeft() < b.getLeft()) {
			if (a.getLeft() + a.getWidth() < b.getLeft()) {
				return false;
			}
		} else {
			if (b.getLeft() + b.getWidth() < a.getLeft()) {
				return false;
			}
		}
		if (a.getTop() < b.getTop()) {
			if (a.getTop() + a.getHeight() < b.getTop()) {
				return false;
			}
		} else {
			if (b.getTop() + b.getHeight() < a.getTop()) {
				return false;
			}
		}
		return true;
	}

	public static void addPlatform(PlannerViewState state, int left, int offsetY) {
		state.platformView = new PerronView(state.context, state.panelWidth, left, offsetY, state.animY.offset,
		                                    stripPlatformSuffix(state.animY.destLong),
		                                    stripPlatformSuffix(state.animY.originLong),
		                                    stripPlatformSuffix(state.animY.originShort),
		                                    stripPlatformSuffix(state.animY.destShort)
		);
	}

	// Returns 13 or 14, or 0 when no route matches.
	public static int getTrackState(PlannerViewState state) {
		int magKiss = 0;
		int geladen = 13;
		int uitgoed = 14;
		// offsetW 6 tests directions four then three, and 9 tests two then one. The 13 match is
		// tried first, so it wins when both match.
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

	public static void addPlaceSign(PlannerViewState state, HashMap stations,
	                                String destShort) {
		// offsetT is set first because the sign is built from it.
		state.offsetT = 108;
		state.platformSign = new PlaatsnaamBordView(state.context, state.offsetT);
		state.platformSign.lowerBean = state.panelWidth - 5;
		state.platformSign.setPlatform_number(0);
		state.platformSign.model = state.stateW.getPlatformTime();

		state.platformSign.setText(
				StationRegistry.lookupCode(destShort, stations
				)
		);
		state.platformSign.setAlignment(1);
		state.platformSign.setVariant(0);
	}

	// Returns 13 or 14, or 0 when no route matches.
	public static int getOppositeTrackState(PlannerViewState state) {
		int trackState = 0;
		int loaded = 13;
		int empty = 14;
		// The pairing is opposite to getTrackState: offsetV 9 tests four and three, and 6 tests
		// two and one.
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

	public static void addTrainView(PlannerViewState state, HashMap stations,
	                                boolean hasStar,
	                                boolean isLastInRoute,
	                                boolean hasExtraStop,
	                                int trackIndex
	) {
		state.trainVisible = false;
		state.trainFourth = new TreinView(state.context);
		state.trainFourth.pendingIndex = trackIndex;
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
		state.trainFourth.route = state.stateW.vehicleType;
		state.trainFourth.updateColors();
		state.trainFourth.invalidate();
		if (state.stateW.hasWaypoint) {
			state.trainFourth.shadow = true;
			state.trainFourth.updateColors();
			state.trainFourth.invalidate();
		}
	}

	public static void addTrainNumber      (PlannerViewState state) {
		state.trainThird = new TreinView(state.context);
		state.trainThird.pendingIndex = state.platformView.trackNo;
		state.trainThird.setLabel(state.stateW.getFirstStation());
		boolean reversed = false;
		if (state.stateW.stops != null && state.stateW.stops.size() > 0) {
			Connection2 con = ((Connection2) state.stateW.stops.get(0));
			// reversed stays false, which gives the empty four-part train, unless the first stop
			// has altRoute2 and alt2PlatformChanged.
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
			carrier = con.altCarrier2;
		}
		state.stationName = (carrier);
		boolean richting = false;
		// A null carrier keeps direction 13. Otherwise the direction is 14 when animY lacks the
		// carrier token.
		if (carrier != null) {
			richting = !state.animY.hasToken(carrier);
		}
		state.trainThird.setDirection(richting ? 14 : 13);
	}

	public static void addRails(PlannerViewState state      ,int trackIndex) {
		// railsTop must exist; only its track index is updated here.
		state.railsTop.trackIndex = trackIndex;
		// Both rail views get the same geometry but separate ids from View.generateViewId.
		state.railsLeft = new RailsView(state.context, state.panelWidth,
		                                state.offsetS, 20,
		                                0, View.generateViewId(), trackIndex
		);
		state.railsRight = new RailsView(state.context, state.panelWidth,
		                                 state.offsetS, 20,
		                                 0, View.generateViewId(), trackIndex
		);
		state.seatCenter = null;
	}

	public static void addTrainStop        (PlannerViewState state) {
		state.trainThird = new TreinView(state.context);
		state.trainThird.pendingIndex = state.platformView.trackNo;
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
		// When reversed with no positive altDuration, setSegmentCount is not called. When not
		// reversed, the count falls back to 4.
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
		// A null carrier keeps direction 13. Otherwise the direction is 14 when animY lacks the
		// carrier token.
		if (carrier != null) {
			richting = !state.animY.hasToken(carrier);
		}
		state.trainThird.setDirection(richting ? 14 : 13);
	}

	public static int getTrackStateTwo(PlannerViewState state,
	                                   int neighborState, int oppositeNeighborState,
	                                   int trackState) {
		// When flagFifth is set on both animX and animY, every branch returns 0. flagY swaps which
		// pair counts, second or eighth.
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
			// Reached with no neighbour at 14 and no matching pair.
			return 14;
		}
	}

	public static void resetState         (RouteOptions state) {
		state.alternativeRoute = (false);
		state.missedTrainAtStation = (false);
		state.trainMissed = (false);
		state.firstTrainIsBus = (false);
		state.stayOnBoard = (false);
		// A new list replaces the old one, so anything still holding the old list keeps its
		// entries.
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
		if (state.stateS == null) {
			return 0;
		}
		boolean neighborBusy = neighborState == 14 || oppositeNeighborState == 14;
		// Each stage compares its own flag pairs on animX and animY, and flagY swaps which pair is
		// tested. Stage 0 always gives 0.
		switch (state.stateS.stage) {
			case 0:
				return 0;
			case 7:
				if (state.animX.flagFifth && state.animY.flagSixth) {
					return 0;
				}
				if (!neighborBusy) {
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
				// Reached only when exactly one of flagFifth and flagSixth is set, because both
				// set already returned 0.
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
			// Stages 9 and 10 share one table.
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
				// Only the default stage lets trackState pick 14 when there is no busy neighbour.
				if (!neighborBusy) {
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

	public static void addStationSign      (PlannerViewState state,
	                                        HashMap stations,
	                                        String destShort, Connection2 stateW, int alignment) {
		state.platformSign = new PlaatsnaamBordView(state.context, 25);
		state.platformSign.setText(StationRegistry.lookupCode(
				destShort, stations));
		// The sign is dark only for alignment 32. Paints are rebuilt after dark changes, then the
		// view is redrawn.
		state.platformSign.dark = alignment == 32;
		state.platformSign.updatePaints();

		state.platformSign.invalidate();
		state.platformSign.setAlignment(6);
		// model comes from the stateW parameter, not from state.stateW.
		state.platformSign.model = stateW.getOriginPlatformWithDelay();
	}

	public static int getOppositeSignalState(PlannerViewState state,
	                                         int neighborState, int oppositeNeighborState,
	                                         int trackState) {
		if (state.stateS == null || state.stateS.stage == 0) {
			return 0;
		}
		boolean neighborBusy = neighborState == 14 || oppositeNeighborState == 14;
		// Stages 13 and 14 ignore trackState. After the first check they return 13 or 14, never 0.
		if (state.stateS.stage == 13 || state.stateS.stage == 14) {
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
		// For other stages the logic follows getTrackStateTwo, but with flagFirst, flagSeventh and
		// flagFourth.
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
	 * drawable must be a RailsView; any other type throws ClassCastException.
	 */
	public static void setRailsBounds(Drawable2 drawable, int l, int t, int r, int b, int trackIndex) {
		((RailsView) drawable).railLeft = (l);
		((RailsView) drawable).railTop = (t);
		((RailsView) drawable).railRight = (r);
		((RailsView) drawable).railBottom = (b);
		((RailsView) drawable).trackIndex = (trackIndex);
	}

}
