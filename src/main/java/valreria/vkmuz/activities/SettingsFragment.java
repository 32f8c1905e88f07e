/*
 * Shows the settings screen loaded from R.xml.pref and attaches click handlers that open other
 * screens or external intents: equalizer, community page, logout, store rating, feedback mail and
 * folder picker. The user id, build number and audio folder path are shown as summaries. The ads
 * entry is first drawn in its non-VIP state and is redrawn on the UI thread when an asynchronous
 * VIP check reports back. The folder picker returns its result to onActivityResult under request
 * code 100, and the new path is saved through Extension.
 */
package valreria.vkmuz.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;

import valreria.funtools.utils.MyMarketUtils;
import valreria.vkmuz.MuzApplication;
import valreria.vkmuz.R;
import valreria.vkmuz.common.Extension;
import valreria.vkmuz.common.VKUtil;
import valreria.vkmuz.connection.Account;

public class SettingsFragment extends PreferenceFragment {

    private static final String TAG = "SettingsFragment";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.pref);
        
        Account acc = MuzApplication.getInstance().getAccount();
        // With no account the summary reads just "id".
        String uid = "";
        
        if(acc != null) {
            uid = String.valueOf(acc.user_id);
        }
        // Every key passed to findPreference must exist in the preference XML, otherwise the call
        // returns null and the next call on it fails.
        findPreference("userid").setSummary("id" + uid);
        findPreference("equalizer").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent i = new Intent(SettingsFragment.this.getActivity(), EqualizerActivity.class);
                startActivity(i);
                // Returning true marks the click as handled; the other handlers return false.
                return true;
            }
        });
        
        
        findPreference(getString(R.string.prefkey_gosocial)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
                        Uri.parse(MuzApplication.getInstance().getString(R.string.maingroupurl)));
                startActivity(browserIntent);
                return false;
            }
        });
        
        findPreference(getString(R.string.prefkey_logout)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Logout overwrites both the stored account and the in-memory account with one
                // built from an empty string and 0L, then opens LoginActivity.
                Account account = new Account("", 0L);
                account.save(getActivity());
                MuzApplication.getInstance().setAccount(account);
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK empties the back stack, so Back cannot return
                // to settings after logout.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                return false;
            }
        });
        
        findPreference(getString(R.string.prefkey_rateapp)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // MyMarketUtils builds the store link for this app.
                String myUrl = MyMarketUtils.getMarketURI(MuzApplication.getInstance());
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(myUrl));
                startActivity(i);
                return false;
            }
        });
        
        findPreference(getString(R.string.prefkey_sendfeedback)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // A mailto ACTION_VIEW intent with a fixed subject and an empty body.
                Intent intent = new Intent(Intent.ACTION_VIEW, 
                        Uri.parse("mailto:feedback@app.example")); 
                intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(intent);
                return false;
            }
        });
        
        
        PackageManager pm = MuzApplication.getInstance().getPackageManager();
        try {
            // Shows this package's versionCode as the build number; if the package is not found,
            // the error is only printed.
            PackageInfo pi = pm.getPackageInfo(MuzApplication.getInstance().getPackageName(), 0);
            findPreference("buildnum").setSummary(String.valueOf(pi.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        Preference keyDir = findPreference("key_dir");
        keyDir.setSummary(Extension.getAudioFolderPath());
        keyDir.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent browserIntent = new Intent(getActivity(), FolderPickerActivity.class);
                // Request code 100 must match the check in onActivityResult.
                startActivityForResult(browserIntent, 100);
                return false;
            }
        });
        // Draws the non-VIP state right away so the entry is usable before the asynchronous check
        // answers.
        initAdsOffitemPrivate(false);
        initAdsOffItem();
    }
    
    /**
     * For a VIP member, the title says ads are off, the summary is cleared and the click listener
     * is removed. Otherwise the entry explains that ads are on and a tap opens
     * HowDisableAdsActivity.
     */
    private void initAdsOffitemPrivate(boolean isVipMember) {
        Preference adsoff = findPreference("offadskey");
        if(isVipMember) {
            adsoff.setTitle("Реклама отключена");
            adsoff.setSummary("");
            adsoff.setOnPreferenceClickListener(null);
        } else {
            adsoff.setTitle("Реклама включена");
            adsoff.setSummary("Нажмите чтобы узнать как отключить рекламу");
            adsoff.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // getActivity is null once the fragment is detached, so the tap is then
                    // ignored.
                    Activity activity = getActivity();
                    if(activity != null) {
                        activity.startActivity(new Intent(activity, HowDisableAdsActivity.class));
                    }
                    return false;
                }
            });
        }
    }
    
    private void initAdsOffItem() {
        // The result may arrive after the fragment has been detached, so the callback checks the
        // activity and posts the redraw to the UI thread.
        VKUtil.isVipMember(MuzApplication.getInstance(), new VKUtil.IsMemberCheckListener() {
            @Override
            public void isVipChecked(final boolean isVipMember) {
                Activity activity = getActivity();
                if(activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initAdsOffitemPrivate(isVipMember);
                        }

                    });
                }
            }
        });
    }

    
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reacts only to a successful folder-picker result, and reads the chosen path from the
        // "file_path" extra.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            String stringExtra = data.getStringExtra("file_path");
            Extension.setAudioFolderPath(stringExtra);
            Log.v(TAG, "new path: " + stringExtra);
            Preference keyDir = findPreference("key_dir");
            // The summary is read back from Extension rather than taken from the extra.
            keyDir.setSummary(Extension.getAudioFolderPath());
        }
    }
}
