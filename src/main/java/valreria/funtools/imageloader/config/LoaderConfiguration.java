package valreria.funtools.imageloader.config;

/**
 * Settings of an ImageLoader. Resources left at 0 are not shown.
 */
public class LoaderConfiguration {
    private int thumbnailWidth;
    private int thumbnailHeight;
    private int loadingImageResource;
    private int couldNotLoadImageResource;
    private boolean useTransition;
    private boolean useLoadBitmapForTransition;
    private int transitionTime;
    private String cacheDirPath;

    public int getThumbnailWidth() {
        return thumbnailWidth;
    }

    public int getThumbnailHeight() {
        return thumbnailHeight;
    }

    public int getLoadingImageResource() {
        return loadingImageResource;
    }

    public int getCouldNotLoadImageResource() {
        return couldNotLoadImageResource;
    }

    /**
     * Fade the loaded image in instead of swapping it at once.
     */
    public boolean isUseTransition() {
        return useTransition;
    }

    /**
     * The fade starts from the loading image rather than from what the view shows.
     */
    public boolean isUseLoadBitmapForTransition() {
        return useLoadBitmapForTransition;
    }

    public int getTransitionTime() {
        return transitionTime;
    }

    public String getCacheDirPath() {
        return cacheDirPath;
    }

    public static class Builder {
        private LoaderConfiguration config = new LoaderConfiguration();

        /**
         * Images are decoded at no less than this size, in powers of two down from the file.
         */
        public Builder setThumbnailSize(int width, int height) {
            config.thumbnailWidth = width;
            config.thumbnailHeight = height;
            return this;
        }

        public Builder setLoadingImageResource(int resId) {
            config.loadingImageResource = resId;
            return this;
        }

        public Builder setCouldNotLoadImageResource(int resId) {
            config.couldNotLoadImageResource = resId;
            return this;
        }

        public Builder setUseTransition(boolean useTransition) {
            config.useTransition = useTransition;
            return this;
        }

        public Builder setUseLoadBitmapForTransition(boolean use) {
            config.useLoadBitmapForTransition = use;
            return this;
        }

        public Builder setTransitionTime(int millis) {
            config.transitionTime = millis;
            return this;
        }

        /**
         * Folder where downloaded images are kept.
         */
        public Builder setCacheDirPath(String path) {
            config.cacheDirPath = path;
            return this;
        }

        public LoaderConfiguration build() {
            return config;
        }
    }
}
