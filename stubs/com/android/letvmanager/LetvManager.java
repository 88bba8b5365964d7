package com.android.letvmanager;

import android.content.Context;
import android.os.SystemProperties;
import android.text.TextUtils;

/**
 * Stand-in for the TV firmware's device manager: each value is read from a system property of its
 * own, which whoever runs it here sets with SystemProperties.set.
 */
public class LetvManager {

    /** An unset property reads as null, as the firmware answers for what it doesn't know. */
    private static String get(String key) {
        String value = SystemProperties.get(key, null);
        return TextUtils.isEmpty(value) ? null : value;
    }

    public static String getLetvUiType() {
        return get("letv.ui.type");
    }

    public static String getLetvMac() {
        return get("letv.mac");
    }

    public static String getLetvModel() {
        return get("letv.model");
    }

    public static String getLetvDeviceKey() {
        return get("letv.device.key");
    }

    public static String getLetvUA(Context context) {
        return get("letv.ua");
    }

    public static String getDomain(Context context, String tag) {
        return get("letv.domain." + tag);
    }

    public static boolean isLetvDtmb() {
        return SystemProperties.getBoolean("letv.dtmb", false);
    }

    public static String getLetvReleaseVersion() {
        return get("letv.release.version");
    }

    public static String getGeneralParam() {
        return get("letv.general.param");
    }

    public static String getDevice(String deviceKey) {
        return get("letv.device." + deviceKey);
    }

    public static int getLetvDeviceType() {
        return SystemProperties.getInt("letv.device.type", -1);
    }
}
