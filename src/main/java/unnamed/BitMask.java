/*
 * Static int helpers for mask tests, a two-bit field in bits 30–31 and a ten-bit field in bits
 * 0–9.
 */
package unnamed;

public class BitMask {
	public static boolean hasMask(int value, int mask) {
		return (value & mask) == mask;
	}

	public static int addMask(int value, int mask) {
		return value | mask;
	}

	public static int emptyMask(int value) {
		return 0;
	}

	public static int packField(int value, int field) {
		// Keeps the low 30 bits and puts the field's low two bits on top; for example, 5 with
		// field 3 gives 0xC0000005.
		return value & 0x3fffffff | (field & 0x3) << 30;
	}

	public static int unpackField(int value) {
		return value >> 0 & 0x3ff;
	}

	public static boolean isPowerOfTwo(int value) {
		// Clearing the lowest set bit leaves zero only when a single bit is set: 8 gives 7&8=0,
		// while 6 gives 5&6=4. Integer.MIN_VALUE also passes.
		return value != 0 && (value - 1 & value) == 0;
	}

	public static boolean hasField(int value) {
		return unpackField(value) != 0;
	}

	public static boolean isValidField(int value) {
		return hasField(value) && isPowerOfTwo(unpackField(value));
	}

	/**
	 * True only for 1, 2, 4 and so on up to 512.
	 */
	public static boolean isSmallPowerOfTwo(int value) {
		return (value & 1023) == value && isPowerOfTwo(value);
	}
}
