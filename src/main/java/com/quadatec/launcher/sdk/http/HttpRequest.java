/*
 * An immutable value that pairs a URL with a log tag. Both are stored as given, with no null
 * check.
 */
package com.quadatec.launcher.sdk.http;

/**
 * A GET of one URL; the tag names the request in logs.
 */
public class HttpRequest {

    private final String mUrl;
    private final String mTag;

    public HttpRequest(String url, String tag) {
        mUrl = url;
        mTag = tag;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getTag() {
        return mTag;
    }
}
