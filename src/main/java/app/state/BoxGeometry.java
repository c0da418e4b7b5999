package app.state;

/**
 *  The box of a drawn component: left and top edge, right and bottom edge, width and height,
 *  in board units. -32768 marks a value that is not known yet.
 */
public interface BoxGeometry
{
	int getLeftEdge ();

	int getTopEdge ();

	/** The right edge: left plus width. */
	int getContentLeft ();

	/** The bottom edge: top plus height. */
	int getContentBottom ();

	/** The width. */
	int getInsetLeft ();

	/** The height. */
	int getBlockHeight ();
}
/* EOF */
