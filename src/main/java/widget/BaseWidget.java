package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The plain {@link View} base of the app's own widgets.
 */
public class BaseWidget extends View {

	public BaseWidget(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}
}
