/*
 * Applies pinch zoom to a view inside a TwoDScrollView by keeping an inverse scale on the scroll
 * view and replaying it as an instant ScaleAnimation. For the onderwegLayout RelativeLayout it
 * also resizes the layout and shifts its children, using the content size captured on the first
 * scale event.
 */
package app.zoom;

import android.util.DisplayMetrics;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import nl.telvodex.planner.R;
import nl.telvodex.planner.view.TwoDScrollView;

public final class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	public final TwoDScrollView scrollView;
	public final View target;

	public ZoomScaleListener(TwoDScrollView scrollView, View target) {
		this.scrollView = scrollView;
		this.target = target;
	}

	@Override
	public final boolean onScale(ScaleGestureDetector detector) {
		scrollView.isScaling = true;
		float previousScale = scrollView.scale;
		// A factor of 1.2 lowers scale by 0.2, which the animation draws larger since it scales by
		// 1 / scale; the result is clamped to 0.5 through 3.
		scrollView.scale += 1 - detector.getScaleFactor();
		if (scrollView.scale < 0.5f) scrollView.scale = 0.5f;
		if (scrollView.scale > 3) scrollView.scale = 3;

		float pivotX = scrollView.focusX;
		float pivotY = scrollView.focusY;

		if (target instanceof RelativeLayout && target.getId() == R.id.onderwegLayout) {
			DisplayMetrics metrics = scrollView.getResources().getDisplayMetrics();

			float scaledDensity = metrics.scaledDensity;
			RelativeLayout layout = (RelativeLayout) target;

			// A negative contentWidth marks the size as not yet captured, so the measured size is
			// read once and reused.
			if (scrollView.contentWidth < 0) {
				scrollView.contentWidth = layout.getMeasuredWidth();
				scrollView.contentHeight = layout.getMeasuredHeight();
			}

			pivotX = scrollView.contentWidth / 2;
			pivotY = scrollView.contentHeight / 2;

			if (scrollView.scale < 1) {
				// Zoomed out: enlarge the layout and shift the children so the content stays centered
				target.setMinimumWidth((int) (scrollView.contentWidth / scrollView.scale));
				target.setMinimumHeight((int) (scrollView.contentHeight / scrollView.scale));
				// With contentWidth 1000 and scale 0.5, the minimum width is 2000 and x is (2000 -
				// 1000) / 4 = 250.
				int x = (int) (((scrollView.contentWidth / scrollView.scale - scrollView.contentWidth) / (2 / scrollView.scale)));
				int y = (int) (((scrollView.contentHeight / scrollView.scale - scrollView.contentHeight) / (2 / scrollView.scale)));
				float x0 = -1;
				float y0 = -1;
				for (int i = 0; i < layout.getChildCount(); ++i) {
					if (i == 0) {
						x0 = layout.getChildAt(0).getTranslationX();
						y0 = layout.getChildAt(0).getTranslationY();
					}
					layout.getChildAt(i).setTranslationX(x);
					layout.getChildAt(i).setTranslationY(y);
				}
				// x0 stays -1 when the layout has no children, so no scroll happens; otherwise the
				// view scrolls by twice the change in the first child's translation.
				if (x0 >= 0) {
					scrollView.scrollBy(2 * (x - (int) x0), 2 * (y - (int) y0));
				}
			} else if (layout.getChildAt(0).getTranslationX() != 0 || layout.getChildAt(0).getTranslationY() != 0) {
				target.setMinimumWidth(scrollView.contentWidth);
				target.setMinimumHeight(scrollView.contentHeight);
				for (int i = 0; i < layout.getChildCount(); ++i) {
					layout.getChildAt(i).setTranslationX(0);
					layout.getChildAt(i).setTranslationY(0);
				}
			}
		}

		Animation anim = new ScaleAnimation(1 / previousScale, 1 / scrollView.scale, 1 / previousScale, 1 / scrollView.scale, pivotX, pivotY);
		// Duration 0 with fill-after applies the new scale at once and keeps it until the next
		// event replaces the animation.
		anim.setDuration(0);
		anim.setFillAfter(true);
		target.startAnimation(anim);
		return true;

	}
}
