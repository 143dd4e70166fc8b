package com.telnonex.support;

/**
 * Collection of functions that allow you to do fixed-point arithmetic through
 * the use of int's or long's only (no floating point support).
 */
public class FixedPoint
{
	/** the integer value of the fixed point */
	private int value;
	/** the number of bits to the right of the decimal point */
	private int fracBits;

	/**
	 * Instantiates a FixedPoint instance with specified integer value and no
	 * fractional bits.
	 * @param val the integer value we wish to use to create our FixedPoint
	 */
	public FixedPoint(int val)
	{
		this(val, 0);
	}

	/**
	 * Instantiates a FixedPoint instance with the specified integer value
	 * and should contain the correct number of fractional bits.
	 * @param val the integer value that contains our fractional bits.
	 * @param numFracBits the number of fractional bits.
	 */
	public FixedPoint(int val, int numFracBits)
	{
		// Fractional bits must be 0 to 30. Otherwise the instance stays at value 0 with 0
		// fractional bits.
		if (numFracBits < 0 || numFracBits >= 0x1f)
			return;
		fracBits = numFracBits;
		value = val;
	}

	/**
	 * Instantiates a FixPoint instance with double value and should contain 
	 * the correct number of fractional bits. Note that construction using
	 * floating point values should not be used unless the system is going to 
	 * support floating point. This is for convenience in transference of data
	 * from a floating point system to a fixed point only system.
	 * @param dval the double value which contains our fractional bits.
	 * @param numFracBits the number of fractional bits.
	 */
	public FixedPoint(double dval, int numFracBits)
	{
		if (numFracBits < 0 || numFracBits >= 0x1f)
			return;
		fracBits = numFracBits;
		// Adds one half before truncating. 1.3 with 4 bits is 20.8 + 0.5, stored as 21 (1.3125).
		value = (int) (dval * (1 << fracBits) + 0.5);
	}

	/**
	 * Copy constructor.
	 * @param f a FixedPoint instance to be copied
	 */
	public FixedPoint(FixedPoint f)
	{
		fracBits = f.fracBits;
		value = f.value;
	}

	/**
	 * Rescale this value of the FixPoint instance to snap to the 
	 * new number of bit specified.
	 * 
	 * Reducing the number of bits rounds and shifts right; increasing
	 * it shifts left.
	 * 
	 * @param numFracBits the number of bits to rescale to.
	 */
	void rescale(int numFracBits)
	{
		int rightShift = fracBits - numFracBits;
		// Narrowing rounds half up: 21 at 4 bits rescaled to 2 bits is (21 + 2) >> 2 = 5, i.e.
		// 1.25. Widening shifts left and can overflow int.
		value = rightShift > 0 ? (value + (1 << (rightShift - 1))) >> rightShift : value << (-rightShift);
		fracBits = numFracBits;
	}

	/**
	 * Returns a new FixedPoint instance that contains the results of adding
	 * this FixedPoint instance with the specified FixedPoint instance.
	 * @param other the FixedPoint instance we are adding to this instance
	 * @return a new FixedPoint instance with the results of the addition
	 */
	public FixedPoint add(FixedPoint other)
	{
		FixedPoint result = new FixedPoint(this);
		int maxFracBits = 0;
		if (result.fracBits > other.fracBits)
			maxFracBits = result.fracBits;
		else
			maxFracBits = other.fracBits;
		result.rescale(maxFracBits);
		// The argument is copied before rescaling, so the caller's instance keeps its fracBits.
		other = new FixedPoint(other);
		other.rescale(maxFracBits);

		result.value = result.value + other.value;
		return result;
	}

	/**
	 * Returns a new FixedPoint instance that contains the results of multiplying
	 * this FixedPoint instance with the specified FixedPoint instance.
	 * @param other the FixedPoint instance we are multiplying this instance by
	 * @return a new FixedPoint instance with the results of the multiplication
	 */
	public FixedPoint multiply(FixedPoint other)
	{
		FixedPoint result = new FixedPoint(this);
		int maxFracBits = 0;
		if (result.fracBits > other.fracBits)
			maxFracBits = result.fracBits;
		else
			maxFracBits = other.fracBits;
		result.rescale(maxFracBits);
		other = new FixedPoint(other);
		other.rescale(maxFracBits);

		// Both operands now share the same number of fractional bits.
		result.value = result.value * other.value;
		// Fractional bits add. 1.5 (24) times 2.0 (32), each at 4 bits, gives 768 at 8 bits, i.e.
		// 3.0. The int product can overflow.
		result.fracBits += other.fracBits; //make result a new size
		return result;
	}

	/**
	 * Returns a new FixedPoint instance that contains the results of dividing
	 * this FixedPoint instance by the specified FixedPoint instance.
	 * @param other the FixedPoint instance we are dividing this instance by
	 * @return a new FixedPoint instance with the results of the division
	 */
	public FixedPoint divide(FixedPoint other)
	{
		FixedPoint result = new FixedPoint(this);

		// Prepare the dividend.  If we are scaling up too much then we use 0
		long r = 0;
		// Pre-shifting by the divisor's bits keeps the quotient at this instance's bits. 48 (3.0)
		// << 4 / 24 (1.5) = 32, i.e. 2.0 at 4 bits. A zero divisor throws ArithmeticException.
		if (result.fracBits + other.fracBits < 64)
			r = ((long) result.value) << other.fracBits;

		result.value = (int) (r / other.value);

		return result;
	}

	/**
	 * Returns a new FixedPoint instance that contains the results of diving
	 * this FixedPoint instance by the specified integer value.
	 * @param other the integer value we want to use as a divisor for this FixedPoint
	 * instance.
	 * @return a new FixedPoint instance with the results of dividing this
	 * FixedPoint by the specified integer.
	 */
	public FixedPoint divideByInt(int other)
	{
		// The divisor has 0 fractional bits, so the result keeps this instance's bits.
		return this.divide(new FixedPoint(other));
	}

	/**
	 * @return the double value this number is equalivalent to.  This uses floating point
	 * and should not be used on non-floating point systems except for convenience during
	 * testing.
	 */
	public double toDouble()
	{
		// Computes value / 2^fracBits, so 21 with 4 bits gives 1.3125.
		return (double) value / (1 << fracBits);
	}

}
