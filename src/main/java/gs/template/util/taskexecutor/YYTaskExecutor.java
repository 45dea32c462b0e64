/*
 * Keeps three static executors, created when the class loads, and a route to the main thread.
 * execute() and getIOThreadPool() use two separate cached pools, while dbThreadExecute() queues
 * tasks on a single thread so they run one at a time in submission order. Main-thread posts go
 * through a Handler on the main Looper.
 */
package gs.template.util.taskexecutor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs work off the main thread (a shared pool for general work, a pool for IO, one thread for
 * database work in order) and posts work to the main thread.
 */
public class YYTaskExecutor {

    /**
     * Cached pools start a new thread whenever no idle one is free, with no upper bound, and
     * retire threads that stay idle for 60 seconds.
     */
    private static final ExecutorService sWorkPool = Executors.newCachedThreadPool(factory("yy-work"));
    private static final ExecutorService sIOPool = Executors.newCachedThreadPool(factory("yy-io"));
    private static final ExecutorService sDbThread = Executors.newSingleThreadExecutor(factory("yy-db"));

    /**
     * Each pool gets its own counter, so threads are named like "yy-io-1", "yy-io-2".
     */
    private static ThreadFactory factory(final String name) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name + "-" + count.incrementAndGet());
                // Daemon threads do not keep the process's JVM alive on their own.
                t.setDaemon(true);
                return t;
            }
        };
    }

    private static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    public static void execute(Runnable task) {
        sWorkPool.execute(task);
    }

    public static void postToMainThread(Runnable task) {
        mainHandler().post(task);
    }

    public static void postToMainThread(Runnable task, long delayMillis) {
        mainHandler().postDelayed(task, delayMillis);
    }

    public static boolean isMainThread() {
        // This is false on a worker thread without a Looper, because myLooper() is null there.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static Executor getIOThreadPool() {
        return sIOPool;
    }

    public static void dbThreadExecute(Runnable task) {
        sDbThread.execute(task);
    }
}
