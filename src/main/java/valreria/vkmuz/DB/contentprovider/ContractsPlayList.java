/*
 * Contract for the "playlist" table: column names, the provider URI, the list MIME type and a
 * projection check. Rows hold an "iscached" column and a "path" next to the audio identifiers,
 * plus a "playorder" column.
 */
package valreria.vkmuz.DB.contentprovider;

import android.content.ContentResolver;
import android.net.Uri;

import valreria.vkmuz.DB.VKContentProvider;
import valreria.vkmuz.common.ContentProviderUtils;

public class ContractsPlayList {
	public interface Columns {
		String ID = "_id";
		String ISCACHED = "iscached";
		String AID = "aid";
		String PATH = "path";
		String DURATION = "duration";
		String OWNERID = "ownerid";
		String ARTIST = "artist";
		String PLAY_ORDER = "playorder";
		String TITLE = "title";
	}
	
	public static final class Table implements Columns {
		public static final String TABLE_NAME = "playlist";
	}

	public static final String CONTENT_PATH = Table.TABLE_NAME;
	public static final Uri CONTENT_URI = Uri.withAppendedPath(VKContentProvider.AUTHORITY_URI, CONTENT_PATH);

	public static final String CONTENT_TYPE = 
			ContentResolver.CURSOR_DIR_BASE_TYPE
					+ "/vnd.muz.vmuz."
					+ CONTENT_PATH;
	
	/**
	 * Hands the projection and all nine Columns names to ContentProviderUtils.checkColumns; this
	 * array must stay in step with Columns when a column is added.
	 */
	public static void checkColumns(String[] projection) {
		String[] available = {
				Columns.ID,
				Columns.ISCACHED,
				Columns.AID,
				Columns.PATH,
				Columns.DURATION,
				Columns.OWNERID,
				Columns.ARTIST,
				Columns.PLAY_ORDER,
				Columns.TITLE
		};
		
		ContentProviderUtils.checkColumns(projection, available);
	}

}
