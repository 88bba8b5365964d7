/*
 * Lists three job kinds as enum constants, with no behavior attached.
 */
package com.quadatec.launcher.sdk.async;

public enum JobType {
    JOB_FRAME_WORK,
    JOB_DATA_INIT,
    JOB_DEFAULT,
}
