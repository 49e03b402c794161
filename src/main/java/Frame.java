/*
 * Describes one image region: its origin offset and size, glyph metrics, and the source rectangle
 * in a shared Image. It draws that region through Graphics.drawRegion. setFields loads the ten
 * packed shorts, and setImage makes one image and gives it to a whole set of frames. flipInts and
 * flipBytes mirror pixel buffers in place. duplicate builds a copy through createInstance and then
 * runs the init hook.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Frame extends Sprite
{
	public short originX;
	public short originY;
	public short width;
	public short height;
	/**
	 * Sort key that TextMetrics.findGlyph searches on.
	 */
	public short charCode;
	public short kerning;
	public short advanceWidth;
	public short lineHeight;
	/**
	 * Top-left of this frame inside image, passed as the source position to drawRegion.
	 */
	short srcX;
	short srcY;
	Image image;

	/**
	 * Copies metrics only; srcX, srcY and image on the target are left as they are.
	 */
	final void copyTo(Frame target)
	{
		target.originX = this.originX;
		target.originY = this.originY;
		target.width = this.width;
		target.height = this.height;
		target.charCode = this.charCode;
		target.kerning = this.kerning;
		target.advanceWidth = this.advanceWidth;
		target.lineHeight = this.lineHeight;
	}

	public final int getOffsetX(int flip)
	{
		int baseX;
		// When bit 2 is set the box mirrors about x = 0. Example: originX -4 and width 10 give -6,
		// so the span -4..6 becomes -6..4.
		if ((flip & 2) == 0)
			baseX = this.originX;
		else
			baseX = -(this.originX + this.width);

		return baseX;
	}

	public final int getOffsetY(int flip)
	{
		int baseOffset;
		if ((flip & 1) == 0)
			baseOffset = this.originY;
		else
			baseOffset = -(this.originY + this.height);

		return baseOffset;
	}

	public final int getWidth()
	{
		return this.width;
	}

	public final int getHeight()
	{
		return this.height;
	}

	// Flag 3 reverses the whole buffer, flag 2 mirrors each row, flag 1 mirrors each column.
	static void flipInts(int[] pixels, int stride, int count, int flipFlags)
	{
		// Reversing the whole array mirrors both axes only when the array holds exactly stride
		// times count elements, because this path uses pixels.length.
		if (flipFlags == 3)
		{
			var j = pixels.length - 1;
			for (var i = 0; i < j; i++, j--)
			{
				var temp = pixels[i];
				pixels[i] = pixels[j];
				pixels[j] = temp;
			}

			return;
		}

		if ((flipFlags & 2) != 0)
		{
			var rowStart = 0;
			for (var row = 0; row < count; ++row)
			{
				var left = rowStart;
				var right = rowStart + stride - 1;
				// With an odd stride the middle element stays in place.
				var half = stride >>> 1;
				for (var step = 0; step < half; ++step)
				{
					var temp = pixels[left];
					pixels[left] = pixels[right];
					pixels[right] = temp;
					left++;
					right--;
				}

				rowStart += stride;
			}
		}

		if ((flipFlags & 1) != 0)
		{
			for (var column = 0; column < stride; ++column)
			{
				var top = column;
				// Starts at the same column in the last row and walks both indices toward the
				// middle by one row each step.
				var bottom = column + stride * (count - 1);
				var half = count >>> 1;
				for (var step = 0; step < half; ++step)
				{
					var temp = pixels[top];
					pixels[top] = pixels[bottom];
					pixels[bottom] = temp;
					top += stride;
					bottom -= stride;
				}
			}
		}
	}

	/**
	 * Byte version of flipInts, with the same flag meanings.
	 */
	static void flipBytes(byte[] pixels, int stride, int count, int flipFlags)
	{
		if (flipFlags == 3)
		{
			var j = pixels.length - 1;
			for (var i = 0; i < j; i++, j--)
			{
				var temp = pixels[i];
				pixels[i] = pixels[j];
				pixels[j] = temp;
			}

			return;
		}

		if ((flipFlags & 2) != 0)
		{
			var rowStart = 0;
			for (var row = 0; row < count; ++row)
			{
				var left = rowStart;
				var right = rowStart + stride - 1;
				var half = stride >>> 1;
				for (var step = 0; step < half; ++step)
				{
					var temp = pixels[left];
					pixels[left] = pixels[right];
					pixels[right] = temp;
					left++;
					right--;
				}

				rowStart += stride;
			}
		}

		if ((flipFlags & 1) != 0)
		{
			for (var column = 0; column < stride; ++column)
			{
				var top = column;
				var bottom = column + stride * (count - 1);
				var half = count >>> 1;
				for (var step = 0; step < half; ++step)
				{
					var temp = pixels[top];
					pixels[top] = pixels[bottom];
					pixels[bottom] = temp;
					top += stride;
					bottom -= stride;
				}
			}
		}
	}

	public void draw(Graphics graphics, int x, int y, int flip)
	{
		// x0 and y0 are the top-left corner after flip.
		var x0 = x + ((flip & 2) == 0 ? this.originX : -(this.originX + this.width));
		var y0 = y + ((flip & 1) == 0 ? this.originY : -(this.originY + this.height));
		// flip is passed as the drawRegion transform; in MIDP's Sprite constants 1, 2 and 3 are
		// the vertical mirror, horizontal mirror and 180-degree rotation, which match the corner
		// offsets above.
		if (this.width > 0 && this.height > 0)
			graphics.drawRegion(this.image, this.srcX, this.srcY, this.width, this.height, flip, x0, y0,
					Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * One image is created from the pixels and shared by every frame in the array.
	 */
	static void setImage(Frame[] frames, int id, byte[] pixels)
	{
		var image = ResourceLoader.createImage(id, pixels);

		for (var i = 0; i < frames.length; ++i)
			frames[i].image = image;
	}

	/**
	 * Expects at least ten shorts, in the field order below.
	 */
	final void setFields(short[] data)
	{
		this.originX = data[0];
		this.originY = data[1];
		this.srcX = data[2];
		this.srcY = data[3];
		this.width = data[4];
		this.height = data[5];
		this.charCode = data[6];
		this.kerning = data[7];
		this.advanceWidth = data[8];
		this.lineHeight = data[9];
	}

	public final Frame duplicate()
	{
		// By default createInstance wraps this frame in a TintedSprite; init runs afterward as a
		// subclass hook.
		var result = createInstance();
		result.init();
		return result;
	}

	public Frame createInstance()
	{
		return new TintedSprite(this);
	}

	public void init()
	{
	}

	Frame()
	{
	}
}
