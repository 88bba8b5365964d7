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
import java.util.concurrent.Executor;

/**
 * Reads asset URIs through the AssetManager of the Context passed as caller context. When there is
 * no Context, it falls back to the default behaviour.
 */
public class MyLocalAssetFetchProducer extends LocalAssetFetchProducer {
    private Logger mLogger = Logger.getLogger("SDK", "MyLocalAssetFetchProducer");
    /**
     * Replaced on every produceResults call and read later by getEncodedImage, so it holds the
     * most recent caller's Context.
     */
    private Context callerContext;

    public MyLocalAssetFetchProducer(Executor executor, PooledByteBufferFactory pooledByteBufferFactory, AssetManager assetManager, boolean isWebpSupportEnabled) {
        super(executor, pooledByteBufferFactory, assetManager, isWebpSupportEnabled);
    }

    @Override
    public void produceResults(Consumer<EncodedImage> consumer, ProducerContext producerContext) {
        mLogger.d("produceResults producerContext=" + producerContext.getCallerContext());
        // Any caller context that is not a Context, including null, clears the field so the
        // default path is used.
        if (producerContext.getCallerContext() != null && producerContext.getCallerContext() instanceof Context) {
            callerContext = (Context) producerContext.getCallerContext();
        } else {
            callerContext = null;
        }
        super.produceResults(consumer, producerContext);
    }

    @Override
    protected EncodedImage getEncodedImage(ImageRequest imageRequest) throws IOException {
        if (callerContext != null) {
            // AssetManager expects names without a leading slash, e.g. "/icons/a.png" becomes
            // "icons/a.png".
            String assertResName = imageRequest.getSourceUri().getPath();
            assertResName = assertResName.substring(1);
            mLogger.d("Encoded assets image -> " + assertResName);
            int length = -1;
            AssetFileDescriptor fd = null;
            AssetManager assetManager = callerContext.getAssets();
            // The descriptor is opened only to learn the length and is then closed. openFd throws
            // for compressed assets, which fails the request.
            try {
                fd = assetManager.openFd(assertResName);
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
            // A separate streaming InputStream does the actual read, and the length found above is
            // passed along with it.
            return getEncodedImage(assetManager.open(assertResName, AssetManager.ACCESS_STREAMING), length);
        } else {
            mLogger.d("Encoded assets image by super.getEncodedImage()");
            return super.getEncodedImage(imageRequest);
        }
    }
}
