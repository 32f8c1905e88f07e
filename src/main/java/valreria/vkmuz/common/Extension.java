/*
 * Builds the app's storage paths and a few string helpers for file names and SQL. External paths
 * sit under a VKMuz folder on external storage, with a cache folder that holds covers and image
 * subfolders. App state lives under the internal files directory. The audio folder comes from a
 * shared preference and falls back to the public Music folder.
 */
package valreria.vkmuz.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import valreria.funtools.utils.FileUtils;
import valreria.vkmuz.MuzApplication;

import java.io.File;

public class Extension {

	private static final String CACHE_IMAGE_FOLDER = "cachedimages";
	private static final String COVERS_FOLDER = "covers";
	private static final String CACHE_FOLDER = "cache";
	private static final String APP_DIR = "VKMuz";
	private static final String PREFS_PATH = "PREFS_PATH";
	private static final String PREFS_AUDIO_PATH = "audio_PATH";
	private static final String LOG_TAG = "Extension";

	public static String getExternalAppDirPath() {
		return Environment.getExternalStorageDirectory() + File.separator
				+ APP_DIR + File.separator;
	}

	public static String getInternalAppDirPath(Context cntx) {
		return cntx.getFilesDir() + File.separator;
	}

	public static String getAppStateDirPath(Context cntx) {
		Log.v(LOG_TAG, cntx.getFilesDir() + File.separator + "appstate"
				+ File.separator);
		return getInternalAppDirPath(cntx) + "appstate" + File.separator;
	}

	/**
	 * Returns the stored audio folder, or Music/VKMuz by default, always with a separator
	 * appended, so a stored value should not end in one.
	 */
	public static String getAudioFolderPath() {
		String defPath = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_MUSIC).getAbsolutePath()
				+ File.separator + APP_DIR;
		SharedPreferences settings = MuzApplication.getInstance()
				.getSharedPreferences(PREFS_PATH, Context.MODE_MULTI_PROCESS);
		return settings.getString(PREFS_AUDIO_PATH, defPath)
				+ File.separator;
	}

	public static void setAudioFolderPath(String path) {
		SharedPreferences settings = MuzApplication.getInstance()
				.getSharedPreferences(PREFS_PATH, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = settings.edit();
		edit.putString(PREFS_AUDIO_PATH, path);
		edit.commit();
	}

	/**
	 * For "Song", returns <folder>/Song.mp3 when that file is absent. Otherwise it returns
	 * <folder>/Song_____<current millis>.mp3, so an existing file is kept.
	 */
	public static String getAudioPath(String audioName) {
		String pref = getAudioFolderPath() + filterFileName(audioName);
		String res = pref + ".mp3";
		String res2 = pref + "_____"
				+ String.valueOf(System.currentTimeMillis()) + ".mp3";
		File f = new File(res);
		if (!f.exists())
			res2 = res;
		return res2;
	}

	/**
	 * Keeps the first 100 characters, then replaces every character outside a-z, A-Z, а-я, А-Я,
	 * digits, dot, space and hyphen with an underscore, so "AC/DC: Live" becomes "AC_DC_ Live".
	 */
	public static String filterFileName(String string) {
		String res;
		if (string.length() > 100) {
			res = string.substring(0, 100);
		} else {
			res = string;
		}
		res = res.replaceAll("[^a-zа-яА-ЯA-Z0-9. -]", "_");
		return res;
	}

	public static String getCachePath() {
		return getExternalAppDirPath() + CACHE_FOLDER + File.separator;
	}

	public static String getCoversFolderPath() {
		String path = getCachePath() + COVERS_FOLDER + File.separator;
		File f = new File(path);
		FileUtils.setNoMediaDir(f);
		return path;
	}

	public static String getImageCachePath() {
		String path = getCachePath() + CACHE_IMAGE_FOLDER + File.separator;
		File f = new File(path);
		FileUtils.setNoMediaDir(f);
		return path;
	}

	/**
	 * Doubles single quotes for use inside an SQL string literal, so "it's" becomes "it''s".
	 */
	public static String SQLEcrane(String source) {
		return source.replaceAll("'", "''");
	}

	/**
	 * Names the file by the URL's hashCode, which can be negative and can be equal for different
	 * URLs. The file sits in the cache root.
	 */
	public static String getImagePath(String url) {
		int code = url.hashCode();
		return getCachePath() + code + ".jpg";
	}

	/**
	 * Creates the external app, app state and cache folders when they are missing. A failed mkdirs
	 * is only logged as false.
	 */
	public static void checkFolders(Context cntx) {
		File f = new File(getExternalAppDirPath());
		if (!f.exists()) {
			boolean res = f.mkdirs();
			Log.v(LOG_TAG,
					"create dir: " + f.getAbsolutePath() + " " + res);
		}
		File f1 = new File(getAppStateDirPath(cntx));
		if (!f1.exists()) {
			boolean res = f1.mkdirs();
			Log.v(LOG_TAG,
					"create dir: " + f1.getAbsolutePath() + " " + res);
		}

		File f2 = new File(getCachePath());
		if (!f2.exists()) {
			boolean res = f2.mkdirs();
			Log.v(LOG_TAG,
					"create dir: " + f2.getAbsolutePath() + " " + res);
		}
	}

	public static String getResource(Context cntx, int id) {
		return cntx.getResources().getString(id);
	}

}
