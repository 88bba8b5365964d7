/*
 * Annotation holding one string; without @Retention, runtime reflection can't read it.
 */
package com.quadatec.launcher.sdk.util;

public @interface TargetSdkVersion {
    String value();
}
