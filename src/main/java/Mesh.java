/**
 * Loads a triangle mesh from a little-endian resource into sections of vertices and faces, each
 * tied to one entry of a color table shared by all meshes, and draws them through a Renderer3D
 * using this object's matrix. The constructor reads every section, then appends the file's colors
 * after any already loaded. computeNormals fills per-face normals once per section. draw passes
 * each section's normals array as it is, which is null if computeNormals has not run.
 */
public final class Mesh extends Matrix3x4
{
	private Section[] sections;
	private short sectionCount;
	/**
	 * Three bytes per entry, with room for ten entries at the start.
	 */
	private static byte[] colors = new byte[30];
	private static int colorCapacity = 10;
	/**
	 * Entries used across every mesh loaded so far.
	 */
	private static int colorCount = 0;

	public Mesh(int resourceId)
	{
		var reader = new LittleEndianReader(resourceId);
		// File layout: a section count, then for each section its vertices, faces, six skipped
		// shorts and a color index, then the color list.
		this.sectionCount = (short)reader.readInt();
		this.sections = new Section[this.sectionCount];

		for (var sectionIndex = 0; sectionIndex < this.sectionCount; sectionIndex++)
		{
			this.sections[sectionIndex] = new Section();
			this.sections[sectionIndex].vertexCount = (short)reader.readInt();
			this.sections[sectionIndex].vertices = new short[this.sections[sectionIndex].vertexCount * 3];

			var vertices = this.sections[sectionIndex].vertices;
			for (var vertexIndex = 0; vertexIndex < this.sections[sectionIndex].vertexCount; ++vertexIndex)
			{
				// (i << 1) + i is i * 3, the start of vertex i's x, y, z triple.
				var baseIndex = (vertexIndex << 1) + vertexIndex;
				vertices[baseIndex] = reader.readShort();
				vertices[baseIndex + 1] = reader.readShort();
				vertices[baseIndex + 2] = reader.readShort();
			}

			// The face count is read as a short, while the vertex count is read as an int.
			this.sections[sectionIndex].faceCount = reader.readShort();
			this.sections[sectionIndex].faces = new short[this.sections[sectionIndex].faceCount * 3];

			var faces = this.sections[sectionIndex].faces;
			for (var faceIndex = 0; faceIndex < this.sections[sectionIndex].faceCount; ++faceIndex)
			{
				var baseIndex = (faceIndex << 1) + faceIndex;
				faces[baseIndex] = reader.readShort();
				faces[baseIndex + 1] = reader.readShort();
				faces[baseIndex + 2] = reader.readShort();
			}

			for (var i = 0; i < 6; ++i)
				reader.readShort();

			// Offsetting by the current count points the file-local index at the entry this file
			// is about to append.
			this.sections[sectionIndex].colorIndex = (short)(reader.readInt() + colorCount);
		}

		var colorInstructions = reader.readInt();
		for (var colorInstruction = 0; colorInstruction < colorInstructions; ++colorInstruction)
		{
			var redSource = reader.readInt();
			var greenSource = reader.readInt();
			var blueSource = reader.readInt();
			// Each channel is taken from bits 8-15 of its int and truncated to a byte.
			var firstColor = redSource >> 8;
			var secondColor = greenSource >> 8;
			var thirdColor = (byte)(blueSource >> 8);

			// Grow the shared color table by five entries when full.
			if (colorCount >= colorCapacity)
			{
				var newCapacity = colorCapacity + 5;

				byte[] newColors = new byte[newCapacity * 3];
				if (colors != null)
				{
					int loopCount = colorCapacity * 3;
					for (var copyIndex = 0; copyIndex < loopCount; ++copyIndex)
						newColors[copyIndex] = colors[copyIndex];

					colorCapacity = newCapacity;
				}

				colors = null;
				colors = newColors;
			}

			colors[colorCount * 3] = (byte)firstColor;
			colors[colorCount * 3 + 1] = (byte)secondColor;
			colors[colorCount * 3 + 2] = thirdColor;
			++colorCount;
		}

		// Reading is done, so the shared stream reference is dropped.
		PixelOps.source = null;
		// Identity rotation with 32768 on the diagonal and no translation.
		this.elements[0] = this.elements[5] = this.elements[10] = 32768;
		this.elements[1] = this.elements[2] = this.elements[3] = this.elements[4] = this.elements[6] = this.elements[7]
		        = this.elements[8] = this.elements[9] = this.elements[11] = 0;
	}

	public final void computeNormals()
	{
		var referenceVertex = new Vector3();
		var prevVertex = new Vector3();
		var currentVertex = new Vector3();
		for (var sectionIndex = 0; sectionIndex < this.sectionCount; sectionIndex++)
		{
			Section currentSection;
			if ((currentSection = this.sections[sectionIndex]).normals == null)
			{
				var faceCount = currentSection.faceCount;
				currentSection.normals = new int[faceCount * 3];
				var vertices = currentSection.vertices;
				var faces = currentSection.faces;
				var aNormal = 0;

				for (var faceIndex = 0; faceIndex < faceCount; ++faceIndex)
				{
					short firstFactor;
					// Face entries are vertex indices; multiplying by three finds their
					// coordinates.
					var firstBaseIndex = ((firstFactor = faces[aNormal]) << 1) + firstFactor;
					short secondFactor;
					var secondBaseIndex = ((secondFactor = faces[aNormal + 1]) << 1) + secondFactor;
					short thirdFactor;
					var thirdBaseIndex = ((thirdFactor = faces[aNormal + 2]) << 1) + thirdFactor;
					var v1X = vertices[firstBaseIndex];
					var v1Y = vertices[firstBaseIndex + 1];
					var v1Z = vertices[firstBaseIndex + 2];
					var v2X = vertices[secondBaseIndex];
					var v2Y = vertices[secondBaseIndex + 1];
					var v2Z = vertices[secondBaseIndex + 2];
					var v3X = vertices[thirdBaseIndex];
					var v3Y = vertices[thirdBaseIndex + 1];
					var v3Z = vertices[thirdBaseIndex + 2];

					// Edges v1 - v2 and v3 - v2; their cross product is the face normal, and its
					// sign follows the winding order.
					referenceVertex.x = v1X - v2X;
					referenceVertex.y = v1Y - v2Y;
					referenceVertex.z = v1Z - v2Z;

					prevVertex.x = v3X - v2X;
					prevVertex.y = v3Y - v2Y;
					prevVertex.z = v3Z - v2Z;

					currentVertex.x = (referenceVertex.y * prevVertex.z - referenceVertex.z * prevVertex.y);
					currentVertex.y = (referenceVertex.z * prevVertex.x - referenceVertex.x * prevVertex.z);
					currentVertex.z = (referenceVertex.x * prevVertex.y - referenceVertex.y * prevVertex.x);

					int normalLength;
					// For a zero-length result the raw cross product is stored unscaled.
					if ((normalLength = MathUtil.sqrt(currentVertex.x * currentVertex.x + currentVertex.y * currentVertex.y
							+ currentVertex.z * currentVertex.z)) != 0)
					{
						// MathUtil.divFixed scales each component by the length toward unit
						// length.
						currentVertex.x = MathUtil.divFixed(currentVertex.x, normalLength);
						currentVertex.y = MathUtil.divFixed(currentVertex.y, normalLength);
						currentVertex.z = MathUtil.divFixed(currentVertex.z, normalLength);
					}

					var baseIndex = (faceIndex << 1) + faceIndex;
					currentSection.normals[baseIndex] = currentVertex.x;
					currentSection.normals[baseIndex + 1] = currentVertex.y;
					currentSection.normals[baseIndex + 2] = currentVertex.z;
					aNormal += 3;
				}
			}
		}
	}

	public final void draw(Renderer3D renderer)
	{
		for (var sectionIndex = 0; sectionIndex < this.sectionCount; sectionIndex++)
		{
			var vertices = this.sections[sectionIndex].vertices;
			short colorIndex;
			// Indices outside 0 to colorCapacity - 1 fall back to 0 for each channel.
			var redChannel = (colorIndex = this.sections[sectionIndex].colorIndex) >= 0 && colorIndex < colorCapacity
					? (int)colors[(colorIndex << 1) + colorIndex]
					: 0;
			var greenChannel = (colorIndex = this.sections[sectionIndex].colorIndex) >= 0 && colorIndex < colorCapacity
					? (int)colors[(colorIndex << 1) + colorIndex + 1]
					: 0;
			var blueChannel = (colorIndex = this.sections[sectionIndex].colorIndex) >= 0 && colorIndex < colorCapacity
					? (int)colors[(colorIndex << 1) + colorIndex + 2]
					: 0;
			// Stored bytes are signed; adding 256 brings a channel back to 0-255.
			if (redChannel < 0)
				redChannel += 256;
			if (greenChannel < 0)
				greenChannel += 256;
			if (blueChannel < 0)
				blueChannel += 256;
			// The matrix, color, vertices and normals are set again for each section before its
			// faces are rendered.
			renderer.applyTransform(this);
			renderer.setBaseColor(redChannel, greenChannel, blueChannel);
			renderer.setVertices(vertices);
			renderer.setPoints(this.sections[sectionIndex].normals);
			renderer.renderFaces(this.sections[sectionIndex].faces, this.sections[sectionIndex].faceCount);
		}
	}
}
