/*
 * Measures text either with a table of bitmap glyph frames sorted by charCode or, when there are
 * no glyphs, with a system font. charBuffer is a static scratch array shared by all callers;
 * loadChars fills it from a string so it can be passed to stringWidth.
 */
import javax.microedition.lcdui.Font;

public final class TextMetrics
{
	/**
	 * Fallback used only when glyphs is null.
	 */
	public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public Frame[] glyphs;
	public static char[] charBuffer;

	// Binary search over the glyphs, which are sorted by character code.
	public final Frame findGlyph(char charCode)
	{
		Frame result = null;
		if (this.glyphs != null)
		{
			var lowIndex = 0;
			var highIndex = this.glyphs.length - 1;

			while (lowIndex <= highIndex)
			{
				var midIndex = (lowIndex + highIndex) >> 1;
				char midCharCode;
				// Codes are compared as unsigned chars, so the table has to be sorted the same
				// way.
				if ((midCharCode = (char)this.glyphs[midIndex].charCode) < charCode)
				{
					lowIndex = midIndex + 1;
					continue;
				}

				if (midCharCode > charCode)
				{
					highIndex = midIndex - 1;
					continue;
				}

				result = this.glyphs[midIndex];
				break;
			}
		}

		return result;
	}

	public final int getHeight()
	{
		var height = 0;
		if (this.glyphs != null)
			height = this.glyphs[0].lineHeight;
		else if (this.font != null)
			height = this.font.getHeight();

		return height;
	}

	public final int stringWidth(char[] chars, int startIndex, int count)
	{
		var width = 0;
		if (this.glyphs != null)
		{
			// Both paths measure count characters from startIndex, as Font.charsWidth does.
			var endIndex = startIndex + count;
			while (startIndex < endIndex)
			{
				Frame glyph;
				if ((glyph = findGlyph(chars[startIndex])) != null)
					width += glyph.advanceWidth;
				else
					width += this.glyphs[2].lineHeight;

				startIndex++;
			}
		}
		else if (count != 0 && this.font != null)
			width = this.font.charsWidth(chars, startIndex, count);

		return width;
	}

	public static void ensureCharBuffer(int requiredCapacity)
	{
		// Reallocates only when too small, and the old contents are not kept.
		if (charBuffer == null || charBuffer.length < requiredCapacity)
			charBuffer = new char[requiredCapacity];
	}

	public static void loadChars(String sourceString, int count)
	{
		ensureCharBuffer(count);
		// count must not exceed the string's length.
		sourceString.getChars(0, count, charBuffer, 0);
	}
}
