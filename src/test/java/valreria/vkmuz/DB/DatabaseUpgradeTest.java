/*
 * Checks the database upgrade path. The current database is created through DBHelper and rewound
 * by hand to the shape of version 22: the bitrate columns and the two newest tables are dropped,
 * and the views are rebuilt without those columns. After sample rows are inserted and the stored
 * version is set to 22, the content provider's first query has to run the upgrade. The test then
 * checks that the rows survive, that the bitrate is filled in only where the file exists, that the
 * dropped tables work again, and that the stored version is back to 26.
 */
package valreria.vkmuz.DB;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import valreria.vkmuz.DB.contentprovider.ContractsAudio;
import valreria.vkmuz.DB.contentprovider.ContractsCachedView;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

	/**
	 * DBHelper creates version 26; stepping its schema back over Update22To23..Update25To26 gives
	 * version 22, which the provider's first query upgrades again, keeping the rows.
	 */
	@Test
	public void createsVersion26AndUpgradesVersion22KeepingRows() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// A fresh helper creates the database at VKContentProvider.DB_VERSION, which the assertion
		// below pins at 26.
		SQLiteDatabase db = new DBHelper(context, VKContentProvider.DB_NAME, null, VKContentProvider.DB_VERSION).getWritableDatabase();
		assertEquals(26, db.getVersion());
		// The views go first because they read the columns dropped next.
		db.execSQL("DROP VIEW cachedview");
		db.execSQL("DROP VIEW audioview");
		db.execSQL("ALTER TABLE cached DROP COLUMN cached_bitrate");
		db.execSQL("ALTER TABLE audio DROP COLUMN audio_bitrate");
		// Rebuilds both views from DBHelper's own statements over the narrower tables, as a
		// version-22 database would have them.
		db.execSQL(DBHelper.createOrderedDownloadsView());
		db.execSQL(DBHelper.createAudioView());
		db.execSQL("DROP TABLE vklistsession");
		db.execSQL("DROP TABLE vkuserplaylists");
		// Row 1 points to a real 4000-byte file and row 2 to a path that does not exist, so only
		// row 1 can get a bitrate.
		File mp3 = new File(context.getFilesDir(), "a.mp3");
		FileOutputStream out = new FileOutputStream(mp3);
		out.write(new byte[4000]);
		out.close();
		db.insert("cached", null, row("aid", 1L, "ownerid", 100L, "duration", 250L, "artist", "Adele", "title", "Hello", "path", mp3.getPath()));
		db.insert("cached", null, row("aid", 2L, "ownerid", 100L, "duration", 250L, "artist", "Queen", "title", "Gone", "path", "/missing.mp3"));
		db.insert("covers", null, row("artist", "Adele", "coverpath", "/c.png"));
		db.insert("audio", null, row("aid", 1L, "ownerid", 100L, "artist", "Adele", "title", "Hello", "playlistid", "my"));
		// With version 22 stored and the connection closed, the provider's next open sees an older
		// version and upgrades.
		db.setVersion(22);
		db.close();

		ContentResolver resolver = context.getContentResolver();
		// Sorting by aid puts row 1 first. The expected 128 for it equals 4000 bytes × 8 / 250 s.
		Cursor c = resolver.query(ContractsCachedView.CONTENT_URI, null, null, null, "aid");
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals(128, c.getLong(c.getColumnIndex("cached_bitrate")));
		// The cover comes from the covers row with the same artist.
		assertEquals("/c.png", c.getString(c.getColumnIndex("coverpath")));
		c.moveToNext();
		// The row whose file is missing keeps a null bitrate.
		assertTrue(c.isNull(c.getColumnIndex("cached_bitrate")));
		c.close();
		c = resolver.query(Uri.withAppendedPath(VKContentProvider.AUTHORITY_URI, "audioview"), null, null, null, null);
		assertTrue(c.moveToFirst());
		// The audio row shows the path stored for cached row 1.
		assertEquals(mp3.getPath(), c.getString(c.getColumnIndex("path")));
		c.close();
		// The insert only succeeds if the upgrade recreated vkuserplaylists; vklistsession must
		// come back empty.
		resolver.insert(Uri.withAppendedPath(VKContentProvider.AUTHORITY_URI, "vkuserplaylists"), row("userid", 100L, "albumid", 1L, "title", "Adele"));
		assertEquals(1, count(resolver, "vkuserplaylists"));
		assertEquals(0, count(resolver, "vklistsession"));
		assertEquals(1, count(resolver, ContractsAudio.CONTENT_PATH));
		// Opened directly, bypassing the provider, to read the version the upgrade stored.
		db = SQLiteDatabase.openDatabase(context.getDatabasePath(VKContentProvider.DB_NAME).getPath(), null, 0);
		assertEquals(26, db.getVersion());
		db.close();
	}

	/**
	 * Counts the rows the provider returns for a path and closes the cursor.
	 */
	private static int count(ContentResolver resolver, String path) {
		Cursor c = resolver.query(Uri.withAppendedPath(VKContentProvider.AUTHORITY_URI, path), null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/**
	 * Takes alternating keys and values. Long values are stored as longs and every other value is
	 * cast to String, so any other type throws ClassCastException and an odd count overruns the
	 * array.
	 */
	private static ContentValues row(Object... pairs) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			if (pairs[i + 1] instanceof Long) {
				v.put((String) pairs[i], (Long) pairs[i + 1]);
			} else {
				v.put((String) pairs[i], (String) pairs[i + 1]);
			}
		}
		return v;
	}
}
