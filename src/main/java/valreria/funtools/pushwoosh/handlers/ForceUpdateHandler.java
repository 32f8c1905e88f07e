package valreria.funtools.pushwoosh.handlers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import valreria.funtools.pushwoosh.PushCommandHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for handlers that act when a push says a newer build exists. Subclasses decide how to show
 * it through handle().
 */
public abstract class ForceUpdateHandler implements PushCommandHandler {

	private Context context;

	public ForceUpdateHandler(Context context) {
		this.context = context;
	}

	/**
	 * <code> { "actualVerCode": number, // actual version code of app (manifest) "showIcon": boolean, // must the icon of app be showed to user "title": "local text for this locale", // title to show the user "text": "local text for this locale", // text to show to user }</code>
	 */
	@Override
	public void parseCommand(String parameters, boolean useShortPrefixes) {
		try {
			JSONObject obj = new JSONObject(parameters);
			String localApp = context.getPackageName();
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(localApp, 0);
			// With useShortPrefixes the keys are "te", "ti", "vc" and "ic" instead of the long
			// names. Missing text or title become empty strings.
			String text = obj.optString(useShortPrefixes ? "te" : "text");
			String title = obj.optString(useShortPrefixes ? "ti" : "title");
			int actualVerCode = obj.optInt(useShortPrefixes ? "vc" : "actualVerCode", 0);
			// Fires only when the pushed code is strictly above the installed one. A missing
			// "vc"/"actualVerCode" gives 0, so it never fires.
			if (actualVerCode > pinfo.versionCode) {
				// The icon is shown unless the push sets it to false.
				boolean showIcon = obj.optBoolean(useShortPrefixes ? "ic" : "showIcon", true);
				handle(showIcon, localApp, title, text);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public abstract void handle(boolean showIcon, String localApp, String title, String text);

}
