/*
 * Runs the whole cached-tracks flow in one test: all five My Audio tracks are cached, then the
 * CACHED screen is filtered and played, one row goes into a new playlist, and the rest is shared
 * and one row removed. Progress is checked through the cached and playlist content providers and
 * the shown list, with idleUntil waits around every background step. The helpers look the list up
 * by id each time, so every step reads the list view currently shown.
 */
package valreria.vkmuz.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import valreria.vkmuz.AppStart;
import valreria.vkmuz.DB.contentprovider.ContractsCached;
import valreria.vkmuz.DB.contentprovider.ContractsPlayList;
import valreria.vkmuz.R;
import valreria.vkmuz.activities.PlayListChoiceActivity;
import valreria.vkmuz.activities.VKMuz;
import valreria.vkmuz.common.Extension;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CachedListTest {

	@Test
	public void cachedListPlaysSharesRemovesAndSortsIntoPlaylists() throws Exception {
		AppStart.prepare();
		VKMuz vkMuz = AppStart.signInAndOpen();
		// Caching needs the My Audio rows loaded; this wait is not asserted, and the cached count
		// check below catches a failure.
		AppStart.idleUntil(() -> list(vkMuz, R.id.results_list) != null && list(vkMuz, R.id.results_list).getCount() >= 5, 5000);
		AppStart.menu(vkMuz, 'L');
		AppStart.actionItem(list(vkMuz, R.id.results_list), 'A');
		AppStart.actionItem(list(vkMuz, R.id.results_list), 'L');
		// deliverCommands runs after the 'L', 'A', 'L' picks and before the wait, which allows up
		// to 20 seconds for all five rows to reach the cached table.
		AppStart.deliverCommands();
		assertTrue(AppStart.idleUntil(() -> count(ContractsCached.CONTENT_URI) == 5, 20000));
		AppStart.drawer(vkMuz, 6); // the drawer row CACHED
		assertTrue(AppStart.idleUntil(() -> shows(vkMuz, 5), 5000));
		ListView cached = list(vkMuz, R.id.cached_list);
		Toolbar toolbar = (Toolbar) vkMuz.findViewById(R.id.toolbar);
		// filter, then a tap plays the file with the filtered rows as a shuffled queue
		SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
		search.setQuery("adele", false);
		// The query "adele" must leave 2 of the 5 rows.
		assertTrue(AppStart.idleUntil(() -> cached.getCount() == 2, 5000));
		// The title is read before the tap because the played path is built from it: audio folder
		// + title + ".mp3".
		String title = title(cached, 0);
		shadowOf(cached).performItemClick(0);
		AppStart.deliverCommands();
		String file = Extension.getAudioFolderPath() + title + ".mp3";
		assertTrue(AppStart.idleUntil(() -> file.equals(AppStart.service.get().getPlayerModule().getCurrentPlaying().source), 5000));
		// Two playlist rows means the play queue holds exactly the two filtered tracks.
		assertTrue(AppStart.idleUntil(() -> count(ContractsPlayList.CONTENT_URI) == 2, 5000));
		search.setQuery("", false);
		assertTrue(AppStart.idleUntil(() -> cached.getCount() == 5, 5000));
		// PlayList: a new playlist for the first row
		title = title(cached, 0);
		AppStart.menu(vkMuz, 'P');
		AppStart.actionItem(cached, 'P');
		// The chooser is built from the intent the menu action started, so it sees what the list
		// passed to it.
		Intent choice = shadowOf(vkMuz).getNextStartedActivity();
		PlayListChoiceActivity chooser = Robolectric.buildActivity(PlayListChoiceActivity.class, choice).setup().get();
		chooser.findViewById(R.id.addnewplaylist).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("Road");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits until the new playlist "Road" is the chooser's only row; not asserted, but the row
		// click below depends on it.
		AppStart.idleUntil(() -> chooser.getListView().getCount() == 1, 2000);
		shadowOf(chooser.getListView()).performItemClick(0);
		chooser.findViewById(R.id.plist_done).performClick();
		assertTrue(chooser.isFinishing());
		// the first playlist made leaves the bar and the list on All
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, AppStart.navigationPick(vkMuz));
		assertEquals(5, list(vkMuz, R.id.cached_list).getCount());
		// Bar item 1 is the new playlist, which holds only the first row.
		vkMuz.getSupportActionBar().setSelectedNavigationItem(1);
		assertTrue(AppStart.idleUntil(() -> list(vkMuz, R.id.cached_list).getCount() == 1, 5000));
		assertEquals(title, title(list(vkMuz, R.id.cached_list), 0));
		// leaving the screen and coming back keeps the playlist, in the list and in the bar
		AppStart.drawer(vkMuz, 2); // the drawer row AUDIOLIST
		assertTrue(AppStart.idleUntil(() -> vkMuz.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof PagerAudioFragment, 5000));
		AppStart.drawer(vkMuz, 6);
		assertTrue(AppStart.idleUntil(() -> shows(vkMuz, 1), 5000));
		assertEquals(1, AppStart.navigationPick(vkMuz));
		// back to All: Share sends every file, Remove drops the first row and its file
		vkMuz.getSupportActionBar().setSelectedNavigationItem(0);
		assertTrue(AppStart.idleUntil(() -> list(vkMuz, R.id.cached_list).getCount() == 5, 5000));
		ListView all = list(vkMuz, R.id.cached_list);
		AppStart.menu(vkMuz, 'S');
		AppStart.actionItem(all, 'A');
		AppStart.actionItem(all, 'S');
		// The started activity wraps the real send intent in EXTRA_INTENT, so the action and
		// streams are read from there.
		Intent share = shadowOf(vkMuz).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		ArrayList<Uri> files = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(5, files.size());
		// The first shared file is kept to prove Remove also deletes it from disk.
		File first = new File(files.get(0).getPath());
		assertTrue(first.exists());
		AppStart.menu(vkMuz, 'R');
		AppStart.actionItem(all, 'R');
		assertTrue(AppStart.idleUntil(() -> all.getCount() == 4, 5000));
		assertFalse(first.exists());
		assertEquals(4, count(ContractsCached.CONTENT_URI));
	}

	/**
	 * Checks once without waiting, so callers wrap it in idleUntil; the fragment type and the row
	 * count must both match.
	 */
	private static boolean shows(VKMuz vkMuz, int rows) {
		return vkMuz.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof CachedListFragment
				&& list(vkMuz, R.id.cached_list).getCount() == rows;
	}

	/**
	 * Reads a laid-out child, so the row must be on screen, unlike MyAudioListsTest.text, which
	 * builds a fresh row view.
	 */
	private static String title(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.result_item_title)).getText().toString();
	}



	private static ListView list(VKMuz vkMuz, int id) {
		return (ListView) vkMuz.findViewById(id);
	}

	/**
	 * A null projection and selection count every row the provider returns; the cursor is closed
	 * before returning.
	 */
	private static int count(Uri uri) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
		int res = c.getCount();
		c.close();
		return res;
	}
}
