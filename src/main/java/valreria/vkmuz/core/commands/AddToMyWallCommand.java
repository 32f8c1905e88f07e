/*
 * Posts a wall entry for one audio track on a new thread, then reports the outcome with a toast.
 * The constructor captures the ids and message text from the intent. doCommand builds the post
 * text and a single attachment string, calls createWallPost on the application's shared Api, and
 * posts the result message back to the main looper.
 */
package valreria.vkmuz.core.commands;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import valreria.funtools.utils.MyMarketUtils;
import valreria.vkmuz.MuzApplication;
import valreria.vkmuz.R;
import valreria.vkmuz.core.VKMusicServiceCommand;
import valreria.vkmuz.services.VKMusicService;

import com.perm.kate.api.Api;
import com.perm.kate.api.KException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class AddToMyWallCommand implements VKMusicServiceCommand {

	public static final String FIELD_AID = "aid";
	public static final String FIELD_OID = "oid";
	public static final String FIELD_MSG = "msg";

	private final Context context;

	private final Intent intent;
	private long aid;
	private long oid;
	private final String mess;

	private final VKMusicService service;


	public AddToMyWallCommand(Context context, Intent intent, VKMusicService service) {
		this.context = context;
		this.intent = intent;
		this.service = service;
		this.aid = intent.getLongExtra(FIELD_AID, 0);
		this.oid = intent.getLongExtra(FIELD_OID, 0);
		this.mess = intent.getStringExtra(FIELD_MSG);
	}


	@Override
	public void doCommand() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Starts as the success text; each catch branch replaces it with the exception's
				// message, so the toast shows either that text or the error.
				String msg = context.getString(R.string.sharedtoast);
				Api vkApi = MuzApplication.getInstance().getVkApi();

				String text = mess +"\n"+ context.getString(R.string.ilistenthis) +" #VKMusicPlayer";
				List<String> att = new ArrayList<>();
				// Ids and market URL are joined into one list entry, for example oid 5 and aid 42
				// give "audio5_42," followed by the URL.
				String audioAtt = "audio" + oid + "_" + aid + ","+ MyMarketUtils.getMarketUrl(context);
				att.add(audioAtt);
				try {
					vkApi.createWallPost(null, text, att, null, false, false, false, "", "");
				} catch (IOException e) {
					e.printStackTrace();
					msg = e.getMessage();
				} catch (JSONException e) {
					e.printStackTrace();
					msg = e.getMessage();
				} catch (KException e) {
					e.printStackTrace();
					msg = e.getMessage();
				}

				final String m = msg;
				// The toast is built and shown on the main looper's thread, not on this worker
				// thread.
				new Handler(context.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast t = Toast.makeText(context, m, Toast.LENGTH_SHORT);
						t.show();
					}
				});
			}
		}).start();
	}
}
