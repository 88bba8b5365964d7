/*
 * Caches values read from LetvManager in static fields, and each getter checks its own 'not yet
 * read' marker before calling through. For strings the marker is null, so a null result is fetched
 * again on the next call. Domains and devices are cached per key in maps, and the Context argument
 * is used only when a value is actually fetched.
 */
package com.quadatec.launcher.sdk.util;

import android.content.Context;

import com.android.letvmanager.LetvManager;

import java.util.HashMap;
import java.util.Map;

public class LetvManagerUtil {
    private static String mUIType;
    private static String mMac;
    private static String mTVModel;
    private static String mLetvDeviceKey;
    private static String mLetvUA;
    private static Map<String, String> mDomains = new HashMap<>();
    private static int mIsDtmb;
    private static String mReleaseVersion;
    private static Map<String, String> mDevices = new HashMap<>();
    private static String mGeneralParam;
    private static String mSecretKey;
    private static int mLetvDeviceType = -1;

    public static String getLetvUiType(){
        if (mUIType == null) {
            mUIType = LetvManager.getLetvUiType();
        }
        return mUIType;
    }

    public static String getLetvMac(){
        if (mMac == null) {
            mMac = LetvManager.getLetvMac();
        }
        return mMac;
    }

    public static String getLetvModel(){
        if (mTVModel == null) {
            mTVModel = LetvManager.getLetvModel();
        }
        return mTVModel;
    }

    public static String getLetvDeviceKey(){
        if (mLetvDeviceKey == null) {
            mLetvDeviceKey = LetvManager.getLetvDeviceKey();
        }
        return mLetvDeviceKey;
    }

    public static String getLetvUA(Context context){
        if (mLetvUA == null) {
            mLetvUA = LetvManager.getLetvUA(context);
        }
        return mLetvUA;
    }

    /**
     * A null tag is rejected with a RuntimeException before any lookup; a null domain is stored
     * but reads back as a miss, so it is requested again on the next call.
     */
    public static String getDomain(Context context, String tag){
        if (tag == null) {
            throw new RuntimeException(" host tag should not null!");
        }
        String domain = mDomains.get(tag);
        if (domain == null) {
            domain = LetvManager.getDomain(context, tag);
            mDomains.put(tag, domain);
        }
        return domain;
    }

    public static boolean isLetvDtmb(){
        // mIsDtmb is tri-state: 0 means not read yet, 1 true, -1 false, so the boolean is fetched
        // only once.
        if (mIsDtmb == 0) {
            if (LetvManager.isLetvDtmb()) {
                mIsDtmb = 1;
            } else {
                mIsDtmb = -1;
            }

        }
        return mIsDtmb == 1;
    }

    public static String getLetvReleaseVersion(){
        if (mReleaseVersion == null) {
            mReleaseVersion = LetvManager.getLetvReleaseVersion();
        }
        return mReleaseVersion;
    }

    public static String getDevice(String deviceKey){
        return getDeviceByKey(deviceKey);
    }

    public static String getGeneralParam(){
        if (mGeneralParam == null) {
            mGeneralParam = LetvManager.getGeneralParam();
        }
        return mGeneralParam;
    }

    private static String getDeviceByKey(String key){
        // Unlike the null checks elsewhere, containsKey treats a stored null device as a hit, so a
        // null answer is not requested again.
        if (mDevices.containsKey(key)) {
            return mDevices.get(key);
        } else {
            String device = LetvManager.getDevice(key);
            mDevices.put(key, device);
            return device;
        }
    }

    public static int getLetvDeviceType() {
        // -1 marks 'not read'; if LetvManager itself returns -1, the type is fetched on every
        // call.
        if (mLetvDeviceType == -1) {
            mLetvDeviceType = LetvManager.getLetvDeviceType();
        }
        return mLetvDeviceType;
    }


}
