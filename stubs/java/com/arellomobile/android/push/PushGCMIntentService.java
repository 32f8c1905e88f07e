package com.arellomobile.android.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the push SDK's PushGCMIntentService (com.arellomobile.android.push; the push SDK on
 * the registry has other package names). A Service that hands each intent it is started with to
 * onMessage, so a push is delivered by starting the service with the payload as extras.
 */
public abstract class PushGCMIntentService extends Service
{
	protected abstract void onMessage(Context context, Intent intent);

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			// Every non-null intent goes to onMessage whatever its action, unlike the GCM base
			// service, which dispatches by action.
			onMessage(this, intent);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
