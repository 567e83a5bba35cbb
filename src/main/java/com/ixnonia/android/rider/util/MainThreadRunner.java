/*
 * Posts Runnables to a Handler on the main Looper, whichever thread calls.
 */
package com.ixnonia.android.rider.util;

import android.os.Handler;
import android.os.Looper;

import javax.inject.Inject;

/**
 * Runs Runnables on the Main (UI) thread.
 */
public class MainThreadRunner {
    private final Handler handler;

    @Inject public MainThreadRunner() {
        handler = new Handler(Looper.getMainLooper());
    }

    public void run(Runnable runnable) {
        // Queued even when called on the main thread, so it runs later, not inline.
        handler.post(runnable);
    }

    public void runDelayed(Runnable runnable, long timeInMilliseconds) {
        handler.postDelayed(runnable, timeInMilliseconds);
    }

    public void cancel(Runnable runnable) {
        // Removes pending posts of this same Runnable instance.
        handler.removeCallbacks(runnable);
    }
}
