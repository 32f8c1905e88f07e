/*
 * Runs the VK login. If a saved Account is already logged in, it goes straight to the VKMuz
 * screen; otherwise it starts VK SDK authorization once and stores the token it receives. The
 * lifecycle order matters: onStart checks the saved account and initializes the SDK with the
 * listener, onResume launches authorize on its first pass and finishes on the next, and a new
 * token arrives through vkSdkListener, which saves it and opens VKMuz.
 */
package valreria.vkmuz.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import valreria.vkmuz.R;
import valreria.vkmuz.connection.Account;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKError;
import com.vk.sdk.util.VKUtil;

public class LoginActivity extends Activity {
    private static final String TAG = "LoginActivity";

    /**
     * Only onReceiveNewToken acts; the other callbacks just log, so a denied or failed login saves
     * nothing and ends when the next onResume finishes the activity.
     */
    private final VKSdkListener vkSdkListener = new VKSdkListener() {
        @Override
        public void onCaptchaError(VKError captchaError) {
            Log.v(TAG, "onCaptchaError");
        }

        @Override
        public void onTokenExpired(VKAccessToken expiredToken) {
            Log.v(TAG, "onTokenExpired");
        }

        @Override
        public void onAccessDenied(VKError authorizationError) {
            Log.v(TAG, "onAccessDenied");
        }

        @Override
        public void onAcceptUserToken(VKAccessToken token) {
            Log.v(TAG, "onAcceptUserToken");
            super.onAcceptUserToken(token);
        }

        @Override
        public void onReceiveNewToken(VKAccessToken newToken) {
            Log.v(TAG, "onReceiveNewToken");
            saveToken(newToken);
            super.onReceiveNewToken(newToken);
        }

        @Override
        public void onRenewAccessToken(VKAccessToken token) {
            Log.v(TAG, "onRenewAccessToken");
            super.onRenewAccessToken(token);
        }

    };
    /**
     * Permissions requested from VK when authorize is launched.
     */
    private String[] scopes = new String[] {
        "friends",
        "audio",
        "video",
        "wall ",
        "groups",
        "offline"
    };

    private boolean authorizelaunched = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        checkLoginStatus();
        initSDK(null);
    }


    @Override
    protected void onResume() {
        super.onResume();
        VKUIHelper.onResume(this);
        // The first resume starts the authorization screen. When control comes back here the flag
        // is set, so the activity closes whether or not a token was received.
        if(authorizelaunched){
            finish();
        }else {
            authorizelaunched = true;
            VKSdk.authorize(scopes);
        }
    }

    @Override
    protected void onDestroy() {
        VKUIHelper.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Passes the result to the SDK, which delivers the token to vkSdkListener; any
            // exception is only printed.
            VKUIHelper.onActivityResult(this, requestCode, resultCode, data);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void checkLoginStatus(){
        Account account = Account.getRestored(this);
        if(account.isLogined()){
            startActivity(new Intent(this, VKMuz.class));
            finish();
        }
    }

    private void saveLogin(String token, long uid){
        Account account = new Account(token, uid);
        account.save(this);

        startActivity(new Intent(this, VKMuz.class));
        finish();
    }

    private void initSDK(VKAccessToken token) {
        VKSdk.initialize(vkSdkListener, getString(R.string.vk_app_key), token);
        String[] fingerprints = VKUtil.getCertificateFingerprint(this, this.getPackageName());
        Log.v("finger", ""+fingerprints[0]);
    }

    private void saveToken(VKAccessToken newToken) {
        // userId arrives as a string; Long.parseLong throws NumberFormatException if it is not
        // numeric.
        saveLogin(newToken.accessToken, Long.parseLong(newToken.userId));
    }


}
