/*
 * Drops and recreates the cachedview view, which gives each cached row a cover path and the path
 * of the matching player row.
 */
package valreria.vkmuz.DB.updates;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class Update23To24 {

	public static void update(SQLiteDatabase db, int oldversion, int newversion, Context ctx){
		// CREATE VIEW fails on a name that already exists, so the old view is removed first.
		db.execSQL("DROP VIEW if exists cachedview");

		db.execSQL(createOrderedDownloadsView());
	}

	private static String createOrderedDownloadsView() {
		// cov1 needs artist and title to match, cov2 only the artist, and ifnull takes the exact
		// cover first; grouping by artist, title and D._id folds the extra rows from several cov2
		// matches back to one per cached row.
		return "CREATE VIEW cachedview AS SELECT D.*, ifnull(cov1.coverpath, cov2.coverpath) coverpath " +
				" , pl.path AS palyerpath" +
				" FROM " +
				"cached D" +
				" LEFT OUTER JOIN covers cov1 ON " +
				" D.artist = cov1.artist AND " +
				"D.title = cov1.title" +
				" LEFT OUTER JOIN player pl ON " +
				" D.aid = pl.aid AND " +
				"D.ownerid = pl.ownerid " +
				" LEFT OUTER JOIN covers cov2 ON " +
				"D.artist = cov2.artist" +
				" GROUP BY " + "D.artist" +
				"," + "D.title" +
				"," + "D._id"
				;
	}
}
