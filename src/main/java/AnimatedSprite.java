/*
 * Plays one cell sequence of a ModelData. setSequence picks a sequence and resets playback,
 * advance spends elapsed time stepping through its cells and moves x and y by the change in the
 * cells' packed offsets, and paint or renderFrame then use the frame id of the cell held in
 * previousFrame. Each cellHeaders entry gives the sequence's start in the cell arrays (upper 16
 * bits) and its cell count (low 10 bits); cellFlags gives each cell a duration index (low 6 bits)
 * and a display priority (bits 6-7). setSequence has to run before advance does anything, because
 * loopCounter starts at zero.
 */
import javax.microedition.lcdui.Graphics;

public final class AnimatedSprite extends Sprite
{
	/**
	 * Index into cellHeaders of the sequence now playing.
	 */
	private short sequenceIndex;

	/**
	 * Cell reached by elapsed time; it can run ahead of previousFrame, which is the cell actually
	 * shown.
	 */
	public short frameIndex;
	/**
	 * Passes left: a negative value loops forever because only positive counts are decremented,
	 * and zero means playback has stopped.
	 */
	private byte loopCounter;
	/**
	 * Time already spent in the current cell, read back unsigned through & 0xFFFF.
	 */
	private short timeRemainder;
	/**
	 * Cell picked for display during the last advance: the highest-priority cell passed over.
	 */
	public short previousFrame;
	public ModelData data;
	/**
	 * Packed offset already applied to x and y; advance moves the sprite only by the difference
	 * from this.
	 */
	private short prevOffsetX;
	private short prevOffsetY;
	public byte flags;
	public short x;
	public short y;
	/**
	 * Position before the last advance, kept so getDeltaX and getDeltaY can report movement.
	 */
	private short prevX;
	private short prevY;

	/**
	 * Returns 0 and leaves output untouched when the sequence has no cells; otherwise returns
	 * collectQuads' count for the displayed frame id.
	 */
	public final int renderFrame(int[] output)
	{
		var vertexCount = 0;
		if (this.data.cellCount(this.sequenceIndex) > 0)
			vertexCount = this.data.collectQuads(getCurrentFrameId(), this.flags, output);

		return vertexCount;
	}

	public final void setSequence(int sequence)
	{
		this.sequenceIndex = (short)sequence;
		this.frameIndex = 0;
		// Bits 10-15 of the sequence header hold the signed loop count.
		this.loopCounter = (byte)(this.data.cellHeaders[sequence] << 16 >> 26);
		this.timeRemainder = 0;
		this.prevOffsetX = 0;
		// Resetting the applied offsets measures the new sequence's offsets from zero, so
		// switching sequence causes no jump.
		this.previousFrame = this.prevOffsetY = 0;
	}

	public final int getPreviousFrame()
	{
		return this.previousFrame;
	}

	public final int getFrameIndex()
	{
		return this.frameIndex;
	}

	public final boolean advance(int deltaTime)
	{
		// A stopped sequence only latches the position, so the deltas read zero.
		if (this.loopCounter == 0)
		{
			this.prevX = this.x;
			this.prevY = this.y;
			return false;
		}

		var remainingTime = deltaTime + (this.timeRemainder & 0xFFFF);
		var cellHeader = this.data.cellHeaders[this.sequenceIndex];
		var cellOffset = cellHeader >>> 16;
		var frameCount = cellHeader & 0x3FF;
		if (frameCount == 0)
			return false;

		var bestFrameIndex = this.frameIndex;
		// If the shown cell is already the current one, the starting priority is 0 and any cell
		// passed may replace it; otherwise a later cell must match the current cell's own
		// priority.
		var maxPriority = this.frameIndex == this.previousFrame ? 0 : this.data.cellFlags[cellOffset + bestFrameIndex] >> 6
		        & 0x3;

		int currentFrameDuration;
		int nextPriority;
		int currentFrameX = 0, currentFrameY = 0, nextFrameIndex;
		// Whole cell durations are spent in turn. Example: durations of 100 each and 250 units of
		// time step two cells and leave 50 in remainingTime.
		while ((currentFrameDuration = this.data.durations[this.data.cellFlags[cellOffset + this.frameIndex] & 0x3F])
				<= remainingTime)
		{
			remainingTime -= currentFrameDuration;
			if (++this.frameIndex == frameCount)
			{
				// On the final pass the loop parks on the last cell with a full duration left, and
				// advance will report the sequence as finished.
				if (this.loopCounter > 0 && --this.loopCounter == 0)
				{
					remainingTime = currentFrameDuration;
					this.frameIndex--;
					break;
				}

				this.frameIndex = 0;
				// Subtracting the last cell's offset keeps the displacement gained over the pass,
				// so the next pass continues from there instead of snapping back.
				var lastFrameXY = this.data.cellData[cellOffset + (frameCount - 1)];
				this.prevOffsetX -= lastFrameXY << 10 >> 22;
				this.prevOffsetY -= lastFrameXY << 20 >> 22;
			}

			// Cells with lower priority are passed without being shown; a priority-3 cell stops
			// stepping at once, and the unspent time carries into the next call.
			if ((nextPriority = this.data.cellFlags[cellOffset + this.frameIndex] >> 6 & 0x3) < maxPriority)
				continue;

			bestFrameIndex = this.frameIndex;
			maxPriority = nextPriority;
			if (nextPriority == 3)
				break;
		}

		// Cell data packs the frame id in the top 10 bits, signed x and y offsets below it
		// and an interpolation flag in the low 2 bits.
		var frameXY = this.data.cellData[cellOffset + this.frameIndex];
		currentFrameX = frameXY << 10 >> 22;
		currentFrameY = frameXY << 20 >> 22;
		// Blends toward the next cell only when the cell asks for it, playback continues, and this
		// is not the final cell of the final pass.
		if ((frameXY & 0x3) > 0 && this.loopCounter != 0 && (this.frameIndex + 1 != frameCount || this.loopCounter != 1))
		{
			int baseX;
			int baseY;
			// After the last cell comes cell 0 of the next pass, so its offset is added to the
			// last cell's offset, as in the wrap rebasing above.
			if (this.frameIndex + 1 == frameCount)
			{
				frameXY = this.data.cellData[cellOffset + this.frameIndex];
				baseX = frameXY << 10 >> 22;
				baseY = frameXY << 20 >> 22;
				nextFrameIndex = 0;
			}
			else
			{
				baseX = 0;
				baseY = 0;
				nextFrameIndex = this.frameIndex + 1;
			}

			frameXY = this.data.cellData[cellOffset + nextFrameIndex];
			var nextFrameXAbsolute = baseX + (frameXY << 10 >> 22);
			var nextFrameYAbsolute = baseY + (frameXY << 20 >> 22);
			// Progress through the cell in 12-bit fixed point: 50 of 100 gives 2048, which moves
			// the offset halfway toward the next cell.
			var alphaBlend = (remainingTime << 12) / currentFrameDuration;
			currentFrameX += (nextFrameXAbsolute - currentFrameX) * alphaBlend >> 12;
			currentFrameY += (nextFrameYAbsolute - currentFrameY) * alphaBlend >> 12;
		}

		// Only the change since the last call moves the sprite; ModelData.transformX and
		// transformY map it through flags.
		var offsetDeltaX = (short)(currentFrameX - this.prevOffsetX);
		var offsetDeltaY = (short)(currentFrameY - this.prevOffsetY);
		this.timeRemainder = (short)remainingTime;
		this.prevOffsetX = (short)currentFrameX;
		this.prevOffsetY = (short)currentFrameY;
		this.previousFrame = (short)bestFrameIndex;
		this.prevX = this.x;
		this.prevY = this.y;
		this.x += ModelData.transformX(offsetDeltaX, offsetDeltaY, this.flags);
		this.y += ModelData.transformY(offsetDeltaX, offsetDeltaY, this.flags);
		// True while playback is still running.
		return this.loopCounter != 0;
	}

	public final void paint(Graphics graphics)
	{
		if (this.data.cellCount(this.sequenceIndex) == 0)
			return;

		var frameId = getCurrentFrameId();
		this.data.drawFrame(graphics, frameId, this.x, this.y, this.flags);
	}

	/**
	 * Offsets the position and XORs the flip bits only for this paint, then undoes both, so the
	 * stored state is unchanged afterward.
	 */
	public final void draw(Graphics graphics, int offsetX, int offsetY, int flipH)
	{
		this.x += offsetX;
		this.y += offsetY;
		this.flags ^= flipH;
		paint(graphics);
		this.x -= offsetX;
		this.y -= offsetY;
		this.flags ^= flipH;
	}

	public final int getOffsetX(int flip)
	{
		return this.data.getCell(this.sequenceIndex).getOffsetX(flip);
	}

	public final int getOffsetY(int flip)
	{
		return this.data.getCell(this.sequenceIndex).getOffsetY(flip);
	}

	public final int getWidth()
	{
		return this.data.getCell(this.sequenceIndex).width;
	}

	public final int getHeight()
	{
		return this.data.getCell(this.sequenceIndex).height;
	}

	public final int getDeltaX()
	{
		return this.x - this.prevX;
	}

	public final int getDeltaY()
	{
		return this.y - this.prevY;
	}

	/**
	 * The upper 16 bits of the header locate the sequence's cells; previousFrame selects the shown
	 * cell, and its top 10 bits hold the frame id.
	 */
	private int getCurrentFrameId()
	{
		var cellData = this.data.cellHeaders[this.sequenceIndex] >>> 16;
		var cellIndex = cellData + this.previousFrame;
		return this.data.cellData[cellIndex] >>> 22;
	}

	public final void setX(int newX)
	{
		this.x = (short)newX;
	}

	public final void setY(int newY)
	{
		this.y = (short)newY;
	}

	public final void setFlags(int newFlags)
	{
		this.flags = (byte)newFlags;
	}
}
