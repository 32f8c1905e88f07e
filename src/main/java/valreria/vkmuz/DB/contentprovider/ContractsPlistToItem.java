/*
 * Contract for the "plisttoaudio" table, whose rows pair a "plistid" with an "audioitemid": column
 * names, URI, list MIME type and a projection check.
 */
package valreria.vkmuz.DB.contentprovider;

import android.content.ContentResolver;
import android.net.Uri;

import valreria.vkmuz.DB.VKContentProvider;
import valreria.vkmuz.common.ContentProviderUtils;

public class ContractsPlistToItem {
	public interface Columns {
		String ID = "_id";
		String PLIST_ID = "plistid";
		String AUDIOITEM_ID = "audioitemid";
	}
	
	public static final class Table implements Columns {
		public static final String TABLE_NAME = "plisttoaudio";
	}

	public static final String CONTENT_PATH = Table.TABLE_NAME;
	public static final Uri CONTENT_URI = Uri.withAppendedPath(VKContentProvider.AUTHORITY_URI, CONTENT_PATH);

	public static final String CONTENT_TYPE = 
			ContentResolver.CURSOR_DIR_BASE_TYPE
					+ "/vnd.muz.vmuz."
					+ CONTENT_PATH;
	
	/**
	 * Passes the projection with all three Columns names to ContentProviderUtils.checkColumns.
	 */
	public static void checkColumns(String[] projection) {
		String[] available = {
				Columns.ID,
				Columns.PLIST_ID,
				Columns.AUDIOITEM_ID
		};
		
		ContentProviderUtils.checkColumns(projection, available);
	}

}
