package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * The {@link ImageView} (so still a {@link View}) base of the app's own widgets.
 */
public class BaseWidget extends ImageView {

	public BaseWidget(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}
}
