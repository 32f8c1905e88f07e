package valreria.funtools.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Box blur in plain Java: each pixel becomes the average of the (2 * radius + 1) square around it,
 * edge pixels repeated past the border. Done as a row pass and a column pass.
 */
public class BlurBuilder {

	/**
	 * Returns a blurred copy; the given bitmap is left as it is.
	 */
	public static Bitmap blur(Context context, Bitmap image, int radius) {
		int w = image.getWidth();
		int h = image.getHeight();
		int[] pixels = new int[w * h];
		int[] tmp = new int[w * h];
		image.getPixels(pixels, 0, w, 0, 0, w, h);
		blurLines(pixels, tmp, h, w, w, 1, radius);
		blurLines(tmp, pixels, w, h, 1, w, radius);
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, w, 0, 0, w, h);
		return result;
	}

	/**
	 * Averages each of the lines of length len. Line i starts at i * lineStep and its pixels are
	 * step apart.
	 */
	private static void blurLines(int[] in, int[] out, int lines, int len, int lineStep, int step, int radius) {
		int div = 2 * radius + 1;
		for (int l = 0; l < lines; l++) {
			int start = l * lineStep;
			int a = 0, r = 0, g = 0, b = 0;
			for (int i = -radius; i <= radius; i++) {
				int p = in[start + clamp(i, len) * step];
				a += p >>> 24;
				r += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int i = 0; i < len; i++) {
				out[start + i * step] = (a / div) << 24 | (r / div) << 16 | (g / div) << 8 | (b / div);
				// Slides the window one pixel on: drops its first pixel, adds the next one.
				int p = in[start + clamp(i - radius, len) * step];
				int n = in[start + clamp(i + radius + 1, len) * step];
				a += (n >>> 24) - (p >>> 24);
				r += ((n >> 16) & 0xff) - ((p >> 16) & 0xff);
				g += ((n >> 8) & 0xff) - ((p >> 8) & 0xff);
				b += (n & 0xff) - (p & 0xff);
			}
		}
	}

	private static int clamp(int i, int len) {
		return i < 0 ? 0 : (i >= len ? len - 1 : i);
	}
}
