package com.android.mltcode.blecorelib.mode;

/**
 * The band reports START before it sends its recorded data and FINISH after it.
 */
public enum SyncStatusMode {
    START, FINISH
}
