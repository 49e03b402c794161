import java.io.DataInputStream;

/**
 * Big-endian access to a resource, for ModelData; ids map to files as in ResourceLoader.
 */
public final class Resources
{
	static DataInputStream load(int id)
	{
		// A missing resource gives a stream over null, which fails on its first read.
		return new DataInputStream(ResourceLoader.openStream(id));
	}
}
