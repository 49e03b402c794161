/**
 * A row-major 3x4 affine transform in fixed point. Elements 0-2, 4-6 and 8-10 hold the linear part
 * and 3, 7 and 11 the translation. multiply replaces this with other times this, treating both as
 * having an implied last row of 0 0 0 1; all twelve results are computed before any store because
 * result aliases this.elements. Mesh sets up its identity with 32768 on the diagonal.
 */
public class Matrix3x4
{
	public int[] elements = new int[12];

	public final void setTranslation(int tx, int ty, int tz)
	{
		this.elements[3] = tx;
		this.elements[7] = ty;
		this.elements[11] = tz;
	}

	public final void multiply(Matrix3x4 other)
	{
		var a = other.elements;
		var b = this.elements;
		var result = this.elements;
		// Row i of other times column j of this; the scaling comes from MathUtil.mulFixedRaw.
		var r00 = (MathUtil.mulFixedRaw(a[0], b[0]) + MathUtil.mulFixedRaw(a[1], b[4]) + MathUtil.mulFixedRaw(a[2], b[8]));
		var r01 = (MathUtil.mulFixedRaw(a[0], b[1]) + MathUtil.mulFixedRaw(a[1], b[5]) + MathUtil.mulFixedRaw(a[2], b[9]));
		var r02 = (MathUtil.mulFixedRaw(a[0], b[2]) + MathUtil.mulFixedRaw(a[1], b[6]) + MathUtil.mulFixedRaw(a[2], b[10]));
		// The translation column also adds other's translation, which the implied bottom row of 0
		// 0 0 1 contributes.
		var r03 = (MathUtil.mulFixedRaw(a[0], b[3]) + MathUtil.mulFixedRaw(a[1], b[7]) + MathUtil.mulFixedRaw(a[2], b[11])
		        + a[3]);
		var r10 = (MathUtil.mulFixedRaw(a[4], b[0]) + MathUtil.mulFixedRaw(a[5], b[4]) + MathUtil.mulFixedRaw(a[6], b[8]));
		var r11 = (MathUtil.mulFixedRaw(a[4], b[1]) + MathUtil.mulFixedRaw(a[5], b[5]) + MathUtil.mulFixedRaw(a[6], b[9]));
		var r12 = (MathUtil.mulFixedRaw(a[4], b[2]) + MathUtil.mulFixedRaw(a[5], b[6]) + MathUtil.mulFixedRaw(a[6], b[10]));
		var r13 = (MathUtil.mulFixedRaw(a[4], b[3]) + MathUtil.mulFixedRaw(a[5], b[7]) + MathUtil.mulFixedRaw(a[6], b[11])
		        + a[7]);
		var r20 = (MathUtil.mulFixedRaw(a[8], b[0]) + MathUtil.mulFixedRaw(a[9], b[4]) + MathUtil.mulFixedRaw(a[10], b[8]));
		var r21 = (MathUtil.mulFixedRaw(a[8], b[1]) + MathUtil.mulFixedRaw(a[9], b[5]) + MathUtil.mulFixedRaw(a[10], b[9]));
		var r22 = (MathUtil.mulFixedRaw(a[8], b[2]) + MathUtil.mulFixedRaw(a[9], b[6]) + MathUtil.mulFixedRaw(a[10], b[10]));
		var r23 = (MathUtil.mulFixedRaw(a[8], b[3]) + MathUtil.mulFixedRaw(a[9], b[7]) + MathUtil.mulFixedRaw(a[10], b[11])
		        + a[11]);
		result[0] = r00;
		result[1] = r01;
		result[2] = r02;
		result[3] = r03;
		result[4] = r10;
		result[5] = r11;
		result[6] = r12;
		result[7] = r13;
		result[8] = r20;
		result[9] = r21;
		result[10] = r22;
		result[11] = r23;
	}
}
