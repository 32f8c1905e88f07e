/*
 * Wraps a single call: doCommand asks the service's player module to clear its notification and
 * stop, and nothing is read from the stored intent.
 */
package valreria.vkmuz.core.commands;

import android.content.Context;
import android.content.Intent;

import valreria.vkmuz.core.VKMusicServiceCommand;
import valreria.vkmuz.services.VKMusicService;

public class ClearNotifAndStop implements VKMusicServiceCommand {

	private final Context context;
	private final Intent intent;

	private final VKMusicService service;


	public ClearNotifAndStop(Context context, Intent intent, VKMusicService service) {
		this.context = context;
		this.intent = intent;
		this.service = service;
	}

	@Override
	public void doCommand() {
		service.getPlayerModule().clearNotifAndStop();
	}
}
