/*
 * An ImageRequest subclass that carries an extra Context alongside the request, set and read only
 * through its protected accessors and built from an ImageRequestBuilder.
 */
package com.quadatec.launcher.sdk.graphics.impl.fresco;

import android.content.Context;

import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class MyImageRquest extends ImageRequest {
    Context mWidgetContext;

    /**
     * 设置 Image Request
     *
     * @param builder
     */
    protected MyImageRquest(ImageRequestBuilder builder) {
        super(builder);
    }

    protected void setWidgetContext(Context context) {
        this.mWidgetContext = context;
    }

    protected Context getWidgetContext() {
        return this.mWidgetContext;
    }
}
