/*
 * Queues a whole list of tracks for download at once. The constructor takes a serializable list of
 * Audio from the intent. doCommand turns each entry into an insert operation on the downloads URI,
 * applies the list through CommonUtils.applyBigTransactionPartially with the value 100, and then
 * signals both downloads URIs.
 */
package valreria.vkmuz.core.commands;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import valreria.vkmuz.DB.contentprovider.ContractsDownloads;
import valreria.vkmuz.common.CommonUtils;
import valreria.vkmuz.core.VKMusicServiceCommand;

import com.perm.kate.api.Audio;

import java.util.ArrayList;

public class DownloadAudioPackCommand implements VKMusicServiceCommand {

	private static final String TAG = "DownloadAudioPackCommand";

	public static final String FIELD_AUDIOS = "audios";

	private final Context context;
	private final Intent intent;

	private ArrayList<Audio> audios;

	public DownloadAudioPackCommand(Context context, Intent intent) {
		this.context = context;
		this.intent = intent;
		this.audios = (ArrayList<Audio>) intent.getSerializableExtra(FIELD_AUDIOS);
	}

	@Override
	public void doCommand() {

		ArrayList<ContentProviderOperation> operations = new ArrayList<>();

		// The loop expects the extra to have been present; an empty list produces no operations.
		for (Audio audio : audios) {
			ContentValues values = new ContentValues();
			values.put("aid", audio.aid);
			values.put("oid", audio.owner_id);
			values.put("title", audio.title);
			values.put("artist", audio.artist);
			values.put("duration", audio.duration);
			// Same six keys as DownloadAudioCommand, taken from the Audio fields instead of
			// separate intent extras.
			values.put("url", audio.url);

			ContentProviderOperation oper = ContentProviderOperation.newInsert(ContractsDownloads.CONTENT_URI).withValues(values).build();
			operations.add(oper);
		}

		ContentResolver cResolver = context.getContentResolver();
		try {
			// The two change signals run only when this call returns normally; on RemoteException
			// or OperationApplicationException the trace is printed and observers are not told.
			CommonUtils.applyBigTransactionPartially(operations, 100, cResolver);
			cResolver.notifyChange(ContractsDownloads.CONTENT_URI, null);
			cResolver.notifyChange(ContractsDownloads.CONTENT_URI_PROGRESS, null);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}
}
