/*
 * Puts the id, group flag and title into a Bundle under keys uid, group and title.
 */
package valreria.vkmuz.common;

import android.os.Bundle;

public class BundleUtils {

    public static void prepareFriendFragmentBundle(Bundle b, long uid, boolean isgroup, String title) {
        b.putLong("uid", uid);
        b.putBoolean("group", isgroup);
        b.putString("title", title);
    }

}
