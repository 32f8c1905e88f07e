/*
 * Names the audio table for the app's content provider: the column names in Columns, the table
 * name, the URI and MIME type under which VKContentProvider's authority exposes it, and a check of
 * caller-supplied projections. Table implements Columns, so Table.TITLE and Columns.TITLE are the
 * same string.
 */
package valreria.vkmuz.DB.contentprovider;

import android.content.ContentResolver;
import android.net.Uri;

import valreria.vkmuz.DB.VKContentProvider;
import valreria.vkmuz.common.ContentProviderUtils;

public class ContractsAudio {
	public interface Columns {
		String ID = "_id";
		String AID = "aid";
		String DURATION = "duration";
		String OWNERID = "ownerid";
		String ARTIST = "artist";
		String TITLE = "title";
		String URL = "url";
		String ADDED_DATE = "addeddate";
		String ADDED_USERNAME = "addedusername";
		String ADDED_USERID = "addeduserid";
		String BITRATE = "audio_bitrate";
		String PLAYLIST_ID = "playlistid";
	}
	
	public static final class Table implements Columns {
		public static final String TABLE_NAME = "audio";
	}

	public static final String CONTENT_PATH = Table.TABLE_NAME;
	/**
	 * Appends the single segment "audio" to the provider's authority URI.
	 */
	public static final Uri CONTENT_URI = Uri.withAppendedPath(VKContentProvider.AUTHORITY_URI, CONTENT_PATH);

	public static final String CONTENT_TYPE = 
			ContentResolver.CURSOR_DIR_BASE_TYPE
					+ "/vnd.muz.vmuz."
					+ CONTENT_PATH;
	
	/**
	 * Passes the projection with every name from Columns to ContentProviderUtils.checkColumns; a
	 * column added to Columns must also be added to this array.
	 */
	public static void checkColumns(String[] projection) {
		String[] available = {
				Columns.ID,
				Columns.AID,
				Columns.DURATION,
				Columns.OWNERID,
				Columns.ARTIST,
				Columns.TITLE,
				Columns.URL,
				Columns.ADDED_DATE,
				Columns.ADDED_USERNAME,
				Columns.ADDED_USERID,
				Columns.BITRATE,
				Columns.PLAYLIST_ID
		};
		
		ContentProviderUtils.checkColumns(projection, available);
	}

}
