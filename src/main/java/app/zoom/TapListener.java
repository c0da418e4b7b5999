/*
 * Returns true from onDown so the GestureDetector keeps delivering the gesture, and consumes
 * double taps without acting.
 */
package app.zoom;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class TapListener extends GestureDetector.SimpleOnGestureListener {
    @Override
    public final boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        return true;
    }
}
