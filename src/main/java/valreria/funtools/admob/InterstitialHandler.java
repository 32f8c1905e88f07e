/*
 * Decides whether an interstitial ad should be shown, reloaded or skipped by counting slide-menu
 * opens and audio item clicks against thresholds from AdsConfig. When a count reaches its
 * threshold and the ad is already marked shown, the result is RELOAD if the config allows repeats
 * and DONT_SHOW otherwise. An ad not yet shown yields SHOW only after a 60-second cool-down.
 * Callers report setShown after displaying an ad, and reloaded after loading a new one, which
 * clears the flag and both counters.
 */
package valreria.funtools.admob;

import android.content.Context;

public class InterstitialHandler {
    /**
     * Cool-down in milliseconds: 60 * 1000 = 60,000 ms, one minute between SHOW results.
     */
    private final int coolDownTime = 60 * 1000;

    private AdsConfig adsConfig;

    public enum Response {
        SHOW, RELOAD, DONT_SHOW;
    }

    public InterstitialHandler(Context context) {
        adsConfig = AdsConfig.getCurrentConfig(context);
    }

    int slideMenuCount = 0;
    int itemClickCount = 0;
    private boolean shown = false;

    public void setShown() {
        shown = true;
    }

    public void reloaded() {
        shown = false;
        slideMenuCount = 0;
        itemClickCount = 0;
    }

    private long lastShowTime = 0;

    private Response showInter() {
        Response result = Response.SHOW;
        long time = System.currentTimeMillis();
        // lastShowTime starts at 0, so the first call passes, because the current epoch time is
        // far above 60,000. The stamp moves only on SHOW, so a DONT_SHOW answer does not extend
        // the cool-down.
        if (time - lastShowTime > coolDownTime) {
            lastShowTime = time;
        } else {
            result = Response.DONT_SHOW;
        }
        return result;
    }

    public Response wantShowOnSlideMenu() {
        // The counter keeps rising past the threshold until reloaded resets it, so every later
        // call also qualifies.
        slideMenuCount++;
        if (slideMenuCount >= adsConfig.getInterstitialSlideMenuCountToShow()) {
            if (shown) {
                if (adsConfig.isInterstitialCanRepeat()) {
                    return Response.RELOAD;
                } else {
                    return Response.DONT_SHOW;
                }
            } else {
                return showInter();
            }
        } else {
            return Response.DONT_SHOW;
        }
    }

    public Response wantShowOnAudioClick() {
        itemClickCount++;
        int audioClick = adsConfig.getInterstitialAudioClickCount();
        // A threshold of zero or less turns off showing on audio clicks. On the slide menu, a
        // threshold of 0 instead lets every call qualify.
        if (audioClick > 0 && itemClickCount >= audioClick) {

            if (shown) {
                if (adsConfig.isInterstitialCanRepeat()) {
                    return Response.RELOAD;
                } else {
                    return Response.DONT_SHOW;
                }
            } else {
                return showInter();
            }
        } else {
            return Response.DONT_SHOW;
        }
    }

}
