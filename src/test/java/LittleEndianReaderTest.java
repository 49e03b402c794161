/*
 * Writes twelve bytes as resource 70 and reads them back through LittleEndianReader, checking byte
 * order and sign, the shared byte count and a fresh start.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LittleEndianReaderTest
{
	@Test
	void readsLittleEndianNumbersAndRestartsWithANewReader() throws Exception
	{
		new Data().bytes(1, 2, 3, 4, 0xFF, 0xFF, 0x80, 0, 0xFE, 0x80, 0xFE, 0x7F).put(70);
		var reader = new LittleEndianReader(70);
		assertEquals(0x04030201, reader.readInt());
		// 0xFF, 0xFF reads as -1, so shorts come back signed.
		assertEquals(-1, reader.readShort());
		// Bytes with the top bit set stay in their own place.
		assertEquals(0x80FE0080, reader.readInt());
		assertEquals(0x7FFE, reader.readShort());
		assertEquals(12, PixelOps.position);
		// A second reader on the same id starts again from the first byte.
		assertEquals(0x04030201, new LittleEndianReader(70).readInt());
	}
}
