/*
 * Plain stand-in for the Valretix mediation SDK (an ad service not in the project): its main
 * thread scheduler.
 */
package com.valretix.core.helper;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadScheduler {

    private MainThreadScheduler() {
    }

    /**
     * Always posts, even on the main thread, so the task runs after the caller's current work.
     */
    public static void runOnUiThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
