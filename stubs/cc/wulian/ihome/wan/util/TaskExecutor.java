// Stand-in for the Wulian SDK (cc.wulian.ihome.wan.util.TaskExecutor): runs the app's gateway work
// off the main thread.
package cc.wulian.ihome.wan.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class TaskExecutor {

    private static final TaskExecutor INSTANCE = new TaskExecutor();

    private final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "wulian-task");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        pool.execute(task);
    }
}
