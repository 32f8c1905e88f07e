package valreria.funtools.admob;

import android.content.Context;

import valreria.funtools.utils.PrefUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsConfig {
    private static final String PREF_CAT = "funtools_ads_config_table";
    private static final String KEY_ADS_CONFIG = "ads_config";

    private static final String KEY_INTERSTITIAL_AUDIO_CLICK_COUNT = "interstitialAudioClickCount";
    private int interstitialAudioClickCount;
    private static final String KEY_INTERSTITIAL_SLIDE_MENU_COUNT_TO_SHOW = "interstitialSlideMenuCountToShow";
    private int interstitialSlideMenuCountToShow;
    private static final String KEY_INTERSTITIAL_CAN_REPEAT = "interstitialCanRepeat";
    private boolean interstitialCanRepeat;

    /**
     * Throws only when the text is not a JSON object. Missing keys fall back to 0 audio clicks
     * (no interstitial on audio clicks), 3 slide menu openings and no repeat.
     */
    private static AdsConfig parseJson(String json) throws JSONException {
        JSONObject j = new JSONObject(json);
        AdsConfig res = new AdsConfig();
        res.interstitialAudioClickCount = j.optInt(KEY_INTERSTITIAL_AUDIO_CLICK_COUNT, 0);
        res.interstitialSlideMenuCountToShow = j.optInt(KEY_INTERSTITIAL_SLIDE_MENU_COUNT_TO_SHOW, 3);
        res.interstitialCanRepeat = j.optBoolean(KEY_INTERSTITIAL_CAN_REPEAT, false);
        return res;
    }

    /**
     * The config saved last, or the defaults when none was saved.
     */
    public static AdsConfig getCurrentConfig(Context context) {
        String json = PrefUtil.getString(context, PREF_CAT, KEY_ADS_CONFIG);
        try {
            return parseJson(json != null ? json : "{}");
        } catch (JSONException e) {
            e.printStackTrace();
            return new AdsConfig();
        }
    }

    /**
     * Text that is not a JSON object is dropped and the stored config stays.
     */
    public static void saveNewAdsConfig(Context context, String json) {
        try {
            parseJson(json);
            PrefUtil.saveString(context, PREF_CAT, KEY_ADS_CONFIG, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getInterstitialAudioClickCount() {
        return interstitialAudioClickCount;
    }

    public int getInterstitialSlideMenuCountToShow() {
        return interstitialSlideMenuCountToShow;
    }

    public boolean isInterstitialCanRepeat() {
        return interstitialCanRepeat;
    }
}
