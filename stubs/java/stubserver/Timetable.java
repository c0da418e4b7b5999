// Stand-in for the app's journey-planning server, which cannot be reached here: the timetable of the
// stub server (StubServer), read from the plain-text files in stubs/data, and its journey planner.
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

/** Times are minutes counted from midnight of a base day; they may pass 1440 or go below 0. */
final class Timetable {
    static final int INF = Integer.MAX_VALUE / 4;

    static final class Station { String code, num, name; double lat, lon; int transfer; }
    static final class Stop { Station st; int arr, dep; String platform; }
    static final class Line { int series; String product, operator, crowding; final List<Stop> stops = new ArrayList<>(); final List<String[]> units = new ArrayList<>(); }
    static final class Disruption {
        String id, a, b, from, until, nl, en; boolean noTrains;
        /** Minutes of the daily window; from = until is all day. */
        int length() { return Math.floorMod(StubServer.minutes(until) - StubServer.minutes(from) - 1, 1440) + 1; }
    }

    /** One run of a line: the one whose first departure falls in the given hour after base midnight. */
    static final class Run {
        final Line line; final int hour;
        Run(Line line, int hour) { this.line = line; this.hour = hour; }
        int number() { return line.series + 2 * Math.floorMod(hour, 24); }
        String name() { return line.product + number(); }
        Stop stop(int i) { return line.stops.get(i); }
        int size() { return line.stops.size(); }
        int dep(int i) { return hour * 60 + stop(i).dep; }
        int arr(int i) { return hour * 60 + stop(i).arr; }
        Station terminus() { return stop(size() - 1).st; }
        int index(Station s) { for (int i = 0; i < size(); i++) if (stop(i).st == s) return i; return -1; }
        int index(String code) { for (int i = 0; i < size(); i++) if (stop(i).st.code.equals(code)) return i; return -1; }
        /** Whether stations c and d both lie on this run between stations a and b, either way round. */
        boolean within(String c, String d, String a, String b) {
            int i = index(a), k = index(b), x = index(c), y = index(d);
            return Math.min(Math.min(i, k), Math.min(x, y)) >= 0 && Math.min(x, y) >= Math.min(i, k) && Math.max(x, y) <= Math.max(i, k);
        }
        /** Crowding at a stop: the line's level, one step busier in the rush hours. */
        String crowding(int i) {
            int h = Math.floorMod((stop(i).dep >= 0 ? dep(i) : arr(i)) / 60, 24);
            boolean rush = h == 7 || h == 8 || h == 16 || h == 17;
            return rush ? (line.crowding.equals("L") ? "M" : "H") : line.crowding;
        }
        @Override public boolean equals(Object o) { return o instanceof Run && ((Run) o).line == line && ((Run) o).hour == hour; }
        @Override public int hashCode() { return line.hashCode() * 31 + hour; }
    }

    /** A ride on one run from stop index 'from' to stop index 'to'. */
    static final class Leg {
        final Run run; final int from, to;
        Leg(Run run, int from, int to) { this.run = run; this.from = from; this.to = to; }
        int dep() { return run.dep(from); }
        int arr() { return run.arr(to); }
        Station fromSt() { return run.stop(from).st; }
        Station toSt() { return run.stop(to).st; }
    }

    static final class Chain { final Leg leg; final Chain prev; Chain(Leg leg, Chain prev) { this.leg = leg; this.prev = prev; } }

    /** Where a search starts and what it must avoid. */
    static final class Query {
        Station from; int time; Chain chain;          // standing at 'from' from 'time' on, after the legs in 'chain'
        Run aboard; int aboardAt; Chain aboardBefore;  // or already on this run, boarded at stop index aboardAt
        Set<Integer> excluded = new HashSet<>();       // train numbers not to take
        Set<String> noExit = new HashSet<>();          // "number@code": do not get off there
        Set<Station> noTransfer = new HashSet<>();     // no changing trains here
        boolean oneCarrierGroup;                       // no changes that need checking out and in again
        int extra;                                     // minutes added to every transfer

        Query copy() {
            Query q = new Query();
            q.from = from; q.time = time; q.chain = chain; q.aboard = aboard; q.aboardAt = aboardAt; q.aboardBefore = aboardBefore;
            q.excluded = new HashSet<>(excluded); q.noExit = new HashSet<>(noExit); q.noTransfer = new HashSet<>(noTransfer);
            q.oneCarrierGroup = oneCarrierGroup; q.extra = extra;
            return q;
        }
    }

    final Map<String, Station> stations = new LinkedHashMap<>();
    final Map<String, int[]> stock = new HashMap<>();   // type -> {coaches, metres}
    final List<Line> lines = new ArrayList<>();
    final List<Disruption> disruptions = new ArrayList<>();
    final Path dir;
    int checkin = 4;

    Timetable(Path dir) throws IOException {
        this.dir = dir;
        for (String l : lines("timetable.txt")) {
            String[] t = l.split("\\s+");
            switch (t[0]) {
                case "checkin": checkin = Integer.parseInt(t[1]); break;
                case "station": {
                    Station s = new Station();
                    s.code = t[1]; s.num = t[2]; s.lat = Double.parseDouble(t[3]); s.lon = Double.parseDouble(t[4]);
                    s.transfer = Integer.parseInt(t[5]); s.name = String.join(" ", java.util.Arrays.copyOfRange(t, 6, t.length));
                    stations.put(s.code, s);
                    break;
                }
                case "stock": stock.put(t[1], new int[] {Integer.parseInt(t[2]), Integer.parseInt(t[3])}); break;
                case "train": {
                    Line line = new Line();
                    line.series = Integer.parseInt(t[1]); line.product = t[2]; line.operator = t[3]; line.crowding = t[4];
                    for (String u : t[5].split("\\+")) line.units.add(u.split("/"));
                    for (int i = 6; i < t.length; i++) {
                        String[] f = t[i].split(":");
                        Stop s = new Stop();
                        s.st = stations.get(f[0]);
                        if (s.st == null) throw new IOException("unknown station " + f[0] + " in: " + l);
                        s.arr = f[1].equals("-") ? -1 : Integer.parseInt(f[1]);
                        s.dep = f[2].equals("-") ? -1 : Integer.parseInt(f[2]);
                        s.platform = f[3];
                        line.stops.add(s);
                    }
                    lines.add(line);
                    break;
                }
                default: throw new IOException("unknown line in timetable.txt: " + l);
            }
        }
        for (String l : lines("disruptions.txt")) {
            String[] t = l.split("\\s+", 7), text = t[6].split("\\s*\\|\\s*");
            Disruption d = new Disruption();
            d.id = t[1]; d.a = t[2]; d.b = t[3]; d.from = t[4]; d.until = t[5]; d.nl = text[0]; d.en = text[1];
            d.noTrains = t[0].equals("uitval");
            disruptions.add(d);
        }
    }

    /** The file's lines without comments and blank lines. */
    List<String> lines(String file) throws IOException {
        List<String> out = new ArrayList<>();
        for (String l : Files.readAllLines(dir.resolve(file), StandardCharsets.UTF_8))
            if (!l.trim().isEmpty() && !l.trim().startsWith("#")) out.add(l.trim());
        return out;
    }

    int version() throws IOException { return Integer.parseInt(lines("version.txt").get(0)); }

    /** Station from field text: "Name (PP/NUM)" as the app's suggestions put it, a code, a number or a name, in any case. */
    Station resolve(String text) {
        if (text == null || text.trim().isEmpty()) return null;
        String t = text.trim();
        Matcher m = java.util.regex.Pattern.compile("^.*\\(([^()/]+)/[^()]*\\)$").matcher(t);
        if (m.matches()) t = m.group(1).trim();
        if (stations.containsKey(t)) return stations.get(t);
        for (Station s : stations.values()) if (s.code.equalsIgnoreCase(t) || s.num.equalsIgnoreCase(t) || s.name.equalsIgnoreCase(t)) return s;
        return null;
    }

    static int number(String train) {
        String d = train == null ? "" : train.replaceAll("[^0-9]", "");
        return d.isEmpty() || d.length() > 8 ? -1 : Integer.parseInt(d);
    }

    /** The run with this train number that calls at the station (any station if null) nearest to time 'ref'. */
    Run findRun(int number, Station at, int ref) {
        for (Line line : lines) {
            int d = number - line.series;
            if (d < 0 || d % 2 != 0 || d / 2 >= 24) continue;
            Run r = new Run(line, d / 2);
            int i = at == null ? 0 : r.index(at);
            if (i < 0) return null;
            int t = r.stop(i).dep >= 0 ? r.dep(i) : r.arr(i);
            return new Run(line, d / 2 + 24 * (int) Math.round((ref - t) / 1440.0));
        }
        return null;
    }

    /** The legs of a trip signature "HHMM-TRAIN.FROM.TO.K...-...", placed nearest to 'ref'; null if one is unknown. */
    List<Leg> signature(String sig, int ref) {
        String[] parts = sig == null ? new String[0] : sig.split("-");
        if (parts.length < 2) return null;
        int t = ref;
        if (parts[0].matches("\\d{3,4}")) {
            int hhmm = Integer.parseInt(parts[0]), m = hhmm / 100 * 60 + hhmm % 100;
            t = m + 1440 * (int) Math.round((ref - m) / 1440.0);
        }
        List<Leg> legs = new ArrayList<>();
        for (int i = 1; i < parts.length; i++) {
            if (i > 1 && parts[i].equals(parts[i - 1])) continue;   // "HHMM-A-A": one train, given twice
            String[] f = parts[i].split("\\.");
            if (f.length < 3) return null;
            Station a = stations.get(f[1]), b = stations.get(f[2]);
            Run r = a == null || b == null ? null : findRun(number(f[0]), a, t);
            if (r == null || r.index(b) <= r.index(a)) return null;
            legs.add(new Leg(r, r.index(a), r.index(b)));
            t = r.arr(r.index(b));
        }
        return legs;
    }

    /** Whether no train runs from stop i of the run to the next: an "uitval" over that stretch in its window. */
    boolean cancelled(Run r, int i) {
        for (Disruption d : disruptions)
            if (d.noTrains && r.within(r.stop(i).st.code, r.stop(i + 1).st.code, d.a, d.b)
                    && Math.floorMod(r.dep(i) - StubServer.minutes(d.from), 1440) < d.length()) return true;
        return false;
    }

    /** All runs that are under way at some moment between the two times. */
    List<Run> runs(int from, int until) {
        List<Run> out = new ArrayList<>();
        for (Line line : lines)
            for (int h = Math.floorDiv(from, 60) - 4; h <= Math.floorDiv(until, 60); h++) {
                Run r = new Run(line, h);
                if (r.arr(r.size() - 1) >= from && r.dep(0) <= until) out.add(r);
            }
        return out;
    }

    static boolean sameCarrierGroup(String a, String b) {
        for (String g : new String[] {"NUHIRX", "OABC"}) if (g.contains(a) && g.contains(b)) return true;
        return a.equals(b);
    }

    /** Earliest arrival at 'to' (connection scan over the next eight hours); null if it cannot be reached. */
    Chain search(Query q, Station to) {
        int start = q.aboard != null ? q.aboard.dep(q.aboardAt) : q.time;
        List<Run> runs = runs(start, start + 480);
        if (q.aboard != null && !runs.contains(q.aboard)) runs.add(q.aboard);
        List<int[]> conns = new ArrayList<>();
        for (int r = 0; r < runs.size(); r++)
            for (int i = 0; i + 1 < runs.get(r).size(); i++) conns.add(new int[] {runs.get(r).dep(i), r, i});
        conns.sort(Comparator.comparingInt(c -> c[0]));
        Map<Station, Integer> earliest = new HashMap<>();
        Map<Station, Chain> how = new HashMap<>();
        Map<Run, Integer> boardedAt = new HashMap<>();
        Map<Run, Chain> before = new HashMap<>();
        if (q.from != null) { earliest.put(q.from, q.time); if (q.chain != null) how.put(q.from, q.chain); }
        if (q.aboard != null) { boardedAt.put(q.aboard, q.aboardAt); before.put(q.aboard, q.aboardBefore); }
        for (int[] c : conns) {
            Run run = runs.get(c[1]);
            int i = c[2];
            if (q.excluded.contains(run.number()) && !run.equals(q.aboard)) continue;
            if (!boardedAt.containsKey(run)) {
                Station s = run.stop(i).st;
                Integer e = earliest.get(s);
                if (e == null) continue;
                Chain h = how.get(s);
                if (h != null) {
                    if (c[0] < e + s.transfer + q.extra || q.noTransfer.contains(s)) continue;
                    if (q.oneCarrierGroup && !sameCarrierGroup(h.leg.run.line.operator, run.line.operator)) continue;
                } else if (c[0] < e) continue;
                boardedAt.put(run, i);
                before.put(run, h);
            }
            Station s2 = run.stop(i + 1).st;
            if (q.noExit.contains(run.number() + "@" + s2.code)) continue;
            if (run.arr(i + 1) < earliest.getOrDefault(s2, INF)) {
                earliest.put(s2, run.arr(i + 1));
                how.put(s2, new Chain(new Leg(run, boardedAt.get(run), i + 1), before.get(run)));
            }
        }
        return how.get(to);
    }

    /** As search, but through 'via' when given; staying on the same train through 'via' is allowed. */
    Chain search(Query q, Station via, Station to) {
        if (via == null || via == q.from) return search(q, to);
        Chain first = search(q, via);
        if (first == null) return null;
        Query q2 = q.copy();
        q2.from = via; q2.time = first.leg.arr(); q2.chain = first;
        q2.aboard = first.leg.run; q2.aboardAt = first.leg.from; q2.aboardBefore = first.prev;
        return search(q2, to);
    }

    /** The legs of a chain in travel order, consecutive legs on the same run joined. */
    static List<Leg> legs(Chain c) {
        LinkedList<Leg> out = new LinkedList<>();
        for (; c != null; c = c.prev) {
            if (!out.isEmpty() && out.getFirst().run.equals(c.leg.run)) out.set(0, new Leg(c.leg.run, c.leg.from, out.getFirst().to));
            else out.addFirst(c.leg);
        }
        return out;
    }

    static double km(Station a, Station b) {
        double p = Math.toRadians(b.lat - a.lat), l = Math.toRadians(b.lon - a.lon);
        double h = Math.sin(p / 2) * Math.sin(p / 2) + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.sin(l / 2) * Math.sin(l / 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }
}
