/*
 * Receives push messages routed to one package name.
 */
package com.quadatec.launcher.sdk.push;

public interface PushCallback {

    public void onMessage(PushMessage message);
}
