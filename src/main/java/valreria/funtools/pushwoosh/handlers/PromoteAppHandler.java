package valreria.funtools.pushwoosh.handlers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import valreria.funtools.pushwoosh.PushCommandHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for handlers that promote another app. Subclasses decide how to show it through handle().
 */
public abstract class PromoteAppHandler implements PushCommandHandler {

	private Context context;

	public PromoteAppHandler(Context context) {
		this.context = context;
	}

	/**
	 * <code> { "appPackage": "package name of your app", // id of app for promoting "showIcon": boolean, // must the icon of app be showed to user "title": "local text for this locale", // title to show the user "text": "local text for this locale", // text to show to user }</code>
	 */
	@Override
	public void parseCommand(String parameters, boolean useShortPrefixes) {
		try {
			JSONObject obj = new JSONObject(parameters);
			String appPackage = obj.optString(useShortPrefixes ? "pa" : "appPackage");
			PackageManager pm = context.getPackageManager();
			// getLaunchIntentForPackage returns null when the package is not installed or has no
			// launcher entry.
			Intent displayIntent = pm.getLaunchIntentForPackage(appPackage);
			// Promotes only when the target cannot be launched here, so installed apps are not
			// advertised again.
			if (displayIntent == null) {
				String text = obj.optString(useShortPrefixes ? "te" : "text");
				String title = obj.optString(useShortPrefixes ? "ti" : "title");
				boolean showIcon = obj.optBoolean(useShortPrefixes ? "ic" : "showIcon", true);
				handle(showIcon, appPackage, title, text);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public abstract void handle(boolean showIcon, String appPackage, String title, String text);
}
