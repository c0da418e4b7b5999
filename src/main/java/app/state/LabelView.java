package app.state;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import nl.telvodex.planner.R;

/**
 *  A label showing a text right-aligned behind a coloured box
 */
public final class LabelView
	extends View
{
	public final String defaultText;

	public final Paint textPaint, boxPaint;

	public int lineWidth;

	public int measuredWidth;

	public String text;

	public final float textScale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1.0f, getResources().getDisplayMetrics());

	public int textWidth;

	/**
	 *  Create an {@link LabelView} with a specific {@link Context}
	 *
	 *  @param context the {@link Context} to use
	 */
	public LabelView (final Context context)
	{
		super(context);

		final float xScale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, getResources().getDisplayMetrics());
		// The text size is the integer resource minus 2, in sp: a resource value of 16 draws at 14
		// × textScale pixels.
		final int baseTextSize = getResources().getInteger(R.integer.text_size_railway_station_name);

		defaultText = this.getResources().getString(R.string.msg_light_no_tea);
		Math.round(xScale * 5.0f);

		measuredWidth = 0;

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(((float)(baseTextSize - 2) * textScale));
		textPaint.setColor(ContextCompat.getColor(context, R.color.color_light_foreground));
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));

		// text is still null at this point, so the label always starts out showing defaultText.
		if (TextUtils.isEmpty(text))
			text = defaultText;

		boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		boxPaint.setStrokeWidth(0);
		boxPaint.setStyle(Paint.Style.FILL);

		// updateColors() reads text and textPaint, so it must run after both are set.
		updateColors();
	}

	/**
	 *  Set the width of the line to be represented
	 *
	 *  @param measuredWidth the width of the line arrow
	 */
	public final void setLineWidth (final int measuredWidth)
	{
		lineWidth = measuredWidth;
	}

	/**
	 *  Adjust the text width & colors of the label
	 */
	public final void updateColors ()
	{
		final Rect rect = new Rect();
		// text must not be null here.
		textPaint.getTextBounds(text, 0, text.length(), rect);

		// Measure the text
		textWidth = rect.width();

		// Set the colors
		if (text.equals(defaultText))
			boxPaint.setColor(ContextCompat.getColor(getContext(), R.color.color_light_gray));
		else
			boxPaint.setColor(ContextCompat.getColor(getContext(), R.color.color_light_green));
	}

	@Override
	public final void onDraw (final Canvas canvas)
	{
		// Calculate the box & text label
		final float left = getPaddingLeft();
		final float top = getPaddingTop();
		// ascent() is negative, so this lies one ascent minus one descent below top: top 8, ascent
		// -20 and descent 5 give 23. The same value is used as the text baseline.
		final float boxBottom = top - textPaint.ascent() - textPaint.descent();
		final float boxRight = left + measuredWidth;
		final float textRight = left + measuredWidth - (2.0f * textScale);

		// Draw the box
		canvas.drawRect(left, top, Math.round(boxRight - (4.0f * textScale) - textWidth), boxBottom, boxPaint);

		// Draw the text
		canvas.drawText(text, Math.round(textRight - textWidth), boxBottom, textPaint);
	}

	@Override
	public final void onMeasure (final int widthMeasureSpec, final int heightMeasureSpec)
	{
		/* ignore those for us and take over the measure spec's size */
		measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
	}
}
/* EOF */
