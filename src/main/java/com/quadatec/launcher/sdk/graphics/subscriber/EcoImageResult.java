/*
 * A plain mutable holder handed to a Subscriber. It carries the controller id on success and the
 * throwable on failure. A value that is never set stays null, so the failure is null after a
 * success.
 */
package com.quadatec.launcher.sdk.graphics.subscriber;

/**
 * The controller id of a finished request and, on failure, its cause.
 */
public class EcoImageResult {

    private String mResult;
    private Throwable mFailure;

    public void setResult(String result) {
        mResult = result;
    }

    public String getResult() {
        return mResult;
    }

    public void setFailure(Throwable failure) {
        mFailure = failure;
    }

    public Throwable getFailure() {
        return mFailure;
    }
}
