/*
 * Asks the VK API whether the user belongs to the group whose id is the vkvipmembersgroupid
 * string, and reports the answer to a listener. A positive answer is stored as a timestamp in
 * preferences and trusted for eight hours.
 */
package valreria.vkmuz.common;

import android.content.Context;

import valreria.funtools.thread.AsyncUtil;
import valreria.funtools.utils.PrefUtil;
import valreria.vkmuz.MuzApplication;
import valreria.vkmuz.R;

import com.perm.kate.api.Api;
import com.perm.kate.api.KException;

import java.io.IOException;

import org.json.JSONException;

public class VKUtil {

	/**
	 * Eight hours in milliseconds: 1000 * 60 * 60 * 8 = 28,800,000.
	 */
	public static final int REPEAT_CHECK_TIME_INTERVAL = 1000 * 60 * 60 * 8;

	public interface IsMemberCheckListener {
		void isVipChecked(boolean isChecked);
	}

	public static void isVipMember(final Context context,
			final IsMemberCheckListener listener) {
		long lastCheck = PrefUtil.getLong(MuzApplication.getInstance(),
				"VIP_USER", "lastchecktime", 0);
		long current = System.currentTimeMillis();

		// Inside the window the listener gets true at once, on the caller's thread; otherwise it
		// is called from the background task. Only positive answers are timestamped, so a negative
		// answer is queried again on every call.
		if (current - lastCheck < REPEAT_CHECK_TIME_INTERVAL)
			listener.isVipChecked(true);
		else {
			AsyncUtil.executeAsync(new Runnable() {
				public void run() {
					Api vkApi = MuzApplication.getInstance().getVkApi();
					if (vkApi != null) {
						try {
							boolean member = vkApi.isMember(
									context.getString(R.string.vkvipmembersgroupid));
							if (member) {
								PrefUtil.saveLong(
										MuzApplication.getInstance(),
										"VIP_USER", "lastchecktime",
										System.currentTimeMillis());
								listener.isVipChecked(true);
							} else {
								listener.isVipChecked(false);
							}
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (KException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
}
