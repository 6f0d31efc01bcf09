/*
 * Runs one unit of work on a new thread and delivers the outcome on the main thread. start
 * launches a thread that calls doInBackground, then posts to a main-looper Handler either
 * onCompleted with the result or onFailed with the thrown Exception. Exactly one of the two
 * callbacks runs for each start.
 */
package com.tortaza.sdk.core.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs {@link #doInBackground()} on a new thread, then hands its result or its failure to the main thread.
 */
public abstract class ThreadTask<T> {

    /**
     * Bound to the main looper, so the callbacks run on the UI thread whichever thread created the
     * task.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    protected abstract T doInBackground() throws Exception;

    protected abstract void onCompleted(T result);

    protected abstract void onFailed(Exception e);

    /**
     * Each call starts a new thread, so calling start twice runs doInBackground twice.
     */
    public void start() {
        new Thread() {
            @Override
            public void run() {
                try {
                    final T result = doInBackground();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onCompleted(result);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onFailed(e);
                        }
                    });
                }
            }
        }.start();
    }
}
