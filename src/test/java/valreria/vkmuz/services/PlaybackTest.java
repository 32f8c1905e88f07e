/*
 * Tests playback end to end through the running service and Robolectric's shadowed MediaPlayer.
 * They also test parts alone: StreamLoader against one-shot loopback servers, PlayListController
 * with no current track, and PlayerModule's shutdown. A create listener collects every MediaPlayer
 * shadow into players, so tests can read state, position and data source. The current activity
 * sits in the static a because the static helpers playing and click read it. playFirstRow is
 * public for other test classes, and it resets players and registers the listener before sign-in
 * so index 0 is the first player that test creates.
 */
package valreria.vkmuz.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;
import valreria.vkmuz.AppStart;
import valreria.vkmuz.thread.BackgroundTasksExecutor;
import valreria.vkmuz.thread.Worker;
import valreria.vkmuz.R;
import valreria.vkmuz.RES;
import valreria.vkmuz.DB.contentprovider.ContractsCached;
import valreria.vkmuz.DB.contentprovider.ContractsPlayList;
import valreria.vkmuz.DB.contentprovider.ContractsPlayer;
import valreria.vkmuz.activities.VKMuz;
import valreria.vkmuz.common.Extension;
import valreria.vkmuz.enums.RepeatState;
import valreria.vkmuz.media.NDPlayer;
import valreria.vkmuz.media.ndplayer.StreamLoader;
import valreria.vkmuz.media.ndplayer.StreamLoaderListener;
import valreria.vkmuz.services.modules.PlayListController;
import valreria.vkmuz.services.modules.PlayerInfoHolder;
import valreria.vkmuz.services.modules.PlayerModule;

/**
 * Playback from a list row through VKServiceHelper, VKMusicService, PlayerModule, NDPlayer and
 * StreamLoader, with the player panel (PlayerControls) as the UI.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	/** The device's media players the app created, in order. */
	public static final List<ShadowMediaPlayer> players = new ArrayList<>();
	/**
	 * Static so the static helpers can reach it; set by playFirstRow and by the restart test.
	 */
	static VKMuz a;

	/**
	 * Opens the app, taps the first row of My audio and waits until it plays with the pause button
	 * shown.
	 */
	public static VKMuz playFirstRow() throws Exception {
		// Cleared before the new listener is set, so players from an earlier test never shift
		// index 0.
		players.clear();
		AppStart.prepare();
		// Registered before signInAndOpen so players the service creates during startup are
		// recorded too.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
		a = AppStart.signInAndOpen();
		ListView l = (ListView) a.findViewById(R.id.results_list);
		AppStart.idleUntil(() -> l.getCount() > 0, 5000);
		shadowOf(l).performItemClick(0);
		AppStart.deliverCommands();
		// Up to 20 s for the first row, Hello, to play with the pause icon shown.
		assertTrue(AppStart.idleUntil(() -> playing("Hello") && icon(a, R.id.player_play_button) == RES.DRAWABLE_PLAYER_PAUSE_BUTTON, 20000));
		return a;
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The resource the image shows, 0 for none yet. */
	public static int icon(View root, int id) {
		Drawable d = ((ImageView) root.findViewById(id)).getDrawable();
		// getCreatedFromResId gives the resource id the drawable was loaded from, which is
		// compared with the RES drawable constants.
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	public static int icon(Activity a, int id) {
		return icon(a.getWindow().getDecorView(), id);
	}

	/** The player plays and the panel shows this title. */
	public static boolean playing(String title) {
		// Only the first player created is checked, together with the big title label of the
		// panel.
		return !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED && text(a, R.id.play_audio_title_big).equals(title);
	}

	private static boolean click(int id, BooleanSupplier done) throws Exception {
		// the player's next and previous buttons take one press per 400 ms
		Thread.sleep(450);
		a.findViewById(id).performClick();
		AppStart.deliverCommands();
		// Returns the wait's result so a caller can assert it; a condition of true just presses
		// without waiting for anything.
		return AppStart.idleUntil(done, 10000);
	}

	@Test
	public void playRowStreamsIntoCacheAndShows() throws Exception {
		playFirstRow();
		// The streamed copy in ndcache must equal the sample byte for byte, so the stream was
		// cached in full.
		File cache = new File(Extension.getAudioFolderPath() + "ndcache").listFiles()[0];
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/media/sample.mp3").toPath()), Files.readAllBytes(cache.toPath()));
		Cursor c = a.getContentResolver().query(ContractsPlayer.CONTENT_URI, null, null, null, null);
		c.moveToFirst();
		assertEquals("Hello", c.getString(c.getColumnIndex("title")));
		assertEquals(1, c.getInt(c.getColumnIndex("isplaying")));
		c.close();
		assertEquals("Adele", text(a, R.id.play_audio_singer));
		// The remaining-time label must reach 3:35 for the sample.
		assertTrue(AppStart.idleUntil(() -> text(a, R.id.player_time_to).equals("3:35"), 3000));
	}

	@Test
	public void pauseResumeSeekNextPrevious() throws Exception {
		playFirstRow();
		ShadowMediaPlayer mp = players.get(0);
		// The play button toggles: the first press pauses and shows the play icon, and the second
		// resumes with the pause icon.
		assertTrue(click(R.id.player_play_button, () -> mp.getState() == ShadowMediaPlayer.State.PAUSED && icon(a, R.id.player_play_button) == RES.DRAWABLE_PLAYER_PLAY_BUTTON));
		assertTrue(click(R.id.player_play_button, () -> playing("Hello") && icon(a, R.id.player_play_button) == RES.DRAWABLE_PLAYER_PAUSE_BUTTON));
		SeekBar bar = (SeekBar) a.findViewById(R.id.player_seek_bar);
		// the thumb stays where it is dragged while playback updates keep arriving
		shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
		// Progress 60 must lead to a position of at least 60000 ms and a 1:00 label, so the bar
		// works in seconds.
		bar.setProgress(60);
		// A 1.5 s pause while playback updates keep arriving; the drag position must survive them.
		AppStart.idleUntil(() -> false, 1500);
		assertEquals(60, bar.getProgress());
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		AppStart.deliverCommands();
		assertTrue(AppStart.idleUntil(() -> mp.getCurrentPositionRaw() >= 60000 && text(a, R.id.player_time_last).equals("1:00"), 5000));
		assertTrue(click(R.id.player_next_button, () -> playing("Bohemian Rhapsody")));
		assertTrue(click(R.id.player_previous_button, () -> playing("Hello")));
	}

	/** Plays the current track to its end. */
	private boolean completeTo(String title) {
		// Advances the main looper's clock 216 s, past the 3:35 (215 s) length shown, so the
		// shadow player reaches its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(216));
		return AppStart.idleUntil(() -> playing(title), 5000);
	}

	/** Titles of the play queue in shuffled order, once every row has its place. */
	private List<String> shuffled() {
		List<String> t = new ArrayList<>();
		// Sorted by playorder; a row whose playorder is still 0 has no place yet, so the method
		// returns null until every row has one.
		Cursor c = a.getContentResolver().query(ContractsPlayList.CONTENT_URI, null, null, null, "playorder");
		while (c.moveToNext()) {
			t.add(c.getInt(c.getColumnIndex("playorder")) == 0 ? null : c.getString(c.getColumnIndex("title")));
		}
		c.close();
		return t.contains(null) ? null : t;
	}

	/** Waits for the tasks an app executor already holds: it runs them one at a time, in order. */
	private static void drain(Consumer<Runnable> executor) throws Exception {
		// Queues a latch countdown behind the executor's tasks; because they run one at a time in
		// order, reaching it means the earlier tasks have finished, within 5 s.
		CountDownLatch done = new CountDownLatch(1);
		executor.accept(done::countDown);
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	@Test
	public void autoAdvanceRepeatShuffle() throws Exception {
		playFirstRow();
		// With repeat off, the end of the first track moves on to the second.
		assertTrue(completeTo("Bohemian Rhapsody"));
		assertTrue(click(R.id.player_previous_button, () -> playing("Hello")));
		// One press turns on repeat of the list, and previous from the first track then wraps to
		// the last track, Someone Like You.
		a.findViewById(R.id.player_repeat_btn).performClick();
		assertEquals(RES.DRAWABLE_PLAYER_REPEAT_ACTIVE, icon(a, R.id.player_repeat_btn));
		assertTrue(click(R.id.player_previous_button, () -> playing("Someone Like You")));
		// A second press turns on repeat of one track, so completing it plays the same title
		// again.
		a.findViewById(R.id.player_repeat_btn).performClick();
		assertEquals(RES.DRAWABLE_PLAYER_REPEATONE_ACTIVE, icon(a, R.id.player_repeat_btn));
		assertTrue(completeTo("Someone Like You"));
		// Two more presses move the repeat state on before shuffle is turned on.
		a.findViewById(R.id.player_repeat_btn).performClick();
		a.findViewById(R.id.player_repeat_btn).performClick();
		assertTrue(click(R.id.player_shuffle_btn, () -> true));
		// Lets the background work queued by the shuffle press finish before a row is picked.
		drain(BackgroundTasksExecutor.getInstance()::execute);
		// a list picked while shuffling gets a shuffled queue of its own
		shadowOf((ListView) a.findViewById(R.id.results_list)).performItemClick(0);
		AppStart.deliverCommands();
		// Waits for Worker's queued tasks, which build the new queue, before checking playback.
		drain(Worker.getInstance()::execute);
		assertTrue(AppStart.idleUntil(() -> playing("Hello"), 5000));
		List<String> order = shuffled();
		// Next title in shuffled order with wrap-around: if Hello is last of five, the index is (4
		// + 1) % 5 = 0.
		String next = order.get((order.indexOf("Hello") + 1) % order.size());
		assertTrue(click(R.id.player_next_button, () -> playing(next)));
	}

	@Test
	public void resumeAfterRestartPlaysTheLastTrack() throws Exception {
		// A last track is written to the player provider before startup, with its source on the
		// shared stub server and a duration of 3000.
		ContentValues last = new ContentValues();
		last.put("aid", 1);
		last.put("ownerid", 100);
		last.put("title", "Hello");
		last.put("artist", "Adele");
		last.put("path", "http://127.0.0.1:" + StubServer.getShared().getPort() + "/media/sample.mp3");
		last.put("duration", 3000);
		RuntimeEnvironment.getApplication().getContentResolver().update(ContractsPlayer.CONTENT_URI, last, null, null);
		AppStart.prepare();
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
		a = AppStart.signInAndOpen();
		// The panel must show the stored title at startup, before any play.
		assertEquals("Hello", text(a, R.id.play_audio_title_big));
		assertTrue(click(R.id.player_play_button, () -> playing("Hello")));
		Cursor c = a.getContentResolver().query(ContractsPlayer.CONTENT_URI, null, null, null, null);
		c.moveToFirst();
		// Playing the stored track must keep its stored duration of 3000.
		assertEquals(3000, c.getLong(c.getColumnIndex("duration")));
		c.close();
	}

	/**
	 * Inserts a cached-file row for owner 100 with the given aid and path.
	 */
	private static void cache(int aid, String path) {
		ContentValues v = new ContentValues();
		v.put("aid", aid);
		v.put("ownerid", 100);
		v.put("path", path);
		RuntimeEnvironment.getApplication().getContentResolver().insert(ContractsCached.CONTENT_URI, v);
	}

	@Test
	public void cachedTrackPlaysItsFileAndAMissingFileFallsBackToTheStream() throws Exception {
		// aid 1 gets a real local copy of the sample, while aid 2's cached path names a file that
		// does not exist.
		File hello = new File(Extension.getAudioFolderPath() + "Hello.mp3");
		hello.getParentFile().mkdirs();
		Files.copy(new File("stubs/data/media/sample.mp3").toPath(), hello.toPath());
		cache(1, hello.getPath());
		cache(2, Extension.getAudioFolderPath() + "gone.mp3");
		playFirstRow();
		// The first track plays straight from its local file, so no ndcache folder is created.
		assertEquals(DataSource.toDataSource(hello.getPath()), players.get(0).getDataSource());
		assertFalse(new File(Extension.getAudioFolderPath() + "ndcache").exists());
		assertTrue(AppStart.idleUntil(() -> icon(a, R.id.player_load) == RES.DRAWABLE_PLAYER_CACHED_BUTTON, 3000));
		// The second track's cached file is missing, so it streams into one ndcache file, and only
		// one of the two inserted cached rows is left.
		assertTrue(click(R.id.player_next_button, () -> playing("Bohemian Rhapsody")));
		assertEquals(1, new File(Extension.getAudioFolderPath() + "ndcache").list().length);
		Cursor c = a.getContentResolver().query(ContractsCached.CONTENT_URI, null, null, null, null);
		assertEquals(1, c.getCount());
		c.close();
	}

	/** A loopback server that answers each request with the next reply and closes it. */
	private static String server(String... replies) throws IOException {
		ServerSocket server = new ServerSocket(0);
		new Thread(() -> {
			for (String reply : replies) {
				try (Socket s = server.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
					while (!request.readLine().isEmpty()) {
					}
					s.getOutputStream().write(reply.getBytes(StandardCharsets.ISO_8859_1));
				} catch (IOException e) {
				}
			}
		}).start();
		return "http://127.0.0.1:" + server.getLocalPort() + "/a.mp3";
	}

	/**
	 * Written by the loader's listener on the loader thread and read after join.
	 */
	private static String loaded;

	/** The file a StreamLoader leaves within 5 s, and the last progress it reported. */
	private static String load(String url) throws Exception {
		File file = new File(Files.createTempDirectory("load").toFile(), "a.mp3");
		loaded = null;
		StreamLoader loader = new StreamLoader(file.getPath(), url, new StreamLoaderListener() {
			public void onProgressChange(String url, long loadedSize, long size, boolean frame, String id) {
				loaded = loadedSize + "/" + size;
			}
			public void onLoadStart(StreamLoader loader) {
			}
			public void onLoadEnd(StreamLoader loader) {
			}
			public void onDownloadError(StreamLoader loader, String error) {
			}
		});
		Thread t = new Thread(loader);
		t.start();
		t.join(5000);
		loader.cancel();
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1) + " " + loaded;
	}

	@Test
	public void streamWithoutLengthOrRangeLoadsWhole() throws Exception {
		String body = "0123456789";
		// With neither Content-Length nor Range, the whole body is stored and the reported size is
		// the 10 bytes read.
		assertEquals(body + " 10/10", load(server("HTTP/1.1 200 OK\r\nConnection: close\r\n\r\n" + body)));
		// the first reply breaks off after 5 bytes; the retry's Range is ignored with a whole 200
		String head = "HTTP/1.1 200 OK\r\nContent-Length: 10\r\nConnection: close\r\n\r\n";
		assertEquals(body + " 10/10", load(server(head + "01234", head + body)));
	}

	@Test
	public void repeatOneWithNoTrackGivesNone() {
		ContentValues v = new ContentValues();
		// Repeat-one is stored through the progress URI while there is no current track.
		v.put("repeatactive", RepeatState.REPEATONE.toInt());
		RuntimeEnvironment.getApplication().getContentResolver().update(ContractsPlayer.CONTENT_URI_PROGRESS, v, null, null);
		PlayListController list = new PlayListController(RuntimeEnvironment.getApplication());
		// With no track, both next and previous give null instead of repeating anything.
		assertNull(list.next(null));
		assertNull(list.previous(null));
	}

	@Test
	public void slowSourceHoldsNoCommandAndDestroyEndsTheModule() throws Exception {
		AppStart.prepare();
		AppStart.signInAndOpen();
		PlayerModule module = AppStart.service.get().getPlayerModule();
		// Accepts the connection but never answers; the 5 s accept timeout makes the test fail
		// instead of hanging if no request comes.
		ServerSocket silent = new ServerSocket(0);
		silent.setSoTimeout(5000);
		// a source that does not answer; the lookup after it finds the track by its ids
		PlayerInfoHolder h = new PlayerInfoHolder();
		h.aid = 1;
		h.ownerId = 100;
		h.title = "Hello";
		h.artist = "Adele";
		h.source = "http://127.0.0.1:" + silent.getLocalPort() + "/slow.mp3";
		module.play(h);
		// Accepting proves the request is pending, and stopHandle must then return within 3 s even
		// though the source never answers.
		try (Socket probe = silent.accept()) {
			long start = System.currentTimeMillis();
			module.stopHandle();
			assertTrue(System.currentTimeMillis() - start < 3000);
			// Destroying the service must shut down both of the module's executors, read here by
			// reflection.
			AppStart.service.destroy();
			assertTrue(((ExecutorService) ReflectionHelpers.getField(module, "executor")).isShutdown());
			assertTrue(((ExecutorService) ReflectionHelpers.getField(module, "backgroundWorker")).isShutdown());
		}
		silent.close();
		// the lookup that ends after the destroy sets no source on the reset player
		assertTrue(((ExecutorService) ReflectionHelpers.getField(module, "executor")).awaitTermination(15, TimeUnit.SECONDS));
		assertEquals(NDPlayer.State.IDLE, ((NDPlayer) ReflectionHelpers.getField(module, "player")).getState());
	}
}
