package valreria.funtools.loader;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import valreria.funtools.thread.AsyncUtil;

/**
 * Loads content part by part. Each loadNext() runs loadNextPart() on a background thread and
 * answers once through the CallBack on the main thread, after the state is back to IDLE.
 */
public abstract class ContentLoader<P> {

    public static enum State {
        IDLE, WORKING;
    }

    public interface CallBack<P> {
        void onLoaded(P body);

        void onLoadError(String errMsg);
    }

    private volatile State state = State.IDLE;
    private CallBack<P> callBack;
    private Handler handler = new Handler(Looper.getMainLooper());

    protected abstract P loadNextPart() throws Exception;

    public void loadNext() {
        state = State.WORKING;
        AsyncUtil.executeAsync(new Runnable() {
            @Override
            public void run() {
                P part = null;
                String error = null;
                try {
                    part = loadNextPart();
                } catch (Exception e) {
                    e.printStackTrace();
                    error = e.toString();
                }
                final P body = part;
                final String errMsg = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        state = State.IDLE;
                        if (callBack == null) {
                            return;
                        }
                        if (errMsg == null) {
                            callBack.onLoaded(body);
                        } else {
                            callBack.onLoadError(errMsg);
                        }
                    }
                });
            }
        });
    }

    /**
     * The loaders here fetch parts of a size fixed when they are made, so count does not change
     * the part.
     */
    public void loadNext(int count) {
        loadNext();
    }

    public State getState() {
        return state;
    }

    public void setCallBack(CallBack<P> callBack) {
        this.callBack = callBack;
    }

    /**
     * Loaders that page by offset override this to continue after what is already shown.
     */
    public void restoreState(Bundle opts) {
    }
}
