/*
 * Starts one background looper thread lazily and caches its Handler, so all player-loop work
 * posted to it runs in order on that single thread.
 */
package com.quadatec.launcher.sdk.player;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Hands out the Handler of the one player-loop thread, started on first use.
 */
class AsyncPlayerLoopTaskSupplier {

    private Handler mHandler;

    /**
     * Synchronized so two first callers cannot each start a thread and end up with different
     * handlers.
     */
    synchronized Handler getHandler() {
        if (mHandler == null) {
            HandlerThread thread = new HandlerThread("PlayerLoop");
            thread.start();
            mHandler = new Handler(thread.getLooper());
        }
        return mHandler;
    }
}
