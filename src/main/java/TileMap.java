/*
 * Draws a tile layer plus sprites into a fixed 208x208 off-screen image whose edges wrap in both
 * directions. drawWrapped maps a world rectangle onto the buffer by modulo and splits it at the
 * right and bottom edges into up to four pieces, each passed to drawLayer. drawLayer draws the
 * tiles covering its piece, then the sprites registered by addSprite that overlap it, clipped to
 * the piece. addSprite packs each sprite's position and an x-ordered sort key into parallel arrays
 * and flags the keys for a lazy re-sort on the next sprite pass.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
  public int tileHeight;
  public final boolean active = true;
  /**
   * Row-major grid, columns wide; the low 12 bits of an entry are a tile number where 0 is empty
   * and n selects entry n-1 of tileSrcX and tileSrcY.
   */
  public short tileIndices[];
  public int spriteCount;
  public Image buffer;
  public final int wrapWidth, wrapHeight;
  private Graphics bufferGraphics;
  public int columns;
  public boolean dirty;
  public int maxSpriteWidth;
  public int offsetX;
  public int offsetY;
  public int scrollX;
  public int scrollY;
  /**
   * Per sprite, packed signed x in the top 15 bits and signed y in bits 2..16, already shifted by
   * the sprite's offset.
   */
  public int[] spritePositions;
  /**
   * Each key is x << 16 | sprite index, so sorting orders sprites by x while the index survives in
   * the low 16 bits.
   */
  public int[] spriteSortKeys;
  public boolean sortDirty;
  public int tileWidth;
  public char tileSrcX[];
  public char tileSrcY[];
  public int visibleSprites[];
  public Image tileset;
  public Sprite[] sprites;
/**
 * The sprite, position, key and visibility arrays are not allocated here and must be assigned
 * before addSprite or drawLayer use them.
 */
public TileMap() {
  // setting wrap attributes
  wrapWidth = 208;
  wrapHeight = 208;
  // create image buffer if necessary
  if (buffer == null) {
    // create buffer with appropriate size
    buffer = Image.createImage(wrapWidth, wrapHeight);
    bufferGraphics = buffer.getGraphics();
  }
}
  public final void drawWrapped(int src_x, int src_y, int src_width, int src_height) {
    // Example: src_x 200, src_width 20 gives src_x_wrapped 200 and diff_x 12, so 8 columns land at
    // buffer x 200 and the other 12, from world x 208, at buffer x 0.
    int src_x_wrapped = src_x % wrapWidth;
    int src_y_wrapped = src_y % wrapHeight;
    // Pixels running past the right or bottom buffer edge; zero or less means no split on that
    // axis.
    int diff_x = (src_x_wrapped + src_width) - wrapWidth;
    int diff_y = (src_y_wrapped + src_height) - wrapHeight;

    if (diff_x <= 0) {
      if (diff_y <= 0) {
				// the whole area fits inside the wrapped buffer
        drawLayer(bufferGraphics, src_x, src_y,
            src_x_wrapped, src_y_wrapped, src_width, src_height);
      } else {
        // bottom sides are outside wrapped rect
        int src_height_top = src_height - diff_y;

        drawLayer(bufferGraphics,
            src_x, src_y, src_x_wrapped, src_y_wrapped,
            src_width, src_height_top);

        drawLayer(bufferGraphics,
            src_x, src_y + src_height_top, src_x_wrapped, 0,
            src_width, diff_y);
      }
    } else {
      int src_width_left = src_width - diff_x;

      if (diff_y <= 0) {
				// right sides are outside wrapped rect
        drawLayer(bufferGraphics,
            src_x, src_y, src_x_wrapped, src_y_wrapped,
            src_width_left, src_height);

        drawLayer(bufferGraphics,
            src_x + src_width_left, src_y, 0, src_y_wrapped,
            diff_x, src_height);
      } else {
				// right and bottom sides are outside wrapped rect
        int src_height_top = src_height - diff_y;

        drawLayer(bufferGraphics,
            src_x, src_y,
            src_x_wrapped, src_y_wrapped,
            src_width_left, src_height_top);

        drawLayer(bufferGraphics,
            src_x, src_y + src_height_top,
            src_x_wrapped, 0,
            src_width_left, diff_y);

        // Bottom-right piece, which lands at the buffer origin.
        drawLayer(bufferGraphics,
            src_x + src_width_left, src_y + src_height_top, 0, 0,
            diff_x, diff_y);

        // Top-right piece: world x past the split at the original world y, drawn from buffer x 0
        // at the wrapped y.
        drawLayer(bufferGraphics,
            src_x + src_width_left, src_y + src_height_top - src_height_top, 0, src_y_wrapped,
            diff_x, src_height_top);
      }
    }
  }

  private void drawLayer(Graphics graphics, int src_x, int src_y, int dest_x, int dest_y, int src_width, int src_height) {
    if (this.tileIndices != null) {
      int lastX = src_x + src_width - 1;
      // cols and rows locate the tile holding the last pixel; j is that bottom-right tile's index,
      // from which the loops walk backwards.
      int cols = lastX / this.tileWidth;
      int diffCols = cols - (src_x / this.tileWidth);
      int lastY = src_y + src_height - 1;
      int rows = lastY / this.tileHeight;
      int j = cols + (rows * this.columns);
      int diffRows = rows - (src_y / this.tileHeight);
      // These offsets trim the first tile; endMask and bottomMask trim the last. Example with
      // tileWidth 16: startMask 4 and src_width 20 end 24 pixels in, -24 % 16 is -8, corrected to
      // 8, so 8 columns of the last tile are cut.
      int startMask = src_x % this.tileWidth;
      int diffMask = src_y % this.tileHeight;
      int endMask = -(startMask + src_width) % this.tileWidth;
      if (endMask < 0) endMask += this.tileWidth;

      int bottomMask = -(diffMask + src_height) % this.tileHeight;
      if (bottomMask < 0) bottomMask += this.tileHeight;

      // Buffer position of the bottom-right tile's top-left corner, which can sit left of or above
      // the piece because of the masks.
      int dest_x_init = (dest_x - startMask) + (this.tileWidth * diffCols);
      int dest_y_init = (dest_y - diffMask) + (this.tileHeight * diffRows);
      int tileX = dest_x_init;
      int tileY = dest_y_init;

      // walk the tiles from the bottom-right corner back to the top-left
      for (int l = diffRows; l >= 0; l--) {
        for (int col = diffCols; col >= 0; col--) {
          int tile;
          if ((tile = this.tileIndices[j--] & 0xfff) > 0) {
            tile--;
            int x, y, width, height;
            x = y = width = height = 0;
            // A one-tile-wide span is both first and last column, so both trims apply.
            if (col == 0) x = startMask;

            if (col == diffCols) {
              width = endMask;
            }

            if (l == 0) y = diffMask;

            if (l == diffRows) height = bottomMask;

            graphics.drawRegion(this.tileset,
                this.tileSrcX[tile] + x, this.tileSrcY[tile] + y,
                this.tileWidth - x - width, this.tileHeight - y - height,
                0, tileX + x, tileY + y, Graphics.TOP | Graphics.LEFT);
          }

          tileX -= this.tileWidth;
        }

        // The inner loop moved j back by diffCols + 1; adding that back and subtracting columns
        // reaches the last tile of the row above.
        j += 1 + diffCols - this.columns;
        tileX += this.tileWidth * (1 + diffCols);
        tileY -= this.tileHeight;
      }
    }

    if (this.spriteCount <= 0) return;

    int clipX = graphics.getClipX();
    int clipY = graphics.getClipY();
    int clipWidth = graphics.getClipWidth();
    int clipHeight = graphics.getClipHeight();
    // Clipping keeps sprite pixels inside this piece; the caller's clip is restored after drawing.
    graphics.setClip(dest_x, dest_y, src_width, src_height);
    if (this.sortDirty) {
      PixelOps.sort(this.spriteSortKeys, this.spriteCount);
      this.sortDirty = false;
    }
    int visibleCount = 0;
    // Starting maxSpriteWidth left of src_x catches sprites that begin before the piece but reach
    // into it.
    int key = (src_x - this.maxSpriteWidth) << 16;
    // src_width and src_height now hold the exclusive right and bottom world edges.
    src_width += src_x;
    src_height += src_y;
    for (int i = PixelOps.search(this.spriteSortKeys, this.spriteCount - 1, key);
        i < this.spriteCount && (this.spriteSortKeys[i] >> 16) < src_width;
        i++) {
      int index = spriteSortKeys[i] & 65535;
      int pos = this.spritePositions[index];
      int x = pos >> 17;
      // The short cast keeps bits 1..16 with sign, and the shift drops the low bit, recovering
      // signed y.
      int y = (short) (pos >> 1) >> 1;
      if (x < src_width && y < src_height) {
        Sprite sprite = this.sprites[index];
        if (src_x < (x + sprite.getWidth()) && src_y < (y + sprite.getHeight())) visibleSprites[visibleCount++] = index;
      }
    }
    // Reordering by index makes overlapping sprites draw in index order rather than x order.
    PixelOps.sort(this.visibleSprites, visibleCount);
    // From here buffer x equals world x minus src_x.
    src_x -= dest_x;
    src_y -= dest_y;
    for (int k = 0; k < visibleCount; k++) {
      int index = this.visibleSprites[k];
      Sprite sprite = sprites[index];
      int pos = this.spritePositions[index];
      int modifiers = pos & 3;
      sprite.draw(graphics,
          (pos >> 17) - sprite.getOffsetX(modifiers) - src_x,
          ((short) (pos >> 1) >> 1) - sprite.getOffsetY(modifiers) - src_y,
          modifiers);
    }
    graphics.setClip(clipX, clipY, clipWidth, clipHeight);
  }

  public final void addSprite(Sprite sprite, int x, int y) {
    // No capacity check: every sprite array must hold spriteCount + 1 entries.
    this.sprites[this.spriteCount] = sprite;

    // Stored positions include the untransformed offset; drawing subtracts the offset for the
    // stored modifiers.
    x += (sprite.getOffsetX(0));
    y += (sprite.getOffsetY(0));

    // x in the top 15 bits, y in bits 2..16, the low 2 bits hold the transform
    this.spritePositions[this.spriteCount] = (x << 17) | ((y << 17) >>> 15);

    this.spriteSortKeys[this.spriteCount] = (x << 16) | this.spriteCount;
    this.maxSpriteWidth = Math.max(this.maxSpriteWidth, sprite.getWidth());
    this.spriteCount++;
    // Keys are re-sorted only on the next drawLayer sprite pass.
    this.sortDirty = true;
  }
}
