/*
 * Gives only the URI and item MIME type for the "cachedview" path; the type works out to
 * "vnd.android.cursor.item/vnd.muz.vmuz.cachedview".
 */
package valreria.vkmuz.DB.contentprovider;

import android.content.ContentResolver;
import android.net.Uri;

import valreria.vkmuz.DB.VKContentProvider;

public class ContractsCachedView {

	public static final class ViewCached {
		public static final String VIEW_NAME = "cachedview";
	}
	
	public static final String CONTENT_PATH = ViewCached.VIEW_NAME;
	public static final Uri CONTENT_URI = Uri.withAppendedPath(VKContentProvider.AUTHORITY_URI, CONTENT_PATH);

	public static final String CONTENT_TYPE = 
			ContentResolver.CURSOR_ITEM_BASE_TYPE
					+ "/vnd.muz.vmuz."
					+ CONTENT_PATH;
}
