/*
 * Loads a banner into an AdView and controls its visibility from the ad callbacks. A failed load
 * hides the view, and a successful load shows it unless the shared VIP flag is set. Opening an ad
 * reports ADMOB_OPENED through EventSender.
 */
package valreria.vkmuz.common;

import android.view.View;

import valreria.vkmuz.analitika.EventSender;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdUtil {

    private static final String TAG = "AdUtil";
    /**
     * Shared by every AdView set up here; read only when an ad finishes loading.
     */
    private static boolean isVip = false;

    public static AdRequest.Builder initAdRequest() {
        return new AdRequest.Builder();
    }

    public static void initAdView(final AdView adView) {

        AdRequest.Builder builder = initAdRequest();
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                EventSender.get().sendEventByName("ADMOB_OPENED");
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (!isVip) {
                    adView.setVisibility(View.VISIBLE);
                } else {
                    adView.setVisibility(View.GONE);
                }
            }
        });
        adView.loadAd(builder.build());

    }

    /**
     * Setting VIP hides the given view at once; clearing it shows nothing until the next
     * successful load.
     */
    public static void updateVip(boolean vip, AdView adView) {
        isVip = vip;
        if (vip) {
            adView.setVisibility(View.GONE);
        }
    }

}
