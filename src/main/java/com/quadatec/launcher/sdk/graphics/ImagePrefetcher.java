/*
 * Prefetches a list of image URIs into Fresco's disk cache one at a time, blocking the calling
 * thread until each fetch finishes, then reports the success count and the failed URIs through a
 * Callback. A null or empty list is reported at once as FETCH_FAILED with a null list. The loop
 * keeps only two pieces of state across URIs: the running success count and the failed list.
 */
package com.quadatec.launcher.sdk.graphics;

import android.net.Uri;

import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quadatec.launcher.sdk.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class ImagePrefetcher {

    public interface Callback{
        void onFinished(int successNum, List<Uri> failedUris);
    }

    /**
     * Sentinel passed as successNum when there was nothing to fetch; in that case failedUris is
     * null rather than an empty list.
     */
    private final int FETCH_FAILED = -1;

    private static Logger sLogger = Logger.getLogger("SDK", "ImagePrefetcher");

    public void prefetchImages(List<Uri> uris, Callback callback){
        sLogger.d("prefetchImages start");
        if (uris == null){
            sLogger.d("uris is null");
            callback.onFinished(FETCH_FAILED, null);
            return;
        }
        if (uris.size() == 0){
            sLogger.d("uris is empty");
            callback.onFinished(FETCH_FAILED, null);
            return;
        }
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        int success = 0;
        List<Uri> failedUris = new ArrayList<>();
        int length = uris.size();
        sLogger.d("uris length: " + length);
        // Each request is awaited before the next starts, so the total time is roughly the sum of
        // the individual fetches.
        for (int i = 0; i < uris.size(); i++) {
            // A fresh Object is used as the caller context for each request.
            DataSource dataSource = imagePipeline.prefetchToDiskCache(ImageRequest.fromUri(uris.get(i)), new Object());
            // Polls every 100 ms. An interrupt is logged, closes the data source and ends the call
            // with the thread still marked interrupted, and no callback.
            while (!dataSource.isFinished()){
                try {
                    sLogger.d("waiting for finish: " + (i+1) + "/" + length);
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    sLogger.w(e);
                    dataSource.close();
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            // The data source is finished at this point, so it either failed or succeeded. For
            // example, with three URIs where only the second fails, the result is onFinished(2,
            // [uri2]).
            if (dataSource.hasFailed()){
                sLogger.d("prefetch failed: " + (i+1) + "/" + length);
                failedUris.add(uris.get(i));
            } else {
                sLogger.d("prefetch success: " + (i+1) + "/" + length);
                success++;
            }
        }
        // The callback runs on the thread that called prefetchImages.
        callback.onFinished(success, failedUris);
        sLogger.d("prefetchImages end");
    }
}
