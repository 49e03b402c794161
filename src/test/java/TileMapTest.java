import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TileMapTest
{
	static final int R = 0xFFFF0000;
	static final int G = 0xFF00FF00;

	@BeforeAll
	static void host()
	{
		Host.start();
	}

	// A blue frame, width x 2.
	static Frame blue(int width) throws Exception
	{
		var pixels = new int[width * 2];
		java.util.Arrays.fill(pixels, 0xFF0000FF);
		return TintedSpriteTest.frame(width, 2, pixels);
	}

	// 60 x 60 tiles of 4 x 4 pixels: red, but green in the column at x 208 to 211.
	static TileMap map()
	{
		var map = new TileMap();
		map.tileWidth = 4;
		map.tileHeight = 4;
		map.columns = 60;
		map.tileIndices = new short[60 * 60];
		for (var i = 0; i < map.tileIndices.length; i++)
			map.tileIndices[i] = (short)(i % 60 == 52 ? 2 : 1);
		var row = new int[] { R, R, R, R, G, G, G, G };
		var pixels = new int[32];
		for (var y = 0; y < 4; y++)
			System.arraycopy(row, 0, pixels, y * 8, 8);
		map.tileset = Data.image(8, 4, pixels);
		map.tileSrcX = new char[] { 0, 4 };
		map.tileSrcY = new char[] { 0, 0 };
		// Three sprite slots, the most either test adds.
		map.sprites = new Sprite[3];
		map.spritePositions = new int[3];
		map.spriteSortKeys = new int[3];
		map.visibleSprites = new int[3];
		return map;
	}

	@Test
	void drawsTilesAndSpritesAcrossTheWrappedEdge() throws Exception
	{
		var map = map();
		map.addSprite(blue(2), 213, 5);
		map.drawWrapped(200, 0, 20, 8);
		// Map x 200 to 207 land at the right edge of the buffer, x 208 to 219 at its left.
		assertEquals(0xFF0000, Data.pixel(map.buffer, 203, 6));
		// Map x 210 wraps to buffer x 2, inside the green column.
		assertEquals(0x00FF00, Data.pixel(map.buffer, 2, 6));
		assertEquals(0xFF0000, Data.pixel(map.buffer, 11, 6));
		// Buffer x 12 would be map x 220, past the drawn width of 20, so it stays white.
		assertEquals(0xFFFFFF, Data.pixel(map.buffer, 12, 6));
		assertEquals(0xFFFFFF, Data.pixel(map.buffer, 199, 6));
		// The sprite at map x 213 wraps to buffer x 5.
		assertEquals(0x0000FF, Data.pixel(map.buffer, 5, 5));
	}

	@Test
	void findsSpritesAddedOutOfXOrderAndClipsThemToTheArea() throws Exception
	{
		var map = map();
		map.addSprite(blue(2), 300, 2);
		map.addSprite(blue(2), 202, 2);
		map.addSprite(blue(6), 196, 4);
		map.drawWrapped(200, 0, 8, 8);
		// The sprite at x 202 covers x 202 to 203 and rows 2 to 3.
		assertEquals(0x0000FF, Data.pixel(map.buffer, 203, 3));
		// The wide sprite starts left of the area and reaches into it; what lies outside is clipped.
		assertEquals(0x0000FF, Data.pixel(map.buffer, 200, 5));
		assertEquals(0xFFFFFF, Data.pixel(map.buffer, 199, 5));
	}
}
