/*
 * Contract for the "plist" table, which has only an id and a name column: the URI, the list MIME
 * type "vnd.android.cursor.dir/vnd.muz.vmuz.plist" and a projection check.
 */
package valreria.vkmuz.DB.contentprovider;

import android.content.ContentResolver;
import android.net.Uri;

import valreria.vkmuz.DB.VKContentProvider;
import valreria.vkmuz.common.ContentProviderUtils;

public class ContractsPlist {
	public interface Columns {
		String ID = "_id";
		String NAME = "name";
	}
	
	public static final class Table implements Columns {
		public static final String TABLE_NAME = "plist";
	}

	public static final String CONTENT_PATH = Table.TABLE_NAME;
	public static final Uri CONTENT_URI = Uri.withAppendedPath(VKContentProvider.AUTHORITY_URI, CONTENT_PATH);

	public static final String CONTENT_TYPE = 
			ContentResolver.CURSOR_DIR_BASE_TYPE
					+ "/vnd.muz.vmuz."
					+ CONTENT_PATH;
	
	/**
	 * Passes the projection and both Columns names to ContentProviderUtils.checkColumns.
	 */
	public static void checkColumns(String[] projection) {
		String[] available = {
				Columns.ID,
				Columns.NAME
		};
		
		ContentProviderUtils.checkColumns(projection, available);
	}

}
