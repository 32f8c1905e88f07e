package valreria.vkmuz.activities;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hosts SettingsFragment, a framework PreferenceFragment, apart from the support fragments of
 * VKMuz.
 */
public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }
}
