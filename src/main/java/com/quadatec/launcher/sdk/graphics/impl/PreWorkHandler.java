/*
 * Swaps Fresco's producer factory for a MyProducerFactory that has custom asset and resource fetch
 * producers bound. It reads the ImagePipelineFactory singleton and its decoder and two buffered
 * disk caches from private fields. It then builds the replacement from those objects plus the
 * given config and writes it into both the singleton and the singleton's ProducerSequenceFactory.
 * If any of the four reads before the swap fails, the method returns with nothing replaced. The
 * two writes are attempted separately, and a failed write is only logged.
 */
package com.quadatec.launcher.sdk.graphics.impl;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.SystemClock;

import com.facebook.imagepipeline.cache.BufferedDiskCache;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.core.ProducerSequenceFactory;
import com.facebook.imagepipeline.decoder.ImageDecoder;
import com.quadatec.launcher.sdk.graphics.impl.fresco.MyLocalAssetFetchProducer;
import com.quadatec.launcher.sdk.graphics.impl.fresco.MyLocalResourceFetchProducer;
import com.quadatec.launcher.sdk.graphics.impl.fresco.MyProducerFactory;
import com.quadatec.launcher.sdk.logger.Logger;

import java.lang.reflect.Field;

public class PreWorkHandler {

    private Logger mLogger = Logger.getLogger("SDK", "PreWorkHandler");

    /**
     * create a new ProducerFactory,and replace the old one with reflect
     */
    public void replaceProducerFactory(Context context, ImagePipelineConfig imagePipelineConfig){
        // Elapsed thread CPU time is logged only when the method reaches its last line; every
        // early return skips that log.
        long start = SystemClock.currentThreadTimeMillis();
        
        // load from asset & resource
        AssetManager assetManager = context.getApplicationContext().getAssets();
        // Assets come from the application context, while resources come from the passed context
        // itself.
        Resources resources = context.getResources();
        // Both producers read on the config's local-storage executor, use its pooled byte buffer
        // factory, and follow its decode-file-descriptor experiment flag.
        MyLocalAssetFetchProducer myLocalAssetFetchProducer = new MyLocalAssetFetchProducer(imagePipelineConfig.getExecutorSupplier().forLocalStorageRead(),
                imagePipelineConfig.getPoolFactory().getPooledByteBufferFactory(),
                assetManager, imagePipelineConfig.getExperiments().isDecodeFileDescriptorEnabled());
        MyLocalResourceFetchProducer myLocalResourceFetchProducer = new MyLocalResourceFetchProducer(imagePipelineConfig.getExecutorSupplier().forLocalStorageRead(),
                imagePipelineConfig.getPoolFactory().getPooledByteBufferFactory(),
                resources, imagePipelineConfig.getExperiments().isDecodeFileDescriptorEnabled());

        ImagePipelineFactory imagePipelineFactory = null;
        try{
            // sInstance is a static field, hence get(null); a null value makes the method return
            // at the check below.
            Field imagePipelineFactoryField = ImagePipelineFactory.class.getDeclaredField("sInstance");
            imagePipelineFactoryField.setAccessible(true);
            imagePipelineFactory = (ImagePipelineFactory) imagePipelineFactoryField.get(null);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(imagePipelineFactory == null){
            mLogger.d("create ImagePipelineFactory failed!!!");
            return;
        }else{
            mLogger.d("create ImagePipelineFactory success");
        }

        // The decoder and both disk caches are taken from the existing factory, so the replacement
        // works with the instances the pipeline already holds.
        ImageDecoder imageDecoder = null;
        try{
            Field imageDecoderField = ImagePipelineFactory.class.getDeclaredField("mImageDecoder");
            imageDecoderField.setAccessible(true);
            imageDecoder = (ImageDecoder) imageDecoderField.get(imagePipelineFactory);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(imageDecoder == null){
            mLogger.d("create ImageDecoder failed!!!");
            return;
        }else{
            mLogger.d("create ImageDecoder success");
        }

        BufferedDiskCache bufferedDiskCache = null;
        try{
            Field bufferedDiskCacheField = ImagePipelineFactory.class.getDeclaredField("mMainBufferedDiskCache");
            bufferedDiskCacheField.setAccessible(true);
            bufferedDiskCache = (BufferedDiskCache) bufferedDiskCacheField.get(imagePipelineFactory);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(bufferedDiskCache == null){
            mLogger.d("create MainBufferedDiskCache failed!!!");
            return;
        }else{
            mLogger.d("create MainBufferedDiskCache success");
        }

        BufferedDiskCache smallImageBufferedDiskCache = null;
        try{
            Field smallImageBufferedDiskCacheField = ImagePipelineFactory.class.getDeclaredField("mSmallImageBufferedDiskCache");
            smallImageBufferedDiskCacheField.setAccessible(true);
            smallImageBufferedDiskCache = (BufferedDiskCache) smallImageBufferedDiskCacheField.get(imagePipelineFactory);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(smallImageBufferedDiskCache == null){
            mLogger.d("create smallBufferedDiskCache failed!!!");
            return;
        }else{
            mLogger.d("create smallBufferedDiskCache success");
        }

        // The remaining collaborators come from the config or from the existing factory's public
        // getters.
        MyProducerFactory myProducerFactory = new MyProducerFactory(
                imagePipelineConfig.getContext(),
                imagePipelineConfig.getPoolFactory().getSmallByteArrayPool(),
                imageDecoder,
                imagePipelineConfig.getProgressiveJpegConfig(),
                imagePipelineConfig.isDownsampleEnabled(),
                imagePipelineConfig.isResizeAndRotateEnabledForNetwork(),
                imagePipelineConfig.getExecutorSupplier(),
                imagePipelineConfig.getPoolFactory().getPooledByteBufferFactory(),
                imagePipelineFactory.getBitmapMemoryCache(),
                imagePipelineFactory.getEncodedMemoryCache(),
                bufferedDiskCache,
                smallImageBufferedDiskCache,
                imagePipelineConfig.getCacheKeyFactory(),
                imagePipelineFactory.getPlatformBitmapFactory(),
                imagePipelineConfig.isDecodeFileDescriptorEnabled(),
                0
        );
        mLogger.d("create myProducerFactory success");
        // Both custom producers are bound before the factory is written into the pipeline.
        myProducerFactory.bindMyLocalAssetFetchProducer(myLocalAssetFetchProducer);
        myProducerFactory.bindMyLocalResourceFetchProducer(myLocalResourceFetchProducer);

        // If this write fails, the method still continues and tries the sequence factory below.
        try{
            Field producerFactoryField = ImagePipelineFactory.class.getDeclaredField("mProducerFactory");
            producerFactoryField.setAccessible(true);
            producerFactoryField.set(imagePipelineFactory, myProducerFactory);
            mLogger.d("Replace ImagePipelineFactory's produceFactory success!!!");
        }catch (Exception e){
            e.printStackTrace();
            mLogger.d("Replace ImagePipelineFactory's produceFactory failed!!!");
        }


        // ProducerSequenceFactory keeps its own mProducerFactory field, so that field is updated
        // separately from the one in ImagePipelineFactory.
        ProducerSequenceFactory producerSequenceFactory = null;
        try{
            Field producerSequenceFactoryField = ImagePipelineFactory.class.getDeclaredField("mProducerSequenceFactory");
            producerSequenceFactoryField.setAccessible(true);
            producerSequenceFactory = (ProducerSequenceFactory) producerSequenceFactoryField.get(imagePipelineFactory);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Returning here leaves the pipeline factory's field already pointing at
        // myProducerFactory, while the sequence factory keeps its previous one.
        if(producerSequenceFactory == null){
            mLogger.d("create ProducerSequenceFactory failed!!!");
            return;
        }else{
            mLogger.d("create ProducerSequenceFactory success");
        }

        try{
            Field producerFactoryField = ProducerSequenceFactory.class.getDeclaredField("mProducerFactory");
            producerFactoryField.setAccessible(true);
            // After this write succeeds, both holders reference the same myProducerFactory
            // instance.
            producerFactoryField.set(producerSequenceFactory, myProducerFactory);
            mLogger.d("Replace ProducerSequenceFactory's produceFactory success!!!");
        }catch (Exception e){
            e.printStackTrace();
            mLogger.d("Replace ProducerSequenceFactory's produceFactory failed!!!");
        }

        mLogger.d("replaceProducerFactory finish with " + (SystemClock.currentThreadTimeMillis() - start) + " ms");
    }
}
