package com.arellomobile.android.push.utils;

/**
 * Stand-in for the push SDK's Log (com.arellomobile.android.push.utils; the push SDK on the
 * registry has other package names): writes the exception to the Android log.
 */
public class Log
{
	private static final String TAG = "PushSDK";

	public static void exception(Throwable e)
	{
		android.util.Log.e(TAG, "Exception", e);
	}
}
