/*
 * Same lazy, lock-guarded singleton as BackgroundTasksExecutor but with its own pool, so its
 * single thread runs tasks in order independently of that executor's queue.
 */
package valreria.vkmuz.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Worker {
    private static Worker instance = null;
    private static Object sync = new Object();
    private final transient ExecutorService service ;
    private Worker (){
        service = Executors.newFixedThreadPool(1);
    }

    public static Worker getInstance() {
        synchronized (sync){
            if (instance == null){
                instance = new Worker();
            }
        }
        return instance;
    }
    
    public void execute(Runnable runnable){
        service.execute(runnable);
    }
    
}
