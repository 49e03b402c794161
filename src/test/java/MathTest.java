/*
 * Checks both fixed-point scales: TrigMath uses 12 fraction bits, so 4096 = 1.0, and Vector3 and
 * Matrix3x4 use 15, so 32768 = 1.0. TrigMath angles are radians times 4096, so 2145 is about pi/6,
 * and the deltas allow for rounding.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MathTest
{
	@Test
	void trigMathWorksIn12BitFixedPoint()
	{
		// 1.5 * 4096 = 6144.
		assertEquals(6144, TrigMath.parseFixed("1.5"));
		assertEquals(-9216, TrigMath.parseFixed("-2.25"));
		assertEquals(12288, TrigMath.parseFixed("3"));
		// Digits past four decimals are cut.
		assertEquals(TrigMath.parseFixed("0.1234"), TrigMath.parseFixed("0.123456"));
		assertEquals(2048, TrigMath.sinFixed(2145), 4); // sin(pi/6)
		assertEquals(-2048, TrigMath.sinFixed(-2145), 4);
		assertEquals(2048, TrigMath.cosFixed(4289), 4); // cos(pi/3)
		assertEquals(-4096, TrigMath.cosFixed(12868), 4); // cos(pi)
		assertEquals(3217, TrigMath.atanFixed(4096), 8); // atan(1) = pi/4
		assertEquals(-3217, TrigMath.atanFixed(-4096), 8);
		assertEquals(6144, TrigMath.mulFixed(4096 * 3, 2048));
		// One third of 4096 is 1365.33, cut to 1365; dividing by zero gives 0 and does not throw.
		assertEquals(1365, TrigMath.divFixed(4096, 4096 * 3));
		assertEquals(0, TrigMath.divFixed(4096, 0));
	}

	@Test
	void vectorsWorkIn15BitFixedPoint()
	{
		var v = new Vector3(3 << 15, 4 << 15, 0);
		// The vector's dot product with itself gives its length: sqrt(9 + 16) = 5, in 15-bit fixed
		// point.
		assertEquals(5 << 15, v.dotLength(v));
		v.normalize();
		// 3/5 * 32768 = 19660.8 and 4/5 * 32768 = 26214.4.
		assertEquals(19660, v.x, 1);
		assertEquals(26214, v.y, 1);
		assertEquals(32768, v.dotLength(v), 2);

		var zero = new Vector3();
		// A zero vector stays zero instead of dividing by its zero length.
		zero.normalize();
		assertEquals(0, zero.x);

		var z = new Vector3();
		new Vector3(32768, 0, 0).cross(new Vector3(0, 32768, 0), z);
		assertEquals(32768, z.z);
		// The result may be one of the operands.
		z.cross(new Vector3(32768, 0, 0), z);
		assertEquals(32768, z.y);
		assertEquals(0, z.z);
	}

	@Test
	void multiplyAddsTheTranslationToColumnThreeOnly()
	{
		var identity = new Matrix3x4();
		identity.elements = new int[] { 32768, 0, 0, 0, 0, 32768, 0, 0, 0, 0, 32768, 0 };
		var translation = new Matrix3x4();
		translation.elements = identity.elements.clone();
		translation.setTranslation(10, 20, 30);
		// The diagonal 32768s are 1.0, while column 3 holds plain units.
		identity.multiply(translation);
		assertArrayEquals(new int[] { 32768, 0, 0, 10, 0, 32768, 0, 20, 0, 0, 32768, 30 }, identity.elements);

		// other x this: a half-scale other scales this's translation, then adds its own.
		var half = new Matrix3x4();
		half.elements = new int[] { 16384, 0, 0, 1, 0, 16384, 0, 2, 0, 0, 16384, 3 };
		// half's 0.5 scales translation's 10, 20, 30 to 5, 10, 15, and adding its own 1, 2, 3
		// gives 6, 12, 18.
		translation.multiply(half);
		assertArrayEquals(new int[] { 16384, 0, 0, 6, 0, 16384, 0, 12, 0, 0, 16384, 18 }, translation.elements);
	}
}
