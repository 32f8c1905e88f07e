/*
 * Moves playback to a position: the constructor reads one int extra, and doCommand passes it to
 * seek on the service's player module.
 */
package valreria.vkmuz.core.commands;

import android.content.Context;
import android.content.Intent;

import valreria.vkmuz.core.VKMusicServiceCommand;
import valreria.vkmuz.services.VKMusicService;

public class PlayerSeekCommand implements VKMusicServiceCommand {

	public static final String FIELD_SEEK_POS = "SEEK_POS";

	private final Context context;
	private final Intent intent;

	private final VKMusicService service;

	private int seekPos;

	public PlayerSeekCommand(Context context, Intent intent, VKMusicService service) {
		this.context = context;
		this.intent = intent;
		this.service = service;
		// A missing SEEK_POS extra gives 0, which is passed to seek unchanged.
		this.seekPos = intent.getIntExtra(FIELD_SEEK_POS, 0);
	}

	@Override
	public void doCommand() {
		service.getPlayerModule().seek(seekPos);
	}
}
