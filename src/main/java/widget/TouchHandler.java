package widget;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import nl.telvodex.planner.view.planner.ClearableAutoCompleteTextView;

/**
 * kind 1: a tap on the shown end icon of a {@link ClearableAutoCompleteTextView} clears its text.
 */
public final class TouchHandler implements View.OnTouchListener {

	public final int kind;
	public final View view;

	public TouchHandler(int kind, View view) {
		this.kind = kind;
		this.view = view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ClearableAutoCompleteTextView field = (ClearableAutoCompleteTextView) view;
		Drawable icon = field.getCompoundDrawables()[2];
		// The icon sits inside the right padding, so a tap right of its left edge is on it.
		if (icon != null && event.getX() >= field.getWidth() - field.getPaddingRight() - icon.getBounds().width()) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				field.clearHelper.run();
			}
			return true;
		}
		return false;
	}
}
