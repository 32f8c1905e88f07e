/*
 * Drives the search results' popup actions: add to my audio, share to the wall and lyrics. It also
 * checks that a long press on the player's wall button opens the share dialog and posts only after
 * confirmation. The smaller tests cover CompatList's long click and the closing of the
 * playlist-choice cursor. Field a is set by the first test and read by deliver and lyrics.
 */
package valreria.vkmuz.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ArrayAdapter;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.perm.kate.api.Api;
import com.perm.kate.api.Audio;
import com.perm.kate.api.Newsfeed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import valreria.vkmuz.AppStart;
import valreria.vkmuz.MuzApplication;
import valreria.vkmuz.R;
import valreria.vkmuz.fragments.SharedChartsSearchTest;
import valreria.vkmuz.view.CompatList;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RowActionsTest {
	VKMuz a;

	/** Hands the commands started so far to the service and waits for its toast. */
	void deliver(int toast) {
		// The toasts are reset first so an earlier toast cannot satisfy the wait; the 200 ms idle
		// lets the action reach startService before the queue is drained.
		ShadowToast.reset();
		AppStart.idleUntil(() -> false, 200);
		AppStart.deliverCommands();
		assertTrue(AppStart.idleUntil(() -> a.getString(toast).equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	String lyrics(ListView l, int i) {
		// Popup item 3 opens LyricsActivity; the lyrics text loads in the background for up to 5
		// s.
		SharedChartsSearchTest.popup(l, i, 3);
		Activity lyr = Robolectric.buildActivity(LyricsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		TextView text = (TextView) lyr.findViewById(R.id.lyrics_text);
		AppStart.idleUntil(() -> text.getText().length() > 0, 5000);
		return text.getText().toString();
	}

	@Test
	public void addPostLyricsAndShare() throws Exception {
		AppStart.prepare();
		a = AppStart.signInAndOpen();
		Api api = MuzApplication.getInstance().getVkApi();
		SharedChartsSearchTest.open(a, SharedChartsSearchTest.SEARCH, 0);
		SharedChartsSearchTest.type(a, "queen");
		ListView l = SharedChartsSearchTest.rows(a, 4);
		// Popup item 1 on row 2 adds the song; the added song must be the first entry of my audio,
		// which grows to six.
		SharedChartsSearchTest.popup(l, 2, 1);
		deliver(R.string.added);
		Audio mine = api.getAudio(0, 0, null, 0, 1).get(0);
		assertEquals("Don't Stop Me Now", mine.title);
		assertEquals(6, api.getAudio(0, 0, null, 0, 100).size());
		// Popup item 2 shares the song on row 3, which must become the first wall post's audio.
		SharedChartsSearchTest.popup(l, 3, 2);
		deliver(R.string.sharedtoast);
		assertEquals("We Will Rock You", api.getWallMessages(0, 1, 0).get(0).attachments.get(0).audio.title);
		assertEquals("Stand-in lyrics for a long song\nin several parts", lyrics(l, 1));
		assertEquals("No lyrics found", lyrics(l, 2));

		// Tapping row 0 starts playback once its command reaches the service, after which the
		// player panel shows the singer.
		l.performItemClick(null, 0, 0);
		AppStart.idleUntil(() -> false, 200);
		AppStart.deliverCommands();
		TextView singer = (TextView) a.findViewById(R.id.play_audio_singer);
		assertTrue(AppStart.idleUntil(() -> "Queen".equals(singer.getText().toString()), 5000));
		// a finger held on the wall button opens the share dialog and posts nothing by itself
		View wall = a.findViewById(R.id.player_add_to_wall);
		// Both events share the same down time. The idle runs past the long-press timeout, plus
		// 200 ms, before the finger is lifted.
		long down = SystemClock.uptimeMillis();
		wall.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		wall.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		AppStart.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 2000);
		// Nothing may be started for the service before the dialog is confirmed.
		assertNull(shadowOf(a.getApplication()).peekNextStartedService());
		AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) share.findViewById(R.id.share_message_edit)).setText("For Boris");
		share.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		deliver(R.string.sharedtoast);
		// The post is found by its message and carries the playing song.
		Newsfeed posted = api.searchNews("For Boris", -1, -1, 10, "");
		assertEquals(1, posted.items.size());
		assertEquals("Bohemian Rhapsody", posted.items.get(0).attachments.get(0).audio.title);
	}

	@Test
	public void aLongPressedCompatListRowIsCheckedAndReported() {
		AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		CompatList list = new CompatList(host);
		list.setAdapter(new ArrayAdapter<>(host, android.R.layout.simple_list_item_1, new String[] {"Hello", "Yesterday"}));
		List<Integer> heard = new ArrayList<>();
		// The action bar for the action mode comes from the host's support action bar.
		list.setToolBarRetriever(host::getSupportActionBar);
		list.setMultiChoiceModeListener(new CompatList.MultiChoiceModeListener() {
			public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
				heard.add(checked ? position : -1);
			}
			public boolean onCreateActionMode(ActionMode mode, Menu menu) { return true; }
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return false; }
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) { return false; }
			public void onDestroyActionMode(ActionMode mode) {}
		});
		// A long click on row 1 must check it and report position 1 exactly once.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		assertTrue(list.isItemChecked(1));
		assertEquals(Arrays.asList(1), heard);
	}

	@Test
	public void playlistChoiceClosesItsCursor() {
		// An empty id list is enough to build the screen; destroying the screen must close the
		// adapter's cursor.
		Intent pick = new Intent().putIntegerArrayListExtra("idslist", new ArrayList<>());
		ActivityController<PlayListChoiceActivity> shown = Robolectric.buildActivity(PlayListChoiceActivity.class, pick).setup();
		Cursor playlists = ((CursorAdapter) shown.get().getListAdapter()).getCursor();
		shown.pause().stop().destroy();
		assertTrue(playlists.isClosed());
	}
}
