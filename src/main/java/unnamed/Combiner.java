/*
 * Single-method contract that merges two doubles into one result.
 */
package unnamed;

public interface Combiner {
	public double combine(double first, double second);
}
