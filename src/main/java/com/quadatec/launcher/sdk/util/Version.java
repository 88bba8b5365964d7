/*
 * Static, process-wide version strings: the SDK version is fixed at "1.0.0", and the frame version
 * stays empty until setFrameVersion.
 */
package com.quadatec.launcher.sdk.util;

public class Version {
    private  static String mFrame_Version = "";
    private static String mSDK_Version = "1.0.0";

    public static String getSDKVersion(){
        return mSDK_Version;
    }

    public static void setFrameVersion(String version){
        mFrame_Version = version;
    }

    public static String getFrameVersion(){
        return mFrame_Version;
    }


}
