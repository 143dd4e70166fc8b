/*
 * Mutable GpsFix with public fields. It can be built empty, from raw values, from another fix, or
 * from a LocationSample's fix. getTimeSec returns a stored field instead of deriving it from
 * timeMs, so a constructor that sets only one of the two leaves them out of step; the raw-value
 * constructor derives timeSec itself.
 */
package unnamed;

public class GpsFixImpl implements GpsFix {
	public int satellites;
	public double lon;
	public double lat;
	public double alt;
	public double barAlt;
	public double hAcc;
	public double vAcc;
	public double heading;
	public double speed;
	/**
	 * Separate from satellites: getSatellites returns satellites, while toString prints this
	 * field.
	 */
	public int sats;
	public long timeMs;
	public double timeSec;

	/**
	 * Accuracies start at -1.0, the same value that resetAccuracy writes.
	 */
	public GpsFixImpl() {
		this.vAcc = -1.0;
		this.hAcc = -1.0;
		this.barAlt = 0.0;
	}

	/**
	 * The float accuracy, speed and heading arguments are widened to double. timeSec is derived
	 * from timeMs, so 1500 ms gives 1.5 s.
	 */
	public GpsFixImpl(final int mSatellites, final double lon, final double lat, final double alt, final float hAcc, final float vAcc, final float speed,
			final float heading, final int sats, final long timeMs) {
		this.barAlt = 0.0;
		this.satellites = mSatellites;
		this.lon = lon;
		this.lat = lat;
		this.alt = alt;
		this.hAcc = hAcc;
		this.vAcc = vAcc;
		this.speed = speed;
		this.heading = heading;
		this.sats = sats;
		this.timeMs = timeMs;
		this.timeSec = this.timeMs * 0.001;
	}

	/**
	 * The argument must be a GpsFixImpl, because heading and speed are read through a cast. Any
	 * other GpsFix implementation throws ClassCastException.
	 */
	public GpsFixImpl(final GpsFix fix) {
		this.barAlt = 0.0;
		this.timeMs = fix.getTime();
		this.timeSec = fix.getTimeSec();
		this.lat = fix.getLat();
		this.lon = fix.getLon();
		this.alt = fix.getAlt();
		this.barAlt = fix.getBarAlt();
		this.hAcc = fix.getHAcc();
		this.vAcc = fix.getVAcc();
		this.satellites = fix.getSatellites();
		this.heading = ((GpsFixImpl)fix).getHeading();
		this.speed = ((GpsFixImpl)fix).getSpeed();
	}

	public GpsFixImpl(final LocationSample l) {
		this(l.fix);
	}

	/**
	 * Accuracies and times stay at 0 here, unlike the -1.0 accuracies set by the no-argument
	 * constructor.
	 */
	public GpsFixImpl(final double lon, final double lat, final double alt) {
		this.barAlt = 0.0;
		this.satellites = 0;
		this.lon = lon;
		this.lat = lat;
		this.alt = alt;
	}

	public int getSatellites() {
		return this.satellites;
	}

	public double getLat() {
		return this.lat;
	}

	public double getLon() {
		return this.lon;
	}

	public double getAlt() {
		return this.alt;
	}

	public double getBarAlt() {
		return this.barAlt;
	}

	public void setBarAlt(final double barAlt) {
		this.barAlt = barAlt;
	}

	public double getHAcc() {
		return this.hAcc;
	}

	public double getVAcc() {
		return this.vAcc;
	}

	public double getTimeSec() {
		return this.timeSec;
	}

	public double getSpeed() {
		return this.speed;
	}

	public double getHeading() {
		return this.heading;
	}

	public long getTime() {
		return this.timeMs;
	}

	/**
	 * Only timeSec and the two accuracies change; position, altitude and timeMs are kept.
	 */
	public void resetAccuracy() {
		this.timeSec = 0.0;
		this.hAcc = -1.0;
		this.vAcc = -1.0;
	}

	/**
	 * Zeroes every field, and sets the accuracies to 0.0 rather than -1.0.
	 */
	public void clear() {
		this.satellites = 0;
		this.lon = 0.0;
		this.lat = 0.0;
		this.alt = 0.0;
		this.barAlt = 0.0;
		this.hAcc = 0.0;
		this.vAcc = 0.0;
		this.heading = 0.0;
		this.speed = 0.0;
		this.sats = 0;
		this.timeMs = 0L;
		this.timeSec = 0.0;
	}

	@Override
	public String toString() {
		return "\tLon: " + this.lon + "\tLat: " + this.lat + "\tAlt: " + this.alt + "\tbarAlt: " + this.barAlt + "\tHacc: " + this.hAcc + "\tVacc: "
				+ this.vAcc + "\tHead: " + this.heading + "\tSpeed: " + this.speed + "\tTime: " + this.timeSec + "\tSats: " + this.sats;
	}
}
