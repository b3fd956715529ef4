/*
 * Runs database work on one shared background thread and hands work back to the main thread.
 * callOnDbThread blocks its caller until the task ends or the timeout passes, while runOnDbThread
 * queues the task and returns at once. Because the pool has a single thread, tasks run one at a
 * time in submission order.
 */
package com.gardera.daxin.ui_im.DB;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class DbExecutor {

    private static final String TAG = "DbExecutor";

    // 数据库专用单线程池（在 DB 线程内再调用 callOnDbThread 会阻塞到超时）
    private static final ExecutorService IO =
            Executors.newSingleThreadExecutor(DbExecutor::createDbThread);

    // 主线程 Handler
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private DbExecutor() {}

    /**
     * 在DB线程池执行任务并带有超时保护（超时后 cancel + 抛 TimeoutException）
     */
    public static <T> T callOnDbThread(Callable<T> callable, long timeoutMs) throws Exception {
        Future<T> future = IO.submit(callable);
        try {
            return future.get(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            // On timeout the task is interrupted and the TimeoutException is rethrown. A task's
            // own failure reaches the caller as an ExecutionException from get.
            future.cancel(true);
            throw e;
        }
    }

    // ================= 内部工具 =================

    private static void runQuietly(Runnable r) {
        try {
            r.run();
        } catch (Throwable t) {
            // 忽略异常，避免后台任务异常导致线程退出
        }
    }

    private static Thread createDbThread(Runnable r) {
        Thread t = new Thread(r, "DB-IO-Thread");
        // A daemon thread running at NORM_PRIORITY - 1, which is 4.
        t.setDaemon(true);
        t.setPriority(Thread.NORM_PRIORITY - 1);
        return t;
    }

    public static void runOnDbThread(Runnable r) {
        IO.execute(() -> runQuietly(r));
    }

    /**
     * 将任务切回主线程执行
     */
    public static void runOnMain(Runnable r) {
        // On the main thread the task runs synchronously before returning. From any other thread
        // it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }

    /**
     * 立即关闭 DB 线程池
     */
    public static void shutdown() {
        // The pool is final and never rebuilt, so after this call every later submit or execute is
        // rejected.
        IO.shutdownNow();
    }
}
