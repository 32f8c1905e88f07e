/*
 * Callback that receives a Bitmap once loading has produced one.
 */
package valreria.funtools.imageloader.common;

import android.graphics.Bitmap;

public interface BitmapLoadListener {
    void bitmapLoaded(Bitmap bitmap);
}
