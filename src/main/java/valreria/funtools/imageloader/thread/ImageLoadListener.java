/*
 * Callback for image loads: success with URL, error code and message, completion.
 */
package valreria.funtools.imageloader.thread;

public interface ImageLoadListener {
    void imageLoaded(String imageUrl);

    void imageLoadError(int errCode, String errMsg);

    void webWorkIsDone();
}
