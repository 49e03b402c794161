import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared helpers: the one resource stream that LittleEndianReader and Mesh read, ARGB pixel copies,
 * and the sort and search behind TileMap's sprite order.
 */
public final class PixelOps
{
	/**
	 * One shared stream and count, so only one resource is read at a time.
	 */
	public static InputStream source;
	// Bytes read from source since it was opened.
	public static int position;

	// Past the end of source, or on a read error, the byte is -1.
	public static byte readByte()
	{
		// Counts every call, even past the end.
		position++;
		try
		{
			// read gives -1 at the end, and a stored 0xFF byte reads as -1 too.
			return (byte)source.read();
		}
		catch (IOException e)
		{
			return -1;
		}
	}

	// Copies a width x height region at x, y of the image into pixels, scanLength ints a row.
	public static void copyRegion(Image image, int[] pixels, int scanLength, int x, int y, int width, int height)
	{
		image.getRGB(pixels, 0, scanLength, x, y, width, height);
	}

	/**
	 * Draws ARGB pixels with their alpha, so translucent ones blend with what is below; they go
	 * through an image, which the host draws within the clip and translation.
	 */
	public static void drawPixels(Graphics graphics, int[] pixels, int offset, int scanLength, int x, int y, int width,
			int height)
	{
		var packed = pixels;
		// createRGBImage wants rows packed width apart, so other layouts are copied first: 3 x 2
		// at offset 10 with scan 8 takes rows 10 and 18 to 0 and 3.
		if (offset != 0 || scanLength != width)
		{
			packed = new int[width * height];
			for (var row = 0; row < height; row++)
				System.arraycopy(pixels, offset + row * scanLength, packed, row * width, width);
		}

		graphics.drawImage(Image.createRGBImage(packed, width, height, true), x, y, Graphics.TOP | Graphics.LEFT);
	}

	// Sorts the first count keys ascending; insertion sort, as the keys are mostly in order.
	public static void sort(int[] keys, int count)
	{
		for (var i = 1; i < count; i++)
		{
			var key = keys[i];
			var j = i - 1;
			// Strict > stops at an equal key, so equal keys keep their order.
			while (j >= 0 && keys[j] > key)
			{
				keys[j + 1] = keys[j];
				j--;
			}

			keys[j + 1] = key;
		}
	}

	/**
	 * First index in keys[0..last], sorted ascending, whose key is at least key; last + 1 when there
	 * is none.
	 */
	public static int search(int[] keys, int last, int key)
	{
		var low = 0;
		// high is exclusive; last of -1 gives 0.
		var high = last + 1;
		while (low < high)
		{
			// The unsigned shift halves the sum even if it overflows.
			var middle = (low + high) >>> 1;
			if (keys[middle] < key)
				low = middle + 1;
			else
				high = middle;
		}

		return low;
	}
}
