/*
 * Contract for the "vklistsession" table: column names, the URI under the provider authority, the
 * list MIME type and a projection check.
 */
package valreria.vkmuz.DB.contentprovider;

import android.content.ContentResolver;
import android.net.Uri;

import valreria.vkmuz.DB.VKContentProvider;
import valreria.vkmuz.common.ContentProviderUtils;

public class ContractsPlaylistSession {
	public interface Columns {
		String ID = "_id";
		/**
		 * Constant names differ from stored names: PID is "playlistid", the same string as
		 * ContractsAudio.Columns.PLAYLIST_ID, LASTUPDATETIME is "lasttime" and SESSIONKEY is
		 * "seskey".
		 */
		String PID = "playlistid";
		String LASTUPDATETIME = "lasttime";
		String SESSIONKEY = "seskey";
	}
	
	public static final class Table implements Columns {
		public static final String TABLE_NAME = "vklistsession";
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
				Columns.PID,
				Columns.LASTUPDATETIME,
				Columns.SESSIONKEY
		};
		
		ContentProviderUtils.checkColumns(projection, available);
	}

}
