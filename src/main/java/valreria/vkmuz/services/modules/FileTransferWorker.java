/*
 * Keeps a map from key to transfer task and runs the tasks on a fixed pool of two threads, so at
 * most two transfers run at once. Subclasses register tasks with putTask, start them with execute,
 * and drop them with removeTask. All map access goes through the mapSync lock, so callers on any
 * thread can query or cancel by key.
 */
package valreria.vkmuz.services.modules;

import valreria.vkmuz.common.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class FileTransferWorker implements Disposable {
    public FileTransferWorker() {}
    private ExecutorService exec = Executors.newFixedThreadPool(2);
    private HashMap<Object, TransferTask> tasks = new HashMap<Object, TransferTask>();
    private Object mapSync = new Object();

    @Override
    public void dispose() {
        // shutdown stops new tasks from being accepted, and shutdownNow then interrupts running
        // tasks and discards queued ones.
        exec.shutdown();
        exec.shutdownNow();
    }

    public void cancel(Object key) {
        synchronized (mapSync) {
            TransferTask task = tasks.get(key);
            if (task != null)
                task.cancel();

        }
    }

    public boolean hasTask(Object key) {
        synchronized (mapSync) {
            // A cancelled task keeps reporting true until a subclass calls removeTask.
            return tasks.get(key) != null;
        }
    }

    public void cleanTasks(List<Object> keys) {
        synchronized (mapSync) {

            Set<Object> set = tasks.keySet();

            for (Object s : set
                    ) {

                // Keys are matched with equals, so the list must hold the same key type used in
                // putTask; a task whose key is missing is cancelled but stays in the map.
                if (!keys.contains(s))
                    tasks.get(s).cancel();

            }

        }
    }

    protected void putTask(Object key, TransferTask task) {
        synchronized (mapSync) {
            tasks.put(key, task);
        }
    }

    protected void removeTask(Object key) {
        synchronized (mapSync) {
            tasks.remove(key);
        }
    }

    protected void execute(TransferTask task) {
        exec.execute(task);
    }

    public interface TransferTask extends Runnable {
        void cancel();
    }
}
