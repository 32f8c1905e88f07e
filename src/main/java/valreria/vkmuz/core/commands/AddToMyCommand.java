/*
 * Carries an add-to-my-audios request from an intent to the player module: the constructor reads
 * the two long extras once, and doCommand later passes them unchanged to addToMyAudios.
 */
package valreria.vkmuz.core.commands;

import android.content.Context;
import android.content.Intent;

import valreria.vkmuz.core.VKMusicServiceCommand;
import valreria.vkmuz.services.VKMusicService;

public class AddToMyCommand implements VKMusicServiceCommand {

	public static final String FIELD_AID = "aid";
	public static final String FIELD_OID = "oid";

	private final Context context;

	private final Intent intent;
	private long aid;
	private long oid;

	private final VKMusicService service;


	public AddToMyCommand(Context context, Intent intent, VKMusicService service) {
		this.context = context;
		this.intent = intent;
		this.service = service;
		// A missing extra gives 0 for either id rather than an error.
		this.aid = intent.getLongExtra(FIELD_AID, 0);
		this.oid = intent.getLongExtra(FIELD_OID, 0);
	}


	@Override
	public void doCommand() {
		service.getPlayerModule().addToMyAudios(aid, oid);
	}
}
