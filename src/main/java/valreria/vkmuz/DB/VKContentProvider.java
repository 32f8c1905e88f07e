/*
 * Exposes the app's SQLite database to content resolvers under the authority muz.vmuz. A static
 * UriMatcher turns each path into an int code, and insert, update, delete, query and getType each
 * switch on that code to pick a table, a view or a hand-built SQL statement. Write paths call
 * notifyChange on contract URIs, and query registers cursors on those URIs with setNotificationUri
 * so they re-query. applyBatch runs a list of operations in one transaction on the writable
 * database, and those operations reach the per-URI methods. onCreate must run before any other
 * call, because every path goes through mDbHelper.
 */
package valreria.vkmuz.DB;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import valreria.vkmuz.DB.contentprovider.ContractsAudio;
import valreria.vkmuz.DB.contentprovider.ContractsAudioView;
import valreria.vkmuz.DB.contentprovider.ContractsCached;
import valreria.vkmuz.DB.contentprovider.ContractsCachedView;
import valreria.vkmuz.DB.contentprovider.ContractsCover;
import valreria.vkmuz.DB.contentprovider.ContractsDownloads;
import valreria.vkmuz.DB.contentprovider.ContractsPlayList;
import valreria.vkmuz.DB.contentprovider.ContractsPlayer;
import valreria.vkmuz.DB.contentprovider.ContractsPlaylistSession;
import valreria.vkmuz.DB.contentprovider.ContractsPlist;
import valreria.vkmuz.DB.contentprovider.ContractsPlistToItem;
import valreria.vkmuz.DB.contentprovider.ContractsUserPlaylists;

import java.util.ArrayList;

public class VKContentProvider extends ContentProvider{

	/**
	 * Passed to DBHelper in onCreate together with DB_NAME; the two pick the database file every
	 * method reads and writes.
	 */
	public static final int    DB_VERSION  =  26;
	public static final String DB_NAME     = "vmuz.db";
	/**
	 * Every addURI call registers paths under this authority, so a URI with any other authority
	 * never matches a code.
	 */
	public static final String AUTHORITY = "muz.vmuz";
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);
	
	/**
	 * Also given to the UriMatcher constructor. No switch below has a case for 0, so a URI
	 * matching it is handled like an unmatched one.
	 */
	public static final int URI_MATCHER_CODE_ROOT = 0;
	
	public static final int URI_MATCHER_CODE_DOWNLOADS 			    = 1;
	/**
	 * Same downloads table as code 1. Update sends a separate notification URI for this code, so
	 * progress listeners and general downloads listeners wake independently.
	 */
	public static final int URI_MATCHER_CODE_DOWNLOADS_PROGRESS 	= 3;
	
	public static final int URI_MATCHER_CODE_CACHED 	  = 2;
	/**
	 * Only query and getType handle this code, so inserts, updates and deletes through it do
	 * nothing.
	 */
	public static final int URI_MATCHER_CODE_CACHED_VIEW  = 9;
	
    public static final int URI_MATCHER_CODE_AUDIO 	      = 100;
    /**
     * Handled only by query, so the view is read-only through this provider.
     */
    public static final int URI_MATCHER_CODE_AUDIO_VIEW   = 101;
    
    public static final int URI_MATCHER_CODE_PLIST 	      = 10;
    /**
     * Only update and getType know this code. Update runs the selection text itself as SQL.
     */
    public static final int URI_MATCHER_CODE_COPY_PLAYLIST= 500;
    public static final int URI_MATCHER_CODE_PLISTTOAUDIO = 11;
    /**
     * Inserts under this code replace a conflicting row instead of failing.
     */
    public static final int URI_MATCHER_CODE_PLISTSESSION = 200;
    
	
	/**
	 * Handled only by query, which builds a neighbour-of-row SQL statement over the cached table.
	 */
	public static final int URI_MATCHER_CODE_CACHED_PLAYER  = 6;
	
	public static final int URI_MATCHER_CODE_PLAYER 	    = 4;
	/**
	 * Buffering and progress writes go to the player table but notify no URI, unlike code 4.
	 */
	public static final int URI_MATCHER_CODE_PLAYER_BUFFERING = 41;
	public static final int URI_MATCHER_CODE_PLAYER_PROGRESS= 5;
	
	public static final int URI_MATCHER_CODE_PLAY_LIST = 7;
	
	public static final int URI_MATCHER_CODE_COVERS 	= 8;
	
	public static final int URI_MATCHER_CODE_USERPLAY_LISTS 	= 111;
	
	
	
	
	/**
	 * Static and filled once by the static block, so all provider instances share the same path
	 * table.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(URI_MATCHER_CODE_ROOT);

	/**
	 * Assigned in onCreate; getReadableDB and getWritableDB both go through it.
	 */
	private DBHelper mDbHelper;
	
	
	
	static{
		// Paths are exact and contain no wildcards, so a dotted name like downloads.progress is
		// one literal segment, and a URI with an extra segment such as downloads/5 matches no
		// code.
		sUriMatcher.addURI(AUTHORITY, "downloads", URI_MATCHER_CODE_DOWNLOADS);
		sUriMatcher.addURI(AUTHORITY, "downloads.progress", 	URI_MATCHER_CODE_DOWNLOADS_PROGRESS);

		sUriMatcher.addURI(AUTHORITY, "cached", URI_MATCHER_CODE_CACHED);
		
		sUriMatcher.addURI(AUTHORITY, "cachedplayer", URI_MATCHER_CODE_CACHED_PLAYER);
		
		sUriMatcher.addURI(AUTHORITY, "player", URI_MATCHER_CODE_PLAYER);
		sUriMatcher.addURI(AUTHORITY, "player.buffering", URI_MATCHER_CODE_PLAYER_BUFFERING);
		sUriMatcher.addURI(AUTHORITY, "player.progress", URI_MATCHER_CODE_PLAYER_PROGRESS);
		
		sUriMatcher.addURI(AUTHORITY, "playlist", URI_MATCHER_CODE_PLAY_LIST);
		sUriMatcher.addURI(AUTHORITY, "covers", URI_MATCHER_CODE_COVERS);
		
		sUriMatcher.addURI(AUTHORITY, "cachedview", URI_MATCHER_CODE_CACHED_VIEW);
		
		sUriMatcher.addURI(AUTHORITY, "plist", URI_MATCHER_CODE_PLIST);
		sUriMatcher.addURI(AUTHORITY, "plisttoaudio", URI_MATCHER_CODE_PLISTTOAUDIO);
		
		
		sUriMatcher.addURI(AUTHORITY, "audio", URI_MATCHER_CODE_AUDIO);
		sUriMatcher.addURI(AUTHORITY, "audioview", URI_MATCHER_CODE_AUDIO_VIEW);
		
		sUriMatcher.addURI(AUTHORITY, "copyplaylist", URI_MATCHER_CODE_COPY_PLAYLIST);
		
		
		sUriMatcher.addURI(AUTHORITY, "vkuserplaylists", URI_MATCHER_CODE_USERPLAY_LISTS);
		sUriMatcher.addURI(AUTHORITY, "vklistsession", URI_MATCHER_CODE_PLISTSESSION);
		
		
	}
	
	
	@Override
	public boolean onCreate() {
		// getContext is available here because onCreate is called after the provider is attached.
		// Returning true reports that the provider loaded.
		mDbHelper =  new DBHelper(getContext(), DB_NAME, null, DB_VERSION);
		return true;
	}

	/**
	 * Always returns the incoming URI rather than a row URI, and the new row id from insert is
	 * discarded. Unmatched and query-only codes return without writing anything. Only
	 * downloads.progress throws.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		
		switch (sUriMatcher.match(uri)) {
		case URI_MATCHER_CODE_DOWNLOADS:
		
			// A new download notifies no URI, so cursors on the downloads contract are woken only
			// by update.
			getWritableDB().insert("downloads", null, values);
			
			
			break;
		case URI_MATCHER_CODE_DOWNLOADS_PROGRESS:
			// IllegalAccessError is an Error, not an Exception, so callers that catch Exception
			// will not stop it.
			throw new IllegalAccessError("URI_MATCHER_CODE_DOWNLOADS_PROGRESS only for updates");

		case URI_MATCHER_CODE_CACHED:
			
			getWritableDB().insert("cached", null, values);
			
			// send update notification
			getContext().getContentResolver().notifyChange(ContractsCached.CONTENT_URI, null);
			// Besides the cached table's own URI, the views and the playlist-to-item join are
			// notified. The plisttoaudio query in query() joins cachedview, so its cursors depend
			// on cached rows.
			getContext().getContentResolver().notifyChange(ContractsAudioView.CONTENT_URI, null);
			getContext().getContentResolver().notifyChange(ContractsCachedView.CONTENT_URI, null);
			getContext().getContentResolver().notifyChange(ContractsPlistToItem.CONTENT_URI, null);
			break;
			
		case URI_MATCHER_CODE_COVERS:
			
			getWritableDB().insert("covers", null, values);
			
			// send update notification
			getContext().getContentResolver().notifyChange(ContractsCover.CONTENT_URI, null);
			break;
			
		case URI_MATCHER_CODE_PLAYER:
			getWritableDB().insert("player", null, values);
			// send update notification
			getContext().getContentResolver().notifyChange(ContractsPlayer.CONTENT_URI, null);
			break;
			
		case URI_MATCHER_CODE_PLAY_LIST:
			// Playlist inserts notify no URI, so cursors registered on the playlist contract do
			// not re-query after them.
			getWritableDB().insert("playlist", null, values);
			
			break;
			
		case URI_MATCHER_CODE_AUDIO:
			getWritableDB().insert("audio", null, values);
			getContext().getContentResolver().notifyChange(ContractsAudio.CONTENT_URI, null);
			
			break;
			
			
		case URI_MATCHER_CODE_PLIST:
			getWritableDB().insert("plist", null, values);
			getContext().getContentResolver().notifyChange(ContractsPlist.CONTENT_URI, null);
			
			break;
			
		case URI_MATCHER_CODE_PLISTTOAUDIO:
			getWritableDB().insert("plisttoaudio", null, values);
			break;
			
		case URI_MATCHER_CODE_USERPLAY_LISTS:
			getWritableDB().insert("vkuserplaylists", null, values);
			break;
			
			
		case URI_MATCHER_CODE_PLISTSESSION:

			// With CONFLICT_REPLACE, an insert that clashes with a unique key on vklistsession
			// deletes the old row and writes this one, so saving a session again overwrites it
			// instead of failing.
			getWritableDB().insertWithOnConflict("vklistsession", null, values,SQLiteDatabase.CONFLICT_REPLACE);
			getContext().getContentResolver().notifyChange(ContractsPlaylistSession.CONTENT_URI, null);
			
			break;
		default:
			break;
		}
		return uri;
	}

	
	
	
	
	
	
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		// The results array has one slot per operation and is filled in order. apply receives the
		// array so an operation can take values from the results of earlier operations.
		ContentProviderResult[] results = new ContentProviderResult[operations.size()];
		SQLiteDatabase db = getWritableDB();
		// The operations call insert, update and delete on this provider, which call getWritableDB
		// again. They join this transaction only as long as that call returns the same database
		// object.
		db.beginTransaction();
		try {
			int i = 0;
			for (ContentProviderOperation operation : operations) {
				results[i++] = operation.apply(this, results, i);
			}
			// Marked successful only after every operation has applied. Any exception skips this
			// line, and the endTransaction in finally then rolls back the whole batch.
			db.setTransactionSuccessful();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
			Log.v("eee","batch failed: "+e.getLocalizedMessage());
			// Rethrown after logging so the caller still sees the failure. Runtime exceptions are
			// not caught here but still roll back through finally.
			throw e;
		} finally {
			db.endTransaction();
		}
		return results;
	}	
	
	
	

	
	
	
	
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		
		// Stays 0 for unmatched codes and for copyplaylist, because execSQL returns no count.
		int countUpdated = 0;
		
		switch (sUriMatcher.match(uri)) {
		case URI_MATCHER_CODE_DOWNLOADS:
			countUpdated = getWritableDB().update("downloads", values, selection, selectionArgs);
			// send update notification
			getContext().getContentResolver().notifyChange(ContractsDownloads.CONTENT_URI, null);
			break;
		case URI_MATCHER_CODE_DOWNLOADS_PROGRESS:
			// Writes the same downloads table as code 1 but notifies only the progress URI.
			countUpdated = getWritableDB().update("downloads", values, selection, selectionArgs);
			// send update notification
			getContext().getContentResolver().notifyChange(ContractsDownloads.CONTENT_URI_PROGRESS, null);
			break;
			
		case URI_MATCHER_CODE_CACHED:
			countUpdated = getWritableDB().update("cached", values, selection, selectionArgs);
			
			// send update notification
			getContext().getContentResolver().notifyChange(ContractsCached.CONTENT_URI, null);
			
			break;
			
		case URI_MATCHER_CODE_PLAYER:
			countUpdated = getWritableDB().update("player", values, selection, selectionArgs);
			// send update notification
			getContext().getContentResolver().notifyChange(ContractsPlayer.CONTENT_URI, null);
			break;
			
		case URI_MATCHER_CODE_PLAYER_PROGRESS:
			// Progress and buffering writes change player rows without notifying anything, so
			// cursors on the player contract do not re-query after these updates.
			countUpdated = getWritableDB().update("player", values, selection, selectionArgs);
			break;
			
		case URI_MATCHER_CODE_PLAYER_BUFFERING:
			countUpdated = getWritableDB().update("player", values, selection, selectionArgs);
			
			break;
			
		case URI_MATCHER_CODE_COVERS:
			// Cover updates notify no URI, while insert and delete on covers do notify
			// ContractsCover.
			countUpdated = getWritableDB().update("covers", values, selection, selectionArgs);
			break;
			
		case URI_MATCHER_CODE_AUDIO:
			countUpdated = getWritableDB().update("audio", values, selection, selectionArgs);
			getContext().getContentResolver().notifyChange(ContractsAudio.CONTENT_URI, null);
			break;
			
		case URI_MATCHER_CODE_PLAY_LIST:
			countUpdated = getWritableDB().update("playlist", values, selection, selectionArgs);
			break;
			
		// values and selectionArgs are ignored here, and the method returns 0 even when the
		// statement changes rows.
		case URI_MATCHER_CODE_COPY_PLAYLIST:
			// selection carries a complete SQL statement here
			getWritableDB().execSQL(selection);
			getContext().getContentResolver().notifyChange(ContractsPlayList.CONTENT_URI, null);
			break;
			
		default:
			break;
		}
		
		return countUpdated;
		
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		
		// Codes with no case (downloads.progress, the player progress and buffering codes, the
		// views, copyplaylist) delete nothing and return 0 without an error.
		int countDeleted = 0;
		switch (sUriMatcher.match(uri)) {
		case URI_MATCHER_CODE_DOWNLOADS:
			// Deletes on downloads, cached, playlist, vkuserplaylists and vklistsession notify no
			// URI.
			countDeleted = getWritableDB().delete("downloads", selection, selectionArgs);
			
			break;
		case URI_MATCHER_CODE_CACHED:
			countDeleted = getWritableDB().delete("cached", selection, selectionArgs);
			break;
			
		case URI_MATCHER_CODE_PLAY_LIST:
			countDeleted = getWritableDB().delete("playlist", selection, selectionArgs);
			break;
			
		case URI_MATCHER_CODE_PLAYER:
			
			countDeleted = getWritableDB().delete("player", selection, selectionArgs);
			// send update notification
			getContext().getContentResolver().notifyChange(ContractsPlayer.CONTENT_URI, null);
			break;
			
		case URI_MATCHER_CODE_COVERS:
			countDeleted = getWritableDB().delete("covers", selection, selectionArgs);
			// send update notification
			getContext().getContentResolver().notifyChange(ContractsCover.CONTENT_URI, null);
			break;
			
			
		case URI_MATCHER_CODE_PLIST:
			countDeleted = getWritableDB().delete("plist", selection, selectionArgs);
			// send update notification
			getContext().getContentResolver().notifyChange(ContractsPlist.CONTENT_URI, null);
			break;
			
		case URI_MATCHER_CODE_AUDIO:
			countDeleted = getWritableDB().delete("audio", selection, selectionArgs);
			
			// send update notification
			getContext().getContentResolver().notifyChange(ContractsAudio.CONTENT_URI, null);
			break;
			
		case URI_MATCHER_CODE_PLISTTOAUDIO:
			countDeleted = getWritableDB().delete("plisttoaudio", selection, selectionArgs);
			
			// send update notification
			getContext().getContentResolver().notifyChange(ContractsPlistToItem.CONTENT_URI, null);
			break;
			
		case URI_MATCHER_CODE_USERPLAY_LISTS:
			countDeleted = getWritableDB().delete("vkuserplaylists", selection, selectionArgs);
			break;
			
		case URI_MATCHER_CODE_PLISTSESSION:
			countDeleted = getWritableDB().delete("vklistsession", selection, selectionArgs);
			break;
			
		default:
			break;
		}
		
		return countDeleted;
	}

	/**
	 * Asked for on every call rather than kept in a field, so each operation gets whatever
	 * database object the helper currently holds.
	 */
	private SQLiteDatabase getReadableDB(){
		return mDbHelper.getReadableDatabase();
	}
	
	private SQLiteDatabase getWritableDB(){
		return mDbHelper.getWritableDatabase();
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, final String[] selectionArgs, String sortOrder) {
		
		// Stays null for codes with no case, such as copyplaylist or an unmatched path, and that
		// null is returned to the caller.
		Cursor     cursor          = null;
		
		
		
		switch (sUriMatcher.match(uri)) {
		case URI_MATCHER_CODE_DOWNLOADS:
			
			// Each plain table query passes the projection to its contract's checkColumns before
			// querying. The view queries further down skip this step.
			ContractsDownloads.checkColumns(projection);
			cursor = getReadableDB().query("downloads", projection, selection, selectionArgs, null, null, sortOrder);
			// send update notification
			cursor.setNotificationUri(getContext().getContentResolver(), ContractsDownloads.CONTENT_URI);
			break;
			
		case URI_MATCHER_CODE_DOWNLOADS_PROGRESS:
			
			ContractsDownloads.checkColumns(projection);
			cursor = getReadableDB().query("downloads", projection, selection, selectionArgs, null, null, sortOrder);
			// send update notification
			cursor.setNotificationUri(getContext().getContentResolver(), ContractsDownloads.CONTENT_URI_PROGRESS);
			break;
			
		case URI_MATCHER_CODE_CACHED:
			ContractsCached.checkColumns(projection);
			cursor = getReadableDB().query("cached", projection, selection, selectionArgs, null, null, sortOrder);
			// send update notification
			cursor.setNotificationUri(getContext().getContentResolver(), ContractsCached.CONTENT_URI);
			break;
			
		case URI_MATCHER_CODE_PLAY_LIST:
			
			// With selectionArgs this branch returns the rows on one side of a chosen playlist
			// entry. Without them it falls to a plain query of the whole table.
			if(selectionArgs != null){
				
				
				String sql, search;
				String whereClause = "", where = null;
				String[] sArgs   = null;
				// selectionArgs: aid, ownerid and the row _id or "novalue"
			    // to get selected item position 
				// a non-null selection means the play order is searched instead of the row id
				 search = selection != null ? "playorder" : "_id";
				 
				 // Default lookup of the chosen entry by aid and ownerid. selectionArgs must hold
				 // at least three entries, or index 2 below throws.
				 whereClause = " t2.aid = ? AND t2.ownerid = ? ";
				 // A real row id in slot 2 overrides aid and ownerid. Example: args
				 // {"5","7","novalue"}, selection null and sortOrder ">" give search = _id, a
				 // subquery for the first _id with aid 5 and ownerid 7, and an outer query for
				 // rows with a larger _id in ascending order. With "<" the order is DESC, so the
				 // nearest earlier row comes first.
				 if(!"novalue".equals(selectionArgs[2])){
					
					 whereClause    = " t2._id = ?";
					 sArgs          = new String[]{selectionArgs[2]};
				 }else{
					 sArgs          = new String[]{selectionArgs[0], selectionArgs[1]};
				 }
				 
				 where = "SELECT "+search+" FROM playlist as t2 WHERE"+whereClause+" LIMIT 1";
				// select the items before or after the selected one, depending on sortOrder
				sql   = "SELECT t1.*, ("+where+") as selected_id FROM playlist"
						+" as t1 WHERE t1."+search+" "+sortOrder+" selected_id ORDER by "
						+search+("<".equals(sortOrder) ? " DESC" : "");
				
				// projection is ignored and no notification URI is set, so this cursor does not
				// refresh on playlist changes.
				cursor = getReadableDB().rawQuery(sql, sArgs);
				
			}else{
				ContractsPlayList.checkColumns(projection);
				// selection is replaced by null here, so any selection passed without
				// selectionArgs is dropped.
				cursor = getReadableDB().query("playlist", projection, null, selectionArgs, null, null, sortOrder);
				// send update notification
				cursor.setNotificationUri(getContext().getContentResolver(), ContractsPlayList.CONTENT_URI);
			}
			
			break;
		
		case URI_MATCHER_CODE_CACHED_PLAYER:
			
			// Same neighbour query over the cached table, always keyed by _id. selectionArgs must
			// be exactly aid and ownerid, and sortOrder must be a comparison operator. If no row
			// matches, selected_id is NULL and the SQL comparison selects no rows.
			String sql = "SELECT t1.*, (SELECT _id FROM cached as t2 WHERE t2.aid = ? AND t2.ownerid = ? LIMIT 1) as selected_id FROM cached as t1 WHERE t1._id "+sortOrder+" selected_id ORDER by _id"+("<".equals(sortOrder) ? " DESC" : "");
			cursor = getReadableDB().rawQuery(sql,selectionArgs);
			
			break;
			
		case URI_MATCHER_CODE_AUDIO:
			ContractsAudio.checkColumns(projection);
			cursor = getReadableDB().query("audio", projection, selection, selectionArgs, null, null, sortOrder);
			// send update notification
			cursor.setNotificationUri(getContext().getContentResolver(), ContractsAudio.CONTENT_URI);
			break;
			
		case URI_MATCHER_CODE_PLAYER:
			ContractsPlayer.checkColumns(projection);
			cursor = getReadableDB().query("player", projection, selection, selectionArgs, null, null, sortOrder);
			// send update notification
			cursor.setNotificationUri(getContext().getContentResolver(), ContractsPlayer.CONTENT_URI);
			break;
			
		case URI_MATCHER_CODE_PLAYER_PROGRESS:
			ContractsPlayer.checkColumns(projection);
			cursor = getReadableDB().query("player", projection, selection, selectionArgs, null, null, sortOrder);
			break;
			
			
		case URI_MATCHER_CODE_COVERS:
			ContractsCover.checkColumns(projection);
			cursor = getReadableDB().query("covers", projection, selection, selectionArgs, null, null, sortOrder);
			// send update notification
			cursor.setNotificationUri(getContext().getContentResolver(), ContractsCover.CONTENT_URI);
			break;
			
		case URI_MATCHER_CODE_CACHED_VIEW:
			// Views are queried without a column check, but they do register for notification.
			cursor = getReadableDB().query("cachedview", projection, selection, selectionArgs, null, null, sortOrder);
			cursor.setNotificationUri(getContext().getContentResolver(), ContractsCachedView.CONTENT_URI);
			break;
			
		case URI_MATCHER_CODE_PLIST:
			
			ContractsPlist.checkColumns(projection);
			cursor = getReadableDB().query("plist", projection, selection, selectionArgs, null, null, sortOrder);
			// send update notification
			cursor.setNotificationUri(getContext().getContentResolver(), ContractsPlist.CONTENT_URI);
			break;
			
		case URI_MATCHER_CODE_PLISTTOAUDIO:
			ContractsPlistToItem.checkColumns(projection);
			
			// The first ? binds selectionArgs[0] as the plist id. Placeholders inside an appended
			// selection take the following args in order.
			String query = "SELECT cachedview.*, name from plist,plisttoaudio,cachedview"
					       +" where plist._id = ?"
					       +" AND plist._id = plisttoaudio.plistid AND"
					       +" plisttoaudio.audioitemid = cachedview._id";
    				
			// The caller's selection is wrapped in parentheses so an OR inside it cannot bypass
			// the join conditions.
			if(!TextUtils.isEmpty(selection)){
				query += " AND ("+selection+") ";
			}
			// sortOrder is appended verbatim as the ORDER BY expression.
			query += " ORDER BY "+sortOrder;
			cursor = getReadableDB().rawQuery(query, selectionArgs);
						
			cursor.setNotificationUri(getContext().getContentResolver(), ContractsPlistToItem.CONTENT_URI);
			break;
			
		case URI_MATCHER_CODE_AUDIO_VIEW:
			cursor = getReadableDB().query("audioview", projection, selection, selectionArgs, null, null, sortOrder);
			cursor.setNotificationUri(getContext().getContentResolver(), ContractsAudioView.CONTENT_URI);
			break;
			
			
			
		
			
		case URI_MATCHER_CODE_USERPLAY_LISTS:
			ContractsUserPlaylists.checkColumns(projection);
			cursor = getReadableDB().query("vkuserplaylists", projection, selection, selectionArgs, null, null, sortOrder);
			// send update notification
			cursor.setNotificationUri(getContext().getContentResolver(), ContractsUserPlaylists.CONTENT_URI);
			break;
			
		case  URI_MATCHER_CODE_PLISTSESSION:
			ContractsPlaylistSession.checkColumns(projection);
			// No notification URI is set, so the notifyChange that insert sends for sessions does
			// not re-query this cursor.
			cursor = getReadableDB().query("vklistsession", projection, selection, selectionArgs, null, null, sortOrder);
			break;
			
		default:
			
			break;
		}
		
		
		return cursor;
		
	}

	@Override
	public String getType(Uri uri) {
		
		// Returns null for unmatched codes and for codes with no case here (plist, plisttoaudio,
		// audioview, cachedplayer). The dir types mark multi-row results and the item types mark
		// single-row results.
		String type = null;
		
		switch (sUriMatcher.match(uri)) {
		case URI_MATCHER_CODE_DOWNLOADS:
			type = "vnd.android.cursor.dir/vnd.muz.vmuz.downloads";
			break;
			
		case URI_MATCHER_CODE_DOWNLOADS_PROGRESS:
			type = "vnd.android.cursor.dir/vnd.muz.vmuz.downloads.progress";
			break;
			
		case URI_MATCHER_CODE_PLAY_LIST:
			type = "vnd.android.cursor.dir/vnd.muz.vmuz.playlist";
			break;
			
		case URI_MATCHER_CODE_PLAYER:
			type = "vnd.android.cursor.item/vnd.muz.vmuz.player";
			break;
			
		case URI_MATCHER_CODE_PLAYER_PROGRESS:
			type = "vnd.android.cursor.item/vnd.muz.vmuz.player.progress";
			break;
		case URI_MATCHER_CODE_PLAYER_BUFFERING:
			type = "vnd.android.cursor.item/vnd.muz.vmuz.player.buffering";
			break;
			
		case  URI_MATCHER_CODE_COPY_PLAYLIST:
			type = "vnd.android.cursor.item/vnd.muz.vmuz.copyplaylist";
			break;
			
			
		case URI_MATCHER_CODE_COVERS:
			type = "vnd.android.cursor.dir/vnd.muz.vmuz.covers";
			break;
			
		case URI_MATCHER_CODE_CACHED:
			type = "vnd.android.cursor.dir/vnd.muz.vmuz.cached";
			break;
			
		case URI_MATCHER_CODE_CACHED_VIEW:
			type = "vnd.android.cursor.item/vnd.muz.vmuz.cachedview";
			break;
			
		case URI_MATCHER_CODE_AUDIO:
			type = "vnd.android.cursor.dir/vnd.muz.vmuz.audio";
			break;
			
		case URI_MATCHER_CODE_USERPLAY_LISTS:
			type = "vnd.android.cursor.dir/vnd.muz.vmuz.vkuserplaylists";
			break;
			
		case URI_MATCHER_CODE_PLISTSESSION:
			type = "vnd.android.cursor.dir/vnd.muz.vmuz.vklistsession";
			break;
		}
		
		return type;
	}

}
