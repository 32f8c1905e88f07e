package valreria.funtools.appconfig;

import android.content.Context;

import valreria.funtools.utils.PrefUtil;

import org.json.JSONException;

public class AppConfigManager {
    public static final String PREF_CAT = "funtools_app_config_table";
    public static final String KEY_APP_CONFIG = "app_config";

    /**
     * Stores the JSON text that AppConfig.parseJson reads. Text that is not a JSON object is
     * dropped and the stored config stays.
     */
    public static void saveNewAppConfig(Context context, String json) {
        try {
            AppConfig.parseJson(json);
            PrefUtil.saveString(context, PREF_CAT, KEY_APP_CONFIG, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
