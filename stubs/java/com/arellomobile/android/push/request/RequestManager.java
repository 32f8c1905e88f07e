package com.arellomobile.android.push.request;

import android.content.Context;

/**
 * Stand-in for the push SDK's RequestManager (com.arellomobile.android.push.request; the push SDK
 * on the registry has other package names).
 */
public class RequestManager
{
	/**
	 * The push server's base URL, without a trailing "/", from the system property push.base.url;
	 * loopback by default, so nothing reaches the internet.
	 */
	public static String getBseUrl(Context context)
	{
		return System.getProperty("push.base.url", "http://127.0.0.1");
	}
}
