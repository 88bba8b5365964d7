package com.android.letvmanager;

import android.content.Context;
import android.os.SystemProperties;

/**
 * Stand-in for the TV firmware's device manager: each value is read from a system property of its
 * own, which whoever runs it here sets with SystemProperties.set.
 */
public class LetvManager {

    public static String getLetvUiType() {
        return SystemProperties.get("letv.ui.type", null);
    }

    public static String getLetvMac() {
        return SystemProperties.get("letv.mac", null);
    }

    public static String getLetvModel() {
        return SystemProperties.get("letv.model", null);
    }

    public static String getLetvDeviceKey() {
        return SystemProperties.get("letv.device.key", null);
    }

    public static String getLetvUA(Context context) {
        return SystemProperties.get("letv.ua", null);
    }

    public static String getDomain(Context context, String tag) {
        return SystemProperties.get("letv.domain." + tag, null);
    }

    public static boolean isLetvDtmb() {
        return SystemProperties.getBoolean("letv.dtmb", false);
    }

    public static String getLetvReleaseVersion() {
        return SystemProperties.get("letv.release.version", null);
    }

    public static String getGeneralParam() {
        return SystemProperties.get("letv.general.param", null);
    }

    public static String getDevice(String deviceKey) {
        return SystemProperties.get("letv.device." + deviceKey, null);
    }

    public static int getLetvDeviceType() {
        return SystemProperties.getInt("letv.device.type", -1);
    }
}
