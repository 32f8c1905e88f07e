/*
 * Downloads one URL into a local file on whatever thread runs it, retrying after each IOException
 * with a one-second pause until the file is complete or cancel() clears the work flag. run()
 * reports the start, calls loadData in a loop and reports the end. loadData opens an HTTP
 * connection, asks only for the missing bytes with a Range header once fileReadyLength is above
 * zero, and writes the body through a RandomAccessFile. fileReadyLength is the state shared across
 * attempts, so each retry resumes where the last one stopped. Progress goes to the listener
 * roughly every 320 KB and once more on completion, tagged with the URL and loaderId.
 */
package valreria.vkmuz.media.ndplayer;

import android.util.Log;

import valreria.funtools.utils.FileUtils;
import valreria.vkmuz.media.MP3InputStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Загрузчик потока в файл с докачкой через заголовок Range и повтором при ошибках
 */
public class StreamLoader implements Runnable {
    /**
     * Milliseconds, used as both the connect timeout and the read timeout.
     */
    public static final int CONNECT_TIMEOUT = 10000;
    private static final String TAG = "StreamLoader";
    private static final int BUFFER_SIZE = 32 * 1024;
    private final int REFRESH_PACKET_SIZE = 10 * BUFFER_SIZE; //сколько байт загрузить между уведомлениями о прогрессе
    /**
     * Reused by every read of every attempt, so two threads must not run the same loader.
     */
    final byte[] data = new byte[BUFFER_SIZE];
    private StreamLoaderListener listener;
    private final String destPath;
    private String url;
    /**
     * Cleared by cancel() from another thread and at the end of run(); the copy loop checks it on
     * every chunk.
     */
    private volatile boolean work = true;
    /**
     * Bytes already written to the file; kept across retries and reset to 0 when the server
     * answers 200.
     */
    private int fileReadyLength;

    private final String loaderId; //уникальный идентификатор лоадера

    public StreamLoader(String destPath, String url, StreamLoaderListener listener) {
        this.destPath = destPath;
        this.url = url;
        this.listener = listener;
        this.fileReadyLength = 0;
        // A destPath hash of 12345 gives "12345_" followed by the millisecond clock, so two
        // loaders for the same path created in the same millisecond share an id.
        this.loaderId = destPath.hashCode() + "_" + System.currentTimeMillis();
    }

    public boolean isWork() {
        return work;
    }

    public String getLoaderId() {
        return loaderId;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Silent after cancel or without a listener; size is -1 when the length is unknown.
     */
    private void publishProgress(long downloadedBytes, long size,boolean frameFinded) {
        if (work && listener != null) {
            listener.onProgressChange(url, downloadedBytes, size,frameFinded, loaderId);
        }
    }


    private void createFolders(File f) {
        File parent = f.getParentFile();
        if (!parent.exists())
            parent.mkdirs();
    }


    /**
     * An offset of 1,000,000 gives "bytes=1000000-", an open-ended range asking for everything
     * after the saved bytes.
     */
    private void setRangeHeader(URLConnection c, int offset) {
        c.setRequestProperty("Range", "bytes=" + offset + "-");
    }

    /**
     * One attempt: returns normally only on a complete file or after cancel, and otherwise throws
     * IOException so that run() tries again.
     */
    private void loadData(File file) throws IOException {
        Log.v(TAG, "Try to load " + url + " file offset = " + fileReadyLength);

        MP3InputStream input = null;
        RandomAccessFile output = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();

            if (fileReadyLength > 0) {
                setRangeHeader(connection, fileReadyLength);
            }

            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(CONNECT_TIMEOUT);
            connection.connect();


            int respCode = connection.getResponseCode();
            // A 200 reply carries the whole body even to a Range request, so the file starts over.
            if (respCode == HttpURLConnection.HTTP_OK) fileReadyLength = 0;
            // With a Range request, Content-Length covers only the remaining part: 1,000,000 saved
            // plus 2,000,000 left gives 3,000,000. Without a Content-Length (-1) the length stays
            // -1 until the end of the stream.
            int fileLength = connection.getContentLength() < 0 ? -1 : fileReadyLength + connection.getContentLength();
            if (respCode == HttpURLConnection.HTTP_OK || respCode == HttpURLConnection.HTTP_PARTIAL) {

                // Mode "rw" creates the file if it is absent and keeps the bytes already in it.
                output = new RandomAccessFile(file, "rw");

                // A resumed attempt writes after the saved bytes. A first attempt of a known length
                // sizes the file first, and fillFixedSizeFile closes its handle, which is why the
                // file is reopened.
                if (fileReadyLength > 0) {
                    output.seek(fileReadyLength);
                } else if (fileLength > 0) {
                    fillFixedSizeFile(output, fileLength);
                    output = new RandomAccessFile(file, "rw");
                }


                // The flag from input.isFrameFinded() is passed on with each progress report.
                input = new MP3InputStream(new BufferedInputStream(connection.getInputStream(),BUFFER_SIZE));

                int count = 0;
                int refresh = 0;
                while ((count = input.read(data)) != -1) {
                    if (work) {
                        output.write(data, 0, count);
                        fileReadyLength += count;
                        // refresh counts bytes since the last report, and a report fires on the
                        // first chunk after more than 327,680 of them. It is skipped when that
                        // chunk completes the file, because the final report follows the loop.
                        if (refresh > REFRESH_PACKET_SIZE && fileReadyLength != fileLength) {
                            publishProgress(fileReadyLength, fileLength,input.isFrameFinded());
                            refresh = 0;
                        } else refresh += count;

                        sleepIfNeed();
                    } else break;
                }

                input.close();
                output.close();
                // With no known length, a full read sets the length to the bytes received, so the
                // completeness check below passes.
                if (fileLength < 0 && work) fileLength = fileReadyLength;
                // After cancel the loop breaks early, the lengths differ, and no final progress is
                // sent. A stream that ends early is retried from the saved bytes.
                if (fileReadyLength == fileLength) {
                    publishProgress(fileReadyLength, fileLength,true);
                } else if (work) {
                    throw new IOException("stream ended early");
                }
            } else {
                // Any other status becomes an IOException, and run() retries it after a second.
                connection.disconnect();
                throw new IOException("response isn't 200");
            }
        } finally {
            // Closes whatever is still open on the exception path; close errors are only printed.
            try {
                if (input != null) {
                    input.close();
                }

                if (output != null) {
                    output.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void sleepIfNeed() {
    }


    /**
     * A loader cancelled before it starts reports nothing. Otherwise onLoadEnd follows both
     * success and cancel.
     */
    @Override
    public void run() {
        if (work) {
            listener.onLoadStart(this);
            File file = new File(destPath);
            createFolders(file);
            FileUtils.cleanFolder(file.getParentFile(), file);
            boolean loadNeed = true;
            while (work && loadNeed) {
                try {
                    loadData(file);
                    loadNeed = false;
                } catch (IOException e) {
                    try {
                        // An interrupt only cuts the pause short; the retry loop keeps going while
                        // work is set.
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    loadNeed = true;
                }
            }
            // After this, isWork() returns false and publishProgress stays silent.
            work = false;
            listener.onLoadEnd(this);
        }
    }

    /**
     * Writing one byte at fileLength - 1 extends the file to fileLength bytes: for 3,000,000 the
     * byte lands at offset 2,999,999. The handle is closed here, so the caller reopens it.
     */
    private void fillFixedSizeFile(RandomAccessFile output, int fileLength) throws IOException {
        output.seek(fileLength - 1);
        output.write(50);
        output.close();
    }

    /**
     * Takes effect at the next chunk of the copy loop or at the next check in run(). An attempt
     * blocked in connect or read waits for its timeout first.
     */
    public void cancel() {
        work = false;
    }
}
