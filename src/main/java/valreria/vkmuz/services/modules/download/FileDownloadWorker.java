/*
 * Downloads audio files on inherited worker tasks and reports progress and errors through a
 * CallBack. download() wraps a FileInfoHolder in a DownloadTask, registers it under the audio id
 * and hands it to the executor. The task resolves a URL, preferring holder.defurl and falling back
 * to an API lookup, then streams the body to holder.path. It unregisters itself at the end and
 * deletes the partial file unless the download finished. cancel() clears a volatile flag that
 * run() checks before starting and after each read.
 */
package valreria.vkmuz.services.modules.download;

import android.util.Log;

import valreria.vkmuz.MuzApplication;
import valreria.vkmuz.services.modules.FileTransferWorker;

import com.perm.kate.api.Audio;
import com.perm.kate.api.KException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FileDownloadWorker extends FileTransferWorker {

	private CallBack callBack;
	private static boolean DEBUG = true;
	private static final String TAG = "FileDownloadWorker";

	public static interface CallBack {

		public void onProgressChange(long recieved, long size,
				FileInfoHolder holder);

		public void onDownloadError(FileInfoHolder holder, String error);

	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	public static class FileInfoHolder {
		public Audio audio;
		public long oid;
		public long aid;
		public String path;
		public String defurl;
		public String url;
		public String name;
	}

	/**
	 * The task is registered before it is executed, so it is already in the registry when it runs
	 * and removes itself.
	 */
	public synchronized void download(FileInfoHolder holder) {
		DownloadTask task = new DownloadTask(holder);
		super.putTask(holder.aid, task);
		super.execute(task);
	}

	private class DownloadTask implements TransferTask {

		public static final int CONNECT_TIMEOUT = 10000;
		private final int bufferSize = 65536;
		/**
		 * 640 KB: progress is published only after more than this many bytes have built up since
		 * the last report.
		 */
		private final int REFRESH_PACKET_SIZE = (64 * 10) * 1024;
		private String url;
		private final String destPath;
		private final FileInfoHolder holder;
		private volatile boolean work = true;

		public DownloadTask(FileInfoHolder holder) {
			this.destPath = holder.path;
			this.holder = holder;
		}

		private void publishProgress(long recieved, long size) {
			if (callBack != null)
				callBack.onProgressChange(recieved, size, holder);
		}

		private void removeFailedDownload() {

			File f = new File(destPath);
			if (f.exists()) {
				f.delete();
			}

		}

		/**
		 * Each exit path of run() calls this, so the task is removed from the registry by aid
		 * whether it succeeded, was cancelled or failed.
		 */
		private void closeThread(boolean succes) {
			if (!succes)
				removeFailedDownload();
			FileDownloadWorker.super.removeTask(holder.aid);
		}

		@Override
		public void run() {
			boolean succes = false;
			if (!work) {
				closeThread(succes);
				return;
			}
			OutputStream output = null;
			BufferedInputStream input = null;
			try {
				getUrl();
				if (url == null) {
					closeThread(succes);
					return;
				}
				URL con = new URL(url);
				URLConnection connection = con.openConnection();
				connection.setConnectTimeout(CONNECT_TIMEOUT);
				connection.setReadTimeout(CONNECT_TIMEOUT);

				connection.connect();

				// This is -1 when the server sends no length; recieved then never equals it, so
				// the final progress report after the loop is skipped.
				int fileLength = connection.getContentLength();
				input = new BufferedInputStream(connection.getInputStream(),
						bufferSize);

				File toSave = new File(destPath);
				if (!toSave.getParentFile().exists())
					toSave.getParentFile().mkdirs();
				output = new BufferedOutputStream(new FileOutputStream(
						toSave.getAbsolutePath()));

				byte data[] = new byte[bufferSize];
				long recieved = 0;
				int refreshProgress = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					if (!work) {
						closeThread(succes);
						return;
					}
					output.write(data, 0, count);
					recieved += count;
					// Example: if every read fills the 65536-byte buffer, refreshProgress reaches
					// 655360 after ten reads, which is not over the limit, and 720896 after
					// eleven, so the twelfth read publishes. The chunk that triggers a report is
					// not counted toward the next interval, and a chunk ending exactly at
					// fileLength is left to the check after the loop.
					if (refreshProgress > REFRESH_PACKET_SIZE
							&& recieved != fileLength) {
						publishProgress(recieved, fileLength);
						refreshProgress = 0;
						continue;
					}
					refreshProgress += count;
				}
				input.close();
				input = null;
				output.close();
				output = null;
				if (recieved == fileLength) {
					publishProgress(recieved, fileLength);
				}
				succes = true;
				closeThread(succes);

			} catch (Exception e) {
				e.printStackTrace();
				closeThread(succes);
				if (callBack != null)
					callBack.onDownloadError(holder, e.getMessage());
			} finally {
				try {
					if (input != null)
						input.close();
					if (output != null)
						output.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (DEBUG)
				Log.v(TAG, "close thread downloading " + url);
		}

		private void getUrl() throws KException, IOException, JSONException {
			try {

				URL conurl = new URL(holder.defurl);
				HttpURLConnection connection = (HttpURLConnection) conurl
						.openConnection();
				connection.setConnectTimeout(CONNECT_TIMEOUT);
				connection.setReadTimeout(CONNECT_TIMEOUT);
				connection.connect();
				int responseCode = connection.getResponseCode();
				int contentLength = connection.getContentLength();
				connection.disconnect();
				// The default URL is used only if it answers 200 with a positive length; any probe
				// failure, including a thrown exception, falls through to the API lookup.
				if (contentLength > 0 && responseCode == HttpURLConnection.HTTP_OK) {
					this.url = holder.defurl;
					Log.v(TAG, "use def url");
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			List<String> list = new ArrayList<String>();
			list.add(holder.oid + "_" + holder.aid);
			// The track is looked up by the id string oid_aid; if the result is null or empty, url
			// stays null and run() ends without an error callback.
			List<Audio> res = MuzApplication.getInstance().getVkApi()
					.getAudioById(list);
			if (res != null) {
				if (res.size() >= 1) {
					holder.audio = res.get(0);
					url = res.get(0).url;
				}
			}
		}

		@Override
		public void cancel() {
			this.work = false;
			if (DEBUG)
				Log.v(TAG, "canceled task " + url);
		}

	}

}
