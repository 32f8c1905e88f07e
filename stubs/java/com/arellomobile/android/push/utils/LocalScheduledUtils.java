package com.arellomobile.android.push.utils;

import android.content.Context;

/**
 * Stand-in for the push SDK's LocalScheduledUtils (com.arellomobile.android.push.utils; the push
 * SDK on the registry has other package names).
 */
public class LocalScheduledUtils
{
	/**
	 * Re-schedules the local pushes kept over a reboot. Nothing in this app schedules a local
	 * push, so there is none to restore.
	 */
	public static void restoreLocalPushes(Context context)
	{
	}
}
