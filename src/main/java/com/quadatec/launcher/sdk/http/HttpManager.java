/*
 * Queues GET requests on one static worker thread, so they run one at a time in submission order
 * and their callbacks run on that worker, not on the caller's thread. get opens the connection,
 * rejects any status outside 200 to 299 with an IOException, and reads the whole body into memory
 * as UTF-8 text. enqueue logs any exception with the request's tag and passes it to onFailure. The
 * connection is always disconnected and the stream closed, even when reading fails.
 */
package com.quadatec.launcher.sdk.http;

import com.quadatec.launcher.sdk.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs queued GET requests one after another on a background thread.
 */
public class HttpManager {

    /**
     * Shared by every caller in the process; a slow request delays all requests queued after it.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();
    private static Logger sLogger = Logger.getLogger("SDK", "HttpManager");

    public static void enqueue(final HttpRequest request, final HttpCallback callback) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    // onSuccess is called after the try, so an exception thrown by the callback
                    // itself is never logged or reported as a request failure.
                    body = get(request.getUrl());
                } catch (Exception e) {
                    sLogger.w("request failed: " + request.getTag() + " " + e);
                    callback.onFailure(e);
                    return;
                }
                callback.onSuccess(body);
            }
        });
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            // A 304 or a 404 ends up here. A 404 gives the message "HTTP 404 from " plus the URL,
            // which the tests match on "404".
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                // Reads up to 4096 bytes at a time until read returns -1 at end of stream, so a
                // body of any length is collected whole before decoding.
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
