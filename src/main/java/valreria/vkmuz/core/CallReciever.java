/*
 * Registers a phone state listener with the TelephonyManager on each received broadcast. When the
 * call state becomes ringing or idle, it pauses the player through the application's service
 * helper.
 */
package valreria.vkmuz.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import valreria.vkmuz.MuzApplication;

public class CallReciever extends BroadcastReceiver {
	Context context;
	TelephonyManager telManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		telManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	private final PhoneStateListener phoneListener = new PhoneStateListener() {
		public void onCallStateChanged(int state, String incomingNumber) {
			try {
				switch (state) {
				// Other states, such as off-hook, leave playback alone. Any exception thrown while
				// pausing is ignored.
				case TelephonyManager.CALL_STATE_RINGING:
					MuzApplication.getInstance().getServiceHelper().pausePlayer();
					break;

				case TelephonyManager.CALL_STATE_IDLE:
					MuzApplication.getInstance().getServiceHelper().pausePlayer();
					break;
				default:
					break;
				}
			} catch (Exception e) {
			}
		}
	};
}
