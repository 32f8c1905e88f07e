/*
 * Tests for cover art in lists and in the player. start writes a three-track data file, points the
 * vk.stub.data system property at it and stores the coversdisabled preference before signing in.
 * The tests then watch the rows' cover ImageViews, the cover content provider and the
 * application's broadcast intents. Colors are compared by the top-left pixel of reference PNGs,
 * which needs native graphics mode so that decoded bitmaps hold real pixels. defaultData clears
 * the property after each test, and one test checks Cover's JSON parsing on its own.
 */
package valreria.vkmuz.net;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.graphics.drawable.LayerDrawable;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import valreria.vkmuz.AppStart;
import valreria.vkmuz.DB.contentprovider.ContractsAudioView;
import valreria.vkmuz.DB.contentprovider.ContractsCover;
import valreria.vkmuz.R;
import valreria.vkmuz.activities.VKMuz;
import valreria.vkmuz.fragments.SharedChartsSearchTest;
import valreria.vkmuz.net.lastfm.cover.Cover;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoverTest {
	/**
	 * Top-left pixel colors of the reference images red.png and green.png, set by start.
	 */
	int red, green;

	static int pixel(String file) throws Exception {
		// The path is relative to the working directory the tests run in.
		return BitmapFactory.decodeStream(new FileInputStream("stubs/data/covers/" + file)).getPixel(0, 0);
	}

	/**
	 * Unwraps the shown drawable: the second layer of a LayerDrawable, then the inner drawable of
	 * a DrawableWrapper. It returns 0 when no bitmap is found, so a wait for a color keeps
	 * waiting.
	 */
	static int color(ImageView v) {
		Drawable d = v.getDrawable();
		if (d instanceof LayerDrawable) {
			// Layer 1 is read, not layer 0.
			d = ((LayerDrawable) d).getDrawable(1);
		}
		if (d instanceof DrawableWrapper) {
			d = ((DrawableWrapper) d).getDrawable();
		}
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(0, 0) : 0;
	}

	/**
	 * My audio on a data file whose aids are unique: a track Last.fm knows, one only its artist
	 * known, and one it doesn't know.
	 */
	VKMuz start(boolean coversDisabled) throws Exception {
		AppStart.prepare();
		red = pixel("red.png");
		green = pixel("green.png");
		// A fresh temp file each time, holding three tracks with the distinct aids 31, 32 and 33.
		File data = File.createTempFile("covers", ".json");
		Files.write(data.toPath(), ("{\"user_id\": 100, \"users\": [{\"uid\": 100, \"first_name\": \"Anna\"}], \"audios\": ["
				+ "{\"aid\": 31, \"owner_id\": 100, \"artist\": \"Adele\", \"title\": \"Hello\", \"duration\": 3, \"url\": \"media/sample.mp3\"},"
				+ "{\"aid\": 32, \"owner_id\": 100, \"artist\": \"The Beatles\", \"title\": \"Help\", \"duration\": 3, \"url\": \"media/sample.mp3\"},"
				+ "{\"aid\": 33, \"owner_id\": 100, \"artist\": \"Daft Punk\", \"title\": \"Get Lucky\", \"duration\": 3, \"url\": \"media/sample.mp3\"}]}").getBytes());
		// Set before signInAndOpen so the stub Api reads this file instead of its default data.
		System.setProperty("vk.stub.data", data.getPath());
		// commit writes synchronously, so the value is stored before the app starts.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("coversdisabled", coversDisabled).commit();
		return AppStart.signInAndOpen();
	}

	/**
	 * Pixel of the app's nocover placeholder, used as the expected color of a row with no cover.
	 */
	static int noCover(VKMuz a) {
		return BitmapFactory.decodeResource(a.getResources(), R.drawable.nocover).getPixel(0, 0);
	}

	@After
	public void defaultData() {
		// Cleared so later tests fall back to their default data.
		System.clearProperty("vk.stub.data");
	}

	/**
	 * Path of the thumbnail row stored for Adele, or null when there is none; the cursor is closed
	 * before returning.
	 */
	String stored(VKMuz a) {
		Cursor c = a.getContentResolver().query(ContractsCover.CONTENT_URI, null, "artist = ? AND thumb = 1", new String[]{"Adele"}, null);
		String path = c.moveToFirst() ? c.getString(c.getColumnIndex("coverpath")) : null;
		c.close();
		return path;
	}

	@Test
	public void coverFoundStoredAndShown() throws Exception {
		VKMuz a = start(false);
		// Children 0, 1 and 2 are the known track, the artist-only track and the unknown track.
		ListView l = SharedChartsSearchTest.rows(a, 3);
		ImageView row = (ImageView) l.getChildAt(0).findViewById(R.id.itemcover);
		ImageView byArtist = (ImageView) l.getChildAt(1).findViewById(R.id.itemcover);
		// The wait's result is ignored, so the separate asserts below show which expectation
		// failed.
		AppStart.idleUntil(() -> stored(a) != null && color(row) == red && color(byArtist) == green, 5000);
		// The stored cover file must be byte for byte the served red image.
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/covers/red.png").toPath()), Files.readAllBytes(new File(stored(a)).toPath()));
		assertEquals(red, color(row));
		// A COVER_LOADED broadcast must carry aid 31 and the same path the provider stored.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "COVER_LOADED".equals(i.getAction())
				&& i.getIntExtra("id", 0) == 31 && stored(a).equals(i.getStringExtra("path"))));
		assertEquals(green, color(byArtist));
		assertEquals(noCover(a), color((ImageView) l.getChildAt(2).findViewById(R.id.itemcover)));
		// a cover stored later for that track shows once the list reads its rows again
		ContentValues v = new ContentValues();
		// Stores a cover for the unknown track aid 33, then notifies the audio view URI so the
		// list queries its rows again.
		v.put("aid", 33);
		v.put("artist", "Daft Punk");
		v.put("title", "Get Lucky");
		v.put("coverpath", new File("stubs/data/covers/green.png").getAbsolutePath());
		v.put("thumb", 1);
		a.getContentResolver().insert(ContractsCover.CONTENT_URI, v);
		a.getContentResolver().notifyChange(ContractsAudioView.CONTENT_URI, null);
		assertTrue(AppStart.idleUntil(() -> color((ImageView) l.getChildAt(2).findViewById(R.id.itemcover)) == green, 5000));

		// Playing the first row must show the same red cover in the player panel after the tap's
		// work runs and commands are delivered.
		l.performItemClick(null, 0, 0);
		AppStart.idleUntil(() -> false, 200);
		AppStart.deliverCommands();
		ImageView player = (ImageView) a.findViewById(R.id.play_audio_cover_normal);
		assertTrue(AppStart.idleUntil(() -> color(player) == red, 5000));
	}

	@Test
	public void coverWithoutMbidGetsItsOwnId() throws Exception {
		// With no mbid, the id is the artist's and the title's String.hashCode added as ints:
		// "25".hashCode() is 1603 and "Adele".hashCode() is 63108475, giving "63110078".
		Cover track = Cover.parseByTrack(new JSONObject("{\"track\": {\"album\": {\"artist\": \"Adele\", \"title\": \"25\","
				+ " \"image\": [{\"size\": \"large\", \"#text\": \"http://x/a.png\"}]}}}"));
		assertEquals(String.valueOf("Adele".hashCode() + "25".hashCode()), track.getmbid());
		assertEquals("http://x/a.png", track.getImgLarge());
		// An artist with an empty image array gets the name's hash alone as its id.
		Cover artist = Cover.parseByArtist(new JSONObject("{\"artist\": {\"name\": \"Queen\", \"image\": []}}"));
		assertEquals(String.valueOf("Queen".hashCode()), artist.getmbid());
	}

	@Test
	public void listsShowNoCoverWhenDisabled() throws Exception {
		VKMuz a = start(true);
		ListView l = SharedChartsSearchTest.rows(a, 3);
		// A two-second pause gives any cover lookup time to run; with covers disabled, nothing may
		// be stored.
		AppStart.idleUntil(() -> false, 2000);
		assertNull(stored(a));
		assertEquals(noCover(a), color((ImageView) l.getChildAt(0).findViewById(R.id.itemcover)));
	}
}
