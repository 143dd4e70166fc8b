/*
 * Plain mutable holder of integer schedule settings, filled field by field by ProfileCursor;
 * toString prints the class name, then each field on its own double-tab-indented line.
 */
package unnamed;

public class ScheduleRule
{
	public int type;
	public int dayMask;
	public int startTimeMins;
	public int stopTimeMins;
	public int durationMins;
	public int threshold;

	@Override
	public String toString()
	{
		StringBuilder b = new StringBuilder(getClass().getName() + " with: ");
		b.append("\n\t\ttype = " + type);
		b.append("\n\t\tdayMask = " + dayMask);
		b.append("\n\t\tstartTimeMins = " + startTimeMins);
		b.append("\n\t\tstopTimeMins = " + stopTimeMins);
		b.append("\n\t\tdurationMins = " + durationMins);
		b.append("\n\t\tthreshold = " + threshold);
		return b.toString();
	}
}
