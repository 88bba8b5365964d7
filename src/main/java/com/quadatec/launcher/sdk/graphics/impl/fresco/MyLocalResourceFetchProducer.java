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
import java.util.concurrent.Executor;

/**
 * Reads resource URIs through the Resources of the Context passed as caller context. When there is
 * no Context, it falls back to the default behaviour.
 */
public class MyLocalResourceFetchProducer extends LocalResourceFetchProducer {
    private Logger mLogger = Logger.getLogger("SDK", "MyLocalResourceFetchProducer");
    /**
     * Replaced on every produceResults call and read later by getEncodedImage, so it holds the
     * most recent caller's Context.
     */
    private Context callerContext;

    public MyLocalResourceFetchProducer(Executor executor, PooledByteBufferFactory pooledByteBufferFactory, Resources resources, boolean isWebpSupportEnabled) {
        super(executor, pooledByteBufferFactory, resources, isWebpSupportEnabled);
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
            Resources resources = callerContext.getResources();
            // The path holds the numeric resource id, e.g. "/123" becomes 123. A non-numeric path
            // throws NumberFormatException.
            int resId = Integer.parseInt(imageRequest.getSourceUri().getPath().substring(1));
            mLogger.d("Encoded res image -> " + imageRequest.getSourceUri());
            int length = -1;
            AssetFileDescriptor fd = null;
            // The descriptor is opened only to learn the length and is then closed.
            // openRawResourceFd throws for compressed resources.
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
            // A separate raw-resource stream does the actual read, and the length found above is
            // passed with it.
            return getEncodedImage(resources.openRawResource(resId), length);
        } else {
            mLogger.d("Encoded res image by super.getEncodedImage()");
            return super.getEncodedImage(imageRequest);
        }
    }


}
