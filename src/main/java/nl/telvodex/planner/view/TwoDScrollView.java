package nl.telvodex.planner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import app.zoom.TapListener;
import app.zoom.ZoomScaleListener;

/**
 * Scrolls its one child both ways by dragging; a pinch zooms it through {@link ZoomScaleListener}.
 */
public class TwoDScrollView extends FrameLayout {

	/** Inverse zoom, 0.5 to 3; see {@link ZoomScaleListener}. */
	public float scale = 1;
	public boolean isScaling;
	/** The child's unscaled size, captured at the first pinch; -1 until then. */
	public int contentWidth = -1, contentHeight = -1;
	/** The pinch focus in the child's coordinates. */
	public float focusX, focusY;
	/** The last touch point of a drag; -1 when there is none. */
	public int scrollX = -1, scrollY = -1;

	public final int touchSlop;
	public final GestureDetector gestureDetector;
	public ScaleGestureDetector scaleDetector;

	public TwoDScrollView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		gestureDetector = new GestureDetector(context, new TapListener());
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		scaleDetector = new ScaleGestureDetector(getContext(), new ZoomScaleListener(this, child));
	}

	/**
	 * The child takes its own size both ways, however large.
	 */
	@Override
	protected void measureChildWithMargins(View child, int widthMeasureSpec, int widthUsed, int heightMeasureSpec, int heightUsed) {
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(unspecified, unspecified);
	}

	/**
	 * Keeps the view within the child.
	 */
	@Override
	public void scrollTo(int x, int y) {
		View child = getChildAt(0);
		if (child != null) {
			x = Math.max(0, Math.min(x, child.getWidth() - getWidth()));
			y = Math.max(0, Math.min(y, child.getHeight() - getHeight()));
		}
		super.scrollTo(x, y);
	}

	public void scrollToY(int y) {
		scrollTo(getScrollX(), y);
	}

	/**
	 * Both detectors see every event, also those a child takes.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			isScaling = false;
			scrollX = (int) event.getX();
			scrollY = (int) event.getY();
		}
		if (event.getPointerCount() > 1) {
			focusX = (event.getX(0) + event.getX(1)) / 2 + getScrollX();
			focusY = (event.getY(0) + event.getY(1)) / 2 + getScrollY();
		}
		if (scaleDetector != null) {
			scaleDetector.onTouchEvent(event);
		}
		gestureDetector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	/**
	 * A second finger, or a drag past the touch slop, takes the gesture from the children.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return isScaling || event.getPointerCount() > 1 || (event.getActionMasked() == MotionEvent.ACTION_MOVE
				&& (Math.abs(event.getX() - scrollX) > touchSlop || Math.abs(event.getY() - scrollY) > touchSlop));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				// No dragging during or after a pinch, until the next first finger.
				if (!isScaling && event.getPointerCount() == 1 && scrollX >= 0) {
					scrollBy(scrollX - (int) event.getX(), scrollY - (int) event.getY());
				}
				scrollX = (int) event.getX();
				scrollY = (int) event.getY();
				break;
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				scrollX = -1;
				scrollY = -1;
				break;
		}
		return true;
	}
}
