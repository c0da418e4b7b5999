/*
 * Widget that answers the BoxGeometry queries from two public fields its owner sets, and holds two
 * free text values with plain accessors. The horizontal queries (left edge, content left) both
 * return contentWidth, the vertical ones (top edge, content bottom) both return contentHeight, and
 * inset and block height are fixed at zero.
 */
package app.state;

import android.content.Context;

import widget.BaseWidget;

public final class ExtraInfoView
	extends BaseWidget
	implements BoxGeometry
{
	public int contentWidth, contentHeight;
	public String extra1, extra2;

	/**
	 *  Create an {@link ExtraInfoView} with a specific {@link Context}
	 *
	 *  @param context the {@link Context} to use
	 */
	public ExtraInfoView (final Context context)
	{
		super(context, null);
	}

	@Override
	public final int getInsetLeft ()
	{
		return 0;
	}

	@Override
	public final int getContentLeft ()
	{
		return contentWidth;
	}

	@Override
	public final int getContentBottom ()
	{
		return contentHeight;
	}

	@Override
	public final int getTopEdge ()
	{
		return contentHeight;
	}

	@Override
	public final int getBlockHeight ()
	{
		return 0;
	}

	@Override
	public final int getLeftEdge ()
	{
		return contentWidth;
	}

	public String getExtra1 ()
	{
		return extra1;
	}

	public String getExtra2 ()
	{
		return extra2;
	}

	public void setExtra1 (String extra1)
	{
		this.extra1 = extra1;
	}

	public void setExtra2 (String extra2)
	{
		this.extra2 = extra2;
	}
}
/* EOF */
