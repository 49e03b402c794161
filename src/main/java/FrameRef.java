/*
 * A light handle to one frame stored in a ModelData, holding that frame's box. Its offsets mirror
 * as Frame's do, and drawing goes to ModelData.drawFrame with the stored frame index.
 */
import javax.microedition.lcdui.Graphics;

public final class FrameRef extends Sprite
{
	private final ModelData data;
	private final short frameIndex;
	private final short originX;
	private final short originY;
	public final short width;
	public final short height;

	/**
	 * coords holds originX, originY, width and height in that order, each truncated to short.
	 */
	FrameRef(ModelData data, int frameIndex, int[] coords)
	{
		this.data = data;
		this.frameIndex = (short)frameIndex;
		this.originX = (short)coords[0];
		this.originY = (short)coords[1];
		this.width = (short)coords[2];
		this.height = (short)coords[3];
	}

	/**
	 * Bit 2 mirrors horizontally, turning the left edge into -(originX + width).
	 */
	public final int getOffsetX(int mode)
	{
		var offset = 0;
		if ((mode & 2) == 0)
			offset = this.originX;
		else
			offset = -(this.originX + this.width);

		return offset;
	}

	public final int getOffsetY(int mode)
	{
		var offset = 0;
		if ((mode & 1) == 0)
			offset = this.originY;
		else
			offset = -(this.originY + this.height);

		return offset;
	}

	public final int getWidth()
	{
		return this.width;
	}

	public final int getHeight()
	{
		return this.height;
	}

	public final void draw(Graphics graphics, int x, int y, int transform)
	{
		this.data.drawFrame(graphics, this.frameIndex, x, y, transform);
	}
}
