package com.telnonex.support;

/**
 * Trigonometric and logarithmic helpers for the geodesic code.
 */
public final class MathUtils2
{
	private MathUtils2()
	{
	}

	public static double acos(double x)
	{
		return Math.acos(x);
	}

	public static double atan2(double y, double x)
	{
		return Math.atan2(y, x);
	}

	/** Natural logarithm. */
	public static double ln(double x)
	{
		return Math.log(x);
	}
}
