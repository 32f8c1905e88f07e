package valreria.funtools.imageloader.photo;

/**
 * What PhotoLoadListener is handed. Nothing in this tree loads photos through it.
 */
public class ImageWrapper {
}
