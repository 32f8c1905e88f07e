/*
 * Only a URI and item MIME type for the "copyplaylist" path; with no table class here, the path is
 * a literal rather than a table name.
 */
package valreria.vkmuz.DB.contentprovider;

import android.content.ContentResolver;
import android.net.Uri;

import valreria.vkmuz.DB.VKContentProvider;

public class ContractsCopyPlayList {

	public static final String CONTENT_PATH = "copyplaylist";
	public static final Uri CONTENT_URI = Uri.withAppendedPath(VKContentProvider.AUTHORITY_URI, CONTENT_PATH);

	public static final String CONTENT_TYPE = 
			ContentResolver.CURSOR_ITEM_BASE_TYPE
					+ "/vnd.muz.vmuz."
					+ CONTENT_PATH;
}
