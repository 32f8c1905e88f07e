package valreria.funtools.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AddFreeUtil {

	/**
	 * Check app signatures. App with package <code>main</code> tested, is app with package <code>addFree</code> has the same signature
	 * 
	 * @param main
	 *            package name of main application
	 * @param addFree
	 *            test package name
	 */
	public static boolean isAddFree(Context context, String main, String addFree) {
		boolean result = false;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo mainInfo = pm.getPackageInfo(main, PackageManager.GET_SIGNATURES);
			PackageInfo addFreeInfo = pm.getPackageInfo(addFree, PackageManager.GET_SIGNATURES);
			// Only the first signature of each package is compared. Both arrays must be non-null
			// and non-empty, or the result stays false.
			if (mainInfo.signatures != null && mainInfo.signatures.length >= 1 && addFreeInfo.signatures != null && addFreeInfo.signatures.length >= 1) {
				result = mainInfo.signatures[0].toCharsString().equals(addFreeInfo.signatures[0].toCharsString());
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Is application with package <code>addFree</code> installed.
	 */
	public static boolean isAddFreeSimple(Context context, String addFree) {
		boolean result = false;
		try {
			PackageManager pm = context.getPackageManager();
			// Throws NameNotFoundException when the package is absent, which leaves the result
			// false.
			PackageInfo addFreeInfo = pm.getPackageInfo(addFree, PackageManager.GET_SIGNATURES);
			// Signatures are only checked for presence here, never compared with the main app.
			if (addFreeInfo.signatures != null) {
				result = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
