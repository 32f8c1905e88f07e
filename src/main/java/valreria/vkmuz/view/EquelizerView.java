/*
 * Draws a meter of nine frequency bands from FFT data and animates the bars toward new levels.
 * setNewWave turns each band's power into a target brick count stored in realBars. A handler
 * invalidates the view every 20 ms, and each onDraw moves drawBars one brick toward those targets.
 * The bars are drawn as stacks of bricks rising from the bottom edge, tinted by a vertical
 * green-yellow-red gradient.
 */
package valreria.vkmuz.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class EquelizerView extends View {

    private static final String TAG = "EquelizerView";
    public static final int REFRESH_DELAY = 20;

    public EquelizerView(Context context) {
        super(context);
        init(context);
    }

    public EquelizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EquelizerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Band edges in Hz. Each pair of neighbouring values gives one of the nine bands, for example
     * 88 to 177 or 11360 to 22000.
     */
    int[] ranges = { 0, 88, 177, 355, 710, 1420, 2840, 5680, 11360, 22000 };
    private int sampleRate = 44100;
    private int barsCount = ranges.length - 1;
    /**
     * realBars holds the target brick count of each band from the last wave, and drawBars holds
     * the count currently drawn.
     */
    private int[] realBars = new int[barsCount];
    private int[] drawBars = new int[barsCount];
    private static final int distanceBetweenBars = 1;
    /**
     * Each brick is 8 px tall with a 1 px gap, so 20 bricks span about 9 * 20 = 180 px, which is
     * the gradient's height.
     */
    private static final float brickHeight = 8;
    private static final float brickHeightDelta = 1;
    /**
     * Interleaved FFT bytes, with a real part followed by an imaginary part in each pair.
     */
    private byte[] mBytes;

    private Paint paintFresh;

    private void init(Context context) {
        paintFresh = new Paint();
        post(new Runnable() {

            @Override
            public void run() {
                int colorFresh = Color.GREEN;
                int colorMid = Color.YELLOW;
                int colorBad = Color.RED;
                float maxHeight = 180;
                int colors[] = { colorFresh, colorFresh, colorMid, colorMid, colorBad, colorBad };
                float[] positions = { 0, 0.65f, 0.66f, 0.8f, 0.81f, 1f };
                // The gradient runs 180 px up from the origin, which onDraw places at the bottom
                // edge. Green fills the lowest 65%, yellow runs up to 80% and red is above that,
                // and CLAMP keeps red beyond 180 px.
                LinearGradient g = new LinearGradient(0, 0, 0, -maxHeight, colors, positions, Shader.TileMode.CLAMP);
                paintFresh.setShader(g);
            }
        });
        // Repaints every 20 ms (about 50 frames per second) from construction on; each handled
        // message schedules the next, until the view is detached from its window.
        handler.sendEmptyMessageDelayed(MSG_REPAINT, REFRESH_DELAY);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // a view attached again after a detach starts repainting again
        if (!handler.hasMessages(MSG_REPAINT))
            handler.sendEmptyMessageDelayed(MSG_REPAINT, REFRESH_DELAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeMessages(MSG_REPAINT);
        super.onDetachedFromWindow();
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_REPAINT:
                invalidate();
                handler.sendEmptyMessageDelayed(MSG_REPAINT, REFRESH_DELAY);
                break;
            }
        }

    };

    private static final int MSG_REPAINT = 1241235;

    public void setNewWave(byte[] wave, int samplerate) {
        mBytes = wave;
        sampleRate = samplerate;
        prepareDbSTLBars();
    }

    private void prepareDbSTLBars() {
        // For the bin math to match the Hz edges in ranges, samplerate has to be in millihertz.
        // For example, 44100000 gives a freqRange of 44100, and with 1024 bytes (512 pairs) c is
        // about 86.1 Hz per pair.
        int freqRange = sampleRate / 1000;
        float c = (float) freqRange / (mBytes.length / 2);
        for (int i = 0; i < barsCount; i++) {
            int leftRange = ranges[i], rightRange = ranges[i + 1];
            // Pair indices covering the band. For 88 to 177 Hz with c = 86.1, l = 1 and r = 2, so
            // only bytes 2 and 3 are summed.
            int l = (int) (leftRange / c);
            int r = (int) (rightRange / c);
            double sqsum = 0;
            int sqCount = 0;
            for (int k = l * 2; k < r * 2; k += 2) {
                int re = mBytes[k];
                int im = mBytes[k + 1];
                sqsum = sqsum + (re * re + im * im);
                sqCount++;
            }
            // Mean power of the band in decibels relative to 32768, floored at -60 and mapped to
            // bricks. For example, -30 dB gives (60 - 30) / 3 = 10 bricks. A band with no pairs
            // gives 0/0 = NaN, which skips the floor and casts to 0.
            double v = (10 * Math.log10(sqsum / sqCount / 32768));
            if (v < -60)
                v = -60;
            realBars[i] = (int) ((60 + v) / 3);
        }
    }

    private void drawBar(Canvas canvas, int pos, int bricksCount, Paint p) {
        // The width is divided evenly among the nine bars, with 1 px taken off each for the gap.
        // Each bar is shifted right by its index times one full slot.
        float w = (float) getWidth() / barsCount - distanceBetweenBars;
        float off = (w + distanceBetweenBars) * pos;
        canvas.save();
        canvas.translate(off, 0);
        drawBarBySubBars(canvas, bricksCount, p, w, brickHeight);
        canvas.restore();
    }

    private int getColor(int j) {
        int res = Color.GREEN;
        if (j >= 14 && j <= 15) {
            res = Color.YELLOW;
        } else if (j > 15) {
            res = Color.RED;
        }
        return res;
    }

    private void drawBarBySubBars(Canvas canvas, float brickCount, Paint p, float width, float height) {
        float dh = 0;
        float x = 0;
        for (int i = 0; i < brickCount; i++) {
            // y grows more negative going up because the origin sits at the bottom edge. Brick i
            // starts 9 * i px above it.
            float y = -dh - height;
            int color = getColor(i);
            drawOneBar(canvas, p, width, height, color, x, y);
            dh += height + brickHeightDelta;
        }
    }

    private void drawOneBar(Canvas canvas, Paint p, float width, float height, int color, float x, float y) {
        RectF r = new RectF(x, y, x + width, y + height);
        canvas.drawRect(r, p);
    }

    private void drawFineBars(Canvas canvas) {
        // преобразуем нужные бары( вниз шаг вверх шаг)
        for (int i = 0; i < barsCount; i++) {
            // Moves one brick per frame, so at 20 ms per frame a jump from 0 to 20 bricks takes
            // 400 ms.
            if (drawBars[i] < realBars[i])
                drawBars[i]++;
            if (drawBars[i] > realBars[i]) {
                drawBars[i]--;
            }
        }
        // рисуем нужные бары
        for (int i = 0; i < barsCount; i++) {
            drawBar(canvas, i, drawBars[i], paintFresh);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Moves the origin to the bottom edge so that bars grow upward into negative y.
        canvas.translate(0, getHeight());
        drawFineBars(canvas);
        canvas.restore();
    }

}
