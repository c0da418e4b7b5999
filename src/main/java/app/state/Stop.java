package app.state;

/**
 *  A sign that stands at a stop, such as a station name board
 */
public interface Stop extends BoxGeometry
{
}
/* EOF */
