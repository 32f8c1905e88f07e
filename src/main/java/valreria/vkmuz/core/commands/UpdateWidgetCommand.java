/*
 * Calls update on the service's widget updater and then writes a verbose log line under the tag
 * "ww"; nothing is read from the intent.
 */
package valreria.vkmuz.core.commands;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import valreria.vkmuz.core.VKMusicServiceCommand;
import valreria.vkmuz.services.VKMusicService;

public class UpdateWidgetCommand implements VKMusicServiceCommand {

	private final Context context;
	private final Intent intent;

	private final VKMusicService service;



	public UpdateWidgetCommand(Context context, Intent intent, VKMusicService service) {
		this.context = context;
		this.intent = intent;
		this.service = service;
	}

	@Override
	public void doCommand() {
		service.getWidgetUpdater().update();
		Log.v("ww", "UP WID");
	}
}
