/*
 * Contract for the "downloads" table plus a second "downloads.progress" path: column names, two
 * URIs, two list MIME types and one projection check. Table implements Columns, so both prefixes
 * reach the same names.
 */
package valreria.vkmuz.DB.contentprovider;

import android.content.ContentResolver;
import android.net.Uri;

import valreria.vkmuz.DB.VKContentProvider;
import valreria.vkmuz.common.ContentProviderUtils;

public class ContractsDownloads {
	public interface Columns {
		String ID = "_id";
		String AID = "aid";
		/**
		 * OWNERID maps to "oid", unlike the "ownerid" used by the audio, cached, playlist and
		 * player contracts, so queries here must use this constant rather than that literal.
		 */
		String OWNERID = "oid";
		String DOWNLOADED = "downloaded";
		String LENGTH = "length";
		String DURATION = "duration";
		String ARTIST = "artist";
		String URL = "url";
		String TITLE = "title";
	}
	
	public static final class Table implements Columns {
		public static final String TABLE_NAME = "downloads";
	}

	public static final String CONTENT_PATH = Table.TABLE_NAME;
	/**
	 * Derived from CONTENT_PATH, so it reads "downloads.progress"; withAppendedPath keeps the dot
	 * inside one segment, giving the authority URI followed by /downloads.progress.
	 */
	public static final String CONTENT_PATH_PROGRESS = CONTENT_PATH + ".progress";
	public static final Uri CONTENT_URI = Uri.withAppendedPath(VKContentProvider.AUTHORITY_URI, CONTENT_PATH);
	public static final Uri CONTENT_URI_PROGRESS = Uri.withAppendedPath(VKContentProvider.AUTHORITY_URI, CONTENT_PATH_PROGRESS);

	public static final String CONTENT_TYPE = 
			ContentResolver.CURSOR_DIR_BASE_TYPE
					+ "/vnd.muz.vmuz."
					+ CONTENT_PATH;
	public static final String CONTENT_TYPE_PROGRESS = 
			ContentResolver.CURSOR_DIR_BASE_TYPE
					+ "/vnd.muz.vmuz."
					+ CONTENT_PATH_PROGRESS;
	
	/**
	 * Passes the projection with all nine Columns names to ContentProviderUtils.checkColumns; the
	 * progress path gets no separate list here.
	 */
	public static void checkColumns(String[] projection) {
		String[] available = {
				Columns.ID,
				Columns.AID,
				Columns.OWNERID,
				Columns.DOWNLOADED,
				Columns.LENGTH,
				Columns.DURATION,
				Columns.ARTIST,
				Columns.URL,
				Columns.TITLE
		};
		
		ContentProviderUtils.checkColumns(projection, available);
	}

}
