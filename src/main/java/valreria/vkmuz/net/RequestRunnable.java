/*
 * Wraps a delegate Runnable under the same deadline rule as AbstractRequestThread, but runs it on
 * the calling thread. Each run() creates a timer that, after timeout milliseconds, clears work and
 * reports "Time out". It reports success only if the deadline has not passed, turns an exception
 * into an error carrying its message, and cancels the timer when the delegate returns.
 */
package valreria.vkmuz.net;

import java.util.Timer;
import java.util.TimerTask;

public class RequestRunnable implements Runnable {
    protected Timer timer;
    protected int timeout = 10000;
    protected volatile boolean work = true;
    protected boolean interrupted = false;
    protected RequestCallback callback;
    private final Runnable delegate;

    public RequestRunnable(RequestCallback callback, Runnable delegate) {
        this.callback = callback;
        this.delegate = delegate;
    }

    public RequestRunnable(RequestCallback callback, Runnable delegate, int timeout) {
        this(callback, delegate);
        this.timeout = timeout;
    }


    @Override
    public void run() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                work = false;
                callback.onRequestError("Time out");
            }
        }, timeout);
        try {
            delegate.run();
            if (work) callback.onRequestSucces();
        } catch (Exception e) {
            callback.onRequestError(e.getMessage());
            e.printStackTrace();
        }
        timer.cancel();
    }


    /**
     * Only sets the flag; the delegate keeps running.
     */
    public void interrupt() {
        interrupted = true;
    }
}
