package com.quadatec.launcher.sdk.graphics.impl.fresco;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.memory.PooledByteBufferFactory;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.LocalAssetFetchProducer;
import com.facebook.imagepipeline.producers.ProducerContext;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quadatec.launcher.sdk.logger.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;

/**
 * Reads asset URIs through the AssetManager of the Context passed as caller context. When there is
 * no Context, it falls back to the default behaviour.
 */
public class MyLocalAssetFetchProducer extends LocalAssetFetchProducer {
    private Logger mLogger = Logger.getLogger("SDK", "MyLocalAssetFetchProducer");
    /**
     * Each request's Context, put by produceResults and read by that request's getEncodedImage, so
     * requests running at once each keep their own. Weak on both sides, as a Context may hold its
     * request.
     */
    private final Map<ImageRequest, WeakReference<Context>> callerContexts =
            Collections.synchronizedMap(new WeakHashMap<ImageRequest, WeakReference<Context>>());

    public MyLocalAssetFetchProducer(Executor executor, PooledByteBufferFactory pooledByteBufferFactory, AssetManager assetManager, boolean isWebpSupportEnabled) {
        super(executor, pooledByteBufferFactory, assetManager, isWebpSupportEnabled);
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
        Context callerContext = reference == null ? null : reference.get();
        if (callerContext != null) {
            // AssetManager expects names without a leading slash, e.g. "/icons/a.png" becomes
            // "icons/a.png".
            String assetName = imageRequest.getSourceUri().getPath();
            assetName = assetName.substring(1);
            mLogger.d("Encoded assets image -> " + assetName);
            int length = -1;
            AssetFileDescriptor fd = null;
            AssetManager assetManager = callerContext.getAssets();
            // The descriptor is opened only to learn the length and is then closed. openFd throws
            // for compressed assets, which are then read with an unknown length.
            try {
                fd = assetManager.openFd(assetName);
                length = ((int) fd.getLength());
            } catch (IOException e) {
                length = -1;
            } finally {
                try {
                    if (fd != null) {
                        fd.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // A separate streaming InputStream does the actual read, and the length found above is
            // passed along with it.
            return getEncodedImage(assetManager.open(assetName, AssetManager.ACCESS_STREAMING), length);
        } else {
            mLogger.d("Encoded assets image by super.getEncodedImage()");
            return super.getEncodedImage(imageRequest);
        }
    }
}
