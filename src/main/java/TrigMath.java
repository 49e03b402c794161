/**
 * Fixed-point math with 12 fraction bits, where 4096 is 1.0. mulFixed and divFixed widen to long
 * before shifting, and divFixed returns 0 for a zero divisor. parseFixed reads an optional minus
 * sign, an integer part and up to four fraction digits; the default fraction "-1" makes (-1 + 1)
 * << 12 add nothing when there is no dot. sinFixed scales the angle by 737280/12868, wraps it
 * modulo 1474560, folds it into ±368640 and evaluates an odd polynomial, and cosFixed passes 6434
 * minus the angle. atanFixed forms x/sqrt(1 + x²) using the Newton-iteration sqrtFixed, then
 * applies a root-times-polynomial form.
 */
public final class TrigMath {
	public static int parseFixed(String text) {
		int start = 0;
		if (text.charAt(0) == '-') {
			start = 1;
		}
		String fraction = "-1";
		int dot;
		if ((dot = text.indexOf('.')) >= 0) {
			fraction = text.substring(dot + 1);
			while (fraction.length() < 4) {
				fraction += "0";
			}
			if (fraction.length() > 4) {
				fraction = fraction.substring(0, 4);
			}
		} else {
			dot = text.length();
		}
		int intPart = 0;
		if (start != dot) {
			intPart = Integer.parseInt(text.substring(start, dot));
		}
		int result = (intPart << 12) + ((Integer.parseInt(fraction) + 1) << 12) / 10000;
		if (start == 1) {
			result = -result;
		}
		return result;
	}

	public static int sinFixed(int angle) {
		int wrapped;
		if ((wrapped = mulFixed(angle, divFixed(737280, 12868)) % 1474560) < 0) {
			wrapped += 1474560;
		}
		int reduced = wrapped;
		if (wrapped >= 368640 && wrapped < 1105920) {
			reduced = 737280 - wrapped;
		} else if (wrapped >= 1105920 && wrapped < 1474560) {
			reduced = -(1474560 - wrapped);
		}
		int step = reduced / 90;
		int sq = mulFixed(step, step);
		return mulFixed(mulFixed(mulFixed(mulFixed(-18, sq) + 326, sq) - 2646, sq) + 6434, step);
	}

	public static int cosFixed(int angle) {
		return sinFixed(6434 - angle);
	}

	public static int mulFixed(int a, int b) {
		return (int) (((long) a * b) >> 12);
	}

	public static int divFixed(int a, int b) {
		if (b == 0) {
			return 0;
		}
		return (int) (((((long) a) << 24) / b) >> 12);
	}

	private static int sqrtFixed(int value) {
		if (value < 0) {
			return 0;
		}
		if (value == 0) {
			return 0;
		}
		int guess = value + 4096 >> 1;
		for (int iter = 0; iter < 16; iter++) {
			guess = guess + divFixed(value, guess) >> 1;
		}
		if (guess < 0) {
			return 0;
		}
		return guess;
	}

	public static int atanFixed(int x) {
		int ratio;
		if (((ratio = divFixed(x, sqrtFixed(4096 + mulFixed(x, x)))) < 0 ? -ratio : ratio) > 4096) {
			return 0;
		}
		boolean negative = ratio < 0;
		if (ratio < 0) {
			ratio = -ratio;
		}
		int poly = mulFixed(mulFixed(mulFixed(mulFixed(35, ratio) - 146, ratio) + 347, ratio) - 877, ratio) + 6434;
		int result = 6434 - mulFixed(sqrtFixed(4096 - ratio), poly);
		if (negative) {
			return -result;
		}
		return result;
	}
}
