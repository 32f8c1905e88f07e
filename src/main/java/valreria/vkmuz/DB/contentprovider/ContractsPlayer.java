/*
 * Contract for the "player" table and two sibling paths, "player.progress" and "player.buffering":
 * column names, three URIs, three MIME types and a single projection check. All three types use
 * the item base type, not the dir type used by the table contracts such as audio.
 */
package valreria.vkmuz.DB.contentprovider;

import android.content.ContentResolver;
import android.net.Uri;

import valreria.vkmuz.DB.VKContentProvider;
import valreria.vkmuz.common.ContentProviderUtils;

public class ContractsPlayer {
	public interface Columns {
		String ID = "_id";
		String AID = "aid";
		String PATH = "path";
		/**
		 * Same string as ContractsCover.Columns.PATH.
		 */
		String COVERPATH = "coverpath";
		String PROGRESS = "progress";
		String BUFFERED = "buffered";
		String CACHED = "cached";
		String ISPLAYING = "isplaying";
		String DURATION = "duration";
		String OWNERID = "ownerid";
		String ARTIST = "artist";
		String SHUFFLEACTIVE = "shuffleactive";
		String REPEATACTIVE = "repeatactive";
		String TITLE = "title";
	}
	
	public static final class Table implements Columns {
		public static final String TABLE_NAME = "player";
	}

	public static final String CONTENT_PATH = Table.TABLE_NAME;
	/**
	 * Both sibling paths derive from CONTENT_PATH, so each URI is the authority URI followed by
	 * one segment, /player.progress or /player.buffering.
	 */
	public static final String CONTENT_PATH_PROGRESS = CONTENT_PATH + ".progress";
	public static final String CONTENT_PATH_BUFFERING = CONTENT_PATH + ".buffering";
	public static final Uri CONTENT_URI = Uri.withAppendedPath(VKContentProvider.AUTHORITY_URI, CONTENT_PATH);
	public static final Uri CONTENT_URI_PROGRESS = Uri.withAppendedPath(VKContentProvider.AUTHORITY_URI, CONTENT_PATH_PROGRESS);
	public static final Uri CONTENT_URI_BUFFERING = Uri.withAppendedPath(VKContentProvider.AUTHORITY_URI, CONTENT_PATH_BUFFERING);

	/**
	 * Works out to "vnd.android.cursor.item/vnd.muz.vmuz.player"; the buffering and progress types
	 * differ only in the suffix.
	 */
	public static final String CONTENT_TYPE = 
			ContentResolver.CURSOR_ITEM_BASE_TYPE
					+ "/vnd.muz.vmuz."
					+ CONTENT_PATH;
	public static final String CONTENT_TYPE_BUFFERING = 
			ContentResolver.CURSOR_ITEM_BASE_TYPE
					+ "/vnd.muz.vmuz."
					+ CONTENT_PATH_BUFFERING;
	public static final String CONTENT_TYPE_PROGRESS = 
			ContentResolver.CURSOR_ITEM_BASE_TYPE
					+ "/vnd.muz.vmuz."
					+ CONTENT_PATH_PROGRESS;
	
	/**
	 * Hands the projection with all fourteen Columns names to ContentProviderUtils.checkColumns.
	 */
	public static void checkColumns(String[] projection) {
		String[] available = {
				Columns.ID,
				Columns.AID,
				Columns.PATH,
				Columns.COVERPATH,
				Columns.PROGRESS,
				Columns.BUFFERED,
				Columns.CACHED,
				Columns.ISPLAYING,
				Columns.DURATION,
				Columns.OWNERID,
				Columns.ARTIST,
				Columns.SHUFFLEACTIVE,
				Columns.REPEATACTIVE,
				Columns.TITLE
		};
		
		ContentProviderUtils.checkColumns(projection, available);
	}

}
