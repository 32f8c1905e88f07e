/*
 * Receives GCM push messages through the Pushwoosh intent service, extracts a JSON command and
 * hands its body to the PushCommandHandler registered under the command name. The built-in
 * newAppConfig handler is registered in onCreate before the subclass's initHandlers, so a subclass
 * can replace it by putting the same key. Commands arrive in a short form with keys c and b inside
 * the title extra, or a long form with commandName and commandBody inside the u extra.
 */
package valreria.funtools.pushwoosh;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import valreria.funtools.appconfig.AppConfigManager;

import com.arellomobile.android.push.PushGCMIntentService;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PushWooshService extends PushGCMIntentService {

    //Root
    private final static String KEY_COMMAND_NAME = "commandName";
    private final static String KEY_COMMAND_BODY = "commandBody";

    //Short
    private final static String KEY_COMMAND_NAME_SHORT = "c";
    private final static String KEY_COMMAND_BODY_SHORT = "b";

    private final static String TAG = "GCMJsonparser";

    private final static String COMMAND_NEW_APP_CONFIG = "newAppConfig";

    /**
     * Keyed by command name. Putting an existing name replaces its handler.
     */
    private HashMap<String, PushCommandHandler> handlers = new HashMap<String, PushCommandHandler>();

    protected abstract void initHandlers();

    protected void putHandler(String key, PushCommandHandler handler) {
        handlers.put(key, handler);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initDefaultHandlers();
        initHandlers();
    }

    private void initDefaultHandlers() {

        handlers.put(COMMAND_NEW_APP_CONFIG, new PushCommandHandler() {
            @Override
            public void parseCommand(String json, boolean shortened) {
                // The command body string is what gets saved as the new app config.
                AppConfigManager.saveNewAppConfig(PushWooshService.this, json);
            }
        });
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.v(TAG, "received message");
        Bundle extras = intent.getExtras();
        if (extras != null) {

            handleMessage(extras);

            // Logs every extra after handling, whether or not a command was found.
            Set<String> strings = extras.keySet();
            for (String key : strings) {
                Log.v(TAG, key + ":" + extras.get(key));
            }

        }
    }

    private void handleMessage(Bundle extras) {

        String title = extras.getString("title");
        // The title counts as a command only when it starts with "{". In that case it takes
        // precedence and the u extra is ignored.
        if (title != null && title.startsWith("{")) {
            parseJson(this, title, true);
        } else {
            Object u = extras.get("u");
            if (u != null) {
                String s = (String) u;
                parseJson(this, s, false);
            }


        }
    }


    private void parseJson(Context context, String jsonText, boolean shortened) {
        Log.v(TAG, "JSON:" + jsonText);

        try {
            JSONObject json = new JSONObject(jsonText);

            // Example: title {"c":"newAppConfig","b":"..."} is read with the short keys. A missing
            // or empty name skips dispatch, an unknown name finds no handler and is ignored, and a
            // missing body becomes "".
            String commandName = json.optString(shortened ? KEY_COMMAND_NAME_SHORT : KEY_COMMAND_NAME, "");
            if (!TextUtils.isEmpty(commandName)) {
                String body = json.optString(shortened ? KEY_COMMAND_BODY_SHORT : KEY_COMMAND_BODY, "");

                PushCommandHandler pushCommandHandler = handlers.get(commandName);
                if (pushCommandHandler != null)
                    pushCommandHandler.parseCommand(body, shortened);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
