/*
 * Tests caching audio files to the audio folder. The first test caches one track through the
 * player's load button and then several through the list's batch action. The second uses a local
 * HTTP server that releases bytes only as the test allows. That lets the notification, the queue
 * screen's progress bar and removal be checked while a download is still running. cached() and
 * progress() read the cached and downloads content providers, and vk.stub.data points at a temp
 * file only until the Api has read it.
 */
package valreria.vkmuz.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import valreria.vkmuz.AppStart;
import valreria.vkmuz.DB.contentprovider.ContractsCached;
import valreria.vkmuz.DB.contentprovider.ContractsDownloads;
import valreria.vkmuz.R;
import valreria.vkmuz.activities.VKMuz;
import valreria.vkmuz.common.Extension;
import valreria.vkmuz.fragments.AudioLoadingFragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	@Test
	public void loadOneFromPlayerAndManyFromList() throws Exception {
		AppStart.prepare();
		VKMuz vkMuz = AppStart.signInAndOpen();
		// At least five rows must be loaded before row indexes are used.
		assertTrue(AppStart.idleUntil(() -> list(vkMuz) != null && list(vkMuz).getCount() >= 5, 5000));
		ListView list = list(vkMuz);
		// one: play a row, then the player's load button
		shadowOf(list).performItemClick(1);
		AppStart.deliverCommands();
		assertTrue(AppStart.idleUntil(() -> "Bohemian Rhapsody".equals(((TextView) vkMuz.findViewById(R.id.play_audio_title)).getText().toString()), 5000));
		vkMuz.findViewById(R.id.player_load).performClick();
		AppStart.deliverCommands();
		assertTrue(AppStart.idleUntil(() -> cached().size() == 1, 10000));
		// The file is named after the track title with .mp3, inside Extension's audio folder.
		assertEquals(Extension.getAudioFolderPath() + "Bohemian Rhapsody.mp3", cached().get(0));
		// the playing track is now cached: the button no longer loads
		assertTrue(AppStart.idleUntil(() -> !vkMuz.findViewById(R.id.player_load).hasOnClickListeners(), 5000));
		// many: the list's "Load", then the action mode's check-all and "Load"
		AppStart.menu(vkMuz, 'L');
		AppStart.actionItem(list, 'A');
		AppStart.actionItem(list, 'L');
		AppStart.deliverCommands();
		// Loading the whole list brings the cached rows to six.
		assertTrue(AppStart.idleUntil(() -> cached().size() == 6, 20000));
		// Every file must have the stub sample's size, so each download completed and none stopped
		// partway.
		for (String path : cached()) {
			assertEquals(new File("stubs/data/media/sample.mp3").length(), new File(path).length());
		}
	}

	@Test
	public void queueFromNotificationShowsProgressAndRemoveCancels() throws Exception {
		AppStart.prepare();
		// the first audio's file comes from a server that sends its 3 MB only as far as allowed
		AtomicInteger allowed = new AtomicInteger();
		// Port 0 picks any free port; the socket is bound to loopback with a backlog of 5.
		ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		// Accepts on a daemon thread and serves each connection on its own daemon thread, so a
		// stalled transfer never keeps the JVM alive; the empty catch ends the loop once
		// server.close makes accept throw.
		daemon(() -> {
			try {
				while (true) {
					Socket s = server.accept();
					daemon(() -> serve(s, allowed));
				}
			} catch (Exception e) {
			}
		});
		JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/data/vk.json").toPath()), "UTF-8"));
		// Only the first audio's url is pointed at the slow server; the others keep their stub
		// URLs.
		data.getJSONArray("audios").getJSONObject(0).put("url", "http://127.0.0.1:" + server.getLocalPort() + "/slow.mp3");
		File dataFile = File.createTempFile("vkdata", ".json");
		Files.write(dataFile.toPath(), data.toString().getBytes("UTF-8"));
		System.setProperty("vk.stub.data", dataFile.getPath());

		VKMuz vkMuz = AppStart.signInAndOpen();
		assertTrue(AppStart.idleUntil(() -> list(vkMuz) != null && list(vkMuz).getCount() >= 5, 5000));
		// the Api has read its data; later tests get the shared file
		System.setProperty("vk.stub.data", "stubs/data/vk.json");
		AppStart.menu(vkMuz, 'L');
		AppStart.actionItem(list(vkMuz), 'L');
		AppStart.deliverCommands();
		// Releases 1,000,000 of the 3,000,000 bytes so the download is stuck partway.
		allowed.set(1000000);
		assertTrue(AppStart.idleUntil(() -> progress() > 0, 10000));
		// leaving the screen brings the caching notification
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(vkMuz);
		AppStart.deliverCommands();
		NotificationManager nm = (NotificationManager) vkMuz.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(AppStart.idleUntil(() -> shadowOf(nm).getAllNotifications().size() == 1, 5000));
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		// The notification's saved content intent is replayed to build a second activity, which
		// must open on the download queue.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		VKMuz queue = Robolectric.buildActivity(VKMuz.class, open).setup().get();
		AppStart.deliverCommands();
		// The wait also requires the notification to be gone once the queue is shown.
		assertTrue(AppStart.idleUntil(() -> queue.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof AudioLoadingFragment
				&& list(queue).getChildCount() == 1 && shadowOf(nm).getAllNotifications().isEmpty(), 5000));
		ListView list = list(queue);
		ProgressBar bar = (ProgressBar) list.getChildAt(0).findViewById(R.id.download_progress_load);
		int first = bar.getProgress();
		assertTrue(first > 0);
		// Raising the limit to 2,000,000 lets the transfer move on, so the row's bar must pass its
		// first value.
		allowed.set(2000000);
		assertTrue(AppStart.idleUntil(() -> bar.getProgress() > first, 10000));
		// remove the row: its download stops and leaves no file
		AppStart.menu(queue, 'R');
		AppStart.actionItem(list, 'R');
		assertTrue(AppStart.idleUntil(() -> list.getCount() == 0, 5000));
		// Letting the rest through after removal checks that no file shows up later from the
		// cancelled transfer.
		allowed.set(3000000);
		assertTrue(AppStart.idleUntil(() -> new File(Extension.getAudioFolderPath()).list().length == 0, 5000));
		assertEquals(0, cached().size());
		// leaving the queue closes its rows
		Cursor rows = ((android.support.v4.widget.CursorAdapter) list.getAdapter()).getCursor();
		AppStart.drawer(queue, 0);
		assertTrue(AppStart.idleUntil(() -> rows.isClosed(), 5000));
		// Closing the server also ends the accept loop through its exception.
		server.close();
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Skips the request headers up to the blank line, then declares a 3,000,000-byte body and
	 * writes zero bytes in chunks of at most 65536, never past allowed, checking every 10 ms. For
	 * example, with allowed at 1,000,000 and 983,040 sent, the next chunk is 16,960, and then it
	 * waits. Any exception, such as a cancelled download closing the socket, ends the thread
	 * silently.
	 */
	private static void serve(Socket s, AtomicInteger allowed) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII"));
			for (String line = in.readLine(); line != null && line.length() > 0; line = in.readLine()) {
			}
			OutputStream out = s.getOutputStream();
			out.write("HTTP/1.1 200 OK\r\nContent-Type: audio/mpeg\r\nContent-Length: 3000000\r\n\r\n".getBytes("US-ASCII"));
			out.flush();
			for (int sent = 0; sent < 3000000; Thread.sleep(10)) {
				// A zero or negative n means the limit is reached, so nothing is written until
				// allowed grows.
				int n = Math.min(65536, allowed.get() - sent);
				if (n > 0) {
					out.write(new byte[n]);
					sent += n;
				}
			}
			s.close();
		} catch (Exception e) {
		}
	}

	/**
	 * downloaded column of the first downloads row, or 0 when the queue is empty.
	 */
	private static int progress() {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContractsDownloads.CONTENT_URI, new String[]{"downloaded"}, null, null, null);
		int res = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return res;
	}



	private static ListView list(VKMuz vkMuz) {
		return (ListView) vkMuz.findViewById(R.id.results_list);
	}

	/**
	 * Paths of every row in the cached provider, in query order.
	 */
	private static List<String> cached() {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContractsCached.CONTENT_URI, null, null, null, null);
		List<String> res = new ArrayList<String>();
		while (c.moveToNext()) {
			res.add(c.getString(c.getColumnIndex("path")));
		}
		c.close();
		return res;
	}
}
