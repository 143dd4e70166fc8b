/*
 * Plain holder for one goal's type, start and stop minutes and three thresholds, all public int
 * fields, with a multi-line toString for logging.
 */
package unnamed;

public class ActivityGoal {
	public int type;
	public int startTimeMins;
	public int stopTimeMins;
	public int thresholdPartial;
	public int thresholdMajority;
	public int thresholdCompleted;

	/**
	 * The first two threshold labels end in "Complete", which differs from their field names.
	 */
	public String toString() {
		StringBuilder str = new StringBuilder(getClass().getName() + " with: ");
		str.append("\n\t\ttype = " + this.type);
		str.append("\n\t\tstartTimeMins = " + this.startTimeMins);
		str.append("\n\t\tstopTimeMins = " + this.stopTimeMins);
		str.append("\n\t\tthresholdPartialComplete = " + this.thresholdPartial);
		str.append("\n\t\tthresholdMajorityComplete = " + this.thresholdMajority);
		str.append("\n\t\tthresholdCompleted = " + this.thresholdCompleted);
		return str.toString();
	}
}
