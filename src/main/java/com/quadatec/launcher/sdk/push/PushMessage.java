/*
 * Holds one push message's time, target package name and value.
 */
package com.quadatec.launcher.sdk.push;

public class PushMessage {

    public String time;

    public String packagename;

    public String value;
}
