package valreria.funtools.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class AlarmUtils {

	/**
	 * Starts the service firstDelay ms from now and then every interval ms. Scheduling again
	 * replaces the earlier alarm for the same service.
	 */
	public static void sceduleAlarm(Context context, Class<?> service, long firstDelay, long interval) {
		Intent intent = new Intent(context, service);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + firstDelay, interval, pendingIntent);
	}
}
