/*
 * Connects a ContentLoader to an adapter, passing each loaded part to onLoadedNewPart and
 * optionally notifying a one-shot LoadCallback. loadNext starts a load only when neither this
 * object nor the loader is busy, and the loader's result callbacks set the state back to IDLE.
 * dispose detaches the callback and drops every reference.
 */
package valreria.funtools.loader;

public class AdapterLoader<P> {
    private ContentLoader.CallBack callBack = new ContentLoader.CallBack<P>() {
        @Override
        public void onLoaded(P body) {
            // Uses the lock taken by loadNext(callback), so a callback being stored cannot be
            // swapped mid-delivery. The callback is cleared after one use, so a later load without
            // one notifies nobody.
            synchronized (syncObject) {
                state = State.IDLE;
                adapter.onLoadedNewPart(body);
                if (callback != null) {
                    callback.loadFinished(body);
                    callback = null;
                }
            }
        }

        @Override
        public void onLoadError(String errMsg) {
            synchronized (syncObject) {
                state = State.IDLE;
                if (callback != null) {
                    callback.loadError();
                    callback = null;
                }

            }
        }
    };
    private Object syncObject = new Object();
    private LoadCallback<P> callback;

    public static enum State {
        IDLE, WORKING, DISPOSED;
    }

    /**
     * Volatile, so loadNext's unlocked check sees the IDLE written from the loader's callback
     * thread.
     */
    private volatile State state = State.IDLE;
    private ContentLoader<P> loader;
    private LoaderSupportAdapterInterface<P> adapter;

    public AdapterLoader(LoaderSupportAdapterInterface<P> adapter, ContentLoader<P> loader) {
        this.adapter = adapter;
        this.loader = loader;
        this.loader.setCallBack(callBack);
    }

    public void loadNext() {
        // A busy call is ignored silently. A callback passed through loadNext(callback) is still
        // stored and receives the in-flight load's result.
        if (state != State.WORKING &&
                loader.getState() == ContentLoader.State.IDLE) {
            state = State.WORKING;
            loader.loadNext();
        }
    }

    public void loadNext(LoadCallback<P> callback) {
        synchronized (syncObject) {
            this.callback = callback;
            loadNext();
        }
    }

    public void loadNext(int count) {
        if (state != State.WORKING &&
                loader.getState() == ContentLoader.State.IDLE) {
            state = State.WORKING;
            loader.loadNext(count);
        }
    }

    public void dispose() {
        state = State.DISPOSED;
        // The loader is nulled here, so no loadNext call may follow dispose.
        loader.setCallBack(null);
        loader = null;
        adapter = null;
        callBack = null;
    }

    public interface LoadCallback<P> {
        void loadFinished(P body);
        void loadError();
    }
}
