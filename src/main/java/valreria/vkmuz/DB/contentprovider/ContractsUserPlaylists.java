/*
 * Contract for the "vkuserplaylists" table with user id, album id and title columns: the URI under
 * the provider authority, the list MIME type and a projection check. Table implements Columns, so
 * Table.UID is "userid".
 */
package valreria.vkmuz.DB.contentprovider;

import android.content.ContentResolver;
import android.net.Uri;

import valreria.vkmuz.DB.VKContentProvider;
import valreria.vkmuz.common.ContentProviderUtils;

public class ContractsUserPlaylists {
	public interface Columns {
		String ID = "_id";
		String UID = "userid";
		String ALBUM_ID = "albumid";
		String TITLE = "title";
	}
	
	public static final class Table implements Columns {
		public static final String TABLE_NAME = "vkuserplaylists";
	}

	public static final String CONTENT_PATH = Table.TABLE_NAME;
	public static final Uri CONTENT_URI = Uri.withAppendedPath(VKContentProvider.AUTHORITY_URI, CONTENT_PATH);

	public static final String CONTENT_TYPE = 
			ContentResolver.CURSOR_DIR_BASE_TYPE
					+ "/vnd.muz.vmuz."
					+ CONTENT_PATH;
	
	/**
	 * Passes the projection with all four Columns names to ContentProviderUtils.checkColumns.
	 */
	public static void checkColumns(String[] projection) {
		String[] available = {
				Columns.ID,
				Columns.UID,
				Columns.ALBUM_ID,
				Columns.TITLE
		};
		
		ContentProviderUtils.checkColumns(projection, available);
	}

}
