/*
 * Calls startHandle on the service; the constructor stores its arguments without reading the
 * intent, and doCommand makes that one call.
 */
package valreria.vkmuz.core.commands;

import android.content.Context;
import android.content.Intent;

import valreria.vkmuz.core.VKMusicServiceCommand;
import valreria.vkmuz.services.VKMusicService;

public class StartHandleCommand implements VKMusicServiceCommand {

	private final Context context;
	private final Intent intent;

	private final VKMusicService service;



	public StartHandleCommand(Context context, Intent intent, VKMusicService service) {
		this.context = context;
		this.intent = intent;
		this.service = service;
	}

	@Override
	public void doCommand() {
		service.startHandle();
	}
}
