/*
 * Contract for a view that loads an EcoRequest and reports the outcome to a Subscriber.
 */
package com.quadatec.launcher.sdk.graphics.impl;

import com.quadatec.launcher.sdk.graphics.subscriber.Subscriber;

public interface Eco<T extends EcoRequest> {

    void applyRequest(T request, Subscriber subscriber);
}
