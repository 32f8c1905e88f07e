/*
 * Queues one track for download by inserting a row through the downloads content provider. The
 * constructor copies the track's string and long extras. doCommand writes them as one row, then
 * signals a change on both the downloads URI and its progress URI so observers registered on
 * either are told.
 */
package valreria.vkmuz.core.commands;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import valreria.vkmuz.DB.contentprovider.ContractsDownloads;
import valreria.vkmuz.core.VKMusicServiceCommand;

public class DownloadAudioCommand implements VKMusicServiceCommand {

	private static final String TAG = "DownloadAudioCommand";
	private static boolean DEBUG = true;

	public static final String FIELD_AID = "audio_aid";
	public static final String FIELD_OWNERID = "ownerid";
	public static final String FIELD_TITLE = "title";
	public static final String FIELD_ARTIST = "artist";
	public static final String FIELD_DURATION = "duration";
	public static final String FIELD_DEFURL = "defurl";

	private final Context context;
	private final Intent intent;

	private String aid;
	private String oid;
	private String title;
	private String artist;
	private long duration;
	private String defurl;


	public DownloadAudioCommand(Context context, Intent intent) {
		this.context = context;
		this.intent = intent;
		this.aid = intent.getStringExtra(FIELD_AID);
		this.oid = intent.getStringExtra(FIELD_OWNERID);
		this.title = intent.getStringExtra(FIELD_TITLE);
		this.artist = intent.getStringExtra(FIELD_ARTIST);
		this.defurl = intent.getStringExtra(FIELD_DEFURL);
		// An absent duration becomes 0L; absent string extras stay null and are stored as null
		// values.
		this.duration = intent.getLongExtra(FIELD_DURATION, 0L);
	}

	@Override
	public void doCommand() {
		// Without an aid nothing is inserted and no change is signalled; the other fields are not
		// checked.
		if (aid != null) {
			if (DEBUG) Log.v(TAG, "aid: " + aid);
			ContentResolver cResolver = context.getContentResolver();
			ContentValues cValues = new ContentValues();
			// These keys must match the columns the provider expects; DownloadAudioPackCommand
			// writes the same six keys.
			cValues.put("aid", aid);
			cValues.put("oid", oid);
			cValues.put("title", title);
			cValues.put("artist", artist);
			cValues.put("url", defurl);
			cValues.put("duration", duration);
			cResolver.insert(ContractsDownloads.CONTENT_URI, cValues);
			cResolver.notifyChange(ContractsDownloads.CONTENT_URI, null);
			cResolver.notifyChange(ContractsDownloads.CONTENT_URI_PROGRESS, null);
		}
	}
}
