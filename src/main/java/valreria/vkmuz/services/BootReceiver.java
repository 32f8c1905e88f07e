/*
 * Logs each broadcast it receives and schedules AlarmServiceWorker through AlarmUtils, passing
 * 2000 ms and a four-hour interval.
 */
package valreria.vkmuz.services;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import valreria.funtools.utils.AlarmUtils;

public class BootReceiver extends BroadcastReceiver
{
	private static final String TAG = "BootRec";

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		Log.v(TAG, "BOOT OK");
		// 1000 * 2 is 2000 ms, and INTERVAL_HOUR * 4 is four hours.
		AlarmUtils.sceduleAlarm(context, AlarmServiceWorker.class, 1000 * 2, AlarmManager.INTERVAL_HOUR * 4);
	}

}
