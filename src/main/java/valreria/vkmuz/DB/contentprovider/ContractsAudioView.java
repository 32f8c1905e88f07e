/*
 * Holds only the URI and MIME type for the "audioview" path, with no columns or projection check.
 * The type uses the item base type, giving "vnd.android.cursor.item/vnd.muz.vmuz.audioview".
 */
package valreria.vkmuz.DB.contentprovider;

import android.content.ContentResolver;
import android.net.Uri;

import valreria.vkmuz.DB.VKContentProvider;

public class ContractsAudioView {

	public static final class View {
		public static final String PLAYER_PATH = "palyerpath";
		public static final String VIEW_NAME = "audioview";
	}
	
	public static final String CONTENT_PATH = View.VIEW_NAME;
	public static final Uri CONTENT_URI = Uri.withAppendedPath(VKContentProvider.AUTHORITY_URI, CONTENT_PATH);

	public static final String CONTENT_TYPE = 
			ContentResolver.CURSOR_ITEM_BASE_TYPE
					+ "/vnd.muz.vmuz."
					+ CONTENT_PATH;
}
