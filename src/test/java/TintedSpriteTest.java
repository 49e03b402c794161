import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TintedSpriteTest
{
	@BeforeAll
	static void host()
	{
		Host.start();
	}

	static Frame frame(int width, int height, int... argb) throws Exception
	{
		var frame = new Frame();
		frame.setFields(new short[] { 0, 0, 0, 0, (short)width, (short)height, 0, 0, 0, 0 });
		Frame.setImage(new Frame[] { frame }, 0, Data.pngBytes(width, height, argb));
		return frame;
	}

	// Each channel within 2 of expected.
	static void assertBlend(int expected, int rgb)
	{
		// Blue, green and red only; the tolerance of 2 absorbs rounding.
		for (var shift = 0; shift < 24; shift += 8)
			assertEquals(expected >> shift & 0xFF, rgb >> shift & 0xFF, 2);
	}

	@Test
	void drawsATranslucentCopyFlippedAndBack() throws Exception
	{
		// The copy scales alpha by 141/256, so opaque 255 becomes 140.
		var copy = frame(2, 1, 0xFFFF0000, 0xFF0000FF).duplicate();
		// A new mutable image starts white, the background every blend below assumes.
		var image = Image.createImage(2, 3);
		var graphics = image.getGraphics();
		// The last argument flips: 0 none, 2 left to right, 1 upside down.
		copy.draw(graphics, 0, 0, 0);
		// Flipped, the frame lies left of the anchor.
		copy.draw(graphics, 2, 1, 2);
		copy.draw(graphics, 0, 2, 0);
		// Alpha 140 of 255 over white.
		assertBlend(0xFF7373, Data.pixel(image, 0, 0));
		assertBlend(0x7373FF, Data.pixel(image, 1, 0));
		assertBlend(0x7373FF, Data.pixel(image, 0, 1));
		assertBlend(0xFF7373, Data.pixel(image, 1, 1));
		assertBlend(0xFF7373, Data.pixel(image, 0, 2));
	}

	@Test
	void keepsTransparentPixelsOutAndScalesTranslucentOnes() throws Exception
	{
		var image = Image.createImage(2, 2);
		frame(2, 1, 0xFFFF0000, 0).duplicate().draw(image.getGraphics(), 0, 0, 0);
		assertEquals(0xFFFFFF, Data.pixel(image, 1, 0));
		// A translucent source keeps its own alpha, scaled by 141/256: 128 becomes 70. Flipped
		// upside down, the alpha mask turns with the pixels.
		frame(1, 2, 0x80FF0000, 0xFF0000FF).duplicate().draw(image.getGraphics(), 1, 2, 1);
		assertBlend(0x7373FF, Data.pixel(image, 1, 0));
		// Alpha 70 keeps 255 - 70 = 185, 0xB9, of the white in green and blue.
		assertBlend(0xFFB9B9, Data.pixel(image, 1, 1));
	}
}
