/*
 * Turns fast horizontal flings on a container into previous and next requests, sliding the cover
 * view out and back in each time, and swaps that cover with a rectangular banner ad at intervals.
 * A gesture detector on the container passes each fling's horizontal speed to onFling. A fast
 * fling to the right calls Listener.onPrev and a fast fling to the left calls onNext, and each
 * call is followed by a two-part slide of the cover. The ad is requested once in the constructor.
 * Each later checkAndShowAd call advances a counter that decides whether the ad or the cover is
 * visible, and the hide button resets that counter and starts a two-minute pause.
 */
package valreria.vkmuz.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import valreria.vkmuz.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class CoverFlingWrapper {
    private static final String TAG = "CoverFlingWrapper";
    /**
     * Speed in pixels per second that a fling must pass. For example, a velocityX of 2500 slides
     * to the previous item, while 1500 does nothing.
     */
    public static final int MIN_VELOCITY_FLING = 2000;

    public interface Listener {
        void onPrev();

        void onNext();
    }

    private final View coverView;
    private final Context context;
    private final Listener listener;

    /**
     * Length in milliseconds of each half of a slide. The incoming half starts 10 ms after the
     * outgoing half ends, so a full slide takes about 410 ms.
     */
    private int halfDuration = 200;
    private String propertyName = "translationX";

    private GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.v(TAG, "vel:" + velocityX);
            boolean res = true;
            // A positive velocityX is a fling to the right, which maps to the previous item. Slow
            // flings return false and are left unhandled.
            if (velocityX > MIN_VELOCITY_FLING) {
                slideToPrevious();
            } else if (velocityX < -MIN_VELOCITY_FLING) {
                slideToNext();
            } else {
                res = false;
            }
            return res;
        }
    };
    private AdView ad;
    private View rectContainer;
    private boolean adLoaded = false;
    int adCounter = 0;
    public static final int CHECK_COUNT_FOR_AD = 3;
    /**
     * 1000 * 60 * 2 = 120000 ms, the time after a hide-button press during which checkAndShowAd
     * does nothing.
     */
    private static final long AD_TIME_OUT_AFTER_HIDE = 1000 * 60 * 2;
    /**
     * Stays 0 until the button is first pressed, so the pause check passes from the start because
     * the current time is far past 120000 ms.
     */
    private long hideButtonTime = 0;

    public CoverFlingWrapper(View ui, final Listener listener, View container, View cover, Context c) {
        super();
        this.listener = listener;
        coverView = cover;
        context = c;
        final GestureDetector gestureDetector = new GestureDetector(c, onGestureListener);
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !gestureDetector.onTouchEvent(event);
            }
        });
        rectContainer = ui.findViewById(R.id.rect_ad_cont);
        ad = (AdView) ui.findViewById(R.id.rect_banner);
        AdRequest.Builder builder = new AdRequest.Builder();
        // adLoaded becomes true only when a load succeeds, and checkAndShowAd waits for it.
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adLoaded = true;
            }
        });
        ad.loadAd(builder.build());
        ui.findViewById(R.id.hide_rect_ad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adCounter = 0;
                hideAd();
                hideButtonTime = System.currentTimeMillis();
            }
        });
    }

    public void checkAndShowAd() {
        // Only acts on a loaded ad outside the pause. Starting from a count of 0, calls 1, 2 and 3
        // keep the cover visible. Call 4 shows the ad and resets the count, and call 5 (count 1)
        // hides the ad again.
        if (ad != null&&adLoaded&&((System.currentTimeMillis()-hideButtonTime)>AD_TIME_OUT_AFTER_HIDE)) {
            adCounter++;
            if (adCounter > CHECK_COUNT_FOR_AD) {
                adCounter = 0;
                if (rectContainer.getVisibility() != View.VISIBLE) {
                    showAd();
                }
            } else {
                if (rectContainer.getVisibility() != View.GONE) {
                    hideAd();
                }
            }
        }
    }

    private void showAd() {
        rectContainer.setVisibility(View.VISIBLE);
        coverView.setVisibility(View.GONE);
    }

    private void hideAd() {
        rectContainer.setVisibility(View.GONE);
        coverView.setVisibility(View.VISIBLE);
    }

    private void slideToPrevious() {
        listener.onPrev();
        // The out half moves the cover from 0 to one root-view width to the right while speeding
        // up. The in half moves it from one width to the left back to 0 while slowing down.
        ObjectAnimator outAnimator = ObjectAnimator.ofFloat(coverView, propertyName, 0, coverView.getRootView().getWidth()).setDuration(halfDuration);
        ObjectAnimator inAnimator = ObjectAnimator.ofFloat(coverView, propertyName, -coverView.getRootView().getWidth(), 0).setDuration(halfDuration);
        outAnimator.setInterpolator(new AccelerateInterpolator());
        inAnimator.setInterpolator(new DecelerateInterpolator());
        // Both animators start now, and this delay holds the in half until the out half has
        // finished.
        inAnimator.setStartDelay(halfDuration + 10);
        outAnimator.start();
        inAnimator.start();
    }

    /**
     * Mirror of slideToPrevious: calls onNext, slides out to the left and back in from the right.
     */
    private void slideToNext() {
        listener.onNext();
        ObjectAnimator outAnimator = ObjectAnimator.ofFloat(coverView, propertyName, 0, -coverView.getRootView().getWidth()).setDuration(halfDuration);
        ObjectAnimator inAnimator = ObjectAnimator.ofFloat(coverView, propertyName, coverView.getRootView().getWidth(), 0).setDuration(halfDuration);
        outAnimator.setInterpolator(new AccelerateInterpolator());
        inAnimator.setInterpolator(new DecelerateInterpolator());
        inAnimator.setStartDelay(halfDuration + 10);
        outAnimator.start();
        inAnimator.start();
    }
}
