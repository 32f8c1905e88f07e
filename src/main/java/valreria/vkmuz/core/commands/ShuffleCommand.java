/*
 * Shuffles the play list off the calling thread: doCommand submits a task to the shared
 * BackgroundTasksExecutor, and that task calls AndroidUtils.shuffePlayList with the stored
 * context.
 */
package valreria.vkmuz.core.commands;

import android.content.Context;
import android.content.Intent;

import valreria.vkmuz.common.AndroidUtils;
import valreria.vkmuz.core.VKMusicServiceCommand;
import valreria.vkmuz.services.VKMusicService;
import valreria.vkmuz.thread.BackgroundTasksExecutor;

public class ShuffleCommand implements VKMusicServiceCommand {

	private final Context context;
	private final Intent intent;

	private final VKMusicService service;


	public ShuffleCommand(Context context, Intent intent, VKMusicService service) {
		this.context = context;
		this.intent = intent;
		this.service = service;
	}

	@Override
	public void doCommand() {

		// doCommand returns as soon as the task is queued, before the shuffle has run.
		BackgroundTasksExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				AndroidUtils.shuffePlayList(context);
			}
		});
	}
}
