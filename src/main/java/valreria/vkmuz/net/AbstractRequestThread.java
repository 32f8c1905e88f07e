/*
 * Base thread that runs doWork() under a deadline. start() schedules a timer that, after timeout
 * milliseconds, clears work and reports "Time out", and then starts the thread. run() reports
 * success only if work is still set, turns any exception into an error carrying its message, and
 * then cancels the timer.
 */
package valreria.vkmuz.net;

import java.util.Timer;
import java.util.TimerTask;

public abstract class AbstractRequestThread extends Thread {
    protected Timer timer;
    protected int timeout = 10000;
    protected volatile boolean work = true;
    protected boolean interrupted = false;
    protected RequestCallback callback;

    public AbstractRequestThread(RequestCallback callback) {
        this.callback = callback;
    }

    public AbstractRequestThread(RequestCallback callback, int timeout) {
        this(callback);
        this.timeout = timeout;
    }


    @Override
    public final synchronized void start() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                work = false;
                callback.onRequestError("Time out");
            }
        }, timeout);
        super.start();
    }

    @Override
    public void run() {
        try {
            doWork();
            // A job that finishes after the deadline gets only the timeout error, not success.
            if (work) callback.onRequestSucces();
        } catch (Exception e) {
            callback.onRequestError(e.getMessage());
            e.printStackTrace();
        }
        timer.cancel();
    }

    /**
     * Only records the request in interrupted; the running thread itself is not interrupted.
     */
    @Override
    public void interrupt() {
        interrupted = true;
    }

    public abstract void doWork() throws Exception;
}
