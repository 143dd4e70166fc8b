/*
 * Reads one pressure record, a time and a millibar value, each a big-endian double, from a
 * DataInput. A new sample starts at type -8 and time 0.
 */
package unnamed;

import com.telnonex.support.Logger;
import java.io.DataInput;

public class PressureSample extends TimedSample {
	private static final Logger LOG = Logger.getLogger(PressureSample.class);

	private double pressureMillibars;

	public PressureSample() {
		super(-8, 0.0);
	}

	public double getPressureMillibars() {
		return this.pressureMillibars;
	}

	/**
	 * Consumes 16 bytes on success; any read exception returns false.
	 */
	public boolean readFrom(DataInput dataInput) {
		boolean success = false;

		try {
			this.timeUtcSec = dataInput.readDouble();
			this.pressureMillibars = dataInput.readDouble();
			success = true;
		} catch (Exception e) {
			;
		}

		return success;
	}

	public String toString() {
		return "timeUtcSec: " + this.timeUtcSec + " pressureMillibars: " + this.pressureMillibars;
	}
}
