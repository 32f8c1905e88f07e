/*
 * Builds a display version of a cover bitmap. getMirrored first draws the cover tilted backwards
 * and shrunk into a shorter bitmap. It then stacks a vertically flipped copy of that bitmap's
 * lower half underneath and fades the copy toward opaque black with a gradient. drawShadow masks
 * the alpha of whatever is already on a canvas with three gradient passes.
 */
package valreria.vkmuz.media;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;

public class ImageEffect {

	/**
	 * 
	 * @param centerX
	 *            Точка х вокруг которой вращаем
	 * @param centerY
	 *            Точка у вокруг которой вращаем
	 * @param rotateX
	 *            - угол поворота
	 * @param tilted
	 *            - вертикальное смещение картинки
	 */
	private static void drawTilted(int posX, int posY, int centerX,
			int centerY, float scale, float rotateX, Bitmap bitmap,
			Canvas canvas, int tilted) {
		// The canvas state is saved and later restored, so the matrix applied here affects only
		// this one bitmap draw.
		canvas.save();
		Matrix matrix = new Matrix();
		Camera camera = new Camera();
		camera.save();
		camera.rotateX(rotateX);
		camera.rotateY(0);
		camera.rotateZ(0);
		camera.getMatrix(matrix);
		matrix.preScale(scale, scale);
		// The pre-translate moves the center to the origin and the post-translate moves it back,
		// so the scale and the camera rotation both happen around the center point.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
		camera.restore();
		canvas.concat(matrix);
		canvas.drawBitmap(bitmap, posX, posY + tilted, new Paint(
				Paint.ANTI_ALIAS_FLAG));
		canvas.restore();

	}

	/**
	 * Возвращает зеркальную версию обложки, если не смог возвращает саму же
	 * обложку
	 * 
	 * @param cover
	 * @param recycle
	 * @return
	 */
	public static Bitmap getMirrored(Bitmap cover, boolean recycle) {
		if (cover == null) {
			return null;
		}
		int w = cover.getWidth();
		int h = cover.getHeight();
		float scale = 0.75f;
		int rotateX = -30;
		int centerX = w / 2;
		int centerY = h / 2;
		// Negative offset that trims the rows the tilt frees up. For example, with h=200 the
		// projected height is 200*0.75*cos(30°)≈129, the difference is 71, tilted is -71/2 = -35,
		// and the new height is 200-70 = 130.
		int tilted = -(h - (int) (h * scale * Math.cos(Math.toRadians(rotateX)))) / 2;
		h = h + tilted * 2;

		Bitmap b = null;
		try {
			b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			// Out of memory here gives back the original cover unchanged. This happens before any
			// recycling.
			return cover;
		}
		Canvas canvas = new Canvas(b);

		drawTilted(0, 0, centerX, centerY, scale, rotateX, cover, canvas,
				tilted);

		// The caller decides whether the source is freed; once it is freed, the caller must not
		// draw it again.
		if (recycle) {
			cover.recycle();
		}
		int height = b.getHeight();
		// The reflection is half the tilted height, so in the 130-pixel example it adds 65 rows,
		// for a total of 195.
		int reflectionHeight = height / 2;
		int fullHeight = height + reflectionHeight;
		Bitmap newBitmap = Bitmap.createBitmap(w, fullHeight,
				Bitmap.Config.ARGB_8888);
		canvas = new Canvas(newBitmap);
		canvas.drawBitmap(b, 0, 0, null);

		Matrix mMatrix = new Matrix();
		mMatrix.preScale(1, -1);
		// A (1,-1) scale flips the lower half of the tilted image vertically, so its bottom row
		// ends up on top, next to the seam.
		Bitmap mReflectionImage = Bitmap.createBitmap(b, 0, reflectionHeight,
				w, reflectionHeight, mMatrix, false);
		b.recycle();

		canvas.drawBitmap(mReflectionImage, 0, height, null);
		mReflectionImage.recycle();

		Paint mPaint = new Paint();
		// The gradient starts a quarter of the tilted height above the seam and runs from
		// transparent to opaque black. The rectangle covers only the reflection, so the reflection
		// darkens toward the bottom.
		LinearGradient mShader = new LinearGradient(0, height
				- (reflectionHeight / 2), 0, newBitmap.getHeight(), 0x00000000,
				0xff000000, Shader.TileMode.MIRROR);
		mPaint.setShader(mShader);
		
		canvas.drawRect(0, height, w, newBitmap.getHeight(), mPaint);
		return newBitmap;
	}

	/**
	 * Each pass uses DST_IN, so only the paint's alpha matters. It scales the alpha already on the
	 * canvas and leaves the colors unchanged.
	 */
	private static void drawShadow(int w, int h, Canvas canvas) {
		Paint p = new Paint();
		int[] colors = new int[] { 0xffffffff, 0xffffffff, 0xb0c0c0c0, 0xb0c0c0c0 };
		// Derived from the width and height. For w=h=100 this gives (2500+10000)/100 = 125, a full
		// radius of 240, and a gradient center at (-25, 0).
		float radius = ((float) w * w / 4f + (float) h * h) / w;
		int fullRadius = (int) (1.92 * radius);
		// The close stops 0.499 and 0.511 make a near-hard edge. Inside it the content stays
		// opaque; outside it the content becomes partly transparent (alpha 0xb0).
		float[] pos = new float[] { 0f, 0.499f, 0.511f, 1.0f };
		RadialGradient r = new RadialGradient((float) w - radius, 0, fullRadius,
				colors, pos, Shader.TileMode.CLAMP);
		p.setShader(r);
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, 0, w, h, p);

		int f = 0xff000000;
		int t = 0x00000000;
		int i = 0xffffffff;
		// Transparent at both ends and opaque in between, so the content fades in over the first
		// 3% and out over the last 3% of each axis.
		int colls[] = new int[] { 0x00ffffff, i, f, t };
		float pos2[] = new float[] { 0f, 0.03f, 0.97f, 1.0f };
		LinearGradient v = new LinearGradient(0, 0, 0, h, colls, pos2,
				Shader.TileMode.CLAMP);
		p.setShader(v);
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, 0, w, h, p);

		// The same stops are used horizontally, which fades the left and right edges the way the
		// previous pass faded the top and bottom.
		LinearGradient g = new LinearGradient(0, 0, w, 0, colls, pos2,
				Shader.TileMode.CLAMP);
		p.setShader(g);
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, 0, w, h, p);
	}
}
