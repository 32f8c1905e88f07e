/*
 * Forwards a previous-track request: the constructor only stores its arguments, and doCommand
 * calls previous on the service's player module, using no data from the intent.
 */
package valreria.vkmuz.core.commands;

import android.content.Context;
import android.content.Intent;

import valreria.vkmuz.core.VKMusicServiceCommand;
import valreria.vkmuz.services.VKMusicService;

public class PlayerPreviousCommand implements VKMusicServiceCommand {

	private final Context context;
	private final Intent intent;

	private final VKMusicService service;

	public PlayerPreviousCommand(Context context, Intent intent, VKMusicService service) {
		this.context = context;
		this.intent = intent;
		this.service = service;
	}

	@Override
	public void doCommand() {
		service.getPlayerModule().previous();
	}

}
