import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class Render3DTest
{
	static final int CUBE = 50;
	/**
	 * 1.5708 * 32768.
	 */
	static final int RIGHT_ANGLE = 51472; // pi/2 in 15-bit fixed point
	static final int WHITE = 0xFFFFFF;

	@BeforeAll
	static void host() throws Exception
	{
		Host.start();
		cube(CUBE);
	}

	static void cube(int id) throws Exception
	{
		// A cube of side 100 about the origin; vertex i has x, y, z = +50 where bits 2, 1, 0 are set.
		var data = new Data().intsLittleEndian(1, 8);
		for (var i = 0; i < 8; i++)
			data.shortsLittleEndian((i & 4) != 0 ? 50 : -50, (i & 2) != 0 ? 50 : -50, (i & 1) != 0 ? 50 : -50);
		// 12 triangles, two a side, three vertex numbers each: 36 numbers.
		data.shortsLittleEndian(12, 0, 2, 3, 0, 3, 1, 4, 7, 6, 4, 5, 7, 0, 5, 4, 0, 1, 5, 2, 6, 7, 2, 7, 3, 0, 4, 6, 0, 6,
				2, 1, 7, 5, 1, 3, 7);
		data.shortsLittleEndian(0, 0, 0, 0, 0, 0).intsLittleEndian(0);
		// Colour 200, 100, 40 is 0xC86428 at full light and 0x643214 at half.
		data.intsLittleEndian(1, 200 << 8, 100 << 8, 40 << 8).put(id);
	}

	static Image draw(int x, int y, int z, int angle, boolean fill)
	{
		return draw(x, y, z, angle, fill, null);
	}

	static Image draw(int x, int y, int z, int angle, boolean fill, Camera camera)
	{
		// A new mutable image is white, so WHITE means nothing drawn.
		var image = Image.createImage(208, 208);
		var mesh = new Mesh(CUBE);
		mesh.computeNormals();
		mesh.setTranslation(x, y, z);
		var renderer = new Renderer3D();
		renderer.setGraphics(image.getGraphics());
		renderer.setAngle(angle);
		renderer.setAmbient(16384);
		renderer.setCamera(camera);
		if (fill)
			renderer.enableFill();
		mesh.draw(renderer);
		return image;
	}

	// How many pixels of row 104 are drawn.
	static int width(Image image)
	{
		var count = 0;
		for (var x = 0; x < 208; x++)
			count += Data.pixel(image, x, 104) != WHITE ? 1 : 0;
		return count;
	}

	@Test
	void drawsACubeInFrontOfTheCameraAsACentredSquare()
	{
		var image = draw(0, 0, 300, RIGHT_ANGLE, true);
		// The front face is turned from the light: its colour at the intensity of one half.
		assertEquals(0x643214, Data.pixel(image, 104, 104));
		var left = 0;
		var top = 0;
		while (Data.pixel(image, left, 104) == WHITE)
			left++;
		while (Data.pixel(image, 104, top) == WHITE)
			top++;
		// A square: the left edge and the top edge lie equally far from the centre.
		assertEquals(104 - left, top == 0 ? 0 : 104 - top);
		assertEquals(width(image), 2 * (104 - left), 1);
		assertTrue(width(image) > 40);
	}

	@Test
	void placesTheCubeUprightAndUnmirroredAndLightsTheFaceTurnedToTheLight()
	{
		// Right of and above the axis: the front face lies right and up on the screen, and the
		// left face, turned to the light, takes the full base colour.
		var image = draw(80, 60, 300, RIGHT_ANGLE, true);
		assertEquals(0x643214, Data.pixel(image, 145, 73));
		assertEquals(WHITE, Data.pixel(image, 62, 73));
		assertEquals(WHITE, Data.pixel(image, 145, 135));
		assertEquals(0xC86428, Data.pixel(image, 117, 90));
	}

	@Test
	void seesTheCubeFromAMovedAndTurnedCamera()
	{
		// From x 300 looking back along -x, the cube at the origin looks as from the default camera.
		var camera = new Camera();
		// Side is forward x up = 0, 0, -1, and the forward row's translation is 300, so the origin
		// lands at z 300.
		camera.setAxes(new Vector3(300, 0, 0), new Vector3(-32768, 0, 0), new Vector3(0, 32768, 0));
		var image = draw(0, 0, 0, RIGHT_ANGLE, true, camera);
		assertEquals(0x643214, Data.pixel(image, 104, 104));
		assertEquals(width(draw(0, 0, 300, RIGHT_ANGLE, true)), width(image));
	}

	@Test
	void drawsWireframeWithoutFillAndSmallerForAWiderAngle()
	{
		var wire = draw(0, 0, 300, RIGHT_ANGLE, false);
		// Unfilled, the middle of the front face stays white.
		assertEquals(WHITE, Data.pixel(wire, 104, 110));
		assertEquals(2, width(wire), 1);
		// A narrower angle draws the cube wider.
		assertTrue(width(draw(0, 0, 300, RIGHT_ANGLE * 2 / 3, true)) > width(draw(0, 0, 300, RIGHT_ANGLE, true)));
	}

	@Test
	void drawsAPolylineInAPaletteColour()
	{
		var image = Image.createImage(208, 208);
		var renderer = new Renderer3D();
		renderer.setGraphics(image.getGraphics());
		renderer.setAngle(RIGHT_ANGLE);
		var place = new Matrix3x4();
		place.elements = new int[] { 32768, 0, 0, 0, 0, 32768, 0, 0, 0, 0, 32768, 300 };
		renderer.applyTransform(place);
		renderer.paletteIndex = 3;
		renderer.renderLines(new short[] { -50, 0, 0, 50, 0, 0, 50, -60, 0 }, 3);
		assertEquals(0x00FF00, Data.pixel(image, 104, 104));
		assertEquals(0x00FF00, Data.pixel(image, 90, 104));
		// x 50 lands right of the centre, and y -60 below it.
		assertEquals(0x00FF00, Data.pixel(image, 125, 115));
		// No segment closes back to the first point.
		assertEquals(WHITE, Data.pixel(image, 104, 115));
		// An index past the palette takes its last colour.
		renderer.paletteIndex = 9;
		renderer.renderLines(new short[] { 0, 30, 0, 0, 40, 0 }, 2);
		assertEquals(0x7300FF, Data.pixel(image, 104, 90));
	}
}
