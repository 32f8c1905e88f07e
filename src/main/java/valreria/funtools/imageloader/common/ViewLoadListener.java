/*
 * Callback reporting a view load's success, or failure with a code and message.
 */
package valreria.funtools.imageloader.common;

public interface ViewLoadListener {
    void onLoadSuccess();
    void onLoadError(int errCode,String errMsg);
}
