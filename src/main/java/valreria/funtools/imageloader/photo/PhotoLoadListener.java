/*
 * Callback that receives an ImageWrapper together with the completly flag.
 */
package valreria.funtools.imageloader.photo;

public interface PhotoLoadListener {
    void photoLoaded(ImageWrapper imageWrapper, boolean completly);

}
