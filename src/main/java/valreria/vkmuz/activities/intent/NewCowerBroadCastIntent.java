/*
 * Constants naming a cover-loaded broadcast action and its id and path extra keys.
 */
package valreria.vkmuz.activities.intent;

public class NewCowerBroadCastIntent {
    public static final String ACTION = "COVER_LOADED";
    public static final String KEY_ID = "id";
    public static final String KEY_PATH = "path";

}
