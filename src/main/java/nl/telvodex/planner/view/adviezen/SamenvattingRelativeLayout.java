/*
 * Builds a trip summary row from two TextViews: a transport label on the left and an underlined
 * euro price aligned right. The type code and the price in cents come either from a TripAdvice or
 * from styled attributes. addLabels turns them into views. The label text depends on the type, on
 * the user's font scale and on whether the price has fewer than four digits, so that a longer or
 * shorter label variant fits.
 */
package nl.telvodex.planner.view.adviezen;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import advice.StyleableAttrs;

import java.util.Locale;

import app.codes.TripAdvice;

import androidx.core.content.ContextCompat;

import nl.telvodex.planner.R;

public class SamenvattingRelativeLayout extends RelativeLayout {

	public final float spScale;
	public final float dpScale;
	public final int sizeFactor;
	/**
	 * Price in cents; a negative value leaves the price text empty.
	 */
	public int priceCents;
	public int transferType;

	public SamenvattingRelativeLayout(Context context, TripAdvice advice) {
		super(context);
		this.spScale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, getResources().getDisplayMetrics());
		this.dpScale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		this.sizeFactor = getResources().getInteger(R.integer.time_size_factor);
		this.transferType = 0;
		this.priceCents = 999;
		// The 999 default is always replaced here by the advice's price, and the type comes from
		// advice.number.
		this.priceCents = advice.price;
		this.transferType = advice.number;
		this.addLabels(context);
	}

	public SamenvattingRelativeLayout(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.spScale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, getResources().getDisplayMetrics());
		this.dpScale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		this.sizeFactor = getResources().getInteger(R.integer.time_size_factor);
		this.transferType = 0;
		this.priceCents = 999;
		TypedArray attributes = context.getTheme().obtainStyledAttributes(attributeSet, StyleableAttrs.attrIds, 0, 0);
		String kaart = attributes.getString(16);
		if (kaart != null && kaart.length() > 0) {
			// Case-insensitive letter mapping; any letter not listed, or a missing attribute,
			// leaves the type at 0, which gets an empty label.
			switch (kaart.charAt(0)) {
				case 'e':
				case 'E': this.transferType = 1; break;
				case 's':
				case 'S': this.transferType = 3; break;
				case 'b':
				case 'B': this.transferType = 4; break;
				case 'm':
				case 'M': this.transferType = 5; break;
				case 'g':
				case 'G': this.transferType = 6; break;
				case 'v':
				case 'V': this.transferType = 7; break;
				case 'k':
				case 'K': this.transferType = 8; break;
				case 'x':
				case 'X': this.transferType = 9; break;
			}
		}
		// Defaults to -1 when absent, which hides the price.
		this.priceCents = attributes.getInteger(54, -1);
		attributes.recycle();
		this.addLabels(context);
	}

	public final void addLabels(Context context) {
		int type = this.transferType;
		int price = this.priceCents;
		TextView label = new TextView(context);
		label.setTextSize(this.sizeFactor);
		label.setTextColor(ContextCompat.getColor(context, R.color.shuffle_background));
		label.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
		// text scale relative to density picks the short or long label variant
		double ratio = this.spScale / this.dpScale;
		// Below 1000 cents the price has at most three digits, leaving more room for the label.
		boolean lowPrice = price < 1000;
		String text = "";
		switch (type) {
			case 4:
				text = context.getString(R.string.samenvatting_bus_label);
				break;
			case 1:
				text = context.getString(R.string.samenvatting_egm_label);
				break;
			case 5:
				// Example: at ratio 1.2 a price of 1500 gives the mm label and a price of 500
				// gives m; at ratio 0.8 with a low price, s is used.
				text = (ratio > 0.85 || !lowPrice) && ratio > 0.75
						? ((ratio > 1.15 && !lowPrice) || (ratio > 1.29 && lowPrice))
						? context.getString(R.string.samenvatting_franchisenet_mm_label)
						: context.getString(R.string.samenvatting_franchisenet_m_label)
						: context.getString(R.string.samenvatting_franchisenet_s_label);
				break;
			case 3:
				// The mm label is used from ratio 1.3 up, or from 1.15 when the price is 1000
				// cents or more; otherwise the train label.
				text = ((ratio >= 1.15 && !lowPrice) || ratio >= 1.3)
						? context.getString(R.string.samenvatting_stdom_mm_label)
						: context.getString(R.string.samenvatting_train_label);
				break;
			case 6:
				// Because ratio must exceed 1.3 anyway, only the font scale decides between m and
				// s here; the price has no effect.
				text = (ratio >= 1.1 || lowPrice) && ratio > 1.3
						? context.getString(R.string.samenvatting_rnet_m_label)
						: context.getString(R.string.samenvatting_rnet_s_label);
				break;
			case 7:
				// Since ratio ≥ 1.14 already implies ratio > 1.0, the m variant is chosen exactly
				// when ratio ≥ 1.14, whatever the price.
				text = (ratio > 1.0 || !lowPrice) && ratio >= 1.14
						? context.getString(R.string.samenvatting_velovervoer_m_label)
						: context.getString(R.string.samenvatting_velovervoer_s_label);
				break;
			case 8:
				// Same thresholds as type 3: m from ratio 1.3, or from 1.15 with a price of at
				// least 1000.
				text = ((ratio >= 1.15 && !lowPrice) || ratio >= 1.3)
						? context.getString(R.string.samenvatting_kamerik_m_label)
						: context.getString(R.string.samenvatting_kamerik_s_label);
				break;
			case 9:
				text = (ratio > 1.0 || !lowPrice) && ratio >= 1.14
						? context.getString(R.string.samenvatting_ovfiets_m_label)
						: context.getString(R.string.samenvatting_ovfiets_s_label);
				break;
		}
		label.setText(text);
		// The accessibility text uses one fixed variant per type, whatever the font scale. Types
		// without a label, including 0, get the cross description.
		String contentDesc = "";
		switch (type) {
			case 4: contentDesc = context.getString(R.string.samenvatting_bus_label); break;
			case 1: contentDesc = context.getString(R.string.samenvatting_egm_label); break;
			case 5: contentDesc = context.getString(R.string.samenvatting_franchisenet_contentdescription); break;
			case 3: contentDesc = context.getString(R.string.samenvatting_train_label); break;
			case 6: contentDesc = context.getString(R.string.samenvatting_rnet_m_label); break;
			case 7: contentDesc = context.getString(R.string.samenvatting_velovervoer_s_label); break;
			case 8: contentDesc = context.getString(R.string.samenvatting_kamerik_s_label); break;
			case 9: contentDesc = context.getString(R.string.samenvatting_ovfiets_s_label); break;
			default: contentDesc = context.getString(R.string.samenvatting_cross_contentdescription); break;
		}
		label.setContentDescription(contentDesc);
		this.addView(label);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The price view is pinned to the right edge; the label has no rules and stays at the
		// left.
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		TextView priceView = new TextView(context);
		priceView.setLayoutParams(params);
		priceView.setTextSize(this.sizeFactor);
		priceView.setTextColor(ContextCompat.getColor(context, R.color.shuffle_background));
		priceView.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
		priceView.setPaintFlags(priceView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		if (price >= 0) {
			// Euros, a comma and two-digit cents: 1234 gives €12,34 and 5 gives €0,05. Locale.UK
			// keeps the digits ASCII.
			priceView.setText("\u20AC" + price / 100 + "," + String.format(Locale.UK, "%02d", price % 100));
		}
		this.addView(priceView);
	}
}
