/*
 * Decodes a packed binary resource into parallel tables of cells, frames, pieces, quads and
 * durations, then derives cached bounding boxes and draw calls from them. load must run first, and
 * setLayers must supply the Frame array before getFrame or drawFrame, which index it by each
 * piece's layer field. A cell's box is built from its frames' boxes through getFrame, and a
 * frame's box from its layer pieces. drawFrame and collectQuads read the same offset tables that
 * load fills.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class ModelData {
	
	/**
	 * Bit 4 swaps the axes, bit 2 negates the x source and bit 1 negates the y source. For flags 6
	 * and the point (3, 5), the swap picks y and bit 1 is clear, so this returns 5 while
	 * transformY returns -3.
	 */
	public static int transformX(int x, int y, int flags) {
		int result;
		if ((flags & 4) != 0) {
			result = ((flags & 1) == 0) ? y : (-y);
		} else {
			result = ((flags & 2) == 0) ? x : (-x);
		}
		return result;
	}
	
	/**
	 * Uses the same flag bits as transformX, so the two calls together map a point under swap and
	 * mirror.
	 */
	public static int transformY(int x, int y, int flags) {
		int result;
		if ((flags & 4) != 0) {
			result = ((flags & 2) == 0) ? x : (-x);
		} else {
			result = ((flags & 1) == 0) ? y : (-y);
		}
		return result;
	}
	
	private Frame[] layers;
	/**
	 * Per cell, the start into cellData is in the top 16 bits and the entry count is in the low
	 * bits, read through the 1023 mask in cellCount. A six-bit value sits at bit 10.
	 */
	int[] cellHeaders;
	byte[] cellFlags;
	/**
	 * cellFlags holds the low byte of each cell entry. cellData holds a frame index from bit 22, a
	 * signed x offset in bits 12..21 and a signed y offset in bits 2..11.
	 */
	int[] cellData;
	private char[] cellStarts;
	/**
	 * Per frame, the piece start is in the top 16 bits and the piece count is in the low byte,
	 * which getFrame and drawFrame read. A quad count sits at bit 8, which collectQuads reads.
	 */
	private int[] frameRanges;
	/**
	 * Per piece: two flip bits at the bottom, plus a layer index and x, y offsets packed the same
	 * way as in cellData.
	 */
	private int[] pieceData;
	/**
	 * Signed x in bits 21..31, signed y in bits 10..20 and width in the low 10 bits.
	 */
	private int[] pieceCoords;
	private char[] pieceStyles;
	char[] durations;
	private FrameRef[] frameCache;
	private FrameRef[] cellCache;
	/**
	 * Shared by getCell and getFrame, and filled just before each FrameRef is constructed.
	 */
	private static int[] scratch = new int[4];
	/**
	 * Set only while load runs, so the read helpers work only from inside load.
	 */
	private static DataInputStream input;
	
	ModelData() {
	}
	
	public final void setLayers(Frame[] layers) {
		this.layers = layers;
	}
	
	/**
	 * Sections are read in a fixed order: cells, cell entries, frames with their pieces, quad
	 * sizes and fields, then durations. Any exception stops reading, and the partly filled model
	 * is still returned.
	 */
	static ModelData load(int resourceId) {
		ModelData model = new ModelData();
		try {
			input = Resources.load(resourceId);
			// The single leading byte is skipped.
			input.read();
			int count = input.readChar();
			model.cellHeaders = new int[count];
			int total = readOffsets(model.cellHeaders);
			for (int i = 0; i < count; i++) {
				model.cellHeaders[i] |= (readSigned() & 63) << 10;
			}
			model.cellFlags = new byte[total];
			model.cellData = new int[total];
			for (int i = 0; i < total; i++) {
				int value = readUnsigned();
				model.cellFlags[i] = (byte) value;
				model.cellData[i] = value >> 8;
			}
			readBitFields(model.cellData);
			char frameTotal = input.readChar();
			model.cellStarts = new char[frameTotal];
			model.frameRanges = new int[frameTotal];
			int pieceTotal = readOffsets(model.frameRanges);
			model.pieceData = new int[pieceTotal];
			// Flip bits come four to a byte, highest pair first; for the byte 0xB4 the pieces get
			// 2, 3, 1, 0.
			int bits = 0;
			int packedFlags = 0;
			for (int i = 0; i < pieceTotal; i++) {
				if (bits == 0) {
					packedFlags = readUnsigned();
					bits = 8;
				}
				bits -= 2;
				model.pieceData[i] = (packedFlags >> bits) & 3;
			}
			readBitFields(model.pieceData);
			int offset = 0;
			// A second size per frame is stored at bit 8 and summed into offset, which gives each
			// frame's start in the quad tables.
			for (int i = 0; i < frameTotal; i++) {
				int size = readUnsigned();
				model.frameRanges[i] |= size << 8;
				model.cellStarts[i] = (char) offset;
				offset += size;
			}
			model.pieceCoords = new int[offset];
			model.pieceStyles = new char[offset];
			int i = 0;
			// Each quad field is read as one pass over all quads: every x value first, then every
			// y value, then widths. The << 21 and >>> 11 shifts keep the signed x and y apart.
			while (i < offset) {
				model.pieceCoords[i++] = readSigned() << 21;
			}
			for (int j = 0; j < offset; j++) {
				model.pieceCoords[j] |= (readSigned() << 21) >>> 11;
			}
			for (int k = 0; k < offset; k++) {
				model.pieceCoords[k] |= readUnsigned();
			}
			for (int m = 0; m < offset; m++) {
				model.pieceStyles[m] = (char) (readUnsigned() << 6);
			}
			for (int n = 0; n < offset; n++) {
				model.pieceStyles[n] |= (char) readUnsigned();
			}
			char durationCount = input.readChar();
			model.durations = new char[durationCount];
			for (int p = 0; p < durationCount; p++) {
				model.durations[p] = (char) readUnsigned();
			}
		} catch (Exception e) {
			// Model load failure is silently ignored
		}
		// Cleared after both success and failure.
		input = null;
		return model;
	}
	
	/**
	 * A byte of 255 escapes to a following 16-bit char, so values 0..254 take one byte.
	 */
	private static int readUnsigned() throws IOException {
		int read;
		if ((read = input.read()) == 255) {
			return input.readChar();
		}
		return read;
	}
	
	/**
	 * A byte of -128 escapes to a following signed short.
	 */
	private static int readSigned() throws IOException {
		byte readByte;
		if ((readByte = input.readByte()) == -128) {
			return input.readShort();
		}
		return readByte;
	}
	
	/**
	 * Stores (running offset << 16) | size and returns the total. Sizes 3 and 5 give entries 3 and
	 * (3 << 16) | 5, and the method returns 8.
	 */
	private static int readOffsets(int[] values) throws IOException {
		int offset = 0;
		int i = 0;
		while (i < values.length) {
			int size = readUnsigned();
			values[i++] = (offset << 16) | size;
			offset += size;
		}
		return offset;
	}
	
	/**
	 * ORs three fields into each entry in three whole-array passes: an unsigned value at bit 22,
	 * then the low 10 bits of two signed values at bits 12..21 and 2..11. Readers recover the
	 * signed fields with << 10 >> 22 and << 20 >> 22, so a -3 written to a signed field reads back
	 * as -3.
	 */
	private static void readBitFields(int[] values) throws IOException {
		int length = values.length;
		for (int i = 0; i < length; i++) {
			values[i] |= readUnsigned() << 22;
		}
		for (int j = 0; j < length; j++) {
			values[j] |= (readSigned() << 22) >>> 10;
		}
		for (int k = 0; k < length; k++) {
			values[k] |= (readSigned() << 22) >>> 20;
		}
	}
	
	/**
	 * Combines the boxes of the cell's frames, each shifted by its entry's offset, and caches the
	 * result. With no entries, width and height become 0 while minX stays Integer.MAX_VALUE.
	 */
	final FrameRef getCell(int index) {
		if (cellCache == null) {
			cellCache = new FrameRef[cellHeaders.length];
		}
		FrameRef frameRef;
		if ((frameRef = cellCache[index]) == null) {
			int count = cellCount(index);
			int minX = Integer.MAX_VALUE;
			int minY = Integer.MAX_VALUE;
			int maxX = Integer.MIN_VALUE;
			int maxY = Integer.MIN_VALUE;
			int start = cellHeaders[index] >>> 16;
			for (int k = 0; k < count; k++) {
				int packed;
				int frameIndex = (packed = cellData[start + k]) >> 22;
				int dx = packed << 10 >> 22;
				int dy = packed << 20 >> 22;
				FrameRef part;
				// Only the unflipped offset is used, so a cell's box ignores flips.
				int ox = (part = getFrame(frameIndex)).getOffsetX(0);
				int oy = part.getOffsetY(0);
				int px = ox + dx;
				int py = oy + dy;
				minX = Math.min(minX, px);
				minY = Math.min(minY, py);
				maxX = Math.max(maxX, px + part.width);
				maxY = Math.max(maxY, py + part.height);
			}
			scratch[0] = minX;
			scratch[1] = minY;
			scratch[2] = minX == Integer.MAX_VALUE && maxX == Integer.MIN_VALUE ? 0 : maxX - minX;
			scratch[3] = minY == Integer.MAX_VALUE && maxY == Integer.MIN_VALUE ? 0 : maxY - minY;
			frameRef = new FrameRef(null, index, scratch);
			cellCache[index] = frameRef;
		}
		return frameRef;
	}
	
	public final int cellCount(int index) {
		return cellHeaders[index] & 1023;
	}
	
	public final FrameRef getFrame(int index) {
		if (frameCache == null) {
			frameCache = new FrameRef[frameRanges.length];
		}
		FrameRef frameRef;
		if ((frameRef = frameCache[index]) == null) {
			int range;
			int pos;
			int end = (pos = (range = frameRanges[index]) >>> 16) + (range & 255);
			int minX = Integer.MAX_VALUE;
			int minY = Integer.MAX_VALUE;
			int maxX = Integer.MIN_VALUE;
			int maxY = Integer.MIN_VALUE;
			while (pos < end) {
				int packed;
				int flags = (packed = pieceData[pos++]) & 3;
				Frame frame;
				int x = (frame = layers[packed >>> 22]).originX + (packed << 10 >> 22);
				int y = frame.originY + (packed << 20 >> 22);
				// Mirroring keeps the span: x 4 with width 10 becomes -14, so the piece covers
				// -14..-4 instead of 4..14.
				if ((flags & 2) != 0) {
					x = -(x + frame.width);
				}
				if ((flags & 1) != 0) {
					y = -(y + frame.height);
				}
				minX = Math.min(minX, x);
				minY = Math.min(minY, y);
				maxX = Math.max(maxX, x + frame.width);
				maxY = Math.max(maxY, y + frame.height);
			}
			scratch[0] = minX;
			scratch[1] = minY;
			scratch[2] = minX == Integer.MAX_VALUE && maxX == Integer.MIN_VALUE ? 0 : maxX - minX;
			scratch[3] = minY == Integer.MAX_VALUE && maxY == Integer.MIN_VALUE ? 0 : maxY - minY;
			frameRef = new FrameRef(this, index, scratch);
			frameCache[index] = frameRef;
		}
		return frameRef;
	}
	
	/**
	 * Writes x, y, w, h and kind (always 0) as five shorts per kind-0 quad and returns how many
	 * quads were written. The loop stops once fewer than five slots remain, so a 12-slot array
	 * holds two quads.
	 */
	public final int collectQuads(int cell, int flags, int[] out) {
		int start = cellStarts[cell];
		int end = start + ((frameRanges[cell] >> 8) & 255);
		int count = 0;
		int outIndex = 0;
		while (start < end && outIndex + 4 < out.length) {
			int packed;
			int x = (packed = pieceCoords[start]) >> 21;
			int y = packed << 11 >> 21;
			int w = packed & 1023;
			char style;
			int h = (style = pieceStyles[start++]) >> 6;
			int kind;
			if ((kind = style & 63) == 0) {
				count++;
				if ((flags & 2) != 0) {
					x = -(x + w);
				}
				if ((flags & 1) != 0) {
					y = -(y + h);
				}
				out[outIndex++] = (short) x;
				out[outIndex++] = (short) y;
				out[outIndex++] = (short) w;
				out[outIndex++] = (short) h;
				out[outIndex++] = (short) kind;
			}
		}
		return count;
	}
	
	/**
	 * Each piece shifts its shared layer Frame's origin only for the duration of its draw, then
	 * restores it. The piece's flip bits are XORed with the caller's flags, so a mirrored piece
	 * drawn with mirror flags appears unmirrored.
	 */
	public final void drawFrame(Graphics graphics, int index, int x, int y, int flags) {
		int range;
		int pos;
		int end = (pos = (range = frameRanges[index]) >>> 16) + (range & 255);
		while (pos < end) {
			int packed;
			int dx = (packed = pieceData[pos++]) << 10 >> 22;
			int dy = packed << 20 >> 22;
			Frame frame = layers[packed >>> 22];
			frame.originX += dx;
			frame.originY += dy;
			frame.draw(graphics, x, y, packed & 3 ^ flags);
			frame.originX -= dx;
			frame.originY -= dy;
		}
	}
}
