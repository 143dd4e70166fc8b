/*
 * Snapshot whose kind field records which constructor built it: 0 for none, 1 for a tag, 2 for
 * step data, 3 for a location. The numeric fields hold a flattened state that is copied between
 * snapshots. The location and step constructors copy their argument, so later changes to it do not
 * leak in.
 */
package unnamed;

public class SensorSnapshot {
	public int kind;
	public LocationSample locationSample;
	public StepData cuSample;
	public int tag;

	public double lon;
	public double lat;
	public int sats;
	public double alt;
	public double barAlt;
	public double vAcc;
	public double hAcc;
	public int calories;
	public int distance;
	public int cadence;
	public int stepCount;

	public SensorSnapshot() {
		this.kind = 0;
	}

	public SensorSnapshot(LocationSample locationSample) {
		this.kind = 3;
		this.locationSample = new LocationSample(locationSample);
	}

	public SensorSnapshot(int tag) {
		this.kind = 1;
		this.tag = tag;
	}

	/**
	 * Stores a new MotionSummary built from the step data's count, activity time, calories and
	 * distance, not the passed object itself.
	 */
	public SensorSnapshot(StepData cuSample) {
		this.kind = 2;
		this.cuSample = new MotionSummary(cuSample.getStepCount(), cuSample.getActivityTime(),
				cuSample.getCalories(), cuSample.getDistance());
	}

	/**
	 * Copies only the flattened numeric fields; kind, tag and both payload references stay as they
	 * were.
	 */
	public void copyFrom(SensorSnapshot s) {
		this.lon = s.lon;
		this.lat = s.lat;
		this.sats = s.sats;
		this.alt = s.alt;
		this.barAlt = s.barAlt;
		this.hAcc = s.hAcc;
		this.vAcc = s.vAcc;
		this.stepCount = s.stepCount;
		this.cadence = s.cadence;
		this.calories = s.calories;
		this.distance = s.distance;
	}

	/**
	 * Resets kind to 0 but keeps the tag, locationSample and cuSample references.
	 */
	public void clear() {
		this.lon = 0;
		this.lat = 0;
		this.sats = 0;
		this.alt = 0;
		this.barAlt = 0;
		this.hAcc = 0.0;
		this.vAcc = 0.0;
		this.stepCount = 0;
		this.cadence = 0;
		this.calories = 0;
		this.distance = 0;
		this.kind = 0;
	}
}
