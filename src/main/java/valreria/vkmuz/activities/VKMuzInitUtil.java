/*
 * Sets up the main activity's banner ad and then adjusts it to the user's VIP status. init starts
 * an asynchronous VIP check and immediately initialises the AdView. The check's callback posts to
 * the UI thread, where AdUtil.updateVip applies the result to the same view, R.id.adView2.
 */
package valreria.vkmuz.activities;

import valreria.vkmuz.MuzApplication;
import valreria.vkmuz.R;
import valreria.vkmuz.common.AdUtil;
import valreria.vkmuz.common.VKUtil;

import com.google.android.gms.ads.AdView;

public class VKMuzInitUtil {
    
    
    public static void init(final VKMuz vkMuz) {
        checkIsMember(vkMuz);
        initAdvertisements(vkMuz);
    }
    
    private static void checkIsMember(final VKMuz vkMuz) {
        VKUtil.isVipMember(MuzApplication.getInstance(), new VKUtil.IsMemberCheckListener() {
            @Override
            public void isVipChecked(final boolean isMember) {
                if(vkMuz != null) {
                    // The callback may arrive off the UI thread, and view lookups must happen on
                    // the UI thread, so the work is posted there.
                    vkMuz.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            disableAds(isMember, vkMuz);
                        }
                    });
                }
            }
        });
    }
    
    private static void disableAds(boolean isMember, final VKMuz vkMuz) {
        if(vkMuz != null) {
            AdView v = (AdView) vkMuz.findViewById(R.id.adView2);
            AdUtil.updateVip(isMember, v);
        }
    }

    private static void initAdvertisements(VKMuz vkMuz) {
        AdView adView = (AdView) vkMuz.findViewById(R.id.adView2);
        AdUtil.initAdView(adView);
    }
}
