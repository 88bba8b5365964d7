/*
 * Int codes for desktop switching: none 0x01, left 0x02, right 0x03.
 */
package com.quadatec.launcher.sdk.util;

public class Constants {

    public static final int SWITCH_DESKTOP_NONE = 0x01;
    public static final int SWITCH_DESKTOP_LEFT = 0x02;
    public static final int SWITCH_DESKTOP_RIGHT = 0x03;
}
