/**
 * A mutable integer 3-vector for fixed-point math built on MathUtil.mulFixed and sqrtFixed.
 * normalize divides each component by the magnitude with the dividend shifted left 15, so unit
 * length comes out as 32768; a zero magnitude leaves the vector unchanged. Null arguments make
 * copyFrom and cross do nothing and make dotLength return 0.
 */
public final class Vector3
{
	public int x;
	public int y;
	public int z;

	public Vector3() { }

	public Vector3(int x, int y, int z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public final void normalize()
	{
		int magnitude;
		if ((magnitude = MathUtil.sqrtFixed(MathUtil.mulFixed(this.x, this.x)
				+ MathUtil.mulFixed(this.y, this.y)
				+ MathUtil.mulFixed(this.z, this.z))) > 0)
		{
			// The shift is done in long so that components above 65535 do not overflow before the
			// division.
			this.x = (int)(((long)this.x << 15) / (long)magnitude);
			this.y = (int)(((long)this.y << 15) / (long)magnitude);
			this.z = (int)(((long)this.z << 15) / (long)magnitude);
		}
	}

	public final void copyFrom(Vector3 other)
	{
		if (other != null)
		{
			this.x = other.x;
			this.y = other.y;
			this.z = other.z;
		}
	}

	/**
	 * Returns the square root of the dot product; with the vector itself as other, that is its
	 * length.
	 */
	public final int dotLength(Vector3 other)
	{
		if (other == null)
			return 0;

		return MathUtil.sqrtFixed(MathUtil.mulFixed(this.x, other.x)
				+ MathUtil.mulFixed(this.y, other.y)
				+ MathUtil.mulFixed(this.z, other.z));
	}

	// Stores this x other in result.
	public final void cross(Vector3 other, Vector3 result)
	{
		if (other == null || result == null)
			return;

		// All three components are computed before any store, so result may be this or other.
		var cx = MathUtil.mulFixed(this.y, other.z) - MathUtil.mulFixed(this.z, other.y);
		var cy = MathUtil.mulFixed(this.z, other.x) - MathUtil.mulFixed(this.x, other.z);
		var cz = MathUtil.mulFixed(this.x, other.y) - MathUtil.mulFixed(this.y, other.x);

		result.x = cx;
		result.y = cy;
		result.z = cz;
	}
}
