/*
 * Tests the AUDIO pager's tabs for user 100: My Audio, albums, recommendations, wall and cached,
 * on stub data that is either the default or written by useData to a temp file named in the
 * vk.stub.data property. openTab clicks a tab and returns its list, shows waits on a row count,
 * and text builds a row view to read one field. Two tests start the screen twice to check that the
 * second start reuses stored rows and pages on from the right offset, and one runs a local HTTP
 * server to control when a track's length arrives.
 */
package valreria.vkmuz.fragments;

import android.content.ContentValues;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import valreria.vkmuz.AppStart;
import valreria.vkmuz.DB.contentprovider.ContractsCached;
import valreria.vkmuz.R;
import valreria.vkmuz.activities.VKMuz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1-5: the AUDIO screen's tabs for the signed-in user (100 in stubs/data/vk.json).
 */
@RunWith(RobolectricTestRunner.class)
public class MyAudioListsTest {

	@Before
	public void prepare() throws Exception {
		AppStart.prepare();
	}

	static PagerAudioFragment audioScreen(VKMuz vkMuz) {
		return (PagerAudioFragment) vkMuz.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/**
	 * The tab strip's first child holds one view per tab, clicked by index; the list id then
	 * follows the tab: 1 is playlists_list, 4 cached_list, any other results_list.
	 */
	static ListView openTab(PagerAudioFragment screen, int tab) {
		((ViewGroup) screen.mSlidingTabLayout.getChildAt(0)).getChildAt(tab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) screen.fragments.get(tab).getView().findViewById(tab == 1 ? R.id.playlists_list : tab == 4 ? R.id.cached_list : R.id.results_list);
	}

	/**
	 * Waits up to 15 seconds for exactly count rows, and returns false if the count never matches.
	 */
	static boolean shows(ListView list, int count) {
		return AppStart.idleUntil(() -> list.getCount() == count, 15000);
	}

	/**
	 * Builds a fresh row from the adapter instead of reading a child, so rows off screen, such as
	 * index 100, can be read.
	 */
	static String text(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void myAudioListsTheUsersTracks() {
		ListView list = openTab(audioScreen(AppStart.signInAndOpen()), 0);
		assertTrue(shows(list, 5));
		assertEquals("Hello", text(list, 0, R.id.result_item_title));
		assertEquals("Someone Like You", text(list, 4, R.id.result_item_title));
	}

	/**
	 * The track's server answers its length only when let: the row is shown first without a
	 * bitrate, which then comes from the background lookup.
	 */
	@Test
	public void bitrateFoundLaterShowsOnTheRow() throws Exception {
		// Port 0 takes any free port on the loopback address, with a backlog of 5.
		ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		CountDownLatch answer = new CountDownLatch(1);
		Thread serve = new Thread(() -> {
			try {
				while (true) {
					Socket s = server.accept();
					// Each connection is held until the latch opens, so the row is laid out before
					// any length is known.
					answer.await();
					// 12000 bytes over the track's 3 seconds gives 12000 × 8 / 3 = 32000 bits per
					// second, the 32 kbps checked below.
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 12000\r\n\r\n".getBytes("US-ASCII"));
					s.close();
				}
			} catch (Exception e) {
			}
		});
		// Daemon, so the blocked thread cannot keep the test JVM alive.
		serve.setDaemon(true);
		serve.start();
		File file = File.createTempFile("vkdata", ".json");
		Files.write(file.toPath(), ("{\"user_id\": 100, \"users\": [{\"uid\": 100, \"first_name\": \"A\"}], \"audios\": [{\"aid\": 1, \"owner_id\": 100,"
				+ " \"artist\": \"A\", \"title\": \"T1\", \"duration\": 3, \"url\": \"http://127.0.0.1:" + server.getLocalPort() + "/1.mp3\"}]}").getBytes());
		// As in useData, the property names the data file, so this sign-in gets one track whose
		// url points at the local server.
		System.setProperty("vk.stub.data", file.getPath());
		ListView list = openTab(audioScreen(AppStart.signInAndOpen()), 0);
		assertTrue(AppStart.idleUntil(() -> list.getChildCount() == 1, 15000));
		TextView bitrate = (TextView) list.getChildAt(0).findViewById(R.id.bitrate_text);
		// The bitrate must stay hidden while the server holds back the length.
		assertFalse(bitrate.isShown());
		answer.countDown();
		assertTrue(AppStart.idleUntil(() -> bitrate.isShown() && "32 kbps".equals(bitrate.getText().toString()), 5000));
		server.close();
	}

	@Test
	public void albumsTabListsAlbumsAndOpensOnesAudio() {
		VKMuz vkMuz = AppStart.signInAndOpen();
		ListView albums = openTab(audioScreen(vkMuz), 1);
		assertTrue(shows(albums, 2));
		assertEquals("Adele", text(albums, 0, R.id.album_name));
		albums.performItemClick(albums.getAdapter().getView(0, null, albums), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		PlayListPagerFragment album = (PlayListPagerFragment) vkMuz.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		assertTrue(shows(album.getListView(), 2));
		assertEquals("Someone Like You", text(album.getListView(), 1, R.id.result_item_title));
		assertEquals("Adele", vkMuz.getSupportActionBar().getTitle());
	}

	@Test
	public void recommendationsTabListsTracksOfTheUsersArtists() {
		ListView list = openTab(audioScreen(AppStart.signInAndOpen()), 2);
		assertTrue(shows(list, 4));
		assertEquals("Don't Stop Me Now", text(list, 0, R.id.result_item_title));
	}

	@Test
	public void wallTabListsAudioOfTheUsersPosts() {
		ListView list = openTab(audioScreen(AppStart.signInAndOpen()), 3);
		assertTrue(shows(list, 2));
		assertEquals("Yesterday", text(list, 1, R.id.result_item_title));
	}

	@Test
	public void cachedTabListsTheOwnersTracksAndFilters() {
		// Two rows belong to user 100 and one to 101, so the tab lists 2; "ADEL" in capitals must
		// still match the Adele row, leaving only Hello.
		String[][] cached = {{"100", "Adele", "Hello"}, {"100", "Queen", "Bohemian Rhapsody"}, {"101", "Adele", "Skyfall"}};
		for (String[] row : cached) {
			ContentValues v = new ContentValues();
			v.put("ownerid", row[0]);
			v.put("aid", 1);
			v.put("artist", row[1]);
			v.put("title", row[2]);
			v.put("path", "cached.mp3");
			RuntimeEnvironment.getApplication().getContentResolver().insert(ContractsCached.CONTENT_URI, v);
		}
		VKMuz vkMuz = AppStart.signInAndOpen();
		ListView list = openTab(audioScreen(vkMuz), 4);
		assertEquals(2, list.getCount());
		Toolbar toolbar = (Toolbar) vkMuz.findViewById(R.id.toolbar);
		((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("ADEL", false);
		assertTrue(shows(list, 1));
		assertEquals("Hello", text(list, 0, R.id.result_item_title));
	}

	/**
	 * Writes a data file for user 100 with tracks T1..Tn and the given wall posts.
	 */
	static void useData(int tracks, String wall) throws Exception {
		StringBuilder data = new StringBuilder("{\"user_id\": 100, \"users\": [{\"uid\": 100, \"first_name\": \"A\"}], \"audios\": [");
		// Every entry after the first is preceded by a comma; the tracks carry no url or duration.
		for (int i = 1; i <= tracks; i++) {
			data.append(i > 1 ? "," : "").append("{\"aid\": " + i + ", \"owner_id\": 100, \"artist\": \"A\", \"title\": \"T" + i + "\"}");
		}
		File file = File.createTempFile("vkdata", ".json");
		Files.write(file.toPath(), (data + "], \"wall\": [" + wall + "]}").getBytes());
		System.setProperty("vk.stub.data", file.getPath());
	}

	/**
	 * 150 tracks come in pages of 100; a second start within a day shows the stored 100 and pages
	 * on from there to the empty end.
	 */
	@Test
	public void reusedSessionPagesOnAfterStoredRows() throws Exception {
		// The 150 tracks come as a page of 100 and then one of 50.
		useData(150, "");
		VKMuz first = AppStart.signInAndOpen();
		assertTrue(shows(openTab(audioScreen(first), 0), 100));
		// Finishing the first screen before the second sign-in means the second start shows the
		// 100 rows the first one stored.
		first.finish();
		ListView list = openTab(audioScreen(AppStart.signInAndOpen()), 0);
		assertEquals(100, list.getCount());
		// Selecting the last row asks for the next page, bringing the count to 150 with T101 at
		// index 100.
		list.setSelection(99);
		assertTrue(shows(list, 150));
		assertEquals("T101", text(list, 100, R.id.result_item_title));
		list.setSelection(149);
		// At the true end the count must stay 150, so this wait is expected to time out after 500
		// ms.
		assertFalse(AppStart.idleUntil(() -> list.getCount() != 150, 500));
	}

	/**
	 * The wall pages by post: of 60 posts only the even ones carry a track, so the first page of
	 * 50 posts gives 25 rows, and a second start must not take 25 for the post offset.
	 */
	@Test
	public void reusedWallPagesByPostWithoutRepeats() throws Exception {
		StringBuilder wall = new StringBuilder();
		for (int i = 1; i <= 60; i++) {
			// Even posts attach track audio100_i and odd ones attach nothing, so posts 2, 4 … 50
			// make the first page's 25 rows.
			wall.append(i > 1 ? "," : "").append("{\"id\": " + i + ", \"owner_id\": 100, \"attachments\": [" + (i % 2 == 0 ? "\"audio100_" + i + "\"" : "") + "]}");
		}
		useData(60, wall.toString());
		VKMuz first = AppStart.signInAndOpen();
		assertTrue(shows(openTab(audioScreen(first), 3), 25));
		first.finish();
		ListView list = openTab(audioScreen(AppStart.signInAndOpen()), 3);
		assertTrue(shows(list, 25));
		list.setSelection(24);
		// Paging on from post 50 reads posts 51 to 60 and adds their 5 even ones, 30 rows with T52
		// at index 25; with 25 as the post offset, posts 26 to 50 would repeat and index 25 would
		// hold T26.
		assertTrue(shows(list, 30));
		assertEquals("T52", text(list, 25, R.id.result_item_title));
	}
}
