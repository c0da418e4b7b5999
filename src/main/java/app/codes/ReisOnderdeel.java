package app.codes;

/**
 * One part of an advice: a ride (Journey) or the walk between rides (TripOptions).
 */
public interface ReisOnderdeel {
}
