package com.quadatec.launcher.sdk.graphics;

import android.content.Context;
import android.util.AttributeSet;

import com.quadatec.launcher.sdk.graphics.impl.fresco.EcoFrescoViewImpl;
import com.quadatec.launcher.sdk.graphics.subscriber.Subscriber;

/**
 * All loading goes through the applyRequest inherited from EcoFrescoViewImpl.
 */
public class EcoImageView extends EcoFrescoViewImpl {


    public EcoImageView(Context context) {
        super(context);
    }

    public EcoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EcoImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Load and display a pic from a uri.
     * @param request The request include the parameters.
     */
    public void setImage(EcoImageRequest request){
        // Passes a null subscriber to the two-argument form.
        setImage(request, null);
    }


    /**
     * Load and display a pic from a uri.
     * @param request The request include the parameters.
     * @param subscriber Optional.The subscriber to subscribe image loading result.
     */
    public void setImage(EcoImageRequest request, Subscriber subscriber){
        applyRequest(request, subscriber);
    }

}
