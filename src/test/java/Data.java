/*
 * Builds test resources in memory and writes them as files that ResourceLoader can find, and also
 * encodes PNGs and reads single pixels. out wraps bytes, so big-endian shorts and ints from out
 * and raw bytes land in one buffer in call order. Each builder returns this so calls chain.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

/** Test input made in code: resources put where ResourceLoader finds them, PNGs and pixels. */
final class Data
{
	final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	final DataOutputStream out = new DataOutputStream(this.bytes);

	/**
	 * Big-endian, the order in which Resources' DataInputStream reads them back.
	 */
	Data shorts(int... values) throws IOException
	{
		for (var value : values)
			this.out.writeShort(value);
		return this;
	}

	/**
	 * write keeps only the low eight bits, so 0xFF and -1 give the same byte.
	 */
	Data bytes(int... values)
	{
		for (var value : values)
			this.bytes.write(value);
		return this;
	}

	/**
	 * Low byte first, because bytes drops the higher bits of each shift; for example, 200 << 8 =
	 * 51200 becomes 0, 200, 0, 0.
	 */
	Data intsLittleEndian(int... values)
	{
		for (var value : values)
			bytes(value, value >> 8, value >> 16, value >> 24);
		return this;
	}

	Data shortsLittleEndian(int... values)
	{
		for (var value : values)
			bytes(value, value >> 8);
		return this;
	}

	// A PNG's length, then its bytes, as GameScreen reads them.
	Data png(int width, int height, int... argb) throws IOException
	{
		var png = pngBytes(width, height, argb);
		this.out.writeInt(png.length);
		this.out.write(png);
		return this;
	}

	/**
	 * The ARGB values fill rows of width pixels in order, and the PNG keeps their alpha.
	 */
	static byte[] pngBytes(int width, int height, int... argb) throws IOException
	{
		var image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, width, height, argb, 0, width);
		var png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	// Makes this the resource id for the rest of the test run.
	void put(int id) throws IOException
	{
		// This is the directory or jar the test classes were loaded from, so the file lands on the
		// classpath that getResourceAsStream("/id.bin") searches.
		var directory = new File(Data.class.getProtectionDomain().getCodeSource().getLocation().getPath());
		try (var file = new FileOutputStream(new File(directory, id + ".bin")))
		{
			this.bytes.writeTo(file);
		}
	}

	static Image image(int width, int height, int... argb)
	{
		return Image.createRGBImage(argb, width, height, true);
	}

	static int pixel(Image image, int x, int y)
	{
		var argb = new int[1];
		image.getRGB(argb, 0, 1, x, y, 1, 1);
		// Alpha is dropped so tests compare plain RGB values.
		return argb[0] & 0xFFFFFF;
	}
}
