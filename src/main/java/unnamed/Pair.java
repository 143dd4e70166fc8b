/*
 * Two public mutable integers, which AccelSample inherits alongside its axis readings.
 */
package unnamed;

public class Pair {

	public int	first;

	public int	second;

}
