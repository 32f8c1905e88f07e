package valreria.funtools.utils;

import android.graphics.Rect;

public class DrawableUtils {

	/**
	 * Bounds that scale the drawable to cover the whole view, keeping its aspect, and center it;
	 * what sticks out is cut off. A drawable with no size of its own (0 or -1) fills the view; a
	 * view not laid out yet (0) gets the drawable's own size.
	 */
	public static Rect mapDrawableCenterCrop(int viewWidth, int viewHeight, int drawableWidth, int drawableHeight) {
		if (drawableWidth <= 0 || drawableHeight <= 0) {
			return new Rect(0, 0, Math.max(viewWidth, 0), Math.max(viewHeight, 0));
		}
		if (viewWidth <= 0 || viewHeight <= 0) {
			return new Rect(0, 0, drawableWidth, drawableHeight);
		}
		float scale = Math.max((float) viewWidth / drawableWidth, (float) viewHeight / drawableHeight);
		int width = Math.round(drawableWidth * scale);
		int height = Math.round(drawableHeight * scale);
		int left = (viewWidth - width) / 2;
		int top = (viewHeight - height) / 2;
		return new Rect(left, top, left + width, top + height);
	}
}
