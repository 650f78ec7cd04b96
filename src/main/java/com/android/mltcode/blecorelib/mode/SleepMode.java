package com.android.mltcode.blecorelib.mode;

/**
 * The state of one sleep segment recorded by the band.
 */
public enum SleepMode {
    DEEP, LIGHT, WAKE
}
