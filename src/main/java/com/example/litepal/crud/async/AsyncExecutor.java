// Stands in for the SDK's vendored copy of the LitePal database library (com.example.litepal), with only the
// members the SDK calls, written over Android's SQLite.
package com.example.litepal.crud.async;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs one database task on the database thread as soon as it is made; listen hands its result to
 * the main thread. Tasks run one after another, in the order they were made.
 */
public class AsyncExecutor<R> {

    /**
     * Receives the task's result on the main thread. It is not called when the task threw.
     */
    public interface Callback<R> {
        void onFinish(R result);
    }

    private static final String TAG = "LitePal";
    /**
     * One thread for every task, so submissions run strictly in order and never touch the database
     * at the same time. Being private, only this class could shut it down, and it never does.
     */
    private static final ExecutorService DB_THREAD = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so posted callbacks run on the UI thread whatever thread called
     * listen.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Future<R> mFuture;

    public AsyncExecutor(Callable<R> task) {
        // Submitting here starts the task even if listen is never called.
        mFuture = DB_THREAD.submit(task);
    }

    public void listen(final Callback<R> callback) {
        // The wait is queued as a second task on the same single thread, behind the submitted one.
        // By the time it runs the task has finished, so get() returns at once instead of blocking.
        DB_THREAD.execute(() -> {
            final R result;
            try {
                result = mFuture.get();
            } catch (Exception e) {
                // A failed task is only logged and the callback is skipped, so a listener waiting
                // for onFinish is never called.
                Log.e(TAG, "database task failed", e);
                return;
            }
            if (callback != null) {
                MAIN.post(() -> callback.onFinish(result));
            }
        });
    }
}
