package valreria.funtools.utils;

import android.content.Context;

public class MyMarketUtils {

	public static String getMarketURI(String appPackage) {
		return "market://details?id=" + appPackage;
	}

	public static String getMarketURI(Context context) {
		return getMarketURI(context.getPackageName());
	}

	/**
	 * The store page of this app as a web link.
	 */
	public static String getMarketUrl(Context context) {
		return "http://play.google.com/store/apps/details?id=" + context.getPackageName();
	}
}
