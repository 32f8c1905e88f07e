/*
 * Starts playback of one track: the constructor gathers the track's details from the intent into a
 * fresh PlayerInfoHolder, and doCommand hands that holder to the player module's play method.
 */
package valreria.vkmuz.core.commands;

import android.content.Context;
import android.content.Intent;

import valreria.vkmuz.core.VKMusicServiceCommand;
import valreria.vkmuz.services.VKMusicService;
import valreria.vkmuz.services.modules.PlayerInfoHolder;

public class PlayCommand implements VKMusicServiceCommand {

	private static final String TAG = "PlayCommand";
	private static boolean DEBUG = true;

	public static final String FIELD_AID = "audio_aid";
	public static final String FIELD_OID = "audio_oid";
	public static final String FIELD_TITLE = "title";
	public static final String FIELD_ARTIST = "artist";
	public static final String FIELD_DURATION = "duration";
	public static final String FIELD_COVERPATH = "coverPath";
	public static final String FIELD_SOURCE = "source";
	public static final String FIELD_ISCACHED = "iscached";


	private final Context context;
	private final Intent intent;
	private final VKMusicService service;

	private PlayerInfoHolder holder;

	public PlayCommand(Context context, Intent intent, VKMusicService service) {
		this.context = context;
		this.intent = intent;
		this.service = service;

		this.holder = new PlayerInfoHolder();

		// aid arrives as a String extra and is parsed here, so "123" becomes 123L, while a missing
		// or non-numeric value makes Long.valueOf throw NumberFormatException during construction,
		// before doCommand runs.
		this.holder.aid = Long.valueOf(intent.getStringExtra(FIELD_AID));
		// Unlike aid, the owner id is read directly as a long and falls back to 0.
		this.holder.ownerId = intent.getLongExtra(FIELD_OID, 0);
		this.holder.title = intent.getStringExtra(FIELD_TITLE);
		this.holder.artist = intent.getStringExtra(FIELD_ARTIST);
		this.holder.source = intent.getStringExtra(FIELD_SOURCE);
		this.holder.duration = intent.getLongExtra(FIELD_DURATION, 0);
		this.holder.coverPath = intent.getStringExtra(FIELD_COVERPATH);
		this.holder.isCached = intent.getBooleanExtra(FIELD_ISCACHED, false);
	}

	@Override
	public void doCommand() {
		service.getPlayerModule().play(holder);
	}
}
