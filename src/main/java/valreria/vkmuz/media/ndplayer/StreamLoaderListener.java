/*
 * Callbacks a StreamLoader sends from its thread: start, progress with URL and id, and end.
 */
package valreria.vkmuz.media.ndplayer;

public interface StreamLoaderListener {
    void onProgressChange(String url, long loadedSize, long size, boolean isFrameFinded,String loaderID);

    void onLoadStart(StreamLoader loader);

    void onLoadEnd(StreamLoader loader);

    void onDownloadError(StreamLoader loader,String error);
}
