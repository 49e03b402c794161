/*
 * Projects fixed-point 3D vertices through a 3x4 matrix onto a 208 by 208 view and draws them with
 * a Graphics. renderFaces draws culled, optionally lit triangles, and renderLines draws a polyline
 * in a palette colour. Callers set the Graphics, call setAngle to set horizon, and load the matrix
 * with setMatrix or applyTransform, which multiplies a transform by the camera. setVertices must
 * come before renderFaces. Both render methods write screen x, screen y and depth into the shared
 * vertexBuffer, three shorts per vertex, before drawing.
 */
import javax.microedition.lcdui.Graphics;

public final class Renderer3D {
	private int horizon;
	private int viewHeight;
	private int viewWidth;
	private int centerX;
	private int centerY;
	private short[] vertexBuffer;
	private short[] inputVertices;
	/**
	 * Three normal components per face, used for lighting. When this is null, faces get the flat
	 * base colour.
	 */
	private int[] points;
	/**
	 * Bit 32 selects filled triangles instead of wireframe edges.
	 */
	private int renderFlags;
	private int[] matrix;
	private int colorR;
	private int colorG;
	private int colorB;
	private Vector3 lightDir;
	private int diffuse;
	/**
	 * intensity weights the base colour and diffuse weights the lit colour; setAmbient keeps their
	 * sum at 32768.
	 */
	private int intensity;
	private Vector3 tmpPoint;
	private Graphics graphics;
	private Camera camera;
	private Matrix3x4 transform;
	private Face[] faces;
	public int paletteIndex = 0;
	private static final int CAMERA_DISTANCE = 1048576;
	/**
	 * renderLines picks its colour from this table by paletteIndex, which is capped at 5.
	 */
	private static int[] PALETTE = {16193560, 15703081, 15726352, 65280, 568831, 7536895};

	private Renderer3D(byte marker) {
		// Room for 500 projected vertices; renderFaces draws nothing when inputVertices is longer
		// than this.
		this.vertexBuffer = new short[1500];
		this.matrix = new int[12];
		this.tmpPoint = new Vector3();
		this.lightDir = new Vector3(MathUtil.toFixed(1), 0, 0);
		this.intensity = 32768;
		this.diffuse = 0;
		this.camera = new Camera();
		this.camera.setAxes(new Vector3(0, 0, 0), new Vector3(0, 0, 32768), new Vector3(0, 32768, 0));
		this.transform = new Matrix3x4();
		this.faces = new Face[2];
		this.faces[0] = new Face();
		this.faces[1] = new Face();
	}

	/**
	 * The centre is half the view size, 104 for 208 pixels.
	 */
	public Renderer3D() {
		this((byte) 0);
		this.viewWidth = 208;
		this.viewHeight = 208;
		this.centerX = this.viewWidth >> 1;
		this.centerY = this.viewHeight >> 1;
	}

	public final void setCamera(Camera newCamera) {
		if (newCamera != null) {
			this.camera = newCamera;
		}
	}

	/**
	 * horizon divides the transformed x and y in both render methods. It is 0 until this method
	 * runs.
	 */
	public final void setAngle(int angle) {
		int sin = MathUtil.halfSin(angle >> 1);
		int combined = MathUtil.combine(32768 - sin, sin);
		this.horizon = this.viewWidth * (combined >> 1);
	}

	public final void setGraphics(Graphics graphics) {
		this.graphics = graphics;
	}

	public final void enableFill() {
		this.renderFlags |= 32;
		System.out.println(this.renderFlags);
	}

	public final void setVertices(short[] vertices) {
		this.inputVertices = vertices;
	}

	public final void setPoints(int[] values) {
		this.points = values;
	}

	public final void setBaseColor(int r, int g, int b) {
		this.colorR = r;
		this.colorG = g;
		this.colorB = b;
	}

	/**
	 * Row-major 3x4: elements 0..2, 4..6 and 8..10 are the rotation rows, and 3, 7 and 11 are the
	 * translations added after rotation.
	 */
	public final void setMatrix(int[] values) {
		for (int i = 0; i < 12; i++) {
			this.matrix[i] = values[i];
		}
	}

	/**
	 * For 24576 the diffuse share is 8192. Values above 32768 are capped, so diffuse never goes
	 * negative.
	 */
	public final void setAmbient(int value) {
		this.intensity = value;
		if (this.intensity > 32768) {
			this.intensity = 32768;
		}
		this.diffuse = 32768 - this.intensity;
	}

	public final void renderFaces(short[] src, int count) {
		if (this.inputVertices != null && this.inputVertices.length <= this.vertexBuffer.length && src != null) {
			int length = this.inputVertices.length;
			int vi = 0;
			while (vi < length) {
				short x = this.inputVertices[vi];
				short y = this.inputVertices[vi + 1];
				short z = this.inputVertices[vi + 2];
				int tx = MathUtil.mul(x, this.matrix[0]) + MathUtil.mul(y, this.matrix[1]) + MathUtil.mul(z, this.matrix[2]) + this.matrix[3];
				int ty = MathUtil.mul(x, this.matrix[4]) + MathUtil.mul(y, this.matrix[5]) + MathUtil.mul(z, this.matrix[6]) + this.matrix[7];
				int depth;
				// tz keeps its sign for the face test, while depth is its magnitude plus one, so
				// the divisor is never zero.
				int tz = depth = MathUtil.mul(x, this.matrix[8]) + MathUtil.mul(y, this.matrix[9]) + MathUtil.mul(z, this.matrix[10]) + this.matrix[11];
				if (depth < 0) {
					depth = -depth;
				}
				depth++;
				int negDepth = -depth;
				int px = MathUtil.div(tx, this.horizon);
				int py = MathUtil.div(ty, this.horizon);
				// For tz = -1023, depth is 1024 and scale is -1024, so sx is px times -1024
				// shifted right 20, about -px/1024.
				long scale = CAMERA_DISTANCE / negDepth;
				long sx = (px * scale) >> 20;
				long sy = (py * scale) >> 20;
				int screenX = (int) sx + this.centerX;
				int screenY = (int) sy + this.centerY;
				this.vertexBuffer[vi++] = (short) screenX;
				this.vertexBuffer[vi++] = (short) screenY;
				// Depth is truncated to short, and its sign decides which faces are kept.
				this.vertexBuffer[vi++] = (short) tz;
			}
			int vi2 = 0;
			// Each face takes three indices from src. Every branch advances vi2 by 3, which keeps
			// faces aligned with their normals in points.
			for (int face = 0; face < count; face++) {
				short idx0;
				// Multiplying a vertex index by 3 gives its slot in vertexBuffer.
				int v0 = ((idx0 = src[vi2]) << 1) + idx0;
				short idx1;
				int v1 = ((idx1 = src[vi2 + 1]) << 1) + idx1;
				short idx2;
				int v2 = ((idx2 = src[vi2 + 2]) << 1) + idx2;
				// A face is dropped only when all three stored depths are negative.
				if (this.vertexBuffer[v0 + 2] >= 0 || this.vertexBuffer[v1 + 2] >= 0 || this.vertexBuffer[v2 + 2] >= 0) {
					short x0 = this.vertexBuffer[v0];
					short y0 = this.vertexBuffer[v0 + 1];
					short x1 = this.vertexBuffer[v1];
					short y1 = this.vertexBuffer[v1 + 1];
					short x2 = this.vertexBuffer[v2];
					short y2 = this.vertexBuffer[v2 + 1];
					// Back-facing triangles (non-negative signed area) are skipped
					if ((long) (x0 - x2) * (y1 - y2) - (long) (y0 - y2) * (x1 - x2) >= 0) {
						vi2 += 3;
					} else {
						int pIndex = (face << 1) + face;
						if (this.points == null) {
							this.graphics.setColor(this.colorR, this.colorG, this.colorB);
						} else {
							this.tmpPoint.x = this.points[pIndex];
							this.tmpPoint.y = this.points[pIndex + 1];
							this.tmpPoint.z = this.points[pIndex + 2];
							int nx = MathUtil.mul(this.tmpPoint.x, this.matrix[0]) + MathUtil.mul(this.tmpPoint.y, this.matrix[1]) + MathUtil.mul(this.tmpPoint.z, this.matrix[2]);
							int ny = MathUtil.mul(this.tmpPoint.x, this.matrix[4]) + MathUtil.mul(this.tmpPoint.y, this.matrix[5]) + MathUtil.mul(this.tmpPoint.z, this.matrix[6]);
							int nz = MathUtil.mul(this.tmpPoint.x, this.matrix[8]) + MathUtil.mul(this.tmpPoint.y, this.matrix[9]) + MathUtil.mul(this.tmpPoint.z, this.matrix[10]);
							this.tmpPoint.x = nx;
							this.tmpPoint.y = ny;
							this.tmpPoint.z = nz;
							int light;
							// The normal is rotated without translation, and its dot product with
							// lightDir is clamped at zero for faces turned away.
							if ((light = MathUtil.mul(this.tmpPoint.x, this.lightDir.x) + MathUtil.mul(this.tmpPoint.y, this.lightDir.y) + MathUtil.mul(this.tmpPoint.z, this.lightDir.z)) < 0) {
								light = 0;
							}
							int cr = MathUtil.mul(light, this.colorR);
							int cg = MathUtil.mul(light, this.colorG);
							int cb = MathUtil.mul(light, this.colorB);
							// The lit colour is blended by diffuse, while the base colour is
							// weighted by intensity; together the two make 32768, so a
							// full-strength lit face reaches the base colour.
							int red = MathUtil.mul(cr, this.diffuse) + MathUtil.mul(this.colorR, this.intensity);
							int green = MathUtil.mul(cg, this.diffuse) + MathUtil.mul(this.colorG, this.intensity);
							int blue = MathUtil.mul(cb, this.diffuse) + MathUtil.mul(this.colorB, this.intensity);
							// The weighted sums can exceed 255, so each channel is capped.
							if (red > 255) {
								red = 255;
							}
							if (green > 255) {
								green = 255;
							}
							if (blue > 255) {
								blue = 255;
							}
							this.graphics.setColor(red, green, blue);
						}
						if ((this.renderFlags & 32) == 32) {
							this.graphics.fillTriangle(x0, y0, x1, y1, x2, y2);
						} else {
							this.graphics.drawLine(x0, y0, x1, y1);
							this.graphics.drawLine(x1, y1, x2, y2);
							this.graphics.drawLine(x2, y2, x0, y0);
						}
						vi2 += 3;
					}
				} else {
					vi2 += 3;
				}
			}
		}
	}

	/**
	 * Projects count points with the same formula as renderFaces into the same buffer slots, then
	 * joins consecutive points with count-1 lines. A single point draws nothing, and src shorter
	 * than count*3 returns early.
	 */
	public final void renderLines(short[] src, int count) {
		if (src == null || src.length < count * 3) {
			return;
		}
		
		for (int idx = 0; idx < count; idx++) {
			int base = (idx << 1) + idx;
			short x = src[base];
			short y = src[base + 1];
			short z = src[base + 2];
			int tx = MathUtil.mul(x, matrix[0]) + MathUtil.mul(y, matrix[1]) + MathUtil.mul(z, matrix[2]) + matrix[3];
			int ty = MathUtil.mul(x, matrix[4]) + MathUtil.mul(y, matrix[5]) + MathUtil.mul(z, matrix[6]) + matrix[7];
			int depth;
			int tz = depth = MathUtil.mul(x, matrix[8]) + MathUtil.mul(y, matrix[9]) + MathUtil.mul(z, matrix[10]) + matrix[11];
			if (depth < 0) {
				depth = -depth;
			}
			depth++;
			int negDepth = -depth;
			int px = MathUtil.div(tx, horizon);
			int py = MathUtil.div(ty, horizon);
			long scale = CAMERA_DISTANCE / negDepth;
			long sx = (px * scale) >> 20;
			long sy = (py * scale) >> 20;
			int screenX = (int) sx + centerX;
			int screenY = (int) sy + centerY;
			vertexBuffer[base] = (short) screenX;
			vertexBuffer[base + 1] = (short) screenY;
			vertexBuffer[base + 2] = (short) tz;
		}
		
		if (paletteIndex > 5) {
			paletteIndex = 5;
		}
		graphics.setColor(PALETTE[paletteIndex]);
		for (int idx = 0; idx < count - 1; idx++) {
			int base = (idx << 1) + idx;
			short x0 = vertexBuffer[base];
			short y0 = vertexBuffer[base + 1];
			short x1 = vertexBuffer[base + 3];
			short y1 = vertexBuffer[base + 4];
			graphics.drawLine(x0, y0, x1, y1);
		}
	}

	/**
	 * The source elements are copied, then multiplied by the camera and loaded into matrix. With a
	 * null source, the product left from the previous call is multiplied by the camera again.
	 */
	public final void applyTransform(Matrix3x4 source) {
		if (source != null) {
			int[] elements = source.elements;
			for (int i = 0; i < 12; i++) {
				this.transform.elements[i] = elements[i];
			}
		}
		this.transform.multiply(this.camera);
		this.setMatrix(this.transform.elements);
	}
}
