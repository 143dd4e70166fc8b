package unnamed;

import com.telnonex.support.MathUtils2;

/**
 * geographic distance and bearing calculations, plus running statistics over GPS fixes
 */
public class GeoMath {

	private static final com.telnonex.support.Logger log = com.telnonex.support.Logger.getLogger(GeoMath.class);

	private static final double EQUATORIAL_RADIUS = 6.378137E06;
	private static final int SPHERICAL_MODE = 0;
	private static final int MERCATOR_MODE = 1;
	private static final double FLATTENING = 0.0033528106647474805;
	private static final double EPSILON = 5e-14;

	private int writeIndex; // affects (writes to) the vector fixBuffer
	private GpsFix startPoint;
	private boolean hasData;
	private int sampleCount;
	private boolean started;
	private double speedSum;
	private double timeSum;
	private double peakValue;
	private double lastMoveDistance;

	/**
	 * Ring of the last 60 fixes. writeIndex wraps to 0, so older entries are overwritten.
	 */
	private LocationView[] fixBuffer = new LocationView[60];
	private double noDataMarker = -9999.0;
	private double defaultMinValue = -10.0;
	private double defaultLimit = -7.0;

	private GpsFix lastPoint = null;

	private com.telnonex.location.DistanceCalculator distanceCalculator = new com.telnonex.location.DistanceCalculator();

	/**
	 * adds a fix to the running statistics and the ring buffer of fixes
	 *
	 * @param gpsFix
	 *            the fix to process
	 */
	public void addFix(LocationView gpsFix) {

		// peakValue starts at 0, so only baro altitudes above 0 can raise it.
		if (peakValue < gpsFix.getAltitudeBaro()) {
			peakValue = gpsFix.getAltitudeBaro();
		}

		sampleCount++;
		if (!started) {
			started = true;
			startPoint = gpsFix.getFix();
		}

		// With no earlier point the comparison is against (0, 0).
		double px = lastPoint != null ? lastPoint.getLat() : 0.0;
		double py = lastPoint != null ? lastPoint.getLon() : 0.0;

		// Any change in latitude or longitude reaches the distance calculator
		// and moves lastPoint.
		if ((gpsFix.getLat() != px)
				|| (gpsFix.getLon() != py)) {
			lastMoveDistance = distanceCalculator.addPoint(gpsFix.getLat(), gpsFix.getLon(),
					gpsFix.getAlt());
			lastPoint = gpsFix.getFix();
		}

		speedSum += (gpsFix.getSatellites() * 0.01);
		timeSum += (gpsFix.getQuality() * 0.001);

		hasData = true;

		// store per fix
		fixBuffer[writeIndex++] = gpsFix;
		if (writeIndex >= fixBuffer.length) {
			writeIndex = 0;
		}
	}

	/**
	 * Returns 0 if either fix is null.
	 */
	public static double distance(GpsFix p1, GpsFix p2) {
		return (p1 != null && p2 != null ? distance(p1
				.getLat(), p1.getLon(), p2.getLat(), p2.getLon()) : 0.0);
	}

	/**
	 * calculates the approximate distance in meters between two
	 * coordinates given in degrees
	 *
	 * @param lat1
	 *            latitude of coordinate 1
	 * @param lon1
	 *            longitude of coordinate 1
	 * @param lat2
	 *            latitude of coordinate 2
	 * @param lon2
	 *            longitude of coordinate 2
	 * @return the distance
	 */
	public static double distance(double lat1, double lon1, double lat2,
			double lon2) {
		return haversineDistance(Math.toRadians(lat1), Math.toRadians(lon1), Math
				.toRadians(lat2), Math.toRadians(lon2));
	}

	/**
	 * calculates the equirectangular approximation of the distance in meters
	 * between two coordinates given in radians
	 *
	 * @param latRad1
	 *            latitude of coordinate 1
	 * @param longRad1
	 *            longitude of coordinate 1
	 * @param latRad2
	 *            latitude of coordinate 2
	 * @param longRad2
	 *            longitude of coordinate 2
	 * @return the distance
	 */
	private static double haversineDistance(double latRad1, double longRad1,
			double latRad2, double longRad2) {
		// Identical points return 0 directly. The longitude difference is scaled by the cosine of
		// the first latitude, and no wrap is applied. Example: 0.001 rad of latitude gives
		// 6378.137 m.
		double distance;
		if (latRad1 == latRad2 && longRad1 == longRad2)
			distance = 0.0;
		else {
			double dlong = longRad2 - longRad1;
			double dlat = latRad2 - latRad1;
			double cosLat1 = Math.cos(latRad1);
			double ds = dlat * dlat + cosLat1 * cosLat1 * dlong * dlong;
			ds = Math.sqrt(ds);
			distance = EQUATORIAL_RADIUS * ds;
		}
		return distance;
	}

	public static double sphericalDistance(double startLat, double startLong,
			double endLat, double endLong) {
		return distanceByMode(startLat, startLong, endLat, endLong,
				SPHERICAL_MODE);
	}

	public static double distanceByMode(double startLat, double startLong,
			double endLat, double endLong, int mode) {
		double distance = 0.0;

		double latRad1 = Math.toRadians(startLat);
		double longRad1 = Math.toRadians(startLong);
		double latRad2 = Math.toRadians(endLat);
		double longRad2 = Math.toRadians(endLong);

		if (latRad1 == latRad2 && longRad1 == longRad2)
			distance = 0.0;
		else
			switch (mode) {
			case SPHERICAL_MODE: {
				double cosTheta = Math.sin(latRad1) * Math.sin(latRad2)
						+ (Math.cos(latRad1) * Math.cos(latRad2) * Math
								.cos(longRad2 - longRad1));
				// When rounding pushes |cosTheta| to 1 or above, the result is 0 rather than acos
				// of an out-of-range value.
				if ((Math.abs(cosTheta) < 1.0)) {
					double theta = MathUtils2.acos(cosTheta);
					distance = EQUATORIAL_RADIUS * theta;
				} else
					distance = 0.0;
			}
				break;

			case MERCATOR_MODE: {

				// On the same meridian the distance is the plain meridian arc.
				if (longRad1 == longRad2) {
					double arc1 = Math.abs(latRad2 - latRad1);
					distance = (EQUATORIAL_RADIUS * arc1);
				} else {
					// Mercator latitude ln(tan(pi/4 + lat/2)). It is unbounded at the poles.
					double l1 = MathUtils2.ln(Math.tan(0.5 * (Math.PI / 2.0 + latRad1)));
					double l2 = MathUtils2.ln(Math.tan(0.5 * (Math.PI / 2.0 + latRad2)));

					double b = longRad2 - longRad1;
					// Wraps the longitude difference into [-pi, pi] so the shorter way round is
					// used.
					if (b > Math.PI) {
						b = b - 2 * Math.PI;
					}
					if (b < -Math.PI) {
						b = b + 2 * Math.PI;
					}

					double m = (l2 - l1) / b;
					double dphi = latRad2 - latRad1;
					// m is 0 when both latitudes are equal, so the distance is measured along the
					// parallel.
					if (m == 0.0) {
						double cosLat = EQUATORIAL_RADIUS
								* Math.cos(latRad1);
						distance = cosLat * Math.abs(b);
					} else {
						// Equals R*sqrt(dphi^2 + (dphi*b/(l2-l1))^2).
						double k = EQUATORIAL_RADIUS * Math.sqrt(1.0 + 1.0
								/ (m * m));
						distance = k * Math.abs(dphi);
					}
				}
				break;
			}
			default:
			}
		return (distance);
	}

	public static double sphericalDistance(GpsFix p1, GpsFix p2) {
		return distanceByMode(p1, p2, SPHERICAL_MODE);
	}

	public static double distanceByMode(GpsFix p1, GpsFix p2, int mode) {
		return (p1 != null && p2 != null ? distanceByMode(p1.getLat(),
				p1.getLon(), p2.getLat(), p2.getLon(), mode) : 0.0);
	}

	// pass degrees
	public static double angleDifference(double dir1, double dir2) {
		double diff1, diff2;
		// A negative heading returns -1. Otherwise the result lies in [-180, 180]. Example: from
		// 350 to 10 gives -340, then +20.
		if (dir1 < 0.0 || dir2 < 0.0) {
			diff2 = -1.0;
		} else {
			diff1 = dir2 - dir1;
			diff2 = diff1; // initial estimate of difference
			if (diff1 > 180.0)
				diff2 = diff1 - 360.0;
			if (diff1 < (-180.0))
				diff2 = diff1 + 360.0;
		}
		return diff2; // return degrees
	}

	public static double bearing(GpsFix p1, GpsFix p2) {
		return bearingByMode(p1, p2, SPHERICAL_MODE);
	}

	public static double bearingByMode(GpsFix p1, GpsFix p2, int mode) {
		return (p1 != null && p2 != null ? bearingByMode(p1.getLat(),
				p1.getLon(), p2.getLat(), p2.getLon(), mode) : 0.0);
	}

	/**
	 * angle is the direction you stay, from 0 to 360 degrees
	 *
	 * @param startLat
	 * @param startLong
	 * @param endLat
	 * @param endLong
	 * @return bearing between two points
	 */
	public static double bearing(double startLat, double startLong, double endLat,
			double endLong) {
		return bearingByMode(startLat, startLong, endLat, endLong,
				SPHERICAL_MODE);
	}

	/**
	 * angle is the direction you stay, from 0 to 360 degrees
	 *
	 * @param startLat
	 * @param startLong
	 * @param endLat
	 * @param endLong
	 * @return bearing between two points
	 */
	public static double bearingByMode(double startLat, double startLong,
			double endLat, double endLong, int mode) {
		double angle = 0.0;
		// Latitude or longitude must differ. Identical points return
		// 0.
		if (startLat != endLat || startLong != endLong) {
			switch (mode) {
			case SPHERICAL_MODE: {
				// iterative calculation on the ellipsoid; its result is not used
				double reduc = 0.9966471893352525;
				double lt1R = Math.toRadians(startLat);
				double lt2R = Math.toRadians(endLat);
				double tan_U1 = reduc * Math.sin(lt1R) / Math.cos(lt1R);
				double tan_U2 = reduc * Math.sin(lt2R) / Math.cos(lt2R);
				double cos_U1 = 1.0 / Math.sqrt(tan_U1 * tan_U1 + 1.0);
				double sin_U1 = cos_U1 * tan_U1;
				double cos_U2 = 1.0 / Math.sqrt(tan_U2 * tan_U2 + 1.0);
				double cos_U1_cos_U2 = cos_U1 * cos_U2;
				double cos_U1_sin_U2 = cos_U1_cos_U2 * tan_U2;
				double sin_U1_sin_U2 = cos_U1_sin_U2 * tan_U1;
				double lg1R = Math.toRadians(startLong);
				double lg2R = Math.toRadians(endLong);
				double lambda = lg2R - lg1R;
				for (;;) {
					double sin_lambda = Math.sin(lambda);
					double cos_lambda = Math.cos(lambda);
					double y = cos_U2 * sin_lambda;
					double x = cos_U1_sin_U2 - sin_U1 * cos_U2 * cos_lambda;
					double sin_sigma = Math.sqrt(y * y + x * x);
					double cos_sigma = cos_lambda * cos_U1_cos_U2 + sin_U1_sin_U2;
					double sigma = MathUtils2.atan2(sin_sigma, cos_sigma);
					double sin_alpha = sin_lambda * cos_U1_cos_U2 / sin_sigma;
					double cosSquareAlpha = 1.0 + -sin_alpha * sin_alpha;
					double cos_sigma_m = sin_U1_sin_U2 + sin_U1_sin_U2;
					if (cosSquareAlpha > 0.0)
						cos_sigma_m = -cos_sigma_m / cosSquareAlpha + cos_sigma;
					double c = cosSquareAlpha
							* ((-3.0 * cosSquareAlpha + 4.0) * FLATTENING + 4.0)
							* FLATTENING / 16.0;
					// newLambda
					double lambdaNew = ((cos_sigma_m + cos_sigma
							* (cos_sigma_m * cos_sigma_m * 2.0 - 1.0) * c)
							* sin_sigma * c + sigma)
							* sin_alpha * (1.0 - c) * FLATTENING + lg2R - lg1R;
					// Written as !(x > EPSILON) so that a NaN difference also ends the loop.
					if (!(Math.abs(lambda - lambdaNew) > EPSILON)) {
						double ellipsoidAngle = Math.toDegrees(MathUtils2.atan2(y, x));
						if (ellipsoidAngle < 0.0)
							ellipsoidAngle += 360.0;
						break;
					}
					lambda = lambdaNew;
				}
			}
				break;
			case MERCATOR_MODE:
				break;
			default:
				// An unknown mode returns 0 and skips the rhumb step.
				return (angle);
			}
			// both modes end with the rhumb line bearing
			double lt1R = Math.toRadians(startLat);
			double lg1R = Math.toRadians(startLong);
			double lt2R = Math.toRadians(endLat);
			double b = Math.toRadians(endLong) - lg1R;
			double l1 = MathUtils2.ln(Math.tan(0.5 * (Math.PI / 2.0 + lt1R)));
			double l2 = MathUtils2.ln(Math.tan(0.5 * (Math.PI / 2.0 + lt2R)));
			if (b > Math.PI) {
				b = b - 2 * Math.PI;
			}
			if (b < -Math.PI) {
				b = b + 2 * Math.PI;
			}
			// atan2(b, l2 - l1) measures clockwise from north and is then shifted into [0, 360).
			// Equal b and l2 - l1 give 45.
			angle = Math.toDegrees(MathUtils2.atan2(b, l2 - l1));
			if (angle < 0.0)
				angle += 360.0;
		}
		return (angle);
	}

	/**
	 * Returns p2 minus p1 of getTimeSec. There is no null check.
	 */
	public static double timeDelta(GpsFix p1, GpsFix p2) {
		return p2.getTimeSec() - p1.getTimeSec();
	}

	public static double timeDelta(LocationView p1,
			LocationView p2) {
		return timeDelta(p1.getFix(), p2.getFix());
	}
}
