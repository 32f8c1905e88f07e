/*
 * Contract for the "cached" table: its column names, the table URI plus a second URI under the
 * "cachedplayer" path, the list MIME type and a projection check. Table implements Columns, so
 * either prefix reaches the same names.
 */
package valreria.vkmuz.DB.contentprovider;

import android.content.ContentResolver;
import android.net.Uri;

import valreria.vkmuz.DB.VKContentProvider;
import valreria.vkmuz.common.ContentProviderUtils;

public class ContractsCached {
	public interface Columns {
		String ID = "_id";
		String PATH = "path";
		String AID = "aid";
		String DURATION = "duration";
		String OWNERID = "ownerid";
		String ARTIST = "artist";
		String TITLE = "title";
		/**
		 * Stored as "cached_bitrate", not the "audio_bitrate" used by ContractsAudio, so the two
		 * constants cannot be swapped.
		 */
		String BITRATE = "cached_bitrate";
	}
	
	public static final class Table implements Columns {
		public static final String TABLE_NAME = "cached";
	}

	public static final String CONTENT_PATH = Table.TABLE_NAME;
	/**
	 * Not derived from TABLE_NAME, so renaming the table leaves this path unchanged.
	 */
	public static final String CONTENT_PATH_PLAYER = "cachedplayer";
	public static final Uri CONTENT_URI = Uri.withAppendedPath(VKContentProvider.AUTHORITY_URI, CONTENT_PATH);
	public static final Uri CONTENT_URI_PLAYER = Uri.withAppendedPath(VKContentProvider.AUTHORITY_URI, CONTENT_PATH_PLAYER);

	public static final String CONTENT_TYPE = 
			ContentResolver.CURSOR_DIR_BASE_TYPE
					+ "/vnd.muz.vmuz."
					+ CONTENT_PATH;
	
	/**
	 * Lists all eight Columns names, in a different order from the interface, and hands them with
	 * the projection to ContentProviderUtils.checkColumns.
	 */
	public static void checkColumns(String[] projection) {
		String[] available = {
				Columns.ID,
				Columns.AID,
				Columns.PATH,
				Columns.DURATION,
				Columns.OWNERID,
				Columns.ARTIST,
				Columns.BITRATE,
				Columns.TITLE
		};
		
		ContentProviderUtils.checkColumns(projection, available);
	}

}
