package app.graphics;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Paints and rounded coordinates for the board's views.
 */
public final class PaintFactory {
    private PaintFactory() {
    }

    /** Gives the previous paint the colour resource, and returns a new paint with the flags. */
    public static Paint create(Context context, int colorRes, Paint previous, int flags) {
        previous.setColor(ContextCompat.getColor(context, colorRes));
        return new Paint(flags);
    }

    /** Gives the previous paint the style, and returns a new paint with the flags. */
    public static Paint create(Paint previous, Paint.Style style, int flags) {
        previous.setStyle(style);
        return new Paint(flags);
    }

    /** Gives the paint the colour resource, read through the view's context. */
    public static void setColor(View view, int colorRes, Paint paint) {
        paint.setColor(ContextCompat.getColor(view.getContext(), colorRes));
    }

    /** round(a + b + c). */
    public static int roundSum(float a, float b, float c) {
        return Math.round(a + b + c);
    }

    /** round(a + b - c). */
    public static int roundSumMinus(float a, float b, float c) {
        return Math.round(a + b - c);
    }

    /** round(a + b) - c. */
    public static float sumMinus(float a, float b, float c) {
        return Math.round(a + b) - c;
    }

    /** scale * k + base - d. */
    public static float scaledSumMinus(float scale, float k, float base, float d) {
        return scale * k + base - d;
    }
}
