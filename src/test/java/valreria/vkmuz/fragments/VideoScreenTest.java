/*
 * A single test walks the video screen: it checks the loaded rows, feeds the adapter an extra part
 * during a layout pass, searches, and then follows a tap through VideoActivity to the ACTION_VIEW
 * intent it starts. It reuses SharedChartsSearchTest's navigation, row and search helpers.
 */
package valreria.vkmuz.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.perm.kate.api.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import valreria.vkmuz.AppStart;
import valreria.vkmuz.R;
import valreria.vkmuz.activities.VKMuz;
import valreria.vkmuz.activities.VideoActivity;
import valreria.vkmuz.adapters.VideoAdapter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoScreenTest {

	@Test
	public void videosSearchAndPlay() throws Exception {
		AppStart.prepare();
		VKMuz a = AppStart.signInAndOpen();
		ListView l = SharedChartsSearchTest.open(a, SharedChartsSearchTest.VIDEO, 2);
		TextView title = (TextView) SharedChartsSearchTest.row(l, 1).findViewById(R.id.video_title);
		assertEquals("Guitar lesson", title.getText().toString());
		// a part that comes while the list lays out joins the rows with its notification
		((VideoAdapter) l.getAdapter()).onLoadedNewPart(new ArrayList<>(Arrays.asList((Video) l.getItemAtPosition(0))));
		// Moving the list by one pixel forces a new layout, and idling the main looper lets the
		// adapter's posted notification run before the count is read.
		l.layout(l.getLeft(), l.getTop() + 1, l.getRight(), l.getBottom() + 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, l.getCount());
		SharedChartsSearchTest.type(a, "tribute");
		l = SharedChartsSearchTest.rows(a, 1);
		assertEquals("Queen tribute", ((Video) l.getItemAtPosition(0)).title);
		l.performItemClick(null, 0, 0);
		// The tap only records a start request; that intent is then built into a real
		// VideoActivity so its own code runs.
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), open.getComponent().getClassName());
		Activity video = Robolectric.buildActivity(VideoActivity.class, open).setup().get();
		// VideoActivity starts the player intent and finishes itself; finishing is the signal to
		// read what it started.
		AppStart.idleUntil(() -> video.isFinishing(), 5000);
		Intent play = shadowOf(video).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		// Only the end of the path is compared, so the host part of the URL is not fixed by the
		// test.
		assertTrue(play.getDataString().endsWith("/video/101_1_240.mp4"));
	}
}
