/*
 * Stores the current time as the last active moment in a preferences category and reads it back.
 * getLastLaunchTime returns 0 until logActiveAction has run once.
 */
package valreria.funtools.behavior;

import android.content.Context;

import valreria.funtools.utils.PrefUtil;

public class BehaviorUtil {
    private static final String PREF_CAT = "funtools_behaviuor_table";
    private static final String KEY_LAST_ACTIVE_ACTION = "last_active";

    public static void logActiveAction(Context context) {
        PrefUtil.saveLong(context, PREF_CAT, KEY_LAST_ACTIVE_ACTION, System.currentTimeMillis());
    }

    public static long getLastLaunchTime(Context context) {
        return PrefUtil.getLong(context, PREF_CAT, KEY_LAST_ACTIVE_ACTION, 0);
    }

}
