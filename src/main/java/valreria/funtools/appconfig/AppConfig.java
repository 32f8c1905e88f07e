/*
 * Parses a JSON string into a config holding a migrate flag, a target package name and a version
 * code. Missing keys fall back to false, an empty string and 0, while text that is not valid JSON
 * throws JSONException.
 */
package valreria.funtools.appconfig;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {
    private static final String KEY_NEED_TO_MIGRATE = "needToMigrate";
    private boolean needToMigrate;
    private static final String KEY_ACTUAL_APP_PACKAGE = "actualAppPackage";
    private String actualApppackage;
    private static final String KEY_ACTUAL_APP_VERSION_CODE = "actualAppVersionCode";
    private int actualAppVersionCode;

    /**
     * The fields have no setters, so this parser is the only place that fills them.
     */
    public static AppConfig parseJson(String json) throws JSONException {
        JSONObject j = new JSONObject(json);
        AppConfig res = new AppConfig();
        res.actualApppackage = j.optString(KEY_ACTUAL_APP_PACKAGE, "");
        res.needToMigrate = j.optBoolean(KEY_NEED_TO_MIGRATE, false);
        res.actualAppVersionCode = j.optInt(KEY_ACTUAL_APP_VERSION_CODE, 0);
        return res;
    }

    public String getActualApppackage() {
        return actualApppackage;
    }

    public boolean isNeedToMigrate() {
        return needToMigrate;
    }

    public int getActualAppVersionCode() {
        return actualAppVersionCode;
    }
}
