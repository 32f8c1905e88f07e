/*
 * Runs as a short-lived started service that checks when the app was last launched. If that time
 * is more than two days ago, it logs an analytics event, posts a notification that opens VKMuz
 * with a "newaudio" extra, and records an action through BehaviorUtil. The service stops itself
 * after each check.
 */
package valreria.vkmuz.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.format.DateUtils;

import valreria.funtools.behavior.BehaviorUtil;
import valreria.vkmuz.MuzApplication;
import valreria.vkmuz.R;
import valreria.vkmuz.activities.VKMuz;

import com.flurry.android.FlurryAgent;

public class AlarmServiceWorker extends Service
{

	/**
	 * A fixed id, so a later notification replaces any earlier one still showing.
	 */
	public static int NOTIFICATION_ID = 133;

	@Override
	public IBinder onBind(Intent intent)
	{
		// Binding is not supported; the service only works through start requests.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// The check runs synchronously before stopSelf(startId), so the service ends as soon as
		// this start request is handled.
		check();
		stopSelf(startId);
		return super.onStartCommand(intent, flags, startId);
	}

	// notifies the user if the app has not been launched for two days
	private void check()
	{
		long last = BehaviorUtil.getLastLaunchTime(this);

		// last > 0 skips the case where no launch has been recorded. The threshold is 2 ×
		// 86,400,000 = 172,800,000 ms.
		if (last > 0 && (System.currentTimeMillis() - last) > (DateUtils.DAY_IN_MILLIS * 2))
		{
			FlurryAgent.logEvent("ALARM_NOTIF");

			Notification notification = getNotification();
			NotificationManager mNotificationManager =
					(NotificationManager) MuzApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

			mNotificationManager.notify(NOTIFICATION_ID, notification);

			// Logging this action after notifying feeds into the next launch-time comparison only
			// if BehaviorUtil counts it as activity.
			BehaviorUtil.logActiveAction(this);
		}
	}

	private Notification getNotification()
	{
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(MuzApplication.getInstance()).setSmallIcon(R.drawable.icon)
						.setContentTitle(getString(R.string.poyavilis_novie))
						.setContentText(getString(R.string.nazmite_i_posotrite));

		Intent resultIntent = new Intent(MuzApplication.getInstance(), VKMuz.class);
		resultIntent.putExtra("newaudio", "true");
		resultIntent.putExtra("args", new Bundle());
		// The data URI is built from the intent's own contents, so intents with different extras
		// do not match as the same PendingIntent.
		resultIntent.setData(Uri.parse(resultIntent.toUri(Intent.URI_INTENT_SCHEME)));

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(MuzApplication.getInstance());
		stackBuilder.addParentStack(VKMuz.class);

		stackBuilder.addNextIntent(resultIntent);
		// FLAG_CANCEL_CURRENT discards any earlier PendingIntent with request code 0, so the
		// notification always carries the current extras.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		mBuilder.setAutoCancel(true);
		mBuilder.setContentIntent(resultPendingIntent);
		return mBuilder.build();
	}
}
