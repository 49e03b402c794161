/*
 * Checks TextMetrics width and height using bitmap glyph frames when glyphs is set, and its device
 * font otherwise. Tests share the static charBuffer, so each loads its text with loadChars before
 * measuring a slice by start and count.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TextMetricsTest
{
	@BeforeAll
	static void host()
	{
		// Runs once, before all tests in this class.
		Host.start();
	}

	static TextMetrics bitmapFont()
	{
		var text = new TextMetrics();
		text.glyphs = new Frame[3];
		// Glyph i maps 'a' + i, with advance 5 + 2i: 5, 7, 9.
		for (var i = 0; i < 3; i++)
		{
			text.glyphs[i] = new Frame();
			// originX, originY, srcX, srcY, width, height, charCode, kerning, advanceWidth, lineHeight
			text.glyphs[i].setFields(new short[] { 0, 0, 0, 0, 4, 9, (short)('a' + i), 0, (short)(5 + 2 * i), 11 });
		}
		return text;
	}

	@Test
	void measuresWithBitmapGlyphs()
	{
		var text = bitmapFont();
		TextMetrics.loadChars("abc?", 4);
		assertSame(text.glyphs[1], text.findGlyph('b'));
		assertNull(text.findGlyph('?'));
		// 5 + 7 + 9, and a missing glyph takes the third glyph's line height.
		assertEquals(21, text.stringWidth(TextMetrics.charBuffer, 0, 3));
		assertEquals(21 + 11, text.stringWidth(TextMetrics.charBuffer, 0, 4));
		assertEquals(11, text.getHeight());
	}

	@Test
	void measuresWithTheDeviceFont()
	{
		var text = new TextMetrics();
		// No glyphs are assigned here, so results should equal the font's own.
		TextMetrics.loadChars("abc", 3);
		assertEquals(text.font.stringWidth("abc"), text.stringWidth(TextMetrics.charBuffer, 0, 3));
		assertEquals(text.font.getHeight(), text.getHeight());
	}

	@Test
	void countsCharactersFromTheStartIndexOnBothPaths()
	{
		TextMetrics.loadChars("abc", 3);
		// Start 1, count 2 measures 'b' and 'c': 7 + 9 = 16.
		assertEquals(7 + 9, bitmapFont().stringWidth(TextMetrics.charBuffer, 1, 2));
		var device = new TextMetrics();
		assertEquals(device.font.stringWidth("bc"), device.stringWidth(TextMetrics.charBuffer, 1, 2));
	}
}
