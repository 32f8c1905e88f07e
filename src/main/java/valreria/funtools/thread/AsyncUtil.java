package valreria.funtools.thread;

public class AsyncUtil {

    /**
     * Runs the runnable on a new background thread and returns at once.
     */
    public static void executeAsync(Runnable runnable) {
        new Thread(runnable).start();
    }
}
