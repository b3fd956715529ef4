/*
 * A process-wide thread pool, created lazily on the first getInstance call and closed through
 * AutoCloseable. It keeps no core threads and hands each task directly to a worker through a
 * SynchronousQueue, starting a new thread whenever none is idle, up to 200.
 */
package com.gardera.daxin.manager;

import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadPoolManager extends ThreadPoolExecutor implements AutoCloseable {


    public static ThreadPoolManager getInstance() {

        // Double-checked locking; the volatile field ensures other threads see the fully built
        // pool.
        if (sInstance == null) {
            synchronized (ThreadPoolManager.class) {

                if (sInstance == null) {
                    sInstance = new ThreadPoolManager();
                }
            }
        }

        return sInstance;
    }

    private static volatile ThreadPoolManager sInstance;

    private ThreadPoolManager() {
        // Idle threads end after 60 seconds; with all 200 threads busy, the default rejection
        // handler throws RejectedExecutionException.
        super(0, 200,
                60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>());
    }

    // 关闭线程池并等待任务结束，中断时立即停止并恢复中断标记
    @Override
    public final void close() {
        if ((Object) this != ForkJoinPool.commonPool()) {
            boolean terminated = isTerminated();
            if (!terminated) {
                shutdown();
                boolean interrupted = false;
                // Waits in one-day slices until all tasks end; the first interrupt cancels running
                // tasks with shutdownNow, later ones are ignored, and the flag is restored once
                // the pool has terminated.
                while (!terminated) {
                    try {
                        terminated = awaitTermination(1L, TimeUnit.DAYS);
                    } catch (InterruptedException e) {
                        if (!interrupted) {
                            shutdownNow();
                            interrupted = true;
                        }
                    }
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

}
