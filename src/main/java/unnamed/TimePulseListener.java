package unnamed;

public interface TimePulseListener {
	/**
	 * Time is UTC seconds as a double, like TimedSample.getTimeUtcSec.
	 */
	public void deliverTimePulse(double timeUtcSec);
}
