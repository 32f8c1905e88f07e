package valreria.funtools.utils;

import java.io.File;
import java.io.IOException;

public class FileUtils {

	/**
	 * Makes the folder if needed and puts an empty .nomedia file in it, so the media scanner skips
	 * it.
	 */
	public static void setNoMediaDir(File dir) {
		dir.mkdirs();
		File noMedia = new File(dir, ".nomedia");
		try {
			noMedia.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes every file in dir except keep. Sub-folders stay.
	 */
	public static void cleanFolder(File dir, File keep) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isFile() && !f.equals(keep)) {
				f.delete();
			}
		}
	}
}
