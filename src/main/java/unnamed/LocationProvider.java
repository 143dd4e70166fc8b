package unnamed;

/**
 * Source of the engine's current location.
 */
public interface LocationProvider {
	/** The latest location, or the default one before any fix. */
	LocationView getCurrentLocation();

	/** The last real fix; null when none arrived since the signal was lost. */
	LocationView getLastLocation();

	/** Confidence in the GPS signal, 0 to 1. */
	double getSpeedConfidence();
}
