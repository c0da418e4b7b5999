package nl.telvodex.planner.view.planner;

import tasks.TaskCallback;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import widget.TextWatcherAdapter;
import widget.TouchHandler;

import androidx.core.content.ContextCompat;

import nl.telvodex.planner.R;

/**
 * An auto-complete field that shows the clear icon as its end drawable, with touch and text
 * changes handled by helpers that are given this view.
 */
public class ClearableAutoCompleteTextView extends AutoCompleteTextView {

	public final TaskCallback clearHelper = new TaskCallback(26, this);

	public final Drawable clearIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_clear_black_24dp);

	public ClearableAutoCompleteTextView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		// Field initialisers run after super() and before this line, so clearIcon is already set
		// when it is placed at its intrinsic size. It shows only when there is text.
		setCompoundDrawablesWithIntrinsicBounds(null, null, (length() > 0) ? clearIcon : null, null);
		setOnTouchListener(new TouchHandler(1, this));
		addTextChangedListener(new TextWatcherAdapter(this, 1));
	}
}
