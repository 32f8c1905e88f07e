/*
 * Creates the vkuserplaylists table, one row per user album with its title under an autoincrement
 * _id; update runs only that statement and never reads its version or context arguments.
 */
package valreria.vkmuz.DB.updates;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class Update22To23 {
	public static void update(SQLiteDatabase db, int oldversion, int newversion, Context ctx) {

		db.execSQL(createUserPlayListsTable());
	}

	private static String createUserPlayListsTable() {
		StringBuilder res = new StringBuilder();
		res.append("create table ");
		res.append("vkuserplaylists");
		res.append(" (");
		res.append("_id");
		res.append(" integer primary key autoincrement, ");

		res.append("userid");
		res.append(" int8, ");

		res.append("albumid");
		res.append(" int8, ");

		res.append("title");
		res.append(" text");

		res.append(");");

		return res.toString();
	}
}
