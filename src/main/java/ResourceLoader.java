import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Resource id n is the file /n.bin bundled with the program (src/main/resources).
 */
public final class ResourceLoader
{
	// null when the program has no such resource.
	public static InputStream openStream(int id)
	{
		// An absolute class-path name: id 12 is "/12.bin".
		return ResourceLoader.class.getResourceAsStream("/" + id + ".bin");
	}

	// Decodes the PNG bytes that were read from resource id.
	public static Image createImage(int id, byte[] pixels)
	{
		// Only the bytes are decoded; id is not used.
		return Image.createImage(pixels, 0, pixels.length);
	}
}
