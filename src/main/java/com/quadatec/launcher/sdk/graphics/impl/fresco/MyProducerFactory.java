/*
 * A Fresco ProducerFactory that can hand out pre-built local asset and resource fetch producers
 * instead of its default ones. The bind methods store instances that newLocalAssetFetchProducer
 * and newLocalResourceFetchProducer then return, so binding must happen before the pipeline asks
 * for those producers. Until then, or if nothing is bound, the base factory builds them.
 */
package com.quadatec.launcher.sdk.graphics.impl.fresco;

import android.content.Context;

import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.cache.BufferedDiskCache;
import com.facebook.imagepipeline.cache.CacheKeyFactory;
import com.facebook.imagepipeline.cache.MemoryCache;
import com.facebook.imagepipeline.core.ExecutorSupplier;
import com.facebook.imagepipeline.core.ProducerFactory;
import com.facebook.imagepipeline.decoder.ImageDecoder;
import com.facebook.imagepipeline.decoder.ProgressiveJpegConfig;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.memory.ByteArrayPool;
import com.facebook.imagepipeline.memory.PooledByteBuffer;
import com.facebook.imagepipeline.memory.PooledByteBufferFactory;
import com.facebook.imagepipeline.producers.LocalAssetFetchProducer;
import com.facebook.imagepipeline.producers.LocalResourceFetchProducer;
import com.quadatec.launcher.sdk.logger.Logger;

public class MyProducerFactory extends ProducerFactory {
    private Logger mLogger = Logger.getLogger("SDK", "MyProducerFactory");
    /**
     * Once bound, the same instance is returned on every call, so a single producer object is
     * shared by all requests that reach it, and any state it keeps must be per request.
     */
    private LocalAssetFetchProducer mLocalAssetFetchProducer;
    private LocalResourceFetchProducer mLocalResourceFetchProducer;

    public MyProducerFactory(Context context, ByteArrayPool byteArrayPool, ImageDecoder imageDecoder, ProgressiveJpegConfig progressiveJpegConfig, boolean downsampleEnabled, boolean resizeAndRotateEnabledForNetwork, ExecutorSupplier executorSupplier, PooledByteBufferFactory pooledByteBufferFactory, MemoryCache<CacheKey, CloseableImage> bitmapMemoryCache, MemoryCache<CacheKey, PooledByteBuffer> encodedMemoryCache, BufferedDiskCache mainBufferedDiskCache, BufferedDiskCache smallImageBufferedDiskCache, CacheKeyFactory cacheKeyFactory, PlatformBitmapFactory platformBitmapFactory, boolean isCloseResultImageDecodingEnable, int suggestedThreadPoolSize) {
        super(context, byteArrayPool, imageDecoder, progressiveJpegConfig, downsampleEnabled, resizeAndRotateEnabledForNetwork, executorSupplier, pooledByteBufferFactory, bitmapMemoryCache, encodedMemoryCache, mainBufferedDiskCache, smallImageBufferedDiskCache, cacheKeyFactory, platformBitmapFactory, isCloseResultImageDecodingEnable, suggestedThreadPoolSize);
    }

    public void bindMyLocalAssetFetchProducer(MyLocalAssetFetchProducer localAssetFetchProducer) {
        mLocalAssetFetchProducer = localAssetFetchProducer;
    }

    /**
     * Unlike the asset binder, this accepts any LocalResourceFetchProducer, not only
     * MyLocalResourceFetchProducer.
     */
    public void bindMyLocalResourceFetchProducer(LocalResourceFetchProducer myLocalResourceFetchProducer) {
        mLocalResourceFetchProducer = myLocalResourceFetchProducer;
    }

    @Override
    public LocalAssetFetchProducer newLocalAssetFetchProducer() {
        mLogger.d("newLocalAssetFetchProducer " + mLocalAssetFetchProducer);
        // Null means nothing was bound, and the base factory then creates a new producer on each
        // call.
        if (mLocalAssetFetchProducer != null) {
            return mLocalAssetFetchProducer;
        }
        return super.newLocalAssetFetchProducer();
    }

    @Override
    public LocalResourceFetchProducer newLocalResourceFetchProducer() {
        if (mLocalResourceFetchProducer != null) {
            return mLocalResourceFetchProducer;
        }
        return super.newLocalResourceFetchProducer();
    }
}
