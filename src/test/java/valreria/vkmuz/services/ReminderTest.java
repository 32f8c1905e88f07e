/*
 * Checks the inactivity reminder. A boot broadcast schedules one alarm that repeats every four
 * hours, and its saved intent starts AlarmServiceWorker. The test runs the worker directly with
 * that intent and, instead of waiting, moves the stored last-active time back, expecting a
 * notification only once more than two days have passed since the last launch.
 */
package valreria.vkmuz.services;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import valreria.funtools.behavior.BehaviorUtil;
import valreria.funtools.utils.PrefUtil;
import valreria.vkmuz.AppStart;
import valreria.vkmuz.activities.VKMuz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	@Test
	public void bootSchedulesTheReminderTwoDaysAfterTheLastLaunch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling the main looper runs the boot receiver before the alarms are read.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_HOUR * 4, alarm.getIntervalMs());
		Intent work = shadowOf(alarm.operation).getSavedIntent();
		ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

		// no launch recorded yet
		Robolectric.buildService(AlarmServiceWorker.class, work).create().startCommand(0, 1);
		assertEquals(0, notes.size());
		AppStart.prepare();
		AppStart.signInAndOpen();
		// Signing in and opening the app must not add a second alarm.
		assertEquals(1, alarms.getScheduledAlarms().size());
		long launch = BehaviorUtil.getLastLaunchTime(app);
		assertTrue(launch > 0);
		// time passes: the recorded launch moves back by a day, then by two days and a minute
		PrefUtil.saveLong(app, "funtools_behaviuor_table", "last_active", launch - DateUtils.DAY_IN_MILLIS);
		Robolectric.buildService(AlarmServiceWorker.class, work).create().startCommand(0, 2);
		assertEquals(0, notes.size());
		PrefUtil.saveLong(app, "funtools_behaviuor_table", "last_active", launch - DateUtils.DAY_IN_MILLIS * 2 - 60000);
		Robolectric.buildService(AlarmServiceWorker.class, work).create().startCommand(0, 3);
		// The reminder opens VKMuz with the extra newaudio set to "true".
		Notification n = notes.getNotification(AlarmServiceWorker.NOTIFICATION_ID);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(VKMuz.class.getName(), open.getComponent().getClassName());
		assertEquals("true", open.getStringExtra("newaudio"));
		// posting counts as activity: the next check stays quiet
		assertTrue(BehaviorUtil.getLastLaunchTime(app) >= launch);
	}
}
