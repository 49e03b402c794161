/**
 * A face slot that Renderer3D keeps; faces are drawn straight from a section's arrays, so it holds
 * no data of its own.
 */
final class Face
{
}
