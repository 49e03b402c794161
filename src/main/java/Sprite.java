import javax.microedition.lcdui.Graphics;

/**
 * Anything TileMap can place and draw: a frame, a frame reference or an animation. Flip bit 2
 * mirrors horizontally and bit 1 vertically.
 */
public abstract class Sprite
{
	/**
	 * Offsets take flip, as mirroring moves the box: a 10-wide animation gives -10 at flip 2.
	 */
	public abstract int getOffsetX(int flip);

	public abstract int getOffsetY(int flip);

	public abstract int getWidth();

	public abstract int getHeight();

	public abstract void draw(Graphics graphics, int x, int y, int flip);
}
