/*
 * Contract for the "covers" table: column names, the URI under the provider authority, the list
 * MIME type "vnd.android.cursor.dir/vnd.muz.vmuz.covers" and a projection check.
 */
package valreria.vkmuz.DB.contentprovider;

import android.content.ContentResolver;
import android.net.Uri;

import valreria.vkmuz.DB.VKContentProvider;
import valreria.vkmuz.common.ContentProviderUtils;

public class ContractsCover {
	public interface Columns {
		String ID = "_id";
		String AID = "aid";
		/**
		 * The constant is PATH but the stored column name is "coverpath", the same string as
		 * ContractsPlayer.Columns.COVERPATH.
		 */
		String PATH = "coverpath";
		String ARTIST = "artist";
		String THUMB = "thumb";
		String TITLE = "title";
	}
	
	public static final class Table implements Columns {
		public static final String TABLE_NAME = "covers";
	}

	public static final String CONTENT_PATH = Table.TABLE_NAME;
	public static final Uri CONTENT_URI = Uri.withAppendedPath(VKContentProvider.AUTHORITY_URI, CONTENT_PATH);

	public static final String CONTENT_TYPE = 
			ContentResolver.CURSOR_DIR_BASE_TYPE
					+ "/vnd.muz.vmuz."
					+ CONTENT_PATH;
	
	/**
	 * Passes the projection with all six Columns names to ContentProviderUtils.checkColumns.
	 */
	public static void checkColumns(String[] projection) {
		String[] available = {
				Columns.ID,
				Columns.AID,
				Columns.PATH,
				Columns.ARTIST,
				Columns.THUMB,
				Columns.TITLE
		};
		
		ContentProviderUtils.checkColumns(projection, available);
	}

}
