package app.state;

/**
 *  A component on the board that can be found back by its view id, such as a stretch of rails
 */
public interface Drawable2 extends BoxGeometry
{
	int getId ();
}
/* EOF */
