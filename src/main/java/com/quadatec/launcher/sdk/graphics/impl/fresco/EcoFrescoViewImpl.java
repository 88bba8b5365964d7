/*
 * A Fresco DraweeView that turns each EcoImageRequest into a new controller. applyRequest first
 * adjusts the view's own hierarchy (fade, scale type, placeholder), then builds either one main
 * image request or a first-available list, and installs it with a shared listener. The hierarchy
 * is built once in every constructor and reused by all later requests, so a setting made on it
 * stays until a later request overwrites it. The listener is created on first use and reports the
 * final image or failure to the subscriber stored by the most recent applyRequest call.
 */
package com.quadatec.launcher.sdk.graphics.impl.fresco;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.image.QualityInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.quadatec.launcher.sdk.graphics.EcoImageRequest;
import com.quadatec.launcher.sdk.graphics.RoundPostprocessor;
import com.quadatec.launcher.sdk.graphics.impl.Eco;
import com.quadatec.launcher.sdk.graphics.subscriber.EcoImageResult;
import com.quadatec.launcher.sdk.graphics.subscriber.Subscriber;
import com.quadatec.launcher.sdk.logger.Logger;

import javax.annotation.Nullable;

/**
 * Fresco 框架 视图实现类
 */
public class EcoFrescoViewImpl extends DraweeView<GenericDraweeHierarchy> implements Eco<EcoImageRequest> {
    private Logger mLogger = Logger.getLogger("SDK", "EcoFrescoViewImpl");
    /**
     * Created lazily by checkFrescoRequestListenerNotNull and reused for every controller this
     * view builds.
     */
    private FrescoRequestListener mFrescoRequestListener;
    /**
     * The listener reads this when a callback fires, not when the request was made, so callbacks
     * go to whichever subscriber was set last.
     */
    private Subscriber mSubscriber;

    public EcoFrescoViewImpl(Context context) {
        super(context);
        initHierarchy(context);
    }

    public EcoFrescoViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHierarchy(context);
    }

    public EcoFrescoViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHierarchy(context);
    }

    /**
     * Every constructor calls this, so getHierarchy() is never null when applyRequest configures
     * it.
     */
    private void initHierarchy(Context context) {
        setHierarchy(new GenericDraweeHierarchyBuilder(context.getResources()).build());
    }

    @Override
    public void applyRequest(EcoImageRequest request, Subscriber subscriber) {
        // Stored before the null check, so even a rejected request replaces the previous
        // subscriber.
        mSubscriber = subscriber;
        if (!checkRequestLegality(request)) {
            return;
        }
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();

        EcoImageRequest.Params imageRequestParams = request.getParams();

        // The pipeline hands this caller context to its producers; when it is a Context, the
        // custom fetch producers load local resources and assets through it.
        controllerBuilder.setCallerContext(imageRequestParams.callerContext);
        this.getHierarchy().setFadeDuration(imageRequestParams.fadeDuration);
        // Each listed ImageView scale type maps to the Fresco type of the same name; null or any
        // other value, such as MATRIX, leaves the hierarchy's current scale type in place.
        if (imageRequestParams.scaleType != null) {
            if (ImageView.ScaleType.CENTER == imageRequestParams.scaleType) {
                this.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER);
            } else if (ImageView.ScaleType.FIT_XY == imageRequestParams.scaleType) {
                this.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            } else if (ImageView.ScaleType.FIT_START == imageRequestParams.scaleType) {
                this.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_START);
            } else if (ImageView.ScaleType.FIT_CENTER == imageRequestParams.scaleType) {
                this.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            } else if (ImageView.ScaleType.FIT_END == imageRequestParams.scaleType) {
                this.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_END);
            } else if (ImageView.ScaleType.CENTER_INSIDE == imageRequestParams.scaleType) {
                this.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
            } else if (ImageView.ScaleType.CENTER_CROP == imageRequestParams.scaleType) {
                this.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            }
        }
        // 设置占位资源
        if (imageRequestParams.placeholderDrawable != null) {
            this.getHierarchy().setPlaceholderImage(imageRequestParams.placeholderDrawable);
        } else {
            // Clearing the drawable matters because the hierarchy is reused, so the previous
            // request's placeholder would otherwise stay. The placeholder is then loaded as a
            // low-res request, preferring the res URI over the assets URI and using an empty URI
            // string when both are empty.
            this.getHierarchy().setPlaceholderImage(null);
            String placeholderUriString = "";
            if (!TextUtils.isEmpty(imageRequestParams.placeholderResUriString)) {
                placeholderUriString = imageRequestParams.placeholderResUriString;
            } else if (!TextUtils.isEmpty(imageRequestParams.placeholderAssetsUriString)) {
                placeholderUriString = imageRequestParams.placeholderAssetsUriString;
            }
            ImageRequest lowImageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(placeholderUriString))
                    .build();
            controllerBuilder.setLowResImageRequest(lowImageRequest);
        }

        //创建主图像请求 begin
        // 普通图像请求设置
        if (!TextUtils.isEmpty(imageRequestParams.uriString)) {
            // A non-empty uriString wins, and the first-available list below is then ignored.
            ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri
                    .parse(imageRequestParams.uriString));
            imageRequestBuilder.setProgressiveRenderingEnabled(imageRequestParams.progressiveRenderingEnabled);

            // For example, cornersRadius 8 rounds the decoded bitmap, while 0 or less leaves it
            // unrounded.
            if (imageRequestParams.cornersRadius > 0) {
                imageRequestBuilder.setPostprocessor(new RoundPostprocessor(imageRequestParams.cornersRadius));
            }

            // Resizing needs both sides: width 200 with height 0 requests the full size.
            if (imageRequestParams.width > 0 && imageRequestParams.height > 0) {
                imageRequestBuilder.setResizeOptions(new ResizeOptions(imageRequestParams.width
                        , imageRequestParams.height));
            }
            controllerBuilder.setImageRequest(imageRequestBuilder.build());
        } else if (imageRequestParams.firstAvailableUriString != null) {
            // 竞争图像资源请求, only without a main uri: Fresco takes one or the other
            ImageRequest[] requests = new ImageRequest[imageRequestParams.firstAvailableUriString.length];
            // Each candidate gets the same progressive, rounding and resize settings as a main
            // request; an empty array yields an empty request list.
            for (int i = 0; i < imageRequestParams.firstAvailableUriString.length; i++) {
                ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageRequestParams.firstAvailableUriString[i]));
                builder.setProgressiveRenderingEnabled(imageRequestParams.progressiveRenderingEnabled);
                if (imageRequestParams.cornersRadius > 0) {
                    builder.setPostprocessor(new RoundPostprocessor(imageRequestParams.cornersRadius));
                }
                if (imageRequestParams.width > 0 && imageRequestParams.height > 0) {
                    builder.setResizeOptions(new ResizeOptions(imageRequestParams.width
                            , imageRequestParams.height));
                }
                requests[i] = builder.build();
            }
            controllerBuilder.setFirstAvailableImageRequests(requests);
        }
        //创建主图像请求 end
        checkFrescoRequestListenerNotNull();
        controllerBuilder.setControllerListener(mFrescoRequestListener);
        // setOldController lets Fresco reuse the view's current controller where it can instead of
        // always building a fresh one.
        setController(controllerBuilder.setOldController(this.getController()).build());
    }

    /**
     * Rejects only null; a request whose URI fields are all empty still proceeds and yields a
     * controller with no main image request.
     */
    private boolean checkRequestLegality(EcoImageRequest request) {
        if (request == null) {
            mLogger.w("request can't be null");
            return false;
        }
        return true;
    }

    private void checkFrescoRequestListenerNotNull() {
        if (mFrescoRequestListener == null) {
            mFrescoRequestListener = new FrescoRequestListener();
        }
    }


    /**
     * Forwards controller events to mSubscriber, wrapping the controller id in an EcoImageResult.
     */
    private class FrescoRequestListener extends BaseControllerListener<ImageInfo> {

        public final void onFinalImageSet(
                String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
            // A null imageInfo is only logged; the subscriber still gets onSuccess.
            if (imageInfo == null) {
                mLogger.d("onFinalImageSet, imageInfo is null");
            } else {
                QualityInfo qualityInfo = imageInfo.getQualityInfo();
                mLogger.d("onFinalImageSet size[" + imageInfo.getWidth() + "," + imageInfo.getHeight() + "]"
                        + " quality=" + qualityInfo.getQuality()
                        + " good-enough=" + qualityInfo.isOfGoodEnoughQuality()
                        + " full-quality=" + qualityInfo.isOfFullQuality());
            }
            if (mSubscriber != null) {
                EcoImageResult imageResult = new EcoImageResult();
                imageResult.setResult(id);
                mSubscriber.onSuccess(imageResult);
            }
        }

        /**
         * Intermediate images from progressive loads are not passed to the subscriber; only the
         * final image or a failure is.
         */
        public final void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
        }

        /**
         * The failure result carries both the controller id and the throwable.
         */
        public final void onFailure(String id, Throwable throwable) {
            mLogger.e(String.format("onFailure %s", id) + "\n" + " throwable=" + throwable);
            if (mSubscriber != null) {
                EcoImageResult imageResult = new EcoImageResult();
                imageResult.setResult(id);
                imageResult.setFailure(throwable);
                mSubscriber.onFailure(imageResult);
            }
        }

        public void onSubmit(String id, Object callerContext) {
            super.onSubmit(id, callerContext);
        }
    }

}
