/*
 * Drives the player service from headset and media-button broadcasts. Unplugging a headset pauses
 * playback. Media-button key-down events map to pause, resume, next and previous, but only when
 * the "bluetooth" preference is true. Every action goes through the service helper held by the
 * MuzApplication singleton.
 */
package valreria.vkmuz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import valreria.vkmuz.DB.contentprovider.ContractsPlayer;
import valreria.vkmuz.common.CursorUtils;

public class BCreceiver extends BroadcastReceiver {

	private static final String TAG = "KEYEV";
	
	@Override
	public void onReceive(Context context, Intent intent) {

		if(Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())){
			// The value is -1 when the extra is absent; only 0 (unplugged) acts, so plugging in
			// does nothing.
			int state = intent.getIntExtra("state", -1);
			switch (state) {
			case 0:
				MuzApplication.getInstance().getServiceHelper().pausePlayer();
				break;
	
			default:
				break;
			}
		}
	
		if(Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())){
				// Bluethoot Extension!

				KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
				
				
				// Defaults to false, so media buttons are ignored until the preference is switched
				// on.
				boolean extensionBluethootEnable = PreferenceManager.getDefaultSharedPreferences(MuzApplication.getInstance()).getBoolean("bluetooth", false);
				
					// Acting only on ACTION_DOWN keeps the ACTION_UP of the same press from firing
					// the command a second time.
					if (event.getAction() == KeyEvent.ACTION_DOWN && extensionBluethootEnable ) {

						switch (event.getKeyCode()) {

						// The headset hook key is consumed without any player action.
						case KeyEvent.KEYCODE_HEADSETHOOK:
							break;
						case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
							// The player table's isplaying tells which way to toggle.
							Cursor c = context.getContentResolver().query(ContractsPlayer.CONTENT_URI, new String[] { "isplaying" }, null, null, null);
							// When CursorUtils.isEmpty reports no row, or isplaying is not 1, the
							// else branch resumes playback.
							if (!CursorUtils.isEmpty(c) && c.getInt(0) == 1)
								MuzApplication.getInstance().getServiceHelper().pausePlayer();
							else
								MuzApplication.getInstance().getServiceHelper().resumePlayer();
							// Runs after either branch, so the query cursor is released whichever
							// way the toggle went.
							CursorUtils.safeClose(c);
							break;
						case KeyEvent.KEYCODE_MEDIA_NEXT:
							MuzApplication.getInstance().getServiceHelper().playNext();
							break;
						case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
							MuzApplication.getInstance().getServiceHelper().playPrevious();
					
							break;
						case KeyEvent.KEYCODE_MEDIA_PAUSE:
							MuzApplication.getInstance().getServiceHelper().pausePlayer();
							break;
						case KeyEvent.KEYCODE_MEDIA_PLAY:
							MuzApplication.getInstance().getServiceHelper().resumePlayer();
							break;

						default:
							break;
						}

					}
			}
	}
}
