/*
 * Binds the Handler to the main looper whatever thread creates it. The owner is held only through
 * a WeakReference taken at construction.
 */
package com.quadatec.launcher.sdk.util;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A Handler on the main looper that holds its owner only weakly, so queued work does not keep the
 * owner alive.
 */
public class WeakHandler<T> extends Handler {

    private final WeakReference<T> mOwner;

    public WeakHandler(T owner) {
        super(Looper.getMainLooper());
        mOwner = new WeakReference<T>(owner);
    }
}
