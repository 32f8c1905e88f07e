/*
 * Adds bitrate columns to the audio and cached tables, then fills cached_bitrate from the files on
 * disk. Both views are dropped before the tables change and rebuilt from DBHelper's statements
 * afterwards; the bitrate pass runs last, once its column exists.
 */
package valreria.vkmuz.DB.updates;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import valreria.vkmuz.DB.DBHelper;
import valreria.vkmuz.common.CursorUtils;

import java.io.File;

public class Update25To26 {
	public static void update(SQLiteDatabase db, int oldversion, int newversion, Context ctx){
		db.execSQL("DROP VIEW if exists cachedview");
		db.execSQL("DROP VIEW if exists audioview");

		db.execSQL(alterAudiosTable());
		db.execSQL(alterCachedTable());

		db.execSQL(DBHelper.createOrderedDownloadsView());
		db.execSQL(DBHelper.createAudioView());

		calculateExistBitrate(db);
	}

	/**
	 * Walks every cached row and stores an estimated bitrate for each one whose file still exists,
	 * with all writes in one transaction.
	 */
	private static void calculateExistBitrate(SQLiteDatabase db) {
		Cursor c = db.query("cached", null,null,null,null,null,null);

		if(!CursorUtils.isEmpty(c)) {
			db.beginTransaction();
			try {
				while(!c.isAfterLast()) {
					long aid,oid,duration,bitrate;
					String path;
					aid     = c.getLong(c.getColumnIndex("aid"));
					oid     = c.getLong(c.getColumnIndex("ownerid"));
					duration     = c.getLong(c.getColumnIndex("duration"));
					path     = c.getString(c.getColumnIndex("path"));

					File f = new File(path);

					// A duration of 0 or 1 is skipped, which also keeps the division below from
					// dividing by zero.
					if(f.exists() && (duration > 1)) {
						String sel;
						String[] args;
						// Bits per duration unit, truncated: a 4,000,000 byte file with duration
						// 200 gives 4,000,000 * 8 / 200 = 160,000.
						bitrate = f.length() * 8 / duration;

						sel = "aid = ? AND ownerid = ?";
						args = new String[]{String.valueOf(aid),String.valueOf(oid)};

						ContentValues val = new ContentValues();

						val.put("cached_bitrate",bitrate);

						// Rows are matched by aid and ownerid, so every cached row sharing that
						// pair gets this value.
						db.update("cached", val, sel, args);
					}

					c.moveToNext();
				}
				// Reached only if the loop finishes; an exception skips it, and endTransaction
				// then rolls every update back.
				db.setTransactionSuccessful();
			}finally {
				db.endTransaction();
			}


		}

		CursorUtils.safeClose(c);
	}

	private static String alterCachedTable() {
		StringBuilder res = new StringBuilder();

		res.append("ALTER TABLE ");
		res.append("cached");
		res.append(" ADD ");
		res.append("cached_bitrate");
		res.append(" int8;");

		return res.toString();
	}

	private static String alterAudiosTable() {
		StringBuilder res = new StringBuilder();

		res.append("ALTER TABLE ");
		res.append("audio");
		res.append(" ADD ");
		res.append("audio_bitrate");
		res.append(" int8;");

		return res.toString();
	}

}
