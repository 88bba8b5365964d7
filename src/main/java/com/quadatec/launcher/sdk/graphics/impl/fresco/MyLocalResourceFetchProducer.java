/*
 * A local-resource fetch producer that, for requests whose caller context is an Android Context,
 * reads the raw resource through that Context's Resources instead of the Resources it was built
 * with. produceResults records or clears each request's Context in callerContexts before handing
 * off to the base class, which later calls getEncodedImage. getEncodedImage looks the Context up
 * again and falls back to the base behaviour when there is none or it has been collected.
 */
package com.quadatec.launcher.sdk.graphics.impl.fresco;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;

import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.memory.PooledByteBufferFactory;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.LocalResourceFetchProducer;
import com.facebook.imagepipeline.producers.ProducerContext;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quadatec.launcher.sdk.logger.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;

public class MyLocalResourceFetchProducer extends LocalResourceFetchProducer {
    private Logger mLogger = Logger.getLogger("SDK", "MyLocalResourceFetchProducer");
    /**
     * Each request's Context, put by produceResults and read by that request's getEncodedImage, so
     * requests running at once each keep their own. Weak on both sides, as a Context may hold its
     * request.
     */
    private final Map<ImageRequest, WeakReference<Context>> callerContexts =
            Collections.synchronizedMap(new WeakHashMap<ImageRequest, WeakReference<Context>>());

    public MyLocalResourceFetchProducer(Executor executor, PooledByteBufferFactory pooledByteBufferFactory, Resources resources, boolean isWebpSupportEnabled) {
        super(executor, pooledByteBufferFactory, resources, isWebpSupportEnabled);
    }

    @Override
    public void produceResults(Consumer<EncodedImage> consumer, ProducerContext producerContext) {
        mLogger.d("produceResults producerContext=" + producerContext.getCallerContext());
        // Any caller context that is not a Context, including null, clears the request's entry so
        // the default path is used.
        if (producerContext.getCallerContext() != null && producerContext.getCallerContext() instanceof Context) {
            callerContexts.put(producerContext.getImageRequest(), new WeakReference<Context>((Context) producerContext.getCallerContext()));
        } else {
            callerContexts.remove(producerContext.getImageRequest());
        }
        super.produceResults(consumer, producerContext);
    }

    @Override
    protected EncodedImage getEncodedImage(ImageRequest imageRequest) throws IOException {
        WeakReference<Context> reference = callerContexts.get(imageRequest);
        // A Context that has been garbage-collected reads as null here and takes the default path.
        Context callerContext = reference == null ? null : reference.get();
        if (callerContext != null) {
            Resources resources = callerContext.getResources();
            int resId = Integer.parseInt(imageRequest.getSourceUri().getPath().substring(1));
            mLogger.d("Encoded res image -> " + imageRequest.getSourceUri());
            int length = -1;
            AssetFileDescriptor fd = null;
            // The descriptor is opened only to read the length and is closed in finally; there is
            // no catch, so a failure here propagates to the caller.
            try {
                fd = resources.openRawResourceFd(resId);
                length = ((int) fd.getLength());
            } finally {
                try {
                    if (fd != null) {
                        fd.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The stream comes from openRawResource, separate from the descriptor closed above,
            // and is read with the length found there.
            return getEncodedImage(resources.openRawResource(resId), length);
        } else {
            mLogger.d("Encoded res image by super.getEncodedImage()");
            return super.getEncodedImage(imageRequest);
        }
    }


}
