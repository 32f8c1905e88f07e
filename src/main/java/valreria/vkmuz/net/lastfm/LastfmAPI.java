/*
 * Looks up cover art through Last.fm and downloads the chosen images in the background. Each of
 * the three load methods builds a Fields object named after an API method, adds the artist and the
 * album or track, sends it synchronously with LastRequest, and hands the JSON reply to the
 * matching Cover parser. downloadCover queues a CoverDownloader on a pool shared by all callers.
 * The downloader picks an image URL from the Cover, copies the body to a file, and reports either
 * the path with the caller's ID or the error message.
 */
package valreria.vkmuz.net.lastfm;

import valreria.vkmuz.net.lastfm.core.Fields;
import valreria.vkmuz.net.lastfm.core.LastRequest;
import valreria.vkmuz.net.lastfm.cover.Cover;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class LastfmAPI {
    /**
     * Shared by all callers: at most three downloads run at once, and the rest wait in the queue.
     */
    private static ExecutorService exec = Executors.newFixedThreadPool(3);

    /**
     * Blocks the calling thread for the whole network round trip.
     */
    public Cover loadCover(String artist, String album) throws IOException, MalformedURLException, JSONException {
        Fields fields = new Fields("album.getInfo");
        fields.addField("artist", artist);
        fields.addField("album", album);
        LastRequest request = new LastRequest();
        JSONObject res = request.sendRequest(fields);
        return Cover.parse(res);
    }

    public Cover loadCoverByTrack(String artist, String track) throws IOException, MalformedURLException, JSONException {
        Fields fields = new Fields("track.getInfo");
        fields.addField("artist", artist);
        fields.addField("track", track);
        LastRequest request = new LastRequest();
        JSONObject res = request.sendRequest(fields);
        return Cover.parseByTrack(res);
    }


    public Cover loadCoverByArtist(String artist) throws IOException, MalformedURLException, JSONException {
        Fields fields = new Fields("artist.getinfo");
        fields.addField("artist", artist);
        LastRequest request = new LastRequest();
        JSONObject res = request.sendRequest(fields);
        return Cover.parseByArtist(res);
    }

    /**
     * Returns at once; the listener is called later from a pool thread.
     */
    public static void downloadCover(Cover cover, String path, CoverLoadListener listener, int ID, boolean isThumb) {
        exec.execute(new CoverDownloader(cover, listener, path, ID, isThumb));
    }

    /**
     * загрузчик обложки
     */
    private static class CoverDownloader implements Runnable {
        /**
         * Per-download state; each downloader is run once, so the stream fields are not shared.
         */
        int BUFFER_SIZE = 1024;
        InputStream input = null;
        OutputStream output = null;

        private Cover cover;
        private int ID;
        private CoverLoadListener listener;
        private String path;
        private final boolean thumb;

        public CoverDownloader(Cover cover, CoverLoadListener listener, String path, int ID, boolean thumb) {
            this.cover = cover;
            this.ID = ID;
            this.listener = listener;
            this.path = path;
            this.thumb = thumb;
        }

        /**
         * Unless a thumbnail is wanted, tries mega and then extralarge before large and medium. A
         * value of two characters or fewer counts as absent, and medium is returned unchecked as
         * the last choice.
         */
        private String getURL() {
            String res;
            if (!thumb) {
                res = cover.getImgMega();
                if (res != null && res.length() > 2) return res;
                res = cover.getImgExtralarge();
                if (res != null && res.length() > 2) return res;
            }
            res = cover.getImgLarge();
            if (res == null || res.length() <= 2)
                res = cover.getImgMedium();

            return res;
        }

        @Override
        public void run() {
            try {
                URL url = new URL(getURL());
                URLConnection connection = url.openConnection();
                connection.connect();
                int fileLength = connection.getContentLength();
                // download the file
                input = new BufferedInputStream(url.openStream());
                // Creates the file at path, or overwrites the file already there.
                output = new FileOutputStream(path);

                byte data[] = new byte[BUFFER_SIZE];
                long total = 0;
                int count;
                // Copies in 1 KB chunks until the stream ends.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    output.write(data, 0, count);

                }
                // Called only after the whole body has been copied.
                if (listener != null)
                    listener.onCoverLoaded(path, ID);
            } catch (Exception e) {
                // Any failure, a bad URL included, reaches the listener as the exception message,
                // which may be null.
                if (listener != null) {
                    listener.onCoverLoadError(e.getMessage());
                }
            } finally {
                // Streams that were never opened are skipped, and close errors are ignored.
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (Exception ignored) {
                }
            }
        }
    }


    /**
     * ID is the value passed to downloadCover, returned unchanged so the caller can match each
     * result to its request.
     */
    public interface CoverLoadListener {
        void onCoverLoaded(String covePath, int ID);

        void onCoverLoadError(String message);
    }
}
