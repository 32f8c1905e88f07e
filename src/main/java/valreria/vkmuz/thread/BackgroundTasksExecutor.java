/*
 * Process-wide executor whose getInstance() lazily creates one instance under the sync lock. Its
 * fixed pool of one thread runs submitted runnables one at a time in submission order.
 */
package valreria.vkmuz.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundTasksExecutor {
    private static BackgroundTasksExecutor instance = null;
    private static Object sync = new Object();
    private final transient ExecutorService service ;
    private BackgroundTasksExecutor (){
        service = Executors.newFixedThreadPool(1);
    }

    public static BackgroundTasksExecutor getInstance() {
        synchronized (sync){
            if (instance == null){
                instance = new BackgroundTasksExecutor();
            }
        }
        return instance;
    }
    
    public void execute(Runnable runnable){
        service.execute(runnable);
    }
    
}
