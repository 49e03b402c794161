/*
 * A Frame that owns an ARGB copy of its pixels and draws them with a global alpha and flip flags.
 * It changes the pixel array in place and remembers the flips and alpha already applied, so the
 * work repeats only when these change. alpha starts at -1, fully opaque, and init lowers it to 140
 * of 255.
 */
import javax.microedition.lcdui.Graphics;

final class TintedSprite extends Frame {
	private byte alpha = -1;
	private byte appliedAlpha;
	private int[] pixels;
	private byte[] alphaMask;
	private byte transformFlags;

	TintedSprite(Frame source) {
		source.copyTo(this);
		// width and height are valid only after copyTo.
		pixels = new int[width * height];
		PixelOps.copyRegion(source.image, pixels, width, source.srcX, source.srcY, width, height);
	}

	private TintedSprite() {
	}

	public final void draw(Graphics graphics, int x, int y, int flags) {
		if (alpha == 0) {
			return;
		}
		int drawX = x + getOffsetX(flags);
		int drawY = y + getOffsetY(flags);
		// Only the difference between the stored and requested flips is applied.
		if (transformFlags != flags) {
			Frame.flipInts(pixels, width, height, transformFlags ^ flags);
			if (alphaMask != null) {
				Frame.flipBytes(alphaMask, width, height, transformFlags ^ flags);
			}
			transformFlags = (byte) flags;
		}
		if (alpha != appliedAlpha) {
			if (alpha != 0) {
				if (appliedAlpha == 0) {
					// Full alpha on untouched pixels is drawn directly. appliedAlpha stays 0, so
					// this check runs again on each draw.
					if ((alpha & 255) == 255) {
						PixelOps.drawPixels(graphics, pixels, 0, width, drawX, drawY, width, height);
						return;
					}
					boolean hasTranslucent = false;
					for (int j = pixels.length - 1; j >= 0; j--) {
						int pixelAlpha;
						if ((pixelAlpha = pixels[j] >>> 24) != 0 && pixelAlpha != 255) {
							hasTranslucent = true;
							break;
						}
					}
					// When any pixel is partly transparent, a mask keeps each pixel's original
					// alpha.
					if (hasTranslucent) {
						alphaMask = new byte[pixels.length];
						for (int j = pixels.length - 1; j >= 0; j--) {
							alphaMask[j] = (byte) (pixels[j] >> 24);
						}
					} else {
						// Opaque pixels become fully opaque, transparent ones get a marker color
						for (int j = pixels.length - 1; j >= 0; j--) {
							int pixel;
							if (((pixel = pixels[j]) & 0xFF000000) != 0) {
								pixels[j] = 0xFF000000 | pixel & 0xFFFFFF;
							} else {
								pixels[j] = 0xFF00FF;
							}
						}
					}
					appliedAlpha = -1;
				}
				if (alphaMask != null) {
					// A mask value of 255 with alpha 140 gives 255*141 = 35955, whose top byte
					// after << 16 is 140.
					int scale = ((alpha & 255) + 1) << 16;
					for (int j = pixels.length - 1; j >= 0; j--) {
						pixels[j] = (alphaMask[j] & 255) * scale & 0xFF000000 | pixels[j] & 0xFFFFFF;
					}
				} else {
					// Pixels carry appliedAlpha, so the XOR swaps it for alpha: 0xFF ^ 0x73 gives
					// 0x8C. Marker pixels stay transparent.
					int delta = (alpha ^ appliedAlpha) << 24;
					for (int j = pixels.length - 1; j >= 0; j--) {
						if (pixels[j] != 0xFF00FF) {
							pixels[j] ^= delta;
						}
					}
				}
				appliedAlpha = alpha;
			}
		}
		PixelOps.drawPixels(graphics, pixels, 0, width, drawX, drawY, width, height);
	}

	public final void init() {
		alpha = (byte) -116;
	}
	
	public final Frame createInstance() {
		return this;
	}
}
