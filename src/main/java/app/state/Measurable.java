package app.state;

/**
 *  The interface defining the geometry of the track components
 */
public interface Measurable extends BoxGeometry
{
}
/* EOF */
