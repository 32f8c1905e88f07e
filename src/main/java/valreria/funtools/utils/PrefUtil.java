package valreria.funtools.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Each table is its own SharedPreferences file, opened in multi-process mode so that services in
 * another process read what was saved last.
 */
public class PrefUtil {

	private static SharedPreferences getTable(Context context, String table) {
		return context.getSharedPreferences(table, Context.MODE_MULTI_PROCESS);
	}

	public static void saveLong(Context context, String table, String key, long value) {
		getTable(context, table).edit().putLong(key, value).commit();
	}

	/**
	 * Returns def when the key was never saved.
	 */
	public static long getLong(Context context, String table, String key, long def) {
		return getTable(context, table).getLong(key, def);
	}

	public static void saveString(Context context, String table, String key, String value) {
		getTable(context, table).edit().putString(key, value).commit();
	}

	/**
	 * Returns null when the key was never saved.
	 */
	public static String getString(Context context, String table, String key) {
		return getTable(context, table).getString(key, null);
	}

	/**
	 * The same file PreferenceManager.getDefaultSharedPreferences opens, in multi-process mode.
	 */
	public static SharedPreferences getDefaultSharedPreferencesInMustiProcess(Context context) {
		return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
	}
}
