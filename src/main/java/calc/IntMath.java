package calc;

/**
 * Integer layout arithmetic.
 */
public final class IntMath {
    private IntMath() {
    }

    /**
     * (a - b) / c + d in integer division: with c = 2 it centres something of size b in a space
     * of size a that starts at d.
     */
    public static int interpolate(int a, int b, int c, int d) {
        return (a - b) / c + d;
    }
}
