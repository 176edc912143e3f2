/*
 * Backs up other thread pools: when one rejects a task, this handler logs it and hands the task to
 * its own fallback executor.
 */
package unnamed;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs a task that a pool refused (the pools refuse only once shut down) on a small fallback pool of
 * the given size, so the work is not lost; release() shuts that pool down.
 */
public class ThreadPoolRejectHandler implements RejectedExecutionHandler {

    private ThreadPoolExecutor fallbackExecutor;

    public ThreadPoolRejectHandler(int poolSize) {
        // Core and maximum size are equal and the queue is unbounded, so the fallback pool never
        // rejects while running. Core timeout lets idle threads end after 60 seconds.
        fallbackExecutor = new ThreadPoolExecutor(poolSize, poolSize, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        fallbackExecutor.allowCoreThreadTimeOut(true);
    }

    @Override
    public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
        Logger.debug(ThreadManager.TAG, "=========>rejected task run on the fallback pool");
        // After release() a rejected task is dropped without running.
        if (!fallbackExecutor.isShutdown()) {
            fallbackExecutor.execute(runnable);
        }
    }

    public void release() {
        fallbackExecutor.shutdown();
    }
}
