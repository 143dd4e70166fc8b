package com.telnonex.support;

/**
 * A utility class offering higher level math operations.
 */
public final class MathUtils {
	/**
	 * Shared by every call, so lSqrt and iSqrt must not run at the same time on different threads.
	 * Sixteen entries hold the at most 16 base-4 digits of a positive int.
	 */
	private static final int[]		intScratch		= new int[4 * 4];
	/**
	 * Thirty-two entries cover the at most 32 base-4 digits of a positive long.
	 */
	private static final long[]		longScratch		= new long[16 * 2];

	/**
	 * Calculates the square root of a 64 bit {@link Long} quickly and returns the result in the
	 * form of an {@link Integer}.
	 * 
	 * @param value	The value to calculate the square root of.
	 * 
	 * @return	The square root as an {@link Integer}.
	 */
	public static int lSqrt(long value) {
		int result;

		// Square root of negative number not allowed.
		if (value <= 0) {
			// Zero and negative input both return 0.
			result = 0;
		} else {
			result = 0;

			int ndx = 0;
			// Entry k holds value >> 2k. The loop below rebuilds the root one bit per base-4
			// digit, starting from the top.
			while (value > 0) {
				longScratch[ndx] = value;
				value >>= 2;
				ndx++;
			}

			ndx--;
			// Yields the floor of the square root. For 10 the entries are [10, 2]: 2 >= 1 gives 1,
			// then 10 >= 9 gives 3.
			while (ndx >= 0) {
				result <<= 1;
				long candidate = result + 1;
				if (longScratch[ndx] >= candidate * candidate) {
					result = (int) candidate;
				}

				ndx--;
			}
		}

		return result;
	}

	/**
	 * Calculates the square root of a 32 bit {@link Integer} quickly.
	 * 
	 * @param value	Reference of the value to calculate the square root of.
	 * 
	 * @return	The square root as an {@link Integer}.
	 */
	public static int iSqrt(int value) {
		int result;
		if (value <= 0) {
			result = 0;
		} else {
			result = 0;

			int ndx = 0;
			while (value > 0) {
				intScratch[ndx] = value;
				value >>= 2;
				ndx++;
			}

			ndx--;
			while (ndx >= 0) {
				result <<= 1;
				result++;

				if (intScratch[ndx] < (long) result * result) {
					result--;
				}

				ndx--;
			}
		}

		return result;
	}
	
	/**
	 * Translates the specified angle through a full circle until its 
	 * is within the specified limits..
	 * 
	 * @param x		The X value passed in.
	 * @param xMax	The maximum allowable X value.
	 * @param xMin	The minimum allowable X value.
	 * 
	 * @return		The X value normalized to fall within max and min.
	 */
	public static double normalize(double x, double xMax, double xMin) {
        double f1 = xMax - xMin;
        double f2 = x - xMin;
        
        // Maps x into [xMin, xMax). With max 360 and min 0, 370 gives 10 and -30 gives 330. Equal
        // limits divide by zero.
        return (f2 - f1 * Math.floor(f2 / f1)) + xMin;
	}
	
	/**
	 * Limits input value ({@code value}) to range determined by {@code min} and {@code max}.
	 * @param value Value to limit.
	 * @param min Minimum value allowed.
	 * @param max Maximum value allowed.
	 * @return The value limited to the specified range.
	 */
	public static int clamp(int value, int min, int max) {
		// If min exceeds max, min is returned.
		return Math.max(min, Math.min(max, value));
	}
	
	/**
	 * Limits input value ({@code value}) to range determined by {@code min} and {@code max}.
	 * @param value Value to limit.
	 * @param min Minimum value allowed.
	 * @param max Maximum value allowed.
	 * @return The value limited to the specified range.
	 */
	public static double clamp(double value, double min, double max) {
		return Math.max(min, Math.min(max, value));
	}

}
