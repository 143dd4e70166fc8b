/*
 * Three-axis sample that also carries the two inherited Pair integers; copyFrom overwrites the
 * axes and both integers.
 */
package unnamed;

public class AccelSample extends Pair {
	public final int	axes[]	= new int[3];
	long				timestampMillis;

	public void copyFrom(AccelSample from) {
		axes[0] = from.axes[0];
		axes[1] = from.axes[1];
		axes[2] = from.axes[2];
		first = from.first;
		second = from.second;
	}
}
