package valreria.funtools.imageloader.thread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import valreria.funtools.imageloader.common.BitmapLoadListener;
import valreria.funtools.imageloader.common.ViewLoadListener;
import valreria.funtools.imageloader.config.LoaderConfiguration;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images from local files or http(s) URLs on background threads and shows them on the main
 * thread. Downloads are kept in the configured cache folder. Each view is tagged under TAG_KEY with
 * what it loads; a result whose view has since been given another load (or cancelForce) is dropped.
 */
public class ImageLoader {
    public static final int TAG_KEY = 1111111115;
    private static final int ERR_LOAD = 1;

    private static final ExecutorService executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ImageLoader");
            t.setDaemon(true);
            return t;
        }
    });

    private Context context;
    private LoaderConfiguration config;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The tag each view waits for, readable from the worker threads.
     */
    private Map<ImageView, String> current = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private volatile boolean disposed = false;

    private ImageLoader(Context context, LoaderConfiguration config) {
        this.context = context;
        this.config = config;
    }

    public static ImageLoader init(Context context, LoaderConfiguration config) {
        return new ImageLoader(context, config);
    }

    public String getTagValue(String urlOrPath) {
        return String.valueOf(urlOrPath);
    }

    /**
     * Shows the loading image, then the loaded one (or the could-not-load image). The listener may
     * be null.
     */
    public void load(String urlOrPath, ImageView view, ViewLoadListener listener) {
        if (config.getLoadingImageResource() != 0) {
            view.setImageResource(config.getLoadingImageResource());
        }
        start(urlOrPath, view, listener, null);
    }

    /**
     * Leaves the view as it is and hands the bitmap to the listener on the main thread. Nothing is
     * handed over when it cannot be loaded.
     */
    public void loadBitmapOnly(String urlOrPath, ImageView view, BitmapLoadListener listener) {
        start(urlOrPath, view, null, listener);
    }

    public void cancelForce(ImageView view) {
        current.remove(view);
        view.setTag(TAG_KEY, null);
    }

    /**
     * Results still on their way are dropped.
     */
    public void dispose() {
        disposed = true;
        current.clear();
    }

    private void start(final String urlOrPath, final ImageView view, final ViewLoadListener viewListener, final BitmapLoadListener bitmapListener) {
        final String tag = getTagValue(urlOrPath);
        view.setTag(TAG_KEY, tag);
        current.put(view, tag);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (disposed || !tag.equals(current.get(view))) {
                    return;
                }
                Bitmap bitmap = null;
                String error = "could not decode " + urlOrPath;
                try {
                    bitmap = decode(getFile(urlOrPath));
                } catch (IOException e) {
                    error = e.toString();
                }
                final Bitmap result = bitmap;
                final String errMsg = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (disposed || !tag.equals(view.getTag(TAG_KEY))) {
                            return;
                        }
                        if (bitmapListener != null) {
                            if (result != null) bitmapListener.bitmapLoaded(result);
                        } else if (result != null) {
                            show(view, result);
                            if (viewListener != null) viewListener.onLoadSuccess();
                        } else {
                            if (config.getCouldNotLoadImageResource() != 0) {
                                view.setImageResource(config.getCouldNotLoadImageResource());
                            }
                            if (viewListener != null) viewListener.onLoadError(ERR_LOAD, errMsg);
                        }
                    }
                });
            }
        });
    }

    private void show(ImageView view, Bitmap bitmap) {
        BitmapDrawable loaded = new BitmapDrawable(context.getResources(), bitmap);
        if (!config.isUseTransition()) {
            view.setImageDrawable(loaded);
            return;
        }
        Drawable from = view.getDrawable();
        if (config.isUseLoadBitmapForTransition() && config.getLoadingImageResource() != 0) {
            from = context.getResources().getDrawable(config.getLoadingImageResource());
        }
        if (from == null) {
            from = new ColorDrawable(Color.TRANSPARENT);
        }
        TransitionDrawable transition = new TransitionDrawable(new Drawable[]{from, loaded});
        transition.setCrossFadeEnabled(true);
        view.setImageDrawable(transition);
        transition.startTransition(config.getTransitionTime());
    }

    /**
     * A local path as it is; a URL is downloaded once into the cache folder.
     */
    private File getFile(String urlOrPath) throws IOException {
        if (!urlOrPath.startsWith("http://") && !urlOrPath.startsWith("https://")) {
            File file = new File(urlOrPath);
            if (!file.isFile()) {
                throw new FileNotFoundException(urlOrPath);
            }
            return file;
        }
        File dir = new File(config.getCacheDirPath());
        File file = new File(dir, Integer.toHexString(urlOrPath.hashCode()));
        if (!file.exists()) {
            dir.mkdirs();
            // Written under another name first, so a broken download is never taken for the image.
            File part = new File(dir, file.getName() + ".part");
            HttpURLConnection connection = (HttpURLConnection) new URL(urlOrPath).openConnection();
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + urlOrPath);
                }
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(part);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
            part.renameTo(file);
        }
        return file;
    }

    /**
     * Decodes at the largest power-of-two reduction that still keeps the thumbnail size. Null when
     * the file is not an image.
     */
    private Bitmap decode(File file) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeStream(file, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= Math.max(config.getThumbnailWidth(), 1)
                && options.outHeight / (sample * 2) >= Math.max(config.getThumbnailHeight(), 1)) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return decodeStream(file, options);
    }

    private Bitmap decodeStream(File file, BitmapFactory.Options options) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
