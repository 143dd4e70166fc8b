/*
 * Reads one GPS record from a DataInput as eight big-endian doubles in a fixed order: time,
 * longitude, latitude, altitude, course, speed, horizontal accuracy and vertical accuracy. The
 * values are then exposed through getters. A new sample has type code -3 and time 0 until readFrom
 * fills it.
 */
package unnamed;

import com.telnonex.support.Logger;
import java.io.DataInput;

public class GpsSample extends TimedSample {
	private static final Logger LOG = Logger.getLogger(GpsSample.class);

	private double longitude;
	private double latitude;
	private double altitude;
	private double course;
	private double speed;
	private double horizAccuracy;
	private double vertAccuracy;

	public GpsSample() {
		super(-3, 0);
	}

	/**
	 * Consumes 64 bytes on success. Any exception, such as end of input, returns false. Fields
	 * read before the failure keep their new values, and the rest keep their old ones.
	 */
	public boolean readFrom(DataInput dataInput) {
		boolean success = false;

		try {
			this.timeUtcSec = dataInput.readDouble();
			// Longitude comes before latitude in the record.
			this.longitude = dataInput.readDouble();
			this.latitude = dataInput.readDouble();
			this.altitude = dataInput.readDouble();
			this.course = dataInput.readDouble();
			this.speed = dataInput.readDouble();
			this.horizAccuracy = dataInput.readDouble();
			this.vertAccuracy = dataInput.readDouble();
			success = true;
		} catch (Exception e) {
			;
		}

		return success;
	}

	public double getLatitude() {
		return this.latitude;
	}

	public double getLongitude() {
		return this.longitude;
	}

	public double getAltitude() {
		return this.altitude;
	}

	public double getCourse() {
		return this.course;
	}

	public double getSpeed() {
		return this.speed;
	}

	public double getHorizAccuracy() {
		return this.horizAccuracy;
	}

	public double getVertAccuracy() {
		return this.vertAccuracy;
	}

	public String toString() {
		return "timeUtcSec: "
				+ this.timeUtcSec
				+ " LONGITUDE_DEGREES: "
				+ this.longitude
				+ " LATITUDE_DEGREES: "
				+ this.latitude
				+ " ALTITUDE_METERS: "
				+ this.altitude
				+ " COURSE_DEGREES: "
				+ this.course
				+ " SPEED_METERS_PER_SECOND: "
				+ this.speed
				+ " HORIZ_ACCURACY_METERS: "
				+ this.horizAccuracy
				+ " VERT_ACCURACY_METERS: " + this.vertAccuracy;
	}
}
