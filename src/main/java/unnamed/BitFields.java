/*
 * Returns the two-bit value in bits 28 and 29; for example, 0x30000000 gives 3.
 */
package unnamed;

public class BitFields {
	public static int extractMode(int value) {
		return value >> 28 & 0x3;
	}
}
