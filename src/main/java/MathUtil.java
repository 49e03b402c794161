/**
 * Fixed-point helpers for the 3D code: 15 fraction bits, so 1.0 = 32768 = toFixed(1). Plain values
 * are whole units, such as vertex coordinates.
 */
public final class MathUtil
{
	public static int toFixed(int value)
	{
		return value << 15;
	}

	// A plain value scaled by a fixed factor gives a plain value; two fixed values give a fixed one.
	public static int mul(int a, int b)
	{
		// The long product cannot overflow before the shift: mul(100, 16384) = 50.
		return (int)(((long)a * b) >> 15);
	}

	public static int mulFixed(int a, int b)
	{
		return mul(a, b);
	}

	// The same truncated product, for matrix entries.
	public static int mulFixedRaw(int a, int b)
	{
		return mul(a, b);
	}

	/**
	 * A plain value divided by a fixed one, as a fixed quotient.
	 */
	public static int div(int a, int b)
	{
		// A plain numerator needs 30 shift bits to give a fixed quotient: div(1, 16384) = 65536,
		// that is 2.0.
		return (int)(((long)a << 30) / b);
	}

	/**
	 * a / b in fixed point, whether both are fixed or both plain.
	 */
	public static int divFixed(int a, int b)
	{
		// divFixed(1, 2) = 16384, one half; a zero divisor throws ArithmeticException.
		return (int)(((long)a << 15) / b);
	}

	// Whole square root; 0 for values up to 0.
	public static int sqrt(long value)
	{
		if (value <= 0)
			return 0;

		var root = value;
		// Newton steps down from value and stop once they no longer fall, giving the floor: 10
		// goes 5, 3, then stays 3.
		var next = (root + 1) >> 1;
		while (next < root)
		{
			root = next;
			next = (root + value / root) >> 1;
		}

		return (int)root;
	}

	public static int sqrtFixed(int value)
	{
		// The extra 15 bits keep the root fixed: sqrtFixed(32768) = 32768.
		return sqrt((long)value << 15);
	}

	/**
	 * Sine of an angle in fixed-point radians, through TrigMath's 12-bit sine.
	 */
	public static int halfSin(int angle)
	{
		// Down 3 bits to TrigMath's 12 and back up, so the lowest 3 bits are lost.
		return TrigMath.sinFixed(angle >> 3) << 3;
	}

	/**
	 * The ratio b / a; setAngle passes one minus the half-angle sine and that sine, a ratio that
	 * grows with the angle, so a wider view draws smaller.
	 */
	public static int combine(int a, int b)
	{
		return divFixed(b, a);
	}
}
