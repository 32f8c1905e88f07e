/*
 * Shows a short "Loading..." toast using the application instance as context.
 */
package valreria.vkmuz;

import android.widget.Toast;

public class ToastUtil {

	public static void showStartLoading() {
		Toast.makeText(MuzApplication.getInstance(), "Loading...", Toast.LENGTH_SHORT).show();
	}

}
