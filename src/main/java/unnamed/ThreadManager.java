/*
 * Lazily creates one process-wide holder of three executors: two fixed-size thread pools for
 * background work and one that posts to the Android main thread. Both pools share one rejection
 * handler and are sized from the CPU count; shutdown stops them and clears the singleton so the
 * next getInstance builds new ones.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadManager {

    /**
     * volatile lets the double-checked locking below publish a fully built instance.
     */
    private static volatile ThreadManager instance;
    public static final String TAG = ThreadManager.class.getSimpleName();
    public static final int cpuCount = Runtime.getRuntime().availableProcessors();
    private ThreadPoolRejectHandler rejectHandler;
    private ThreadPoolExecutor backgroundExecutor;
    private ThreadPoolExecutor secondaryExecutor;
    private MainThreadExecutor mainExecutor;

    public static ThreadManager getInstance() {
        if (instance == null) {
            synchronized (ThreadManager.class) {
                if (instance == null) {
                    instance = new ThreadManager();
                }
            }
        }
        return instance;
    }

    private ThreadManager() {
        rejectHandler = new ThreadPoolRejectHandler(10);
        // Core and maximum sizes are equal and the queue is unbounded, so each pool keeps at most
        // 2 × CPU threads, 8 on a four-core device, and queues the rest; rejection then happens
        // only after shutdown.
        backgroundExecutor = new ThreadPoolExecutor(2 * cpuCount, 2 * cpuCount, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue(), rejectHandler);
        secondaryExecutor = new ThreadPoolExecutor(2 * cpuCount, 2 * cpuCount, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue(), rejectHandler);
        mainExecutor = new MainThreadExecutor();
    }

    public ThreadPoolExecutor getBackgroundExecutor() {
        return backgroundExecutor;
    }

    public ThreadPoolExecutor getSecondaryExecutor() {
        return secondaryExecutor;
    }

    public Executor getMainExecutor() {
        return mainExecutor;
    }

    /**
     * The pools are shut down: queued and running background tasks go on, new ones are refused.
     * Pending main-thread posts are removed.
     */
    public void shutdown() {
        // A second call on the same instance reaches the null pools, and the NullPointerException
        // that follows is caught and printed.
        try {
            if (rejectHandler != null) {
                rejectHandler.release();
                rejectHandler = null;
            }

            if (mainExecutor != null) {
                mainExecutor.cancelAll();
                mainExecutor = null;
            }

            secondaryExecutor.shutdown();
            secondaryExecutor = null;
            backgroundExecutor.shutdown();
            backgroundExecutor = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        instance = null;
    }
}
