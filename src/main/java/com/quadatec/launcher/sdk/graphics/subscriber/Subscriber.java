/*
 * A callback pair for an image request; both methods receive the same result type.
 */
package com.quadatec.launcher.sdk.graphics.subscriber;

/**
 * Hears how an EcoImageView request ended.
 */
public interface Subscriber {

    void onSuccess(EcoImageResult result);

    void onFailure(EcoImageResult result);
}
