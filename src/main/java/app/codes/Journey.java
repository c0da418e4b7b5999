/*
 * Builds one leg of a trip from a JSON object, and offers static lookup tables that turn letter
 * codes, numeric type codes and product strings into type codes, labels and colour values. The
 * JSON constructor sets every default first and then reads keys in a fixed order, because some
 * later steps depend on earlier ones, such as the check-in fallback on speed and the waypoint test
 * on distance. A JSONException ends parsing early and leaves trainName as the empty string. The
 * instance getters read the first or last element of stops, which is filled from "ts" at the end
 * of parsing. The static helpers use no instance state; the colour helpers need a Context only to
 * resolve colour resources.
 */
package app.codes;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;
import app.store.StringUtils;

public final class Journey implements ReisOnderdeel {

    /**
     * Result of charToType on the first character of "vv"; 0 when that letter is not in
     * charToType's table.
     */
    public int vehicleType;
    public String trainName;
    public ClockTime speed;
    /**
     * Minutes that getSpeedWithOffset adds to speed; 0 when "plusv" is absent, and it stays at
     * -32768 only if parsing stops before reading it.
     */
    public int plusSpeed;
    public boolean hasCheckIn;
    /**
     * Set only when hasCheckIn is true: the first character of a non-empty "kt" passed to
     * TripOptions.kaartCodeOf, otherwise 0.
     */
    public int kt;
    /**
     * Filled from "icv" or "ocv"; when both keys are present, "ocv" wins because it is read
     * second.
     */
    public ClockTime transferTime;
    /**
     * Taken from "incheck", then "oct", and otherwise from speed plus plusSpeed.
     */
    public ClockTime checkInTime;
    public boolean hasSupplement;
    public boolean hasSupplementK;
    public boolean hasVo;
    public int rrtbValue;
    public int rtbValue;
    /**
     * Names from the "tsn" array, kept in array order; filled only when rtb is positive and "tsn"
     * is present.
     */
    public ArrayList tsnNames;
    /**
     * One flag per comma-separated item of "tsrntb"; stays null when that key or the rtb condition
     * is missing.
     */
    public boolean[] rtbFlags;
    public String rtbPoints;
    public String fromStation;
    public String vspCode;
    public boolean notRunning;
    public boolean hasWaypoint;
    /**
     * Time read from "weg" only when "w" is absent; compared with the constructor's now argument
     * to set hasWaypoint.
     */
    public ClockTime distance;
    public String endStation;
    public String ohbCode;
    public String line;
    /**
     * Minutes that getAdjustedArrival adds to arrival; 0 when "plusa" is absent.
     */
    public int plusArrival;
    public ClockTime arrival;
    public String asp;
    public String destination;
    /**
     * -32768 marks a missing "tenb", both as the JSON default and as the value before parsing.
     */
    public int tenb;
    public boolean hasUwk;
    public boolean isOp;
    /**
     * -32768 marks a missing "lt"; getMinutesUntil counts that value as 0.
     */
    public int lt;
    /**
     * Type code from "lr2", or from "lr" when the "lr2" lookup gives 0.
     */
    public int lr;
    /**
     * Single-letter strings expanded from "bp"; empty when "bp" is absent or not one of the
     * handled letters.
     */
    public ArrayList bpList;
    /**
     * Connection2 entries from "ts" whose origin is non-empty; stays null when parsing fails
     * before the list is created.
     */
    public ArrayList stops;
    /**
     * Blank both when "dr" is absent and when it starts with 'U'.
     */
    public char direction = ' ';
    public int pit = 0;
    public int rtbit = 0;

    /**
     * Leaves every reference field null and every int at 0, apart from direction, which keeps its
     * ' ' initialiser; the stops getters check for null so they still work on such an object.
     */
    public Journey() {
    }

    /**
     * Parses one leg from root, using now only to decide hasWaypoint from the "weg" time. Keys
     * read with getString or getInt are required, and a missing one raises a JSONException, which
     * is caught at the end. Keys read with has or opt are optional and take the defaults shown.
     * Any exception other than JSONException passes out of the constructor, including the range
     * checks on the price fields.
     */
    public Journey(JSONObject root, ClockTime now) {
        // Defaults go in before the try block so that a JSONException at any later step still
        // leaves non-null ClockTimes and lists, and -32768 in the int fields that use that
        // sentinel.
        this.transferTime = new ClockTime();
        this.checkInTime = new ClockTime();
        this.tsnNames = new ArrayList();
        this.speed = new ClockTime();
        this.plusSpeed = -32768;
        this.distance = new ClockTime();
        this.plusArrival = -32768;
        this.arrival = new ClockTime();
        this.tenb = -32768;
        this.lt = -32768;
        this.bpList = new ArrayList();

        try {
            // "vv" and "trein" are required; if either is missing, parsing stops here and the
            // catch block clears trainName.
            this.vehicleType = charToType(root.getString("vv").charAt(0));
            this.trainName = root.getString("trein");
            // A missing "v" gives ClockTime(-1), and getSpeedWithOffset then builds on that value.
            this.speed = new ClockTime(root.optInt("v", -1));
            this.plusSpeed = root.optInt("plusv", 0);
            // Either key turns on check-in parsing; their values are not read here.
            this.hasCheckIn = root.has("ic") || root.has("ovc");
            if (this.hasCheckIn) {
                // The has check comes before getString because getString would throw on a missing
                // key, and the isEmpty check keeps charAt(0) from failing on an empty string.
                if (root.has("kt") && !root.getString("kt").isEmpty()) {
                    this.kt = TripOptions.kaartCodeOf(root.getString("kt").charAt(0));
                } else {
                    this.kt = 0;
                }
                // "incheck" takes priority over "oct"; only when neither is present does the time
                // fall back to speed.
                if (root.has("incheck")) {
                    this.checkInTime = new ClockTime(root.getInt("incheck"));
                } else if (root.has("oct")) {
                    this.checkInTime = new ClockTime(root.getInt("oct"));
                } else {
                    // Relies on speed and plusSpeed having been parsed above, so this block must
                    // stay after those two assignments.
                    this.checkInTime = this.getSpeedWithOffset();
                }
                if (root.has("icv")) {
                    this.transferTime = new ClockTime(root.getInt("icv"));
                }
                // Runs after the "icv" read, so "ocv" overwrites it when both are present.
                if (root.has("ocv")) {
                    this.transferTime = new ClockTime(root.getInt("ocv"));
                }
            }

            this.hasSupplement = root.has("toeslag");
            this.hasSupplementK = root.has("toeslagk");
            this.hasVo = root.has("vo");
            this.rrtbValue = root.optInt("rrtb", 0);
            this.rtbValue = root.optInt("rtb", 0);
            // The rtb data is read only when "rtb" is positive and "tsn" exists, so rtbPoints,
            // tsnNames and rtbFlags stay at their defaults otherwise.
            if (this.rtbValue > 0 && root.has("tsn")) {
                // Inside this branch "rtbpts" is required; if it is missing, a JSONException ends
                // all parsing, not just this block.
                this.rtbPoints = root.getString("rtbpts");
                JSONArray names = root.getJSONArray("tsn");
                int i = 0, n = names.length();
                while (i < n) {
                    this.tsnNames.add(names.getString(i++));
                }
                if (root.has("tsrntb")) {
                    // Example: "0,1,2" splits into three items, and the loop below, running from
                    // the last index down to 0, gives flags [false, true, true]. Every item other
                    // than exactly "0" counts as true, including empty items.
                    String[] values = StringUtils.split(',', root.getString("tsrntb"));
                    int n2 = values.length - 1;
                    boolean[] flags = new boolean[values.length];
                    while (n2 >= 0) {
                        flags[n2] = !values[n2].equals("0");
                        n2--;
                    }
                    this.rtbFlags = flags;
                }
            }

            this.fromStation = root.getString("van");
            this.vspCode = root.optString("vsp");
            this.notRunning = root.has("rijdtniet");
            this.hasWaypoint = root.has("w");
            // When "w" is present, hasWaypoint is already true and distance keeps its default
            // ClockTime.
            if (!this.hasWaypoint && root.has("weg")) {
                this.distance = new ClockTime(root.getInt("weg"));
            }
            this.endStation = root.optString("eind");
            this.ohbCode = root.optString("ohb");
            this.line = root.optString("l");

            this.plusArrival = root.optInt("plusa", 0);
            // A missing "a" passes -32768 to ClockTime, the same sentinel the int fields use.
            this.arrival = new ClockTime(root.optInt("a", -32768));
            this.asp = root.optString("asp");
            // "naar" is required; every field assigned after this line keeps its default if it is
            // missing.
            this.destination = root.getString("naar");

            this.tenb = root.optInt("tenb", -32768);
            this.hasUwk = root.has("uwk");
            this.isOp = root.has("op");
            this.lt = root.optInt("lt", -32768);
            // When "lr2" is missing, "?" is passed. A result of 0 sends the lookup to "lr", again
            // with "?" as the fallback.
            this.lr = TripOptions.typeCodeOf(root.optString("lr2", "?").charAt(0));
            if (this.lr == 0) {
                this.lr = TripOptions.typeCodeOf(root.optString("lr", "?").charAt(0));
            }
            String str = root.optString("bp");
            // Two-letter groupings expand into lists; for example "A" gives [W, C, O] and "M"
            // gives [N, C]. The five single letters are stored as they are. Any other value,
            // including the empty string for a missing key, adds nothing.
            switch (str) {
                case "M":
                    this.bpList.add("N");
                    this.bpList.add("C");
                    break;
                case "D":
                    this.bpList.add("N");
                    this.bpList.add("Z");
                    break;
                case "A":
                    this.bpList.add("W");
                    this.bpList.add("C");
                    this.bpList.add("O");
                    break;
                case "P":
                    this.bpList.add("O");
                    this.bpList.add("C");
                    break;
                case "T":
                    this.bpList.add("O");
                    this.bpList.add("W");
                    break;
                case "V":
                    this.bpList.add("W");
                    this.bpList.add("C");
                    break;
                case "Y":
                    this.bpList.add("Z");
                    this.bpList.add("C");
                    break;
                case "C":
                case "N":
                case "O":
                case "Z":
                case "W":
                    this.bpList.add(root.optString("bp"));
                    break;
            }
            this.direction = root.optString("dr", " ").charAt(0);
            // 'U' is folded into blank, so readers of direction never see 'U'.
            if (this.direction == 'U') this.direction = ' ';
            this.pit = Point.secondLetterValue(root.optString("pit", " ").charAt(0));
            this.rtbit = root.optInt("rtbit", 0);
            // The four values are only range-checked and not stored: lak and te must be 0..650, k
            // 0..100 and prijs 0..5000. An out-of-range value throws a NullPointerException, which
            // the JSONException handler below does not catch.
            if (root.has("prijs")) {
                int lak = root.optInt("lak", 0);
                int te = root.optInt("te", 0);
                int k = root.optInt("k", 0);
                int prs = root.getInt("prijs");
                if (lak < 0 || lak > 650) throw new NullPointerException("Ongeldige LAK");
                if (te < 0 || te > 650) throw new NullPointerException("Ongeldige afstand");
                if (k < 0 || k > 100) throw new NullPointerException("Ongeldige korting");
                if (prs < 0 || prs > 5000) throw new NullPointerException("Ongeldige prijs");
            }

            // Only applies when "w" was absent and a now is given. For example, a "weg" time that
            // is not after now sets hasWaypoint to true, and a later one leaves it false.
            if (now != null && !now.isUnset() && !this.hasWaypoint && this.distance != null && !this.distance.isUnset()) {
                this.hasWaypoint = this.distance.isNotAfter(now);
            }

            JSONArray stops;
            // The list is created only here, so a JSONException earlier leaves stops null. This is
            // why every stops getter checks for null as well as for an empty list.
            this.stops = new ArrayList();
            if (root.has("ts")) {
                stops = root.getJSONArray("ts");
                int i2 = 0;
                int n2 = stops.length();
                while (i2 < n2) {
                    JSONObject stop = stops.getJSONObject(i2);
                    Connection2 connection = new Connection2(stop);
                    // Entries with an empty origin are dropped, so index 0 in the getters means
                    // the first entry that has an origin, not the first element of "ts".
                    if (!connection.origin.isEmpty()) this.stops.add(connection);
                    i2++;
                }
            }
        } catch (JSONException e) {
            // The object stays in use after this, partly filled up to the failing key, and the
            // empty trainName is the sign that parsing failed.
            e.printStackTrace();
            trainName = "";
        }
    }

    /**
     * Only codes 1, 14, 5, 6, 11 and 12 get their own colour resource; every other value,
     * including 0, gets the last fallback in the chain.
     */
    public static int getOperatorColor(Context context, int i) {
        return i != 1 ? i != 14 ? i != 5 ? i != 6 ? i != 11 ? i != 12 ? ContextCompat.getColor(context, 2131099848) : ContextCompat.getColor(context, 2131099680) : ContextCompat.getColor(context, 2131099849) : ContextCompat.getColor(context, 2131099653) : ContextCompat.getColor(context, 2131099649) : ContextCompat.getColor(context, 2131099655) : ContextCompat.getColor(context, 2131099684);
    }

    /**
     * Uses the same six codes and fallback structure as getOperatorColor, but resolves a second
     * set of colour resources.
     */
    public static int getOperatorSecondaryColor(Context context, int i) {
        return i != 1 ? i != 14 ? i != 5 ? i != 6 ? i != 11 ? i != 12 ? ContextCompat.getColor(context, 2131099734) : ContextCompat.getColor(context, 2131099679) : ContextCompat.getColor(context, 2131099693) : ContextCompat.getColor(context, 2131099652) : ContextCompat.getColor(context, 2131099650) : ContextCompat.getColor(context, 2131099657) : ContextCompat.getColor(context, 2131099686);
    }

    /**
     * Letters not listed return 0, and 13 is never produced. For every non-zero result, typeToChar
     * gives back the same letter; for example, 'N' gives 1 and typeToChar(1) gives 'N'.
     */
    public static int charToType(char ch2) {
        int i = 0;
        switch (ch2) {
            case 'A':
                i = 6;
                break;
            case 'B':
                i = 7;
                break;
            case 'C':
                i = 8;
                break;
            case 'D':
                i = 9;
                break;
            case 'E':
                i = 10;
                break;
            case 'H':
                i = 3;
                break;
            case 'I':
                i = 4;
                break;
            case 'N':
                i = 1;
                break;
            case 'O':
                i = 5;
                break;
            case 'R':
                i = 11;
                break;
            case 'S':
                i = 12;
                break;
            case 'U':
                i = 2;
                break;
            case 'W':
                i = 14;
                break;
            case 'X':
                i = 15;
                break;
            case 'Y':
                i = 16;
                break;
        }
        return i;
    }

    /**
     * Despite the name, returns a colour value, not an icon resource. The trimmed product string
     * is first sorted into one of 31 groups, and the second switch turns the group into a colour;
     * a string that matches no case leaves the group at 0 and gets the fallback colour. A string
     * shorter than two characters makes substring throw.
     */
    public static int getProductIcon(Context context, String str) {
        String str2;
        int i = 0;
        int indexOf = str.indexOf("/");
        // Each part loses its last two characters and is marked with "__"
        if (indexOf > 0) {
            // Example: "IC1234/IC5678" has "/" at index 6, so this builds "IC12" + "__" + "/IC56"
            // + "__", giving "IC12__/IC56__". Without a slash, "SP4321" becomes "SP43__".
            str2 = str.substring(0, indexOf - 2) + "__" + str.substring(indexOf, str.length() - 2) + "__";
        } else {
            str2 = str.substring(0, str.length() - 2) + "__";
        }
        // Each case label is matched exactly, so the order of the two train parts matters; that is
        // why both orders of a pair appear as separate labels.
        switch (str2) {
            case "IC11__":
            case "IC15__":
            case "IC18__":
            case "IC101__":
            case "IC121__":
            case "SP15__/SP58__":
            case "IC18__/IC26__":
            case "IC2011__":
            case "IC2015__":
            case "IC2018__":
            case "IC3011__":
            case "IC3018__":
            case "IC7001__":
            case "IC7011__":
            case "IC7015__":
            case "IC7018__":
            case "IC7118__":
            case "IC7511__":
            case "IC15__/IC36__":
            case "IC15__/IC58__":
            case "IC36__/IC15__":
            case "IC1__":
            case "IC2__":
            case "IC58__/IC15__":
            case "IC7018__/IC15__":
            case "IC18__/IC287__":
            case "IC287__/IC18__":
            case "IC26__/IC18__":
                i = 1;
                break;
            case "IC16__":
            case "IC30__":
            case "IC40__":
            case "IC74__":
            case "IC96__":
            case "IC351__":
            case "IC30__/IC285__":
            case "IC7007__/IC16__":
            case "IC7030__/IC20__":
            case "IC2016__":
            case "IC2030__":
            case "IC2116__":
            case "IC2130__":
            case "IC3016__":
            case "IC3030__":
            case "IC3116__":
            case "IC16__/IC18__":
            case "IC7016__":
            case "IC7030__":
            case "IC7040__":
            case "IC7116__":
            case "IC7130__":
            case "IC7516__":
            case "IC7530__":
            case "IC7024__/IC30__":
            case "IC37__/IC30__":
            case "IC285__/IC30__":
            case "IC7037__/IC30__":
            case "IC74__/IC48__":
            case "IC48__/IC74__":
                i = 2;
                break;
            case "IC17__":
            case "IC23__":
            case "IC24__":
            case "IC24__/IC26__":
            case "IC117__":
            case "IC205__":
            case "IC235__":
            case "SP2016__":
            case "SP16__":
            case "IC17__/IC116__":
            case "SP7016__":
            case "IC7006__/IC24__":
            case "SP116__":
            case "IC7005__/IC24__":
            case "IC2017__":
            case "IC2024__":
            case "IC2117__":
            case "IC3017__":
            case "IC3024__":
            case "IC7017__":
            case "IC7023__":
            case "IC7024__":
            case "IC7117__":
            case "IC7517__":
            case "IC16__/IC117__":
            case "IC7021__/IC24__":
            case "IC117__/IC16__":
            case "IC26__/IC24__":
                i = 3;
                break;
            case "IC19__":
            case "IC26__":
            case "IC58__":
            case "IC81__":
            case "IC5__/IC20__":
            case "IC5__/IC88__":
            case "IC126__":
            case "IC240__":
            case "IC88__/IC5__":
            case "IC7007__/IC6__":
            case "SP7005__":
            case "IC6__/IC126__":
            case "IC2005__":
            case "IC2019__":
            case "IC2026__":
            case "IC2126__":
            case "IC3005__":
            case "IC7005__":
            case "IC7026__":
            case "IC7126__":
            case "IC5__":
            case "IC20__/IC5__":
                i = 4;
                break;
            case "IC20__":
            case "IC32__":
            case "IC92__":
            case "IC111__":
            case "IC132__":
            case "IE101__":
            case "IE102__":
            case "IC20__/IC35__":
            case "SP256__":
            case "IC2111__":
            case "IC7020__":
            case "IE1__":
            case "IE2__":
            case "IE3__":
            case "IE4__":
            case "IC35__/IC20__":
                i = 5;
                break;
            case "IC21__":
            case "IC22__":
            case "IC116__":
            case "IC122__":
            case "IC222__":
            case "SP2059__":
            case "SP59__":
            case "SP160__":
            case "IC22__/IC122__":
            case "IC2022__":
            case "IC2072__":
            case "IC3021__":
            case "IC3022__":
            case "IC3122__":
            case "IC7021__":
            case "IC7022__":
            case "IC7046__":
            case "IC7048__":
            case "IC7122__":
            case "IC7522__":
            case "IC122__/IC22__":
            case "IC7024__/IC21__":
            case "IC116__/IC17__":
            case "IC7037__/IC21__":
                i = 6;
                break;
            case "IC27__":
            case "IC28__":
            case "IC39__":
            case "IC139__":
            case "SP2081__":
            case "SP3081__":
            case "SP62__":
            case "SP81__":
            case "SP7007__":
            case "SP7081__":
            case "IC7007__/IC15__":
            case "IC26__/IC7__":
            case "IC7030__/IC39__":
            case "SP140__":
            case "IC31__/IC7__":
            case "IC21__/IC8__":
            case "IC39__/IC145__":
            case "IC7007__/IC116__":
            case "IC2007__":
            case "IC2008__":
            case "IC2039__":
            case "IC2107__":
            case "IC28__/IC8__":
            case "IC3007__":
            case "IC3008__":
            case "IC3027__":
            case "IC3039__":
            case "IC7007__":
            case "IC7008__":
            case "IC7012__":
            case "IC7028__":
            case "IC7039__":
            case "IC7107__":
            case "IC7507__":
            case "IC8__/IC287__":
            case "IC145__/IC39__":
            case "IC287__/IC7__":
            case "IC7__":
            case "IC8__":
            case "SP7__":
            case "IC116__/IC7__":
            case "IC287__/IC39__":
            case "IC7__/IC287__":
            case "IC8__/IC21__":
            case "IC8__/IC28__":
            case "IC8__/IC29__":
            case "IC29__/IC8__":
            case "IC7036__/IC39__":
            case "IC7__/IC22__":
            case "IC7__/IC26__":
                i = 7;
                break;
            case "IC29__":
            case "IC234__":
            case "IC88__/IC6__":
            case "SP2090__":
            case "SP90__":
            case "SP7090__":
            case "SP40__/SP69__":
            case "IC7030__/IC29__":
            case "IC7029__/IC14__":
            case "IC29__/IC285__":
            case "IC1029__":
            case "IC2006__":
            case "IC2029__":
            case "IC3006__":
            case "IC3029__":
            case "IC7006__":
            case "IC7029__":
            case "IC7129__":
            case "IC6__":
            case "IC7018__/IC5__":
            case "IC20__/IC6__":
            case "SP69__/SP40__":
            case "IC6__/IC20__":
            case "IC6__/IC88__":
                i = 8;
                break;
            case "IC31__":
            case "IC286__":
            case "IC7007__/IC31__":
            case "IC2031__":
            case "IC2234__":
            case "IC3031__":
            case "IC16__/IC31__":
            case "IC7031__":
            case "IC116__/IC31__":
            case "IC7018__/IC31__":
            case "IC31__/IC116__":
            case "IC31__/IC16__":
            case "IC31__/IC18__":
                i = 9;
                break;
            case "IC34__":
            case "IC36__":
            case "IC43__":
            case "IC45__":
            case "IC61__":
            case "IC99__":
            case "IC145__":
            case "SP7158__/SP46__":
            case "SP2046__":
            case "SP2069__":
            case "SP2078__":
            case "SP2146__":
            case "SP3046__":
            case "SP3069__":
            case "SP3078__":
            case "SP3146__":
            case "SP18__":
            case "SP34__":
            case "SP45__":
            case "SP46__":
            case "SP68__":
            case "SP69__":
            case "SP78__":
            case "SP82__":
            case "SP83__":
            case "SP84__":
            case "SP99__":
            case "SP7018__":
            case "SP7046__":
            case "SP7069__":
            case "SP7078__":
            case "SP7146__":
            case "SP7546__":
            case "SP7569__":
            case "SP146__":
            case "SP169__":
            case "SP183__":
            case "SP184__":
            case "IC2036__":
            case "IC2045__":
            case "IC3036__":
            case "IC7034__":
            case "IC7036__":
            case "IC7045__":
            case "IC7234__":
            case "IC7545__":
            case "SP146__/SP46__":
            case "53__":
            case "SP78__/SP69__":
            case "SP54__/SP48__":
            case "SP7069__/SP60__":
            case "SP7146__/SP46__":
            case "SP51__/SP46__":
            case "SP46__/SP146__":
            case "SP48__/SP54__":
            case "SP7040__/SP69__":
            case "SP46__/SP51__":
            case "SP69__/SP67__":
            case "SP69__/SP78__":
            case "SP67__/SP69__":
                i = 10;
                break;
            case "IC35__":
            case "IC37__":
            case "IC24__/IC35__":
            case "IC24__/IC37__":
            case "IC135__":
            case "IC37__/IC139__":
            case "IC2035__":
            case "IC2037__":
            case "IC3035__":
            case "IC3037__":
            case "IC7035__":
            case "IC7037__":
            case "IC7135__":
            case "IC37__/IC24__":
            case "IC7021__/IC37__":
            case "IC35__/IC24__":
            case "IC139__/IC35__":
            case "IC139__/IC37__":
            case "IC135__/IC35__":
            case "IC35__/IC135__":
            case "IC35__/IC139__":
                i = 11;
                break;
            case "IC48__":
            case "SP2022__":
            case "SP2041__":
            case "SP2048__":
            case "SP2057__":
            case "SP2075__":
            case "SP2096__":
            case "SP3048__":
            case "SP41__":
            case "SP42__":
            case "SP48__":
            case "SP57__":
            case "SP75__":
            case "SP96__":
            case "SP7022__":
            case "SP7048__":
            case "SP7057__":
            case "SP7096__":
            case "SP7122__":
            case "SP7548__":
            case "SP287__":
            case "SP57__/SP146__":
            case "IC2048__":
            case "SP146__/SP57__":
            case "SP57__/SP46__":
            case "SP76__/SP75__":
            case "SP75__/SP76__":
            case "SP96__/SP67__":
            case "SP46__/SP57__":
            case "SP67__/SP96__":
                i = 12;
                break;
            case "IC63__":
            case "SP2040__":
            case "SP2044__":
            case "SP2054__":
            case "SP2055__":
            case "SP2056__":
            case "SP2060__":
            case "SP2070__":
            case "SP3040__":
            case "SP3044__":
            case "SP3056__":
            case "SP3060__":
            case "SP40__":
            case "SP43__":
            case "SP44__":
            case "SP54__":
            case "SP55__":
            case "SP56__":
            case "SP60__":
            case "SP61__":
            case "SP65__":
            case "SP67__":
            case "SP70__":
            case "SP7040__":
            case "SP7043__":
            case "SP7044__":
            case "SP7056__":
            case "SP7060__":
            case "SP7070__":
            case "SP7140__":
            case "SP7540__":
            case "SP7056__/SP56__":
            case "SP40__/SP46__":
            case "SP2040__/SP46__":
            case "SP154__":
            case "SP156__":
            case "SP254__":
            case "SP285__":
            case "SP286__":
            case "SP60__/SP285__":
            case "SP61__/SP60__":
            case "SP60__/SP44__":
            case "SP60__/SP61__":
            case "285__":
            case "SP56__/SP283__":
            case "SP285__/SP158__":
            case "SP285__/SP60__":
            case "SP96__/SP44__":
            case "SP7040__/SP46__":
            case "SP283__/SP56__":
            case "SP46__/SP40__":
            case "SP44__/SP60__":
            case "SP44__/SP96__":
                i = 13;
                break;
            case "IC88__":
            case "IC90__":
            case "IC288__":
            case "SP7158__/SP58__":
            case "SP2050__":
            case "SP2051__":
            case "SP2058__":
            case "SP2076__":
            case "SP2088__":
            case "SP2158__":
            case "SP3051__":
            case "SP50__":
            case "SP51__":
            case "SP58__":
            case "SP76__":
            case "SP88__":
            case "SP89__":
            case "SP7025__":
            case "SP7050__":
            case "SP7051__":
            case "SP7058__":
            case "SP7076__":
            case "SP7158__":
            case "SP7550__":
            case "SP88__/SP60__":
            case "SP151__":
            case "SP158__":
            case "IC67__/IC88__":
            case "SP60__/SP88__":
            case "SP59__/SP51__":
            case "IC2088__":
            case "IC7088__":
            case "IC7588__":
            case "288__":
            case "SP7043__/SP158__":
            case "SP51__/SP43__":
            case "SP51__/SP59__":
            case "SP50__/SP51__":
            case "SP158__/SP33__":
            case "SP158__/SP58__":
            case "SP58__/SP158__":
            case "SP33__/SP158__":
            case "SP43__/SP51__":
                i = 14;
                break;
            case "ID10__":
            case "ID11__":
            case "ID18__":
            case "ID24__":
            case "ID92__":
            case "ID96__":
            case "IT91__":
            case "ID124__":
            case "ID9__/ID10__":
            case "ID9__/ID11__":
            case "ID9__":
            case "ID3009__":
            case "ID11__/ID10__":
            case "IC10__/IC11__":
            case "ID10__/ID11__":
            case "ID11__/ID9__":
            case "ED95__":
                i = 15;
                break;
            case "S3203__":
            case "S203__":
            case "202__":
                i = 16;
                break;
            case "SP66__/SP44__":
            case "SP149__/SP158__":
            case "IC259__":
            case "IC287__":
            case "SP2049__":
            case "SP2052__":
            case "SP2063__":
            case "SP2064__":
            case "SP2066__":
            case "SP2073__":
            case "SP2074__":
            case "SP2079__":
            case "SP2149__":
            case "SP3064__":
            case "SP3066__":
            case "SP3074__":
            case "SP47__":
            case "SP49__":
            case "SP52__":
            case "SP63__":
            case "SP64__":
            case "SP66__":
            case "SP73__":
            case "SP74__":
            case "SP77__":
            case "SP7049__":
            case "SP7052__":
            case "SP7063__":
            case "SP7064__":
            case "SP7066__":
            case "SP7073__":
            case "SP7074__":
            case "SP7079__":
            case "SP7566__":
            case "SP7574__":
            case "SP7579__":
            case "SP64__/SP52__":
            case "SP40__/SP73__":
            case "SP149__":
            case "SP164__":
            case "SP166__":
            case "SP149__/SP56__":
            case "SP149__/SP58__":
            case "IC2073__":
            case "IC7073__":
            case "SP49__/SP158__":
            case "SP56__/SP49__":
            case "SP158__/SP149__":
            case "341__":
            case "SP7046__/SP63__":
            case "SP52__/SP64__":
            case "SP74__/SP47__":
            case "SP56__/SP149__":
            case "SP49__/SP56__":
            case "SP73__/SP40__":
            case "SP47__/SP74__":
            case "SP158__/SP49__":
            case "SP58__/SP149__":
            case "SP44__/SP66__":
                i = 17;
                break;
            case "IC179__":
            case "SP3079__":
            case "SP79__":
            case "SP85__":
            case "SP179__":
            case "SP279__":
                i = 18;
                break;
            case "IC214__":
            case "IC215__":
            case "IC285__":
            case "SP2033__":
            case "SP3033__":
            case "S351__":
            case "SP33__":
            case "SP36__":
            case "SP7033__/SP43__":
            case "SP7033__":
            case "IC2033__":
            case "IC2085__":
            case "IC7033__":
            case "IC7214__":
            case "IC7285__":
            case "SP33__/SP46__":
                i = 19;
                break;
            case "SP2086__":
            case "SP86__":
            case "SP87__":
            case "71__":
            case "72__":
            case "172__":
            case "3072__":
                i = 20;
                break;
            case "S138__":
            case "38__":
            case "80__":
            case "138__":
            case "310__":
            case "S38__":
                i = 21;
                break;
            case "S189__":
            case "S198__":
            case "S308__":
            case "S321__":
            case "S350__":
            case "S367__":
            case "S368__":
            case "S370__":
            case "308__":
            case "320__":
            case "321__":
            case "322__":
            case "323__":
            case "350__":
            case "352__":
            case "354__":
            case "367__":
            case "368__":
            case "370__":
            case "371__":
            case "376__":
            case "3322__":
            case "7322__":
                i = 22;
                break;
            case "S304__":
            case "S372__":
            case "304__":
            case "311__":
            case "324__":
            case "372__":
            case "377__":
            case "S80__":
                i = 23;
                break;
            case "S363__":
            case "S369__":
            case "S373__":
            case "S380__":
            case "178__":
            case "309__":
            case "325__":
            case "351__":
            case "355__":
            case "363__":
            case "369__":
            case "373__":
            case "374__":
            case "380__":
            case "7309__":
                i = 24;
                break;
            case "S379__":
            case "201__":
            case "375__":
            case "379__":
                i = 25;
                break;
            case "SP313__":
            case "SP314__":
            case "340__":
                i = 26;
                break;
            case "200__":
            case "567__":
                i = 27;
                break;
            case "203__":
                i = 28;
                break;
            case "307__":
                i = 29;
                break;
            case "312__":
            case "397__":
                i = 30;
                break;
            case "378__":
                i = 31;
                break;
        }
        // Group numbers 1 to 31 each map to one colour resource, and the fallback after the switch
        // covers group 0.
        switch (i) {
            case 1:
                return ContextCompat.getColor(context, 2131099691);
            case 2:
                return ContextCompat.getColor(context, 2131099705);
            case 3:
                return ContextCompat.getColor(context, 2131099666);
            case 4:
                return ContextCompat.getColor(context, 2131099670);
            case 5:
                return ContextCompat.getColor(context, 2131099669);
            case 6:
                return ContextCompat.getColor(context, 2131099667);
            case 7:
                return ContextCompat.getColor(context, 2131099690);
            case 8:
                return ContextCompat.getColor(context, 2131099681);
            case 9:
                return ContextCompat.getColor(context, 2131099671);
            case 10:
                return ContextCompat.getColor(context, 2131099697);
            case 11:
                return ContextCompat.getColor(context, 2131099662);
            case 12:
                return ContextCompat.getColor(context, 2131099660);
            case 13:
                return ContextCompat.getColor(context, 2131099659);
            case 14:
                return ContextCompat.getColor(context, 2131099688);
            case 15:
                return ContextCompat.getColor(context, 2131099704);
            case 16:
                return ContextCompat.getColor(context, 2131099696);
            case 17:
                return ContextCompat.getColor(context, 2131099701);
            case 18:
                return ContextCompat.getColor(context, 2131099673);
            case 19:
                return ContextCompat.getColor(context, 2131099699);
            case 20:
                return ContextCompat.getColor(context, 2131099663);
            case 21:
                return ContextCompat.getColor(context, 2131099674);
            case 22:
                return ContextCompat.getColor(context, 2131099692);
            case 23:
                return ContextCompat.getColor(context, 2131099665);
            case 24:
                return ContextCompat.getColor(context, 2131099702);
            case 25:
                return ContextCompat.getColor(context, 2131099698);
            case 26:
                return ContextCompat.getColor(context, 2131099695);
            case 27:
                return ContextCompat.getColor(context, 2131099658);
            case 28:
                return ContextCompat.getColor(context, 2131099700);
            case 29:
                return ContextCompat.getColor(context, 2131099676);
            case 30:
                return ContextCompat.getColor(context, 2131099675);
            case 31:
                return ContextCompat.getColor(context, 2131099682);
        }
        return ContextCompat.getColor(context, 2131099672);
    }

    /**
     * Reverses charToType for codes 1 to 12 and 14 to 16. Code 13, 0 and every other value give
     * '?', and charToType maps '?' back to 0.
     */
    public static char typeToChar(int i) {
        switch (i) {
            case 1:
                return 'N';
            case 2:
                return 'U';
            case 3:
                return 'H';
            case 4:
                return 'I';
            case 5:
                return 'O';
            case 6:
                return 'A';
            case 7:
                return 'B';
            case 8:
                return 'C';
            case 9:
                return 'D';
            case 10:
                return 'E';
            case 11:
                return 'R';
            case 12:
                return 'S';
            case 13:
            default:
                return '?';
            case 14:
                return 'W';
            case 15:
                return 'X';
            case 16:
                return 'Y';
        }
    }

    /**
     * 0 gives "??", and codes 4, 8 and 15 get fixed short strings. Every other code falls through
     * to getOperatorName, so it gets the full name, or "???" when the code is unknown.
     */
    public static String getOperatorCode(int i) {
        if (i == 0) return "??";
        if (i != 4) {
            if (i != 8) {
                if (i == 15) {
                    return "B";
                }
                return getOperatorName(i);
            }
            return "XX";
        }
        return "NS";
    }

    /**
     * Codes 1 to 3 share one name; 0, 13 and any value above 16 return "???".
     */
    public static String getOperatorName(int i) {
        switch (i) {
            default:
                return "???";
            case 1:
            case 2:
            case 3:
                return "NS";
            case 4:
                return "NS International";
            case 5:
                return "Abellio";
            case 6:
                return "Arriva";
            case 7:
                return "Breng";
            case 8:
                return "Connexxion";
            case 9:
                return "DB";
            case 10:
                return "Eurobahn";
            case 11:
                return "R-net";
            case 12:
                return "Keolis";
            case 14:
                return "Blauwnet";
            case 15:
                return "NMBS";
            case 16:
                return "RRReis";
        }
    }

    /**
     * Takes the first two characters, keeps only the first when the second is a digit, and empties
     * the prefix when that single character is a digit too. For example, "IC1234" gives "IC",
     * "S123" gives "S", and "1234" gives "" and so "Stoptrein". Strings shorter than two
     * characters make substring throw.
     */
    public static String getTrainTypeName(String str) {
        String substring = str.substring(0, 2);
        String substring2 = substring.substring(1, 2);
        String substring3 = "0123456789";
        if (substring3.contains(substring2)) {
            substring = substring.substring(0, 1);
        }
        // Only a single digit can reach this test, because a two-character prefix reaching here
        // has a non-digit second character and so is not a substring of "0123456789".
        if (substring3.contains(substring)) {
            substring = "";
        }
        switch (substring) {
            case "":
                return "Stoptrein";
            default:
                return "Vervoermiddel";
            case "ED":
                return "Eurocity Direct";
            case "IE":
                return "ICE International";
            case "S":
                return "Sneltrein";
            case "SP":
                return "Sprinter";
            case "IC":
                return "Intercity";
            case "ID":
                return "Intercity Direct";
            case "IT":
                return "Int. trein";
            case "bu":
                // Only the character at index 11 decides between the two bus labels; a "bu" string
                // of 11 characters or fewer is always "Bus".
                if (str.length() > 11) {
                    char charAt = str.charAt(11);
                    if (charAt == '5' || charAt == '6') {
                        return "Snelbus";
                    }
                }
                return "Bus";
        }
    }

    /**
     * Returns false only when both codes fall in the same group: {1, 2, 3, 4, 11, 15}, {5, 6, 7,
     * 8}, or, for 9, 10, 12, 14 and 16, the same code twice. For example, (1, 4) gives false, (1,
     * 5) gives true, (9, 10) gives true and (9, 9) gives false. A first code of 0, 13 or one not
     * listed always gives true.
     */
    public static boolean isTransferAllowed(int i, int i2) {
        boolean z = false;
        switch (i) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
            case 15:
                if (!(i2 == 1 || i2 == 2 || i2 == 3 || i2 == 4 || i2 == 11 || i2 == 15)) {
                    z = true;
                }
                return z;
            case 5:
            case 6:
            case 7:
            case 8:
                if (!(i2 == 6 || i2 == 7 || i2 == 8 || i2 == 5)) {
                    z = true;
                }
                return z;
            case 9:
            case 10:
            case 12:
            case 14:
            case 16:
                if (i != i2) {
                    z = true;
                }
                return z;
            default:
                return true;
        }
    }

    /**
     * Builds a new ClockTime from arrival and adds plusArrival minutes to it. A -32768 plusArrival
     * is only possible if parsing stopped before "plusa" was read.
     */
    public final ClockTime getAdjustedArrival() {
        ClockTime clockTime = new ClockTime(this.arrival);
        clockTime.addMinutes(this.plusArrival);
        return clockTime;
    }

    /**
     * Returns the first stop's altRoute2, or null when stops is null or empty.
     */
    public final String getFirstStation() {
        if (this.stops != null && this.stops.size() > 0) {
            String str2 = ((Connection2) this.stops.get(0)).altRoute2;
            if (str2 == null) {
                return null;
            }
            return str2;
        }
        return null;
    }

    /**
     * Despite the name, returns the first stop's alt2Delay, which getAdjustedFirstTime adds as
     * minutes; 0 when there are no stops.
     */
    public final int getFirstStopIndex() {
        return (this.stops == null || this.stops.size() <= 0) ? 0 : ((Connection2) this.stops.get(0)).alt2Delay;
    }

    /**
     * Pairs the first stop's alt2Platform time with its alt2Delay minutes, building a new
     * ClockTime from hhmm before adding, and returns null when there are no stops.
     */
    public final ClockTime getAdjustedFirstTime() {
        ClockTime firstArrival = getFirstArrival();
        if (firstArrival != null) {
            firstArrival = new ClockTime(firstArrival.hhmm);
            firstArrival.addMinutes(getFirstStopIndex());
        }
        return firstArrival;
    }

    /**
     * Returns the first stop's alt2Platform, or null when there are no stops; getAdjustedFirstTime
     * uses it as the base time.
     */
    public final ClockTime getFirstArrival() {
        return (this.stops == null || this.stops.size() <= 0) ? null : ((Connection2) this.stops.get(0)).alt2Platform;
    }

    /**
     * Returns the first stop's altRoute, or null when stops is null or empty.
     */
    public final String getFirstLine() {
        if (this.stops != null && this.stops.size() > 0) {
            String str2 = ((Connection2) this.stops.get(0)).altRoute;
            if (str2 == null) {
                return null;
            }
            return str2;
        }
        return null;
    }

    /**
     * Mirrors getAdjustedFirstTime with the other field pair: the first stop's altPlatform time
     * plus its altDelay minutes, or null when there are no stops.
     */
    public final ClockTime getFirstDeparture() {
        ClockTime clockTime = (this.stops == null || this.stops.size() <= 0) ? null : ((Connection2) this.stops.get(0)).altPlatform;
        if (clockTime != null) {
            clockTime = new ClockTime(clockTime.hhmm);
            int i = 0;
            clockTime.addMinutes((this.stops == null || this.stops.size() <= 0) ? i : ((Connection2) this.stops.get(0)).altDelay);
        }
        return clockTime;
    }

    public final ClockTime getTransferTime() {
        return this.transferTime;
    }

    /**
     * isOmitted returns true for a null or empty list, so the get(0) here is only reached when at
     * least one stop exists. The result is also null when the first stop's noCheckFlag is set.
     */
    public final ClockTime getFirstUwkTime() {
        return !this.isOmitted() ? ((Connection2) this.stops.get(0)).atTime : null;
    }

    // Signed minute difference, wrapped around midnight
    public final int getMinutesUntil(ClockTime ct) {
        // Worked example in minute-of-day values: a target of 1430 and ct at 10 give (10 + 1440 -
        // 1430) % 1440 = 20, and swapping them gives 1420, then -20. The result always lies in
        // -719..720. The target is arrival plus plusArrival plus lt, with lt counting as 0 when it
        // holds -32768.
        int ctAd = this.getAdjustedArrival().hhmm;
        // The -32768 sentinel would otherwise push the target back by more than 22 days' worth of
        // minutes, so it is replaced by 0 before the addition.
        int ltMin = this.lt == -32768 ? 0 : this.lt;
        int ctLt = ClockTime.fromMinutes(ClockTime.toMinutes(ctAd) + ltMin);
        int mins = (ClockTime.toMinutes(ct.hhmm) + 1440 - ClockTime.toMinutes(ctLt)) % 1440;
        if (mins > 720) mins -= 1440;
        return mins;
    }

    public final String getTrainNumber() {
        return this.trainName;
    }

    /**
     * Used by the constructor as the check-in time when neither "incheck" nor "oct" is present, so
     * it must see speed and plusSpeed already set.
     */
    public final ClockTime getSpeedWithOffset() {
        ClockTime ct = new ClockTime(this.speed);
        ct.addMinutes(this.plusSpeed);
        return ct;
    }

    public final int getVehicleType() {
        return this.vehicleType;
    }

    /**
     * True both when there are no stops and when the first stop's noCheckFlag is set;
     * getFirstUwkTime depends on the first case to avoid indexing an empty list.
     */
    public final boolean isOmitted() {
        return (this.stops == null || this.stops.size() <= 0) || ((Connection2) this.stops.get(0)).noCheckFlag;
    }

    /**
     * Reads originDisrupted from the first stop; false when there are no stops.
     */
    public final boolean isFirstStopActive() {
        return (this.stops == null || this.stops.size() <= 0) ? false : ((Connection2) this.stops.get(0)).originDisrupted;
    }

    /**
     * Reads destinationDisrupted from the last stop, not the first, so with one stop both this
     * method and isFirstStopActive look at the same entry.
     */
    public final boolean isLastStopActive() {
        return (this.stops == null || this.stops.size() <= 0) ? false : ((Connection2) this.stops.get(this.stops.size() - 1)).destinationDisrupted;
    }

    public final boolean isNotRunning() {
        return this.notRunning;
    }
}
