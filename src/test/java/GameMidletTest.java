/*
 * Starts the whole game on the emulated host from resources this test writes, paints one frame
 * into an offscreen 208 x 208 image, and checks each part. The checks cover the music, the map,
 * the animated sprite, the translucent copy, the lit cube and the centred title. The mesh resource
 * is Render3DTest's cube.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Test;

class GameMidletTest
{
	static final int GRASS = 0x208020;

	@Test
	void startsTheMusicAndAScreenThatPaintsEveryPart() throws Exception
	{
		Host.start();
		// A green map, one red 4 x 4 frame, an animation of that frame, and a cube.
		Render3DTest.cube(GameScreen.MESH);
		new Data().bytes(0, 0, 1, 1, 0xFF, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 1, 100).put(GameScreen.MODEL);
		new Data().shorts(1, 0, 0, 0, 0, 4, 4, 0, 0, 0, 0).png(4, 4, red()).put(GameScreen.SHEET);
		var tile = new int[16 * 16];
		Arrays.fill(tile, 0xFF000000 | GRASS);
		// 13 x 13 cells of 16-pixel tiles cover the 208-pixel image, and cell value 1 picks
		// tileset tile 0, the grass.
		var map = new Data().shorts(13, 13, 16, 16);
		for (var i = 0; i < 13 * 13; i++)
			map.shorts(1);
		map.png(16, 16, tile).put(GameScreen.MAP);

		var midlet = new GameMidlet();
		midlet.startApp();
		// A non-null tune means setState(0) loaded the state's MIDI resource.
		assertNotNull(((MidiPlayer)midlet.playerController.player).tune);
		var image = Image.createImage(208, 208);
		midlet.screen.paint(image.getGraphics());
		// Cancelling the timer here stops its task from stepping and repainting after the test
		// ends.
		midlet.destroyApp(true);

		assertEquals(GRASS, Data.pixel(image, 20, 190));
		assertEquals(0xFF0000, Data.pixel(image, 105, 151));
		// The translucent copy: red at alpha 140 over the grass.
		TintedSpriteTest.assertBlend(0x9A3A0E, Data.pixel(image, 53, 65));
		// This is the cube's colour at half intensity, the same value Render3DTest expects for a
		// face turned from the light.
		assertEquals(0x643214, Data.pixel(image, 126, 89));
		// The MIDlet's name, centred in the top line.
		var left = 208;
		var right = 0;
		for (var y = 0; y < 20; y++)
			for (var x = 0; x < 208; x++)
				if (Data.pixel(image, x, y) != GRASS)
				{
					left = Math.min(left, x);
					right = Math.max(right, x);
				}
		// If the text's first and last columns add up to about 207, its midpoint is near 103.5,
		// the centre of the 208-pixel width.
		assertEquals(207, left + right, 3);
	}

	static int[] red()
	{
		var pixels = new int[16];
		Arrays.fill(pixels, 0xFFFF0000);
		return pixels;
	}
}
