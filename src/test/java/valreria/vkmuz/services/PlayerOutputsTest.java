/*
 * Checks what the player shows and reacts to outside its own screen, under Robolectric: the
 * notification posted while the activity is paused, the home-screen widget, and media-button,
 * headset-plug and phone-state broadcasts. Each test starts playback with playFirstRow and keeps
 * the activity in the static field a, which the helpers read. Each test then acts through views
 * inflated from RemoteViews or through sendBroadcast. After each action AppStart.deliverCommands
 * runs and AppStart.idleUntil polls a condition for a limited number of milliseconds, so every
 * result is awaited rather than read at once.
 */
package valreria.vkmuz.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static valreria.vkmuz.services.PlaybackTest.*;

import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.function.BooleanSupplier;

import valreria.vkmuz.AppStart;
import valreria.vkmuz.R;
import valreria.vkmuz.DB.contentprovider.ContractsPlayer;
import valreria.vkmuz.activities.VKMuz;
import valreria.vkmuz.widget.MyWidgetProvider;

/**
 * What the player shows and takes outside its panel: the notification, the home-screen widget,
 * the headset, media keys and calls.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerOutputsTest {

	/**
	 * Set at the start of every test, before any helper runs; it is static so the static helpers
	 * broadcast and stored can use it.
	 */
	private static VKMuz a;

	/** The player notification as the status bar shows it, or null. */
	private View notification() {
		// 123 is the id the player notification is looked up under. With nothing posted under it
		// the lookup gives null, which this method passes on, so callers can wait for the
		// notification to appear or go.
		Notification n = shadowOf(a.getSystemService(NotificationManager.class)).getNotification(123);
		// The expanded layout is inflated into a real view tree, so findViewById and performClick
		// work on its buttons and text.
		return n == null ? null : n.bigContentView.apply(a.getApplication(), null);
	}

	/**
	 * Clicks the view with the given id, passes on the commands that click queued, then waits up
	 * to 5000 ms for done; callers assert whether done held within that time.
	 */
	private static boolean press(View v, int id, BooleanSupplier done) {
		v.findViewById(id).performClick();
		AppStart.deliverCommands();
		return AppStart.idleUntil(done, 5000);
	}

	@Test
	public void notificationWhileNoScreen() throws Exception {
		a = playFirstRow();
		Instrumentation screen = InstrumentationRegistry.getInstrumentation();
		// While the activity is in front, no notification is shown.
		assertNull(notification());
		// Pausing the activity must bring the notification up.
		screen.callActivityOnPause(a);
		AppStart.deliverCommands();
		assertTrue(AppStart.idleUntil(() -> notification() != null, 5000));
		assertEquals("Hello", text(notification(), R.id.widget_title));
		assertTrue(press(notification(), R.id.widget_next_button, () -> playing("Bohemian Rhapsody") && text(notification(), R.id.widget_title).equals("Bohemian Rhapsody")));
		// The play button toggles: pressed while playing it pauses and shows the play icon;
		// pressed again on the next line, it resumes the same track with the pause icon.
		assertTrue(press(notification(), R.id.widget_play_button, () -> icon(notification(), R.id.widget_play_button) == R.drawable.play));
		assertTrue(press(notification(), R.id.widget_play_button, () -> playing("Bohemian Rhapsody") && icon(notification(), R.id.widget_play_button) == R.drawable.player_pause));
		Notification n = shadowOf(a.getSystemService(NotificationManager.class)).getNotification(123);
		// Tapping the notification body must open the VKMuz activity.
		assertEquals(VKMuz.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// Back in front, the notification must be removed, and a second pause must post it again.
		screen.callActivityOnResume(a);
		AppStart.deliverCommands();
		assertTrue(AppStart.idleUntil(() -> notification() == null, 5000));
		screen.callActivityOnPause(a);
		AppStart.deliverCommands();
		assertTrue(AppStart.idleUntil(() -> notification() != null, 5000));
		// The clearnotif button both removes the notification and pauses the first player.
		assertTrue(press(notification(), R.id.clearnotif, () -> notification() == null && players.get(0).getState() == ShadowMediaPlayer.State.PAUSED));
	}

	/**
	 * The device's widget host: Robolectric's drops an update sent by provider name, Android hands
	 * it to each of the provider's widgets.
	 */
	@Implements(AppWidgetManager.class)
	public static class DeviceWidgets extends ShadowAppWidgetManager {
		/**
		 * The views of the last update sent by provider name, read back by actions(); null until
		 * one is sent.
		 */
		static volatile RemoteViews sent;

		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			sent = views;
			// Forwards to the id-based overload for every widget id of the provider, so getViewFor
			// reflects the update.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	/** How many actions the last widget update carried. */
	private static int actions() {
		// Counts the entries in the private mActions list of the last views by reflection; an
		// update must have been sent first.
		return ((List<?>) ReflectionHelpers.getField(DeviceWidgets.sent, "mActions")).size();
	}

	@Test
	@Config(shadows = DeviceWidgets.class)
	public void widget() throws Exception {
		a = playFirstRow();
		ShadowAppWidgetManager wm = shadowOf(AppWidgetManager.getInstance(a));
		int id = wm.createWidget(MyWidgetProvider.class, R.layout.widget);
		AppStart.deliverCommands();
		// The artist line joins artist and title with two spaces on each side of the dash; the
		// pause icon shows while playing.
		assertTrue(AppStart.idleUntil(() -> text(wm.getViewFor(id), R.id.widget_artist).equals("Adele  -  Hello")
				&& icon(wm.getViewFor(id), R.id.widget_play_button) == R.drawable.ic_awidget_pause, 5000));
		// The action count of the first full draw, compared again after three more updates below.
		int drawn = actions();
		assertTrue(press(wm.getViewFor(id), R.id.widget_next_button, () -> playing("Bohemian Rhapsody") && text(wm.getViewFor(id), R.id.widget_artist).equals("Queen  -  Bohemian Rhapsody")));
		assertTrue(press(wm.getViewFor(id), R.id.widget_play_button, () -> icon(wm.getViewFor(id), R.id.widget_play_button) == R.drawable.ic_awidget_play));
		assertTrue(press(wm.getViewFor(id), R.id.widget_previous_button, () -> playing("Hello")));
		// each update draws the widget afresh instead of piling actions onto one views
		assertEquals(drawn, actions());
		wm.getViewFor(id).findViewById(R.id.widget_cover_img).performClick();
		assertEquals("true", shadowOf(a.getApplication()).getNextStartedActivity().getStringExtra("widget"));
		// a restarted service: play resumes the last track before the play state first changes
		assertTrue(AppStart.idleUntil(() -> icon(wm.getViewFor(id), R.id.widget_play_button) == R.drawable.ic_awidget_pause, 5000));
		assertTrue(press(wm.getViewFor(id), R.id.widget_play_button, () -> players.get(0).getState() == ShadowMediaPlayer.State.PAUSED));
		// Replaces AppStart.service with a newly created service; the next widget is created
		// against it.
		AppStart.service = Robolectric.buildService(VKMusicService.class).create();
		int fresh = wm.createWidget(MyWidgetProvider.class, R.layout.widget);
		AppStart.deliverCommands();
		// A click listener on the play button shows the fresh service has drawn the widget with
		// its actions.
		assertTrue(AppStart.idleUntil(() -> wm.getViewFor(fresh).findViewById(R.id.widget_play_button).hasOnClickListeners(), 5000));
		assertTrue(press(wm.getViewFor(fresh), R.id.widget_play_button, () -> icon(wm.getViewFor(fresh), R.id.widget_play_button) == R.drawable.ic_awidget_pause));
	}

	private static boolean broadcast(Intent i, BooleanSupplier done) {
		a.sendBroadcast(i);
		// The condition never holds, so this call only spends its 100 ms letting the receiver run
		// before queued commands are delivered; its result is ignored.
		AppStart.idleUntil(() -> false, 100);
		AppStart.deliverCommands();
		return AppStart.idleUntil(done, 3000);
	}

	/** The player table's isplaying. */
	private static boolean stored(int playing) {
		Cursor c = a.getContentResolver().query(ContractsPlayer.CONTENT_URI, null, null, null, null);
		c.moveToFirst();
		// Only the first row is read; on an empty table moveToFirst fails and getInt throws.
		boolean res = c.getInt(c.getColumnIndex("isplaying")) == playing;
		c.close();
		return res;
	}

	private static Intent key(int code) {
		// Only a key-down event is sent, never a key-up.
		return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	@Test
	public void headsetKeysAndCalls() throws Exception {
		a = playFirstRow();
		ShadowMediaPlayer mp = players.get(0);
		assertTrue(broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0), () -> mp.getState() == ShadowMediaPlayer.State.PAUSED));
		// With the bluetooth preference off, a media key must not start playback within the 3000
		// ms wait.
		assertFalse(broadcast(key(KeyEvent.KEYCODE_MEDIA_PLAY), () -> playing("Hello")));
		PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("bluetooth", true).commit();
		assertTrue(broadcast(key(KeyEvent.KEYCODE_MEDIA_PLAY), () -> playing("Hello")));
		assertTrue(broadcast(key(KeyEvent.KEYCODE_MEDIA_NEXT), () -> playing("Bohemian Rhapsody")));
		assertTrue(broadcast(key(KeyEvent.KEYCODE_MEDIA_PREVIOUS), () -> playing("Hello")));
		// Pause must also store isplaying 0; play-pause then toggles to playing with 1 stored, and
		// back to paused.
		assertTrue(broadcast(key(KeyEvent.KEYCODE_MEDIA_PAUSE), () -> mp.getState() == ShadowMediaPlayer.State.PAUSED && stored(0)));
		assertTrue(broadcast(key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE), () -> playing("Hello") && stored(1)));
		assertTrue(broadcast(key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE), () -> mp.getState() == ShadowMediaPlayer.State.PAUSED));
		TelephonyManager tm = a.getSystemService(TelephonyManager.class);
		// The shadow call state is set to ringing before the broadcast, so TelephonyManager and
		// the broadcast's extra both report ringing.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING), () -> mp.getState() == ShadowMediaPlayer.State.PAUSED));
	}
}
