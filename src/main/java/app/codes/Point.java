/*
 * Holds a mutable float coordinate pair plus two static lookups that map a few specific letters to
 * fixed integers.
 */
package app.codes;

public final class Point {
    public float x;
    public float y;

    /**
     * Returns 6, 7, 9 or 10 for L, K, R or S, case-sensitive, and 0 otherwise; secondLetterValue
     * likewise maps A, M, V to 14, 1, 13.
     */
    public static int firstLetterValue(char c) {
        if (c != 'L') {
            if (c == 'K') {
                return 7;
            }
            if (c != 'R') {
                return c != 'S' ? 0 : 10;
            }
            return 9;
        }
        return 6;
    }

    public static int secondLetterValue(char c) {
        if (c != 'A') {
            if (c != 'M') {
                return c != 'V' ? 0 : 13;
            }
            return 1;
        }
        return 14;
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public final String toString() {
        return "(" + Math.round(this.x) + "," + Math.round(this.y) + ") ";
    }
}
