/*
 * Creates the vklistsession table, keyed by an autoincrement _id, holding a last time and a
 * session key per playlist id; playlistid is not null and unique, so a second row for the same id
 * fails the constraint.
 */
package valreria.vkmuz.DB.updates;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class Update24To25 {
	public static void update(SQLiteDatabase db, int oldversion, int newversion, Context ctx){

		db.execSQL(createPlaylistSessionTable());
	}

	private static String createPlaylistSessionTable() {
		StringBuilder res = new StringBuilder();
		res.append("create table ");
		res.append("vklistsession");
		res.append(" (");
		res.append("_id");
		res.append(" integer primary key autoincrement, ");

		res.append("playlistid");
		res.append(" text not null unique, ");

		res.append("lasttime");
		res.append(" int8, ");

		res.append("seskey");
		res.append(" text");

		res.append(");");

		return res.toString();
	}
}
