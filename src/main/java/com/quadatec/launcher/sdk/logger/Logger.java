/*
 * Wraps android.util.Log with a fixed tag and a bracketed model prefix. getLogger builds a new
 * instance on every call, so callers keep theirs in a field. For example, getLogger("SDK",
 * "HttpManager").w("x") logs "[SDK] x" at warn level under tag HttpManager.
 */
package com.quadatec.launcher.sdk.logger;

import android.util.Log;

/**
 * The SDK's logger: each line goes to android.util.Log under the tag, prefixed with the model.
 */
public class Logger {

    private final String mModel;
    private final String mTag;

    private Logger(String model, String tag) {
        mModel = model;
        mTag = tag;
    }

    public static Logger getLogger(String model, String tag) {
        return new Logger(model, tag);
    }

    private String format(String msg) {
        return "[" + mModel + "] " + msg;
    }

    public void d(String msg) {
        Log.d(mTag, format(msg));
    }

    public void i(String msg) {
        Log.i(mTag, format(msg));
    }

    public void w(String msg) {
        Log.w(mTag, format(msg));
    }

    public void w(Throwable tr) {
        // String.valueOf turns a null throwable into the text "null" instead of throwing.
        Log.w(mTag, format(String.valueOf(tr)), tr);
    }

    public void e(String msg) {
        Log.e(mTag, format(msg));
    }
}
