/**
 * One part of a Mesh: its vertices and faces (three shorts each), one normal per face (three ints,
 * 1.0 = 32768) and the index of its color.
 */
final class Section
{
	short vertexCount;
	/**
	 * Three shorts a vertex, so vertexCount * 3 entries.
	 */
	short[] vertices;
	short faceCount;
	short[] faces;
	int[] normals;
	short colorIndex;
}
