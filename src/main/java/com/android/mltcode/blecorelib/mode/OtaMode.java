package com.android.mltcode.blecorelib.mode;

/**
 * Stages of a firmware transfer to the band, reported with the percent sent.
 */
public enum OtaMode {
    START, PROGRESS, FINISH, FAIL
}
