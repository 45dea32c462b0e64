package gs.template.util.thread;

import gs.template.util.taskexecutor.YYTaskExecutor;

/**
 * Runs work on a pool thread or on the main thread.
 */
public class TaskExecutor {

    public static void runInPoolThread(Runnable task) {
        YYTaskExecutor.execute(task);
    }

    public static void runInUIThread(Runnable task) {
        YYTaskExecutor.postToMainThread(task);
    }
}
