package app.state;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import nl.telvodex.planner.view.onderweg.PerronView;

/**
 *  An {@link android.view.View} depicting a track in various views
 */
public abstract class TrackView
	extends View
	implements Measurable
{
	/**
	 *  The fields for the line parameters
	 */
	public int left, top, insetLeft, blockHeight;

	public String spoorLinksAchter, spoorLinksVoor, spoorRechtsAchter, spoorRechtsVoor;

	/**
	 * Either 1 or 2, as set by normalizeLabels().
	 */
	public int lineCount;

	/**
	 *  If TRUE, the track is laid out vertically
	 */
	public boolean horizontal, vertical;

	public int state;

	public int colorIndex;

	/**
	 *  Create a TrackView
	 *
	 *  @param context the current {@link Context}
	 */
	public TrackView (final Context context)
	{
		super(context);
		TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1.0f, getResources().getDisplayMetrics());
	}

	/**
	 *  Returns a version of the input string with the track markers "a" and "b" removed
	 *
	 *  @param s the input {@link String} with track markers
	 *
	 *  @return a {@link String} without the markers
	 */
	public static String stripMarkers (final String s)
	{
		// Removes every "a" and "b" anywhere in the string, not only at the end: "12ab" gives "12"
		// and "abc" gives "c". A null input throws NullPointerException.
		return s.replace("a", "").replace("b", "");
	}

	@Override
	public final int getInsetLeft ()
	{
		return insetLeft;
	}

	@Override
	public final int getContentLeft ()
	{
		// For example, left 10 and insetLeft 4 give 14.
		return left + insetLeft;
	}

	@Override
	public final int getContentBottom ()
	{
		return top + blockHeight;
	}

	@Override
	public final int getTopEdge ()
	{
		return top;
	}

	@Override
	public final int getBlockHeight ()
	{
		return blockHeight;
	}

	@Override
	public final int getLeftEdge ()
	{
		return left;
	}

	/**
	 *  Swap the left and right track labels
	 */
	public final void swapSpoorSides ()
	{
		// Swaps diagonally, spoorLinksVoor with spoorRechtsAchter and spoorRechtsVoor with
		// spoorLinksAchter. Each side keeps both of its labels, so lineCount stays valid. Nothing
		// is invalidated here.
		String swap;

		swap = spoorLinksVoor;
		spoorLinksVoor = spoorRechtsAchter;
		spoorRechtsAchter = swap;

		swap = spoorRechtsVoor;
		spoorRechtsVoor = spoorLinksAchter;
		spoorLinksAchter = swap;
	}

	/**
	 *  Get the vertical middle of the block
	 *
	 *  @return the Y coordinate of the middle of the block
	 */
	public final int getCenterY ()
	{
		// Integer division rounds down: top 10 and blockHeight 25 give 22.
		return top + (blockHeight / 2);
	}

	/**
	 *  Set the color index of the track
	 *
	 *  @param index the color index
	 */
	public final void setColorIndex (final int index)
	{
		colorIndex = index;
		invalidate();
	}

	/**
	 *  Normalize the labels and make sure they exist
	 */
	public final void normalizeLabels ()
	{
		// Make sure there IS a label (prevent NULL later)
		if (spoorLinksVoor == null)
			spoorLinksVoor = "";
		if (spoorLinksAchter == null)
			spoorLinksAchter = "";
		if (spoorRechtsVoor == null)
			spoorRechtsVoor = "";
		if (spoorRechtsAchter == null)
			spoorRechtsAchter = "";

		// One line when either side has no labels, else two
		if ((spoorLinksVoor.isEmpty() && spoorLinksAchter.isEmpty()) || (spoorRechtsVoor.isEmpty() && spoorRechtsAchter.isEmpty()))
			lineCount = 1;
		else
			lineCount = 2;
	}

	@Override
	public final void onMeasure (final int widthMeasureSpec, final int heightMeasureSpec)
	{
		// Measuring only works when this is a PerronView; any other subclass throws
		// ClassCastException here.
		final PerronView t = (PerronView)this;

		final int horizontalPadding = t.getPaddingLeft() + t.getPaddingRight();
		// Vertically the width is the padding plus railThickness cut to an int, and the track
		// length runs along the height; horizontally the two swap.
		int desiredWidth = (t.vertical) ? ((int) (horizontalPadding + t.platformSize)) : horizontalPadding + t.measureHeight();
		int width = View.resolveSizeAndState(desiredWidth, widthMeasureSpec, 0);

		final int verticalPadding = t.getPaddingTop() + t.getPaddingBottom();
		int desiredHeight = (t.vertical) ? (verticalPadding + t.measureHeight()) : (int) (verticalPadding + t.platformSize);
		int height = View.resolveSizeAndState(desiredHeight, heightMeasureSpec, 0);

		setMeasuredDimension(width, height);
	}

	public void setSpoorLinksAchter (final String spoor)
	{
		spoorLinksAchter = spoor;
		// Normalizing turns a null label into "" and recomputes lineCount before the redraw.
		normalizeLabels();
		invalidate();
	}

	public void setSpoorLinksVoor (final String spoor)
	{
		spoorLinksVoor = spoor;
		normalizeLabels();
		invalidate();
	}

	public void setSpoorRechtsAchter (final String spoor)
	{
		spoorRechtsAchter = spoor;
		normalizeLabels();
		invalidate();
	}

	public void setSpoorRechtsVoor (final String spoor)
	{
		spoorRechtsVoor = spoor;
		normalizeLabels();
		invalidate();
	}

	@Override
	public final String toString ()
	{
		return spoorLinksAchter + ", " + spoorLinksVoor + ", " + spoorRechtsAchter + ", " + spoorRechtsVoor + " (" + left + "," + top + ") " + insetLeft + "," + blockHeight + "," + state;
	}

	public TrackView (final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
	}
}
/* EOF */
