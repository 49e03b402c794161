/**
 * Reads little-endian integers from a resource through the static PixelOps.source stream and
 * position, which the constructor opens and resets, so building another reader redirects the same
 * shared stream. Each read takes bytes lowest first into a scratch buffer, turns negative bytes
 * unsigned by adding 256, and ORs them into place. Example: bytes 0x34 then 0x12 give readShort
 * 0x1234, and four 0xFF bytes give readInt -1.
 */
public final class LittleEndianReader
{
	private byte[] buffer;

	public LittleEndianReader(int resourceId)
	{
		PixelOps.source = ResourceLoader.openStream(resourceId);
		PixelOps.position = 0;
		this.buffer = new byte[8];
	}

	// Reads a 32-bit little-endian value.
	public final int readInt()
	{
		this.buffer[0] = PixelOps.readByte();
		this.buffer[1] = PixelOps.readByte();
		this.buffer[2] = PixelOps.readByte();
		this.buffer[3] = PixelOps.readByte();

		var intValue = ((int)(this.buffer[0] < (byte)0 ? 256 + this.buffer[0] : this.buffer[0]))
		             | (this.buffer[1] < (byte)0 ? (256 + this.buffer[1] << 8) : (this.buffer[1] << 8))
		             | (this.buffer[2] < (byte)0 ? (256 + this.buffer[2] << 16) : (this.buffer[2] << 16))
		             | (this.buffer[3] < (byte)0 ? (256 + this.buffer[3] << 24) : (this.buffer[3] << 24));

		return intValue;
	}

	// Reads a 16-bit little-endian value.
	public final short readShort()
	{
		this.buffer[0] = PixelOps.readByte();
		this.buffer[1] = PixelOps.readByte();

		var shortValue = (short)((this.buffer[0] >= 0
		         ? (short)this.buffer[0]
		         : (short)(256 + this.buffer[0]))
		         | (this.buffer[1] >= 0
		         ? (short)(this.buffer[1] << 8)
		         : (short)((256 + this.buffer[1]) << 8)));

		return shortValue;
	}
}
