package app.store;

import android.graphics.Color;
import android.os.Build;

import app.codes.ClockTime;
import app.codes.DateTime;
import app.state.BoxGeometry;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Small text, number and layout helpers shared by the whole app.
 */
public class StringUtils {

	/**
	 * Splits s on every occurrence of the literal character sep; empty parts are kept, so
	 * "a--b" gives "a", "", "b".
	 */
	public static String[] split(char sep, String s) {
		ArrayList<String> parts = new ArrayList<>();
		int start = 0;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == sep) {
				parts.add(s.substring(start, i));
				start = i + 1;
			}
		}
		parts.add(s.substring(start));
		return parts.toArray(new String[0]);
	}

	/**
	 * The dot fields of one part of a trip code "HHMM-TRAIN.FROM.TO.K-…": part 1 is the first
	 * ride, -1 the last. "1020-IC3045.Ut.Ae.1" with part 1 gives "IC3045", "Ut", "Ae", "1".
	 */
	public static String[] parseRouteParts(int part, String code) {
		String[] parts = split('-', code);
		return split('.', parts[part < 0 ? parts.length + part : part]);
	}

	/**
	 * Joins the parts with sep between them; a null array gives "" and a null part stands as
	 * an empty one.
	 */
	public static String join(String[] parts, char sep) {
		if (parts == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append(sep);
			}
			if (parts[i] != null) {
				sb.append(parts[i]);
			}
		}
		return sb.toString();
	}

	/**
	 * Integer.parseInt: throws NumberFormatException on anything but a whole number.
	 */
	public static int parseInt(String s) {
		return Integer.parseInt(s);
	}

	/**
	 * Whether lo <= v <= hi.
	 */
	public static boolean inRange(int v, int lo, int hi) {
		return v >= lo && v <= hi;
	}

	/**
	 * The part before the first '/', or all of s: "IC3045/3046" gives "IC3045".
	 */
	public static String getFirstCode(String s) {
		int i = s.indexOf('/');
		return i < 0 ? s : s.substring(0, i);
	}

	/**
	 * The part after the first '/', or all of s when there is none.
	 */
	public static String getSecondCode(String s) {
		int i = s.indexOf('/');
		return i < 0 ? s : s.substring(i + 1);
	}

	/**
	 * Adds minutes to an HHMM time, carrying into the hours: 1050 plus 20 gives 1110, and whole
	 * days carry as +10000.
	 */
	public static int addMinutes(int deltaMin, int hhmm) {
		return ClockTime.fromMinutes(ClockTime.toMinutes(hhmm) + deltaMin);
	}

	/**
	 * Whether the x ranges of a and b meet; edges that touch count.
	 */
	public static boolean overlapsHorizontally(BoxGeometry a, BoxGeometry b) {
		return a.getLeftEdge() <= b.getContentLeft() && b.getLeftEdge() <= a.getContentLeft();
	}

	/**
	 * Whether the y ranges of a and b meet; edges that touch count.
	 */
	public static boolean overlapsVertically(BoxGeometry a, BoxGeometry b) {
		return a.getTopEdge() <= b.getContentBottom() && b.getTopEdge() <= a.getContentBottom();
	}

	/**
	 * Moves dt up to min when dt is earlier than min.
	 */
	public static void notBefore(DateTime min, DateTime dt) {
		if (dt.minutesBetween(min) > 0) {
			dt.date.year = min.date.year;
			dt.date.month = min.date.month;
			dt.date.day = min.date.day;
			dt.time.hour = min.time.hour;
			dt.time.minute = min.time.minute;
			dt.time.second = min.time.second;
		}
	}

	/**
	 * Whether a colour is dark enough that light text reads better on it.
	 */
	public static boolean isColorDark(int argb) {
		double luminance = 0.299 * Color.red(argb) + 0.587 * Color.green(argb) + 0.114 * Color.blue(argb);
		return luminance < 128;
	}

	/**
	 * Applies an update to the cached trip JSON: every line "name=value" puts the JSON value
	 * under that top-level name, the others stay as they were. Returns the new compact JSON.
	 */
	public static String filterByName(String reply, String cachedJson) throws JSONException {
		JSONObject trip = new JSONObject(cachedJson);
		for (String line : split('\n', reply)) {
			int eq = line.indexOf('=');
			if (eq > 0) {
				trip.put(line.substring(0, eq).trim(), new JSONTokener(line.substring(eq + 1).trim()).nextValue());
			}
		}
		return trip.toString();
	}

	/**
	 * Whether the platform asks the user for leave to post notifications (API 33 and later).
	 */
	public static boolean supportsNotificationPermission() {
		return Build.VERSION.SDK_INT >= 33;
	}
}
