package com.arellomobile.android.push;

import android.content.Context;

/**
 * Stand-in for the push SDK's PushManager (com.arellomobile.android.push; the push SDK on the
 * registry has other package names): one instance per process.
 */
public class PushManager
{
	private static PushManager sInstance;

	public static synchronized PushManager getInstance(Context context)
	{
		if (sInstance == null)
		{
			sInstance = new PushManager();
		}
		return sInstance;
	}

	/**
	 * A rich page button's json action. This app registers no listener for such actions, so there
	 * is nobody to hand it to.
	 */
	public void performRichPageAction(String json)
	{
	}
}
