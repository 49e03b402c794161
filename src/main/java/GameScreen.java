import java.io.DataInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's screen: a tile map carrying an animated sprite and a translucent copy of a frame, a
 * lit mesh over it and the MIDlet's name centred at the top. The README gives the layout of each
 * resource it reads.
 */
final class GameScreen extends Canvas
{
	/**
	 * Resource ids, turned into files by ResourceLoader.
	 */
	static final int MESH = 0;
	static final int MODEL = 1;
	static final int SHEET = 2;
	static final int MAP = 3;
	// Milliseconds between two steps of the animation.
	static final int TICK = 50;
	// 90 degrees, in fixed-point radians.
	private static final int VIEW_ANGLE = 51472;
	final Timer timer = new Timer();
	private final TileMap map = new TileMap();
	private final AnimatedSprite sprite = new AnimatedSprite();
	private final Mesh mesh = new Mesh(MESH);
	private final Renderer3D renderer = new Renderer3D();
	private final TextMetrics text = new TextMetrics();
	private final String title;
	private final int titleWidth;

	GameScreen(GameMidlet midlet) throws IOException
	{
		setFullScreenMode(true);
		var frames = readSheet();
		this.sprite.data = ModelData.load(MODEL);
		this.sprite.data.setLayers(frames);
		this.sprite.setSequence(0);
		readMap();
		// readMap must come first, since it makes the sprite arrays, with two slots for exactly
		// these two sprites.
		this.map.addSprite(this.sprite, 104, 150);
		this.map.addSprite(frames[0].duplicate(), 52, 64);

		this.mesh.computeNormals();
		this.mesh.setTranslation(60, 40, 400);
		this.renderer.setAngle(VIEW_ANGLE);
		// Half of 1.0 in MathUtil's fixed point.
		this.renderer.setAmbient(16384);
		this.renderer.enableFill();

		this.title = midlet.getClass().getName();
		// loadChars fills the shared charBuffer that stringWidth measures, so it must run first
		// and with the same length.
		TextMetrics.loadChars(this.title, this.title.length());
		this.titleWidth = this.text.stringWidth(TextMetrics.charBuffer, 0, this.title.length());

		// The timer thread steps and repaints every TICK milliseconds; step and paint both lock
		// this screen, so a paint never sees a half-advanced sprite.
		this.timer.scheduleAtFixedRate(new TimerTask()
		{
			public void run()
			{
				step();
				repaint();
			}
		}, TICK, TICK);
	}

	private synchronized void step()
	{
		this.sprite.advance(TICK);
	}

	protected synchronized void paint(Graphics graphics)
	{
		// The map draws into its own buffer, which is then copied to the screen.
		this.map.drawWrapped(0, 0, this.map.wrapWidth, this.map.wrapHeight);
		graphics.drawImage(this.map.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		this.renderer.setGraphics(graphics);
		this.mesh.draw(this.renderer);
		graphics.setColor(0);
		graphics.setFont(this.text.font);
		// Centred: on a 208-wide map a 60-pixel title starts at x 74.
		graphics.drawString(this.title, (this.map.wrapWidth - this.titleWidth) / 2, 2, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * A count, ten shorts a frame in Frame.setFields order, then the PNG that all frames cut from.
	 */
	private static Frame[] readSheet() throws IOException
	{
		var input = Resources.load(SHEET);
		var frames = new Frame[input.readShort()];
		var fields = new short[10];
		for (var i = 0; i < frames.length; i++)
		{
			for (var k = 0; k < fields.length; k++)
				fields[k] = input.readShort();

			frames[i] = new Frame();
			frames[i].setFields(fields);
		}

		// The image is given once, after every frame has its fields.
		Frame.setImage(frames, SHEET, readBytes(input));
		return frames;
	}

	/**
	 * Columns, rows, tile width and height, a tile number a cell (0 for none, n for the tileset's
	 * tile n - 1, counted left to right, top to bottom), then the tileset's PNG.
	 */
	private void readMap() throws IOException
	{
		var input = Resources.load(MAP);
		this.map.columns = input.readShort();
		var rows = input.readShort();
		this.map.tileWidth = input.readShort();
		this.map.tileHeight = input.readShort();
		this.map.tileIndices = new short[this.map.columns * rows];
		for (var i = 0; i < this.map.tileIndices.length; i++)
			this.map.tileIndices[i] = input.readShort();

		this.map.tileset = ResourceLoader.createImage(MAP, readBytes(input));
		// Partial tiles at the edges are dropped: a 64 x 32 tileset of 16 x 16 tiles gives 4 a row
		// and 8 tiles, tile 5 cut at 16, 16.
		var perRow = this.map.tileset.getWidth() / this.map.tileWidth;
		var tiles = perRow * (this.map.tileset.getHeight() / this.map.tileHeight);
		this.map.tileSrcX = new char[tiles];
		this.map.tileSrcY = new char[tiles];
		for (var i = 0; i < tiles; i++)
		{
			// char keeps offsets up to 65535.
			this.map.tileSrcX[i] = (char)(i % perRow * this.map.tileWidth);
			this.map.tileSrcY[i] = (char)(i / perRow * this.map.tileHeight);
		}

		// Two slots: the animated sprite and the copy of frame 0.
		this.map.sprites = new Sprite[2];
		this.map.spritePositions = new int[2];
		this.map.spriteSortKeys = new int[2];
		this.map.visibleSprites = new int[2];
	}

	private static byte[] readBytes(DataInputStream input) throws IOException
	{
		// An int length, then that many bytes; readFully throws EOFException if the stream ends
		// first.
		var bytes = new byte[input.readInt()];
		input.readFully(bytes);
		return bytes;
	}
}
