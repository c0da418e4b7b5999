/*
 * Builds a standard text toast and, when it exposes a view, restyles its background and message
 * color from app resources; a null context yields null instead of a toast.
 */
package app.board.layout;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

public abstract class StyledToast extends Toast {

	public static Toast makeToast(int podiumRail, Context context, String text) {
		if (context == null) {
			return null;
		}

		// The first argument is passed as the toast duration.
		Toast toast = Toast.makeText(context, text, podiumRail);
		View view = toast.getView();
		if (view != null) {
			view.setBackgroundResource(2131230858);
			((TextView) view.findViewById(android.R.id.message)).setTextColor(ContextCompat.getColor(context, 2131099848));
		}

		return toast;
	}

	protected StyledToast() {
		super(null);
	}
}
