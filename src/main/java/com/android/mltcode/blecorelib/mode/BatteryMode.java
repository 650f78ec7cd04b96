package com.android.mltcode.blecorelib.mode;

/**
 * The battery state the band reports with its level; LOW is below 10 percent.
 */
public enum BatteryMode {
    NORMAL, LOW
}
