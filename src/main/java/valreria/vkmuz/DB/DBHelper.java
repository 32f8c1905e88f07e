/*
 * Builds and upgrades the app's SQLite schema through SQLiteOpenHelper. onCreate runs each table
 * statement, seeds one player row, then creates two views that join audio and cached rows to
 * covers, the player row and cached files. onUpgrade rebuilds everything for databases below
 * version 22, and otherwise walks one version step at a time, handing each step and the stored
 * Context to an Update class.
 */
package valreria.vkmuz.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import valreria.vkmuz.DB.updates.Update22To23;
import valreria.vkmuz.DB.updates.Update23To24;
import valreria.vkmuz.DB.updates.Update24To25;
import valreria.vkmuz.DB.updates.Update25To26;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Each cached row picks its coverpath from an exact artist-and-title cover (cov1), falling
	 * back to any cover by the same artist (cov2). Grouping on D._id keeps one row per cached row;
	 * when several covers match, SQLite picks which one supplies the value.
	 */
	public static String createOrderedDownloadsView() {
		return "CREATE VIEW cachedview AS " +
				"SELECT D.*, ifnull(cov1.coverpath, cov2.coverpath) coverpath " +
				" , pl.path AS palyerpath FROM cached D LEFT OUTER JOIN covers cov1" +
				" ON " +
				" D.artist = cov1.artist " +
				"AND D.title = cov1.title LEFT OUTER JOIN player pl ON " +
				" D.aid = pl.aid " +
				"AND D.ownerid = pl.ownerid " +
				" LEFT OUTER JOIN covers cov2 ON D.artist = cov2.artist GROUP BY D.artist,D.title,D._id";
	}

	/**
	 * Like cachedview, but for audio rows, with ca.path added from cached, matched on aid and
	 * ownerid. The path is null when no cached copy exists. Grouping includes playlistid and _id,
	 * so each audio row yields one result row.
	 */
	public static String createAudioView() {
		return "CREATE VIEW audioview AS " +
			"SELECT D.*, ifnull(cov1.coverpath, cov2.coverpath) coverpath " +
			", ca.path " +
			" , pl.path AS palyerpath FROM audio D LEFT OUTER JOIN covers cov1" +
			" ON " +
			" D.artist = cov1.artist " +
			"AND D.title = cov1.title LEFT OUTER JOIN player pl ON " +
			" D.aid = pl.aid " +
			"AND D.ownerid = pl.ownerid " +
			"LEFT OUTER JOIN cached" +
			" ca " + // cached alias
			"ON " +
			" D.aid = ca.aid " +
			"AND D.ownerid = ca.ownerid " +
			"LEFT OUTER JOIN covers cov2 ON D.artist = cov2.artist GROUP BY D.artist,D.title ,D.playlistid ,D._id";
	}

	public DBHelper(Context ctxt, String name,
					SQLiteDatabase.CursorFactory factory, int version) {
		super(ctxt, name, factory, version);
		// The update steps in updatePrivate receive this Context.
		context=ctxt;
	}

	private Context context;

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The player table is created and given a single row whose artist is "No artist"; its
		// other columns are null or take their 0 defaults. Both views join player on aid and
		// ownerid.
		db.execSQL(createPlayerTable());
		ContentValues cv= new ContentValues();
		cv.put("artist", "No artist");
		db.insert("player", null, cv);
		db.execSQL(createDownloadsTable());
		db.execSQL(createCachedTable());
		db.execSQL(createPlayListTable());
		db.execSQL(createUserPlayListsTable());
		db.execSQL(createCoversTable());
		db.execSQL(createPlistTable());
		db.execSQL(createPlistToAudioTable());
		db.execSQL(createAudioTable());
		db.execSQL(createPlaylistSessionTable());
		// The views come last, after every table they select from exists.
		db.execSQL(createOrderedDownloadsView());
		db.execSQL(createAudioView());
	}

	/**
	 * The on/off fields (cached, isplaying, shuffleactive, repeatactive) are TINYINT flags
	 * defaulting to 0.
	 */
	private String createPlayerTable() {

		StringBuilder res= new StringBuilder();
		res.append("create table ")
			.append("player")
		.append(" (")
			.append("_id")
			.append(" integer primary key autoincrement, ")
			.append("aid")
			.append(" int8, ")
			.append("duration")
			.append(" int8, ")
			.append("progress")
			.append(" int8, ")
			.append("ownerid")
			.append(" int8, ")
			.append("buffered")
			.append(" int8, ")
			.append("cached")
			.append("  TINYINT DEFAULT 0, ")
			.append("isplaying")
			.append("  TINYINT DEFAULT 0, ")
			.append("shuffleactive")
			.append("  TINYINT DEFAULT 0, ")
			.append("repeatactive")
			.append("  TINYINT DEFAULT 0, ")
			.append("artist")
			.append(" text, ")
			.append("title")
			.append(" text, ")
			.append("coverpath")
			.append(" text, ")
			.append("path")
			.append(" text")
		.append(");");
		return res.toString();
	}

	/**
	 * The playorder column defaults to 0, and iscached is a 0/1 flag defaulting to 0.
	 */
	private String createPlayListTable() {
		StringBuilder res= new StringBuilder();
		res.append("create table ")
				.append("playlist")
				.append(" (")
				.append("_id")
				.append(" integer primary key autoincrement, ")
				.append("iscached")
				.append("  TINYINT DEFAULT 0, ")
				.append("aid")
				.append(" int8, ")
				.append("playorder")
				.append(" integer DEFAULT 0, ")
				.append("duration")
				.append(" int8, ")
				.append("ownerid")
				.append(" int8, ")
				.append("artist")
				.append(" text, ")
				.append("title")
				.append(" text, ")
				.append("path")
				.append(" text")
				.append(");");
		return res.toString();
	}

	/**
	 * Stores one row per userid/albumid pair with its title; nothing here makes the pair unique.
	 */
	private String createUserPlayListsTable() {
		StringBuilder res= new StringBuilder();
		res.append("create table ")
				.append("vkuserplaylists")
				.append(" (")
				.append("_id")
				.append(" integer primary key autoincrement, ")
				.append("userid")
				.append(" int8, ")
				.append("albumid")
				.append(" int8, ")
				.append("title")
				.append(" text")
				.append(");");
		return res.toString();
	}

	private void updatePrivate(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only an exact single-step pair runs an update. A pair not listed here does nothing, so
		// that version step leaves the schema unchanged.
		if (oldVersion == 22 && newVersion == 23)
			Update22To23.update(db, oldVersion, newVersion, context);
		if(oldVersion == 23 && newVersion == 24)
			Update23To24.update(db, oldVersion, newVersion, context);
		if(oldVersion == 24 && newVersion == 25)
			Update24To25.update(db, oldVersion, newVersion, context);
		if(oldVersion == 25 && newVersion == 26)
			Update25To26.update(db, oldVersion, newVersion, context);
	}

	/**
	 * Databases older than version 22 are dropped and recreated;
	 * newer ones are upgraded one version step at a time.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
										int newVersion){
		// Below version 22 the stored data is discarded and the schema rebuilt from scratch.
		if (oldVersion < 22)
			olddrop (db);
		else {
			// Each step is applied in order. For example, upgrading from 22 to 25 calls
			// updatePrivate with (22,23), (23,24) and (24,25).
			for (int i = oldVersion; i < newVersion ; i++) {
				updatePrivate(db, i, i + 1);
			}

		}
	}
 
 
	private void olddrop(SQLiteDatabase db) {
		db.execSQL("DROP TABLE if exists downloads");
		db.execSQL("DROP TABLE if exists cached");
		db.execSQL("DROP TABLE if exists player");
		db.execSQL("DROP TABLE if exists playlist");
		db.execSQL("DROP TABLE if exists covers");
		db.execSQL("DROP TABLE if exists plist");
		db.execSQL("DROP TABLE if exists audio");
		db.execSQL("DROP TABLE if exists plisttoaudio");
		db.execSQL("DROP VIEW if exists cachedview");
		db.execSQL("DROP VIEW if exists audioview");
		// Rebuilding through onCreate also re-inserts the seeded "No artist" player row.
		onCreate(db);
	}

	private String createDownloadsTable() {
		StringBuilder res= new StringBuilder();
		res.append("create table ")
			.append("downloads")
		.append(" (")
			.append("_id")
			.append(" integer primary key autoincrement, ")
			.append("aid")
			.append(" int8, ")
			.append("oid")
			.append(" int8, ")
			.append("downloaded")
			.append(" int8, ")
			.append("length")
			.append(" int8, ")
			.append("duration")
			.append(" int8, ")
			.append("artist")
			.append(" text, ")
			.append("url")
			.append(" text, ")
					.append("title")
					.append(" text")
			.append(");");
		return res.toString();
	}
	
	/**
	 * aid and ownerid together identify a cached track; audioview joins on both to find the local
	 * path.
	 */
	private String createCachedTable() {
		StringBuilder res= new StringBuilder();
		res.append("create table ")
				.append("cached")
		.append(" (")
			.append("_id")
			.append(" integer primary key autoincrement, ")
			.append("aid")
			.append(" int8, ")
			.append("duration")
			.append(" int8, ")
					.append("cached_bitrate")
					.append(" int8, ")
					.append("ownerid")
					.append(" int8, ")
					.append("artist")
			.append(" text, ")
			.append("title")
			.append(" text, ")
					.append("path")
					.append(" text")
			.append(");");
		return res.toString();
	}

	/**
	 * The views match covers by artist and title text, not by aid. thumb defaults to 1.
	 */
	private String createCoversTable() {
		StringBuilder res= new StringBuilder();
		res.append("create table ")
			.append("covers")
		.append(" (")
				.append("_id")
				.append(" integer primary key autoincrement, ")
			.append("aid")
			.append(" int8, ")
			.append("thumb")
			.append(" integer DEFAULT 1, ")
					.append("artist")
					.append(" text, ")
					.append("title")
			.append(" text, ")
			.append("coverpath")
			.append(" text")
			.append(");");
		return res.toString();
	}

	private String createPlistTable() {
		StringBuilder res= new StringBuilder();
		res.append("create table ")
			.append("plist")
		.append(" (")
				.append("_id")
				.append(" integer primary key autoincrement, ")
			.append("name")
			.append(" text")
			.append(");");
		return res.toString();
	}

	/**
	 * Link table between plist and audio items. The unique (plistid, audioitemid) pair means
	 * adding the same item to the same list twice fails with a constraint error instead of
	 * creating a duplicate.
	 */
	private String createPlistToAudioTable() {
		StringBuilder res= new StringBuilder();
		res.append("create table ")
			.append("plisttoaudio")
		.append(" (")
				.append("_id")
			.append(" integer primary key autoincrement, ")
			.append("plistid")
			.append(" integer, ")
			.append("audioitemid")
			.append(" integer, ")
			.append(" unique (")
			.append("plistid")
			.append(", ")
			.append("audioitemid")
			.append(")")
			.append(");");

		return res.toString();
	}

	/**
	 * playlistid is text here, and audioview groups on it, so the same track in two playlists
	 * gives two view rows.
	 */
	private String createAudioTable() {
		StringBuilder res= new StringBuilder();
		res.append("create table ")
			.append("audio")
		.append(" (")
				.append("_id")
				.append(" integer primary key autoincrement, ")
			.append("aid")
			.append(" int8, ")
			.append("ownerid")
			.append(" int8, ")
			.append("duration")
			.append(" int8, ")
			.append("addeddate")
			.append(" int8, ")
				.append("addeduserid")
				.append(" int8, ")
				.append("audio_bitrate")
				.append(" int8, ")
				.append("artist")
			.append(" text, ")
			.append("title")
			.append(" text, ")
			.append("url")
			.append(" text, ")
			.append("addedusername")
			.append(" text, ")
			.append("playlistid")
			.append(" text")
			.append(");");
		return res.toString();
	}



	/**
	 * One session per playlistid, since it is not null and unique; a second insert for the same
	 * playlistid fails unless a conflict strategy replaces it.
	 */
	private String createPlaylistSessionTable() {
		StringBuilder res= new StringBuilder();
		res.append("create table ")
			.append("vklistsession")
		.append(" (")
			.append("_id")
			.append(" integer primary key autoincrement, ")
			.append("playlistid")
			.append(" text not null unique, ")
			.append("lasttime")
			.append(" int8, ")
			.append("seskey")
			.append(" text")
			.append(");");
		return res.toString();
	}
 
 
}
