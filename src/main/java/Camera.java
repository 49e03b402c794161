/**
 * The view that Renderer3D multiplies into every mesh: it turns the world so the camera sits at
 * the origin looking along +z, with its up along +y.
 */
public final class Camera extends Matrix3x4
{
	/**
	 * forward and up are unit vectors (32768). The first row is forward x up, so what lies to the
	 * camera's right is drawn on the right of the screen, and faces whose normals point at the
	 * camera are the ones drawn.
	 */
	public final void setAxes(Vector3 position, Vector3 forward, Vector3 up)
	{
		var side = new Vector3();
		forward.cross(up, side);
		Vector3[] axes = { side, up, forward };
		for (var row = 0; row < 3; row++)
		{
			var axis = axes[row];
			// Each row is four elements: the axis, then its translation.
			var i = row << 2;
			this.elements[i] = axis.x;
			this.elements[i + 1] = axis.y;
			this.elements[i + 2] = axis.z;
			// The last column is minus the position along each axis, so the camera's own position
			// maps to 0, 0, 0; a plain position times a unit axis stays plain.
			this.elements[i + 3] = -(MathUtil.mul(position.x, axis.x) + MathUtil.mul(position.y, axis.y)
					+ MathUtil.mul(position.z, axis.z));
		}
	}
}
