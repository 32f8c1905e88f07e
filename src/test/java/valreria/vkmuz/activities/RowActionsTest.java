package valreria.vkmuz.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import valreria.vkmuz.AppStart;
import valreria.vkmuz.MuzApplication;
import valreria.vkmuz.R;
import valreria.vkmuz.fragments.SharedChartsSearchTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RowActionsTest {
	VKMuz a;

	/** Hands the commands started so far to the service and waits for its toast. */
	void deliver(int toast) {
		ShadowToast.reset();
		AppStart.idleUntil(() -> false, 200);
		AppStart.deliverCommands();
		assertTrue(AppStart.idleUntil(() -> a.getString(toast).equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	String lyrics(ListView l, int i) {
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
		SharedChartsSearchTest.popup(l, 2, 1);
		deliver(R.string.added);
		Audio mine = api.getAudio(0, 0, null, 0, 1).get(0);
		assertEquals("Don't Stop Me Now", mine.title);
		assertEquals(6, api.getAudio(0, 0, null, 0, 100).size());
		SharedChartsSearchTest.popup(l, 3, 2);
		deliver(R.string.sharedtoast);
		assertEquals("We Will Rock You", api.getWallMessages(0, 1, 0).get(0).attachments.get(0).audio.title);
		assertEquals("Stand-in lyrics for a long song\nin several parts", lyrics(l, 1));
		assertEquals("No lyrics found", lyrics(l, 2));

		l.performItemClick(null, 0, 0);
		AppStart.idleUntil(() -> false, 200);
		AppStart.deliverCommands();
		TextView singer = (TextView) a.findViewById(R.id.play_audio_singer);
		assertTrue(AppStart.idleUntil(() -> "Queen".equals(singer.getText().toString()), 5000));
		a.findViewById(R.id.player_add_to_wall).performLongClick();
		AppStart.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 2000);
		AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) share.findViewById(R.id.share_message_edit)).setText("For Boris");
		share.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		deliver(R.string.sharedtoast);
		Newsfeed posted = api.searchNews("For Boris", -1, -1, 10, "");
		assertEquals(1, posted.items.size());
		assertEquals("Bohemian Rhapsody", posted.items.get(0).attachments.get(0).audio.title);
	}
}
