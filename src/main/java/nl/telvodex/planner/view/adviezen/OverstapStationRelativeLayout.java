/*
 * Builds a transfer-station row from two children: a transport-type icon and the station name, in
 * text sized by the time_size_factor integer resource. addTransferViews is called once by each
 * constructor. It measures the name against a sample time string so the name's right edge lines up
 * with where such a time would end. The attribute constructor reads the type and name from styled
 * attributes and always uses the non-digital sample.
 */
package nl.telvodex.planner.view.adviezen;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import advice.StyleableAttrs;

import app.codes.TripOptions;

import androidx.core.content.ContextCompat;

import nl.telvodex.planner.R;

public class OverstapStationRelativeLayout extends RelativeLayout {

	/**
	 * spScale and dpScale are the pixel sizes of 1sp and 1dp; sizeFactor is a text size in sp.
	 */
	public final float spScale;
	public final float dpScale;
	public final int sizeFactor;
	/**
	 * Only the attribute constructor sets this from an attribute; the other constructor leaves it
	 * 0 and passes its type argument straight through.
	 */
	public int transferType;

	public OverstapStationRelativeLayout(Context context, int type, String name, boolean useDigitalTime) {
		super(context);
		this.spScale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, getResources().getDisplayMetrics());
		this.dpScale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		this.sizeFactor = getResources().getInteger(R.integer.time_size_factor);
		this.transferType = 0;
		this.addTransferViews(context, type, name, useDigitalTime);
	}

	public OverstapStationRelativeLayout(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.spScale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, getResources().getDisplayMetrics());
		this.dpScale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		this.sizeFactor = getResources().getInteger(R.integer.time_size_factor);
		this.transferType = 0;
		TypedArray attributes = context.getTheme().obtainStyledAttributes(attributeSet, StyleableAttrs.attrIds, 0, 0);
		// The first character of the attribute string goes to TripOptions.typeCodeOf; without the
		// attribute the type stays 0 and the error icon is shown.
		if (attributes.hasValue(32)) {
			this.transferType = TripOptions.typeCodeOf(
					attributes.getString(32).charAt(0));
		}
		String name = attributes.getString(71);
		attributes.recycle();
		this.addTransferViews(context, this.transferType, name, false);
	}

	public final void addTransferViews(Context context, int type, String name, boolean useDigitalTime) {
		ImageView icon = new ImageView(context);
		// Types 7 and 8 share the bus icon; any value outside 1–14 shows icon_error.
		switch (type) {
			case 1: icon.setImageResource(R.drawable.icon_traject_gsm_u_label); break;
			case 2: icon.setImageResource(R.drawable.icon_traject_acv_label); break;
			case 3: icon.setImageResource(R.drawable.icon_traject_stm_label); break;
			case 4: icon.setImageResource(R.drawable.icon_traject_buis_label); break;
			case 5: icon.setImageResource(R.drawable.icon_traject_egm_label); break;
			case 6: icon.setImageResource(R.drawable.icon_traject_rnet_label); break;
			case 7:
			case 8: icon.setImageResource(R.drawable.icon_traject_bus_label); break;
			case 9: icon.setImageResource(R.drawable.icon_traject_pm_label); break;
			case 10: icon.setImageResource(R.drawable.icon_traject_gbmo_label); break;
			case 11: icon.setImageResource(R.drawable.icon_traject_twm_label); break;
			case 12: icon.setImageResource(R.drawable.icon_traject_rws_label); break;
			case 13: icon.setImageResource(R.drawable.icon_traject_qbuzz_label); break;
			case 14: icon.setImageResource(R.drawable.icon_traject_dinet_label); break;
			default: icon.setImageResource(R.drawable.icon_error); break;
		}
		// Top padding of a tenth of the text size lowers the icon slightly against the text line.
		icon.setPadding(0, Math.round(0.1F * this.sizeFactor * this.spScale), 0, 0);
		this.addView(icon);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// sizeFactor·spScale pixels is the same size as the TextView's setTextSize(sizeFactor),
		// which is in sp, so the measurements below match what the label renders.
		paint.setTextSize(this.sizeFactor * this.spScale);
		paint.setColor(ContextCompat.getColor(context, R.color.shuffle_background));
		paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
		Rect timeBounds = new Rect();
		// The sample whose width is measured depends on useDigitalTime; its width is the column
		// the name is aligned to.
		String timeSample = useDigitalTime ? "12asdm" : "12:07";
		paint.getTextBounds(timeSample, 0, timeSample.length(), timeBounds);
		int timeWidth = timeBounds.width();
		Rect nameBounds = new Rect();
		paint.getTextBounds(name, 0, name.length(), nameBounds);
		TextView labelView = new TextView(context);
		labelView.setTextSize(this.sizeFactor);
		labelView.setTextColor(ContextCompat.getColor(context, R.color.shuffle_background));
		labelView.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
		labelView.setText(name);
		// Left padding is 5dp + timeWidth − nameWidth, so the name ends at 5dp + timeWidth.
		// Example with dp=1: time 40px and name 30px give padding 15, and the text ends at 45. A
		// name wider than the sample gives negative padding. The negative top padding of 0.3·text
		// size pulls the text up.
		labelView.setPadding(Math.round(5 * this.dpScale + timeWidth - nameBounds.width()), -Math.round(0.3F * this.sizeFactor * this.spScale), 0, 0);
		// Neither child has layout rules, so both are placed at the layout's top-left.
		this.addView(labelView);
	}
}
