package valreria.funtools.utils;

import android.os.Bundle;

public class SafeExtrasUtil {

	public static void putExtra(Bundle target, String key, Bundle value) {
		target.putBundle(key, value);
	}
}
