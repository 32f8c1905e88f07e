/*
 * Sets up a Robolectric run of the app and gives tests ways to drive it. prepare must run before
 * signInAndOpen or any playback, because it creates the one service controller that both
 * bindService and deliverCommands use. Intents started with startService wait in the shadow
 * application until deliverCommands hands them to that same service instance. Tests drive the UI
 * through menu, actionItem, drawer and navigationPick, and call idleUntil to pump the main looper
 * while background work finishes.
 */
package valreria.vkmuz;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Spinner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;
import valreria.vkmuz.activities.LoginActivity;
import valreria.vkmuz.activities.VKMuz;
import valreria.vkmuz.services.VKMusicService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start as Android runs it, for StartApp and the tests: the stand-ins' loopback server and
 * sample data, the device's media info, the player service behind bindService, then the launcher
 * activity LoginActivity, whose sign-in opens VKMuz.
 */
public class AppStart {

	public static void prepare() throws Exception {
		// The property is set before getShared, so it is already in place when the shared server
		// is first made.
		System.setProperty("vk.stub.data", "stubs/data/vk.json");
		// also points lastfm.base.url and billboard.base.url at itself
		StubServer.getShared();
		// Every data source reports a duration of 215000 ms (3:35) and no preparation delay, so
		// players prepare at once and show that length.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(215000, 0));
		// create runs the service's onCreate once; this controller stays the only instance for the
		// rest of the run.
		service = Robolectric.buildService(VKMusicService.class).create();
		// Any bindService for VKMusicService now receives this binder, so bound activities and
		// deliverCommands reach the same object.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), VKMusicService.class), service.get().onBind(new Intent()));
	}

	/**
	 * The one player service: bindService hands out its binder and deliverCommands its commands.
	 */
	public static ServiceController<VKMusicService> service;

	/**
	 * Hands the commands the app started with startService so far to the service, as Android does.
	 */
	public static void deliverCommands() {
		// getNextStartedService removes each intent it returns, so the loop drains the queue and
		// stops at null once it is empty.
		Intent command;
		while ((command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			// Intents for other components are taken off the queue and dropped.
			if (new ComponentName(RuntimeEnvironment.getApplication(), VKMusicService.class).equals(command.getComponent())) {
				// Every command is started with flags 0 and start id 1.
				service.withIntent(command).startCommand(0, 1);
			}
		}
	}

	/**
	 * Runs LoginActivity through its sign-in and follows the intent it starts.
	 */
	public static VKMuz signInAndOpen() {
		// Sign-in has to start the next activity during setup, because the started intent is read
		// right away without idling.
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Intent next = shadowOf(login).getNextStartedActivity();
		return Robolectric.buildActivity(VKMuz.class, next).setup().get();
	}

	/**
	 * Lets background loads finish and their answers run on the main looper.
	 */
	public static boolean idleUntil(BooleanSupplier done, long millis) {
		// The deadline uses wall-clock time because the background threads run in real time. For
		// example, idleUntil(() -> false, 200) just pumps the looper for about 200 ms and returns
		// false.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// Runs everything queued on the main looper, which is where background work posts its
			// results, before done is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				// The pause gives background threads time to progress between pumps.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait and reports it as unfinished.
				return false;
			}
		}
		return false;
	}

	/**
	 * Picks the toolbar's menu item with this numeric shortcut, as a tap on it does.
	 */
	public static void menu(Activity activity, char shortcut) {
		// The item is found by its numeric shortcut, so tests do not depend on menu order;
		// FEATURE_OPTIONS_PANEL routes it the way an options-menu selection is routed.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu(), shortcut));
	}

	/**
	 * Picks the item with this numeric shortcut in the list's open action mode.
	 */
	public static void actionItem(ListView list, char shortcut) {
		// Reads ListView's private fields by reflection; an action mode must already be open, for
		// instance after a long press has checked a row.
		ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
		AbsListView.MultiChoiceModeListener callback = ReflectionHelpers.getField(list, "mMultiChoiceModeCallback");
		callback.onActionItemClicked(mode, item(mode.getMenu(), shortcut));
	}

	/**
	 * Returns the first item whose numeric shortcut matches, or null when none does.
	 */
	private static MenuItem item(Menu menu, char shortcut) {
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getNumericShortcut() == shortcut) {
				return menu.getItem(i);
			}
		}
		return null;
	}

	/**
	 * The position the action bar's list navigation shows.
	 */
	public static int navigationPick(Activity activity) {
		Toolbar bar = (Toolbar) activity.findViewById(R.id.toolbar);
		// Returns the first Spinner directly under the toolbar, or -1 when the toolbar has no list
		// navigation.
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (bar.getChildAt(i) instanceof Spinner) {
				return ((Spinner) bar.getChildAt(i)).getSelectedItemPosition();
			}
		}
		return -1;
	}

	/**
	 * Taps the drawer row at this position (the order of MainMenuAdapter.ItemMenu).
	 */
	public static void drawer(Activity activity, int row) {
		((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, row, row);
	}
}
