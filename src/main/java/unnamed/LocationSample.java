/*
 * Location event that holds its own GpsFixImpl copy plus barometric, quality, timing and flag
 * fields, exposed through LocationView. Every constructor that takes a fix copies it, and getFix
 * returns another copy. The held fix therefore changes only through the public fix field or
 * through reset.
 */
package unnamed;

public class LocationSample extends SensorEvent2 implements LocationView {
	
	public GpsFixImpl fix;
	public double altitudeBaro;
	public int quality;
	public int satellites;
	public int mode;
	public int barSteps;
	public int type;
	public int stride;
	public double speedRaw;
	public int startMins;
	public int stopMins;
	public int count;
	public boolean flagA;
	public boolean flagB;
	public boolean flagC;
	public short flags;
	public boolean valid;
	
	
	/**
	 * Copies the fix through GpsFixImpl(GpsFix), so later changes to the argument do not reach
	 * this sample.
	 */
	public LocationSample(final GpsFixImpl fix) {
		super();
		this.fix = new GpsFixImpl(fix);
	}

	public LocationSample(final LocationSample l) {
		this(l.fix);
		this.altitudeBaro = l.altitudeBaro;
		this.quality = l.quality;
		this.satellites = l.satellites;
		this.mode = l.mode;
		this.barSteps = l.barSteps;
		this.type = l.type;
		this.stride = l.stride;
		this.speedRaw = l.speedRaw;
		this.startMins = l.startMins;
		this.stopMins = l.stopMins;
		this.count = l.count;
		this.flagA = l.flagA;
		this.flagB = l.flagB;
		this.flagC = l.flagC;
	}

	public LocationSample() {
		super();
		this.fix = new GpsFixImpl();
	}

	@Override
	public double getLon() {
		return this.fix.lon;
	}

	@Override
	public double getLat() {
		return this.fix.lat;
	}

	@Override
	public double getAlt() {
		return this.fix.alt;
	}

	@Override
	public double getAltitudeBaro() {
		return this.altitudeBaro;
	}

	@Override
	public int getQuality() {
		return this.quality;
	}

	@Override
	public int getSatellites() {
		return this.satellites;
	}

	/**
	 * Returns the held fix's satellites field, which reset sets to 2. This is different from
	 * getSatellites, which returns this sample's own field.
	 */
	public int getFixIndex() {
		return this.fix.satellites;
	}

	@Override
	public int getStopMins() {
		return this.stopMins;
	}

	@Override
	public double getSpeedRaw() {
		return this.speedRaw;
	}

	@Override
	public int getType() {
		return this.type;
	}

	/**
	 * Returns startMins.
	 */
	@Override
	public int getTimestamp() {
		return this.startMins;
	}

	@Override
	public int getEventType() {
		return 5;
	}

	/**
	 * Builds a fresh copy on each call.
	 */
	@Override
	public GpsFix getFix() {
		return new GpsFixImpl(this.fix);
	}

	/**
	 * Returns barSteps widened to double, not altitudeBaro.
	 */
	@Override
	public double getBarAlt() {
		return this.barSteps;
	}

	/**
	 * Leaves the fix's position and time, stopMins, flags and valid unchanged.
	 */
	public void reset() {
		this.fix.satellites = 2;
		this.fix.hAcc = -1.0;
		this.fix.vAcc = -1.0;
		this.altitudeBaro = 0.0;
		this.quality = 0;
		this.satellites = 0;
		this.mode = 0;
		this.barSteps = 0;
		this.type = 0;
		this.stride = 0;
		this.speedRaw = 0.0;
		this.startMins = 0;
		this.count = 0;
		this.flagA = false;
		this.flagB = false;
		this.flagC = false;
	}
}
