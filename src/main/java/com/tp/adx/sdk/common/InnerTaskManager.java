package com.tp.adx.sdk.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * The SDK's main-thread handler and its one background thread.
 */
public class InnerTaskManager {

    private static InnerTaskManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Handler threadHandler;

    private InnerTaskManager() {
        // A single thread: posted tasks run one after another in post order, never in parallel.
        HandlerThread handlerThread = new HandlerThread("InnerTaskManager");
        handlerThread.start();
        threadHandler = new Handler(handlerThread.getLooper());
    }

    public static synchronized InnerTaskManager getInstance() {
        if (instance == null) {
            instance = new InnerTaskManager();
        }
        return instance;
    }

    /**
     * Runs at once when called on the main thread, else posts to it.
     */
    public void runOnMainThread(Runnable runnable) {
        // Inline on the main thread, so the runnable has finished when this returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public Handler getThreadHandler() {
        return threadHandler;
    }
}
