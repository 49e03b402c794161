import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AnimationTest
{
	static final int RED = 0xFFFF0000;
	static final int BLUE = 0xFF0000FF;
	static ModelData model;

	/**
	 * Layers 0 and 1 are 2x2 red and blue; model frame f is layer f at 0, 0, and frame 0 also has a
	 * quad of kind 0 at 1, 2 sized 3x4 and one of kind 1. Frames last 10 time units. Sequences:
	 * 0 loops frames 0, 1, 0 at x 0, 4, 8 for ever; 1 plays frames 0, 1 at x 0, 4 once; 2 loops
	 * 0, 1 at x 0, 4 and interpolates the first; 3 and 4 are frames 0, 1, 0 whose middle has
	 * priority 2 and 3.
	 */
	@BeforeAll
	static void load() throws Exception
	{
		// The host first, so Image and Graphics work when the layers are made.
		Host.start();
		// Written as resource 60, which ModelData.load reads below.
		new Data().bytes(0, 0, 5, 3, 2, 2, 3, 3, 0xFF, 1, 0xFF, 0xFF, 0xFF)
				.bytes(0, 0, 0, 0, 0, 0xFF, 1, 0, 0, 0, 0x80, 0, 0, 0xC0, 0)
				.bytes(0, 1, 0, 0, 1, 0, 1, 0, 1, 0, 0, 1, 0)
				.bytes(0, 4, 8, 0, 4, 0, 4, 0, 0, 0, 0, 0, 0)
				.bytes(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)
				.bytes(0, 2, 1, 1, 0, 0, 1, 0, 0, 0, 0, 2, 0)
				.bytes(1, 5, 2, 6, 3, 7, 4, 8, 0, 1, 0, 1, 10)
				.put(60);
		var layers = new Frame[] { new Frame(), new Frame() };
		layers[0].setFields(new short[] { 0, 0, 0, 0, 2, 2, 0, 0, 0, 0 });
		layers[1].setFields(new short[] { 0, 0, 2, 0, 2, 2, 0, 0, 0, 0 });
		// A 4 x 2 sheet: left half red, right half blue.
		Frame.setImage(layers, 0, Data.pngBytes(4, 2, RED, RED, BLUE, BLUE, RED, RED, BLUE, BLUE));
		model = ModelData.load(60);
		model.setLayers(layers);
	}

	static AnimatedSprite sprite(int sequence)
	{
		var sprite = new AnimatedSprite();
		sprite.data = model;
		sprite.setSequence(sequence);
		return sprite;
	}

	@Test
	void playsFramesMovesByTheirOffsetsAndDrawsTheCurrentOne()
	{
		var sprite = sprite(0);
		sprite.setX(20);
		sprite.setY(30);
		assertTrue(sprite.advance(10));
		assertEquals(1, sprite.getFrameIndex());
		assertEquals(4, sprite.getDeltaX());
		var image = Image.createImage(40, 40);
		sprite.paint(image.getGraphics());
		// Blue frame 1 at 20 + 4 covers x 24 and 25; 21 stays the white background.
		assertEquals(0x0000FF, Data.pixel(image, 25, 31));
		assertEquals(0xFFFFFF, Data.pixel(image, 21, 31));
		// Past the last frame it starts again, and the motion goes on from where it ended.
		sprite.advance(20);
		assertEquals(0, sprite.getFrameIndex());
		// 20 plus the 8 the frames moved; wrapping to frame 0 adds no jump.
		assertEquals(28, sprite.x);
		// The bounds take in every frame of the sequence.
		assertEquals(10, sprite.getWidth());
		assertEquals(2, sprite.getHeight());
		// Mirrored, the box lies left of x, so the offset is minus the width.
		assertEquals(-10, sprite.getOffsetX(2));
	}

	@Test
	void countsLoopsDownThenHoldsTheLastFrame()
	{
		var sprite = sprite(1);
		// True while the sequence runs; once it holds its last frame, false.
		assertTrue(sprite.advance(10));
		assertFalse(sprite.advance(10));
		assertEquals(1, sprite.getFrameIndex());
		assertEquals(4, sprite.x);
		assertFalse(sprite.advance(10));
		assertEquals(0, sprite.getDeltaX());
	}

	@Test
	void interpolatesAFlaggedFrameTowardsTheNext()
	{
		var sprite = sprite(2);
		// Halfway through frame 0, x is halfway from 0 to 4.
		sprite.advance(5);
		assertEquals(0, sprite.getFrameIndex());
		assertEquals(2, sprite.x);
	}

	@Test
	void showsTheHighestPriorityFramePassedAndStopsAtPriorityThree()
	{
		var sprite = sprite(3);
		// 25 units pass frames 0 and 1 into frame 2; at priority 3 the middle frame stops it at 1.
		sprite.advance(25);
		assertEquals(2, sprite.getFrameIndex());
		assertEquals(1, sprite.getPreviousFrame());
		sprite = sprite(4);
		sprite.advance(25);
		assertEquals(1, sprite.getFrameIndex());
	}

	@Test
	void flagsMirrorOrSwapTheMotionAndTheDrawing()
	{
		var sprite = sprite(0);
		// Mirrored, the motion is -4 and frame 1 lies left of x, at 14 and 15.
		sprite.setFlags(2);
		sprite.setX(20);
		sprite.advance(10);
		assertEquals(16, sprite.x);
		var image = Image.createImage(40, 40);
		sprite.paint(image.getGraphics());
		assertEquals(0x0000FF, Data.pixel(image, 15, 0));
		assertEquals(0xFFFFFF, Data.pixel(image, 16, 0));
		sprite = sprite(0);
		// Swapped, the 4 of motion goes to y.
		sprite.setFlags(4);
		sprite.advance(10);
		assertEquals(0, sprite.x);
		assertEquals(4, sprite.y);
	}

	@Test
	void listsTheCollisionQuadsOfTheFrameShown()
	{
		var out = new int[10];
		var sprite = sprite(0);
		assertEquals(1, sprite.renderFrame(out));
		assertArrayEquals(new int[] { 1, 2, 3, 4, 0 }, java.util.Arrays.copyOf(out, 5));
		sprite.setFlags(3);
		sprite.renderFrame(out);
		// Both flips negate and move the quad: -(1 + 3) and -(2 + 4).
		assertArrayEquals(new int[] { -4, -6, 3, 4, 0 }, java.util.Arrays.copyOf(out, 5));
	}
}
