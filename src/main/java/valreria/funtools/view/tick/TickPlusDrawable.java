package valreria.funtools.view.tick;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Two strokes drawn as a plus or as a tick; animateToMode moves them from one shape to the other.
 */
public class TickPlusDrawable extends Drawable {

	public enum Mode {
		PLUS, TICK
	}

	/**
	 * Ends of the two strokes as fractions of the bounds: x1, y1, x2, y2 of the first, then of the
	 * second.
	 */
	private static final float[] PLUS = {0.2f, 0.5f, 0.8f, 0.5f, 0.5f, 0.2f, 0.5f, 0.8f};
	private static final float[] TICK = {0.2f, 0.55f, 0.42f, 0.75f, 0.42f, 0.75f, 0.8f, 0.3f};

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * 0 draws the plus, 1 the tick.
	 */
	private float progress = 0;
	private Mode mode = Mode.PLUS;

	public TickPlusDrawable() {
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void animateToMode(Mode newMode) {
		if (newMode == mode) {
			return;
		}
		mode = newMode;
		ValueAnimator animator = ValueAnimator.ofFloat(progress, newMode == Mode.TICK ? 1 : 0);
		animator.setDuration(300);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				progress = (Float) animation.getAnimatedValue();
				invalidateSelf();
			}
		});
		animator.start();
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		paint.setStrokeWidth(Math.min(b.width(), b.height()) / 10f);
		float[] p = new float[8];
		for (int i = 0; i < 8; i++) {
			p[i] = PLUS[i] + (TICK[i] - PLUS[i]) * progress;
			p[i] = i % 2 == 0 ? b.left + p[i] * b.width() : b.top + p[i] * b.height();
		}
		canvas.drawLines(p, paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
