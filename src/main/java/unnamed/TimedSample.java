/*
 * Base for records that carry a fixed type code and a time in seconds. timeUtcSec is
 * package-private, so subclasses in this package assign it directly in readFrom.
 */
package unnamed;

public class TimedSample {
	private final int type;
	double timeUtcSec;

	public TimedSample(int type, double timeSeconds) {
		this.type = type;
		this.timeUtcSec = timeSeconds;
	}

	public int getType() {
		return this.type;
	}

	public double getTimeUtcSec() {
		return this.timeUtcSec;
	}

	public void setTimeUtcSec(double timeUtcSec) {
		this.timeUtcSec = timeUtcSec;
	}
}
