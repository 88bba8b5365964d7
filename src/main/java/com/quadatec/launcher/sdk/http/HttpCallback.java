/*
 * Receives what HttpManager's worker got for a GET: either the body decoded as UTF-8 text, or the
 * exception that stopped it.
 */
package com.quadatec.launcher.sdk.http;

/**
 * Gets the outcome of one request, once, on HttpManager's thread.
 */
public interface HttpCallback {

    void onSuccess(String body);

    /**
     * A connection error, or an IOException naming a status outside 2xx.
     */
    void onFailure(Exception e);
}
