/*
 * After each edit, the field's end icon is set from its length, so clearing the text also hides
 * the icon.
 */
package widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import nl.telvodex.planner.view.planner.ClearableAutoCompleteTextView;

/**
 * kind 1: shows the clear icon of a {@link ClearableAutoCompleteTextView} only while it holds text.
 */
public final class TextWatcherAdapter implements TextWatcher {

	public final View view;
	public final int kind;

	public TextWatcherAdapter(View view, int kind) {
		this.view = view;
		this.kind = kind;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		ClearableAutoCompleteTextView field = (ClearableAutoCompleteTextView) view;
		// The nulls also remove any left, top or bottom drawable; the field must be a
		// ClearableAutoCompleteTextView, or the cast above throws.
		field.setCompoundDrawablesWithIntrinsicBounds(null, null, (s.length() > 0) ? field.clearIcon : null, null);
	}
}
