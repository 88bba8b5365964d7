package com.quadatec.launcher.sdk.graphics;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.quadatec.launcher.sdk.graphics.impl.EcoRequest;

/**
 * Instances come only from Builder, because the constructor is private.
 */
public class EcoImageRequest extends EcoRequest {

    /**
     * getParams returns this same object, not a copy.
     */
    private Params params;

    private EcoImageRequest(Params params){
        this.params = params;
    }

    public Params getParams() {
        return params;
    }


    /**
     * Plain field holder filled by Builder. Unset fields keep Java defaults: null for references,
     * 0 for the int sizes, radius and fade duration, and false for progressiveRenderingEnabled.
     */
    public static class Params{
        public String moduleId;
        public Context callerContext;
        public String uriString;//Primary image
        public String[] firstAvailableUriString;//Use the first available url
        public Drawable placeholderDrawable;//Display before loading this image
        public String placeholderAssetsUriString;
        public String placeholderResUriString;
        public int width;
        public int height;
        public int fadeDuration;
        public int cornersRadius;
        public boolean progressiveRenderingEnabled;
        public ImageView.ScaleType scaleType;


        /**
         * Covers moduleId through height only. placeholderDrawable, fadeDuration, cornersRadius,
         * progressiveRenderingEnabled and scaleType are not printed.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("[");
            sb.append("moduleId=").append(moduleId).append(",")
                    .append("callerContext=").append(callerContext).append(",")
                    .append("uriString=").append(uriString).append(",")
                    .append("firstAvailableUriString=").append(firstAvailableUriString).append(",")
                    .append("placeholderAssetsUriString=").append(placeholderAssetsUriString).append(",")
                    .append("placeholderResUriString=").append(placeholderResUriString).append(",")
                    .append("width=").append(width).append(",")
                    .append("height=").append(height).append(",")
                    ;
            return sb.toString();
        }
    }

    /**
     * Fluent builder: every setter writes into the single Params instance and returns this, so
     * calls can be chained. moduleId is the only value required up front.
     */
    public static class Builder{
        Params params = new Params();

        public Builder(String moduleId){
            params.moduleId = moduleId;
        }

        /**
         * Set the uri of primary image.Set this parameter OR setFirstAvailableUri
         * @param uriString
         * @return
         */
        public Builder setUri(String uriString){
            params.uriString = uriString;
            return this;
        }

        /**
         * Set some uris,one of them can be successfully loaded
         * @param uris
         * @return
         */
        public Builder setFirstAvailableUri(String[] uris){
            params.firstAvailableUriString = uris;
            return this;
        }

        /**
         * Set a placeholder drawable,show while loading the picture.
         * @param drawable
         * @return
         */
        public Builder setPlaceholderDrawable(Drawable drawable){
            params.placeholderDrawable = drawable;
            return this;
        }

        /**
         * Deprecated,do nothing.
         * @param retryImage
         * @return
         */
        @Deprecated
        public Builder setRetryImage(Drawable retryImage){
            // The argument is ignored and nothing is stored. The call only returns this so a chain
            // keeps working.
            return this;
        }

        /**
         * Set a placeholder picture stored in assets directory,show while loading the picture.
         * @param placeholderUri
         * @return
         */
        public Builder setPlaceHolderAssetsUri(String placeholderUri){
            params.placeholderAssetsUriString = placeholderUri;
            return this;
        }

        /**
         * Set a placeholder picture stored in resource directory,show while loading the picture.
         * @param placeholderUri
         * @return
         */
        public Builder setPlaceHolderResUri(String placeholderUri){
            params.placeholderResUriString = placeholderUri;
            return this;
        }

        /**
         * Set the final width,height of the bitmap.
         * @param width
         * @param height
         * @return
         */
        public Builder setResize(int width, int height){
            // Both values are stored as given, with no range check here.
            params.width = width;
            params.height = height;
            return this;
        }

        /**
         * Set the duration of fade anim while each time bitmap is displayed
         * @param duration
         * @return
         */
        public Builder setFadeDuration( int duration){
            params.fadeDuration = duration;
            return this;
        }

        /**
         * Set the corners radius of the image.
         * @param radius
         * @return
         */
        public Builder setCornersRadius(int radius){
            params.cornersRadius = radius;
            return this;
        }

        /**
         * Support progressive rendering?Be true if you use a big picture.
         * @param supported
         * @return
         */
        public Builder setProgressiveRenderingEnabled(boolean supported){
            params.progressiveRenderingEnabled = supported;
            return this;
        }

        /**
         * Set the ScaleType of the ImageView.
         * @param scaleType
         * @return
         */
        public Builder setScaleType(ImageView.ScaleType scaleType){
            params.scaleType = scaleType;
            return this;
        }

        /**
         * Set the caller's context,it should be the caller Activity's Context
         * @param context
         * @return
         */
        public Builder setCallerContext(final Context context) {
            params.callerContext = context;
            return this;
        }

        /**
         * The request receives this builder's own Params object. Setters called on the builder
         * after build() also change that request.
         */
        public EcoImageRequest build(){
            return new EcoImageRequest(params);
        }

    }
}
