import javax.microedition.lcdui.Graphics;

final class TintedSprite extends Frame {
	private byte alpha = -1;
	private byte appliedAlpha;
	private int[] pixels;
	private byte[] alphaMask;
	private byte transformFlags;

	TintedSprite(Frame source) {
		source.copyTo(this);
		Frame sourceAlias = source;
		TintedSprite self = this;
		self.pixels = new int[self.width * self.height];
		PixelOps.copyRegion(sourceAlias.image, self.pixels, self.width, sourceAlias.srcX, sourceAlias.srcY, self.width, self.height);
	}

	private TintedSprite() {
	}

	public final void draw(Graphics graphics, int x, int y, int flags) {
		// An alpha of 0 means the sprite is hidden, so nothing is drawn.
		if (alpha == 0) {
			return;
		}
		int drawX = x + getOffsetX(flags);
		int drawY = y + getOffsetY(flags);
		int flagCopy = flags;
		int posY = drawY;
		int posX = drawX;
		Graphics graphicsCopy = graphics;
		TintedSprite self = this;
		// Pixels are flipped in place by XOR of the old and new flags, so a second call with the
		// same flags costs nothing.
		if (self.transformFlags != flagCopy) {
			int mask = flagCopy;
			Frame.flipInts(self.pixels, self.width, self.height, self.transformFlags ^ mask);
			if (self.alphaMask != null) {
				Frame.flipBytes(self.alphaMask, self.width, self.height, self.transformFlags ^ mask);
			}
			self.transformFlags = (byte) mask;
		}
		if (self.alpha != self.appliedAlpha) {
			if (self.alpha != 0) {
				// On first use the pixels are prepared once: translucent sources keep a per-pixel
				// alpha mask, other sources get a single shared alpha.
				if (self.appliedAlpha == 0) {
					if ((self.alpha & 255) == 255) {
						PixelOps.drawPixels(graphicsCopy, self.pixels, 0, self.width, posX, posY, self.width, self.height);
						return;
					}
					int hasTranslucent = 0;
					for (int j = self.pixels.length - 1; j >= 0; j--) {
						int pixelAlpha;
						if ((pixelAlpha = self.pixels[j] >>> 24) != 0 && pixelAlpha != 255) {
							hasTranslucent = 1;
							break;
						}
					}
					if (hasTranslucent != 0) {
						self.alphaMask = new byte[self.pixels.length];
						for (int j = self.pixels.length - 1; j >= 0; j--) {
							self.alphaMask[j] = (byte) (self.pixels[j] >> 24);
						}
					} else {
						// Opaque pixels become fully opaque, transparent ones get a marker color
						for (int j = self.pixels.length - 1; j >= 0; j--) {
							int pixel;
							if (((pixel = self.pixels[j]) & -16777216) != 0) {
								self.pixels[j] = -16777216 | pixel & 16777215;
							} else {
								// 0xFF00FF with alpha 0 marks a transparent pixel, so later alpha
								// changes leave it out.
								self.pixels[j] = 16711935;
							}
						}
					}
					self.appliedAlpha = -1;
				}
				if (self.alphaMask != null) {
					// Scales the mask by (alpha+1)/256 within the top byte; mask 255 at alpha 127
					// gives 0x7F.
					int scale = ((self.alpha & 255) + 1) << 16;
					for (int j = self.pixels.length - 1; j >= 0; j--) {
						self.pixels[j] = (self.alphaMask[j] & 255) * scale & -16777216 | self.pixels[j] & 16777215;
					}
				} else {
					// XOR of old and new alpha changes the top byte straight from applied to the
					// target value.
					int delta = (self.alpha ^ self.appliedAlpha) << 24;
					for (int j = self.pixels.length - 1; j >= 0; j--) {
						if (self.pixels[j] != 16711935) {
							self.pixels[j] ^= delta;
						}
					}
				}
				self.appliedAlpha = self.alpha;
			}
		}
		PixelOps.drawPixels(graphicsCopy, self.pixels, 0, self.width, posX, posY, self.width, self.height);
	}

	public final void init() {
		// This sets a partial alpha of 0x8C (140 of 255).
		alpha = (byte) -116;
	}
	
	public final Frame createInstance() {
		return this;
	}
}
