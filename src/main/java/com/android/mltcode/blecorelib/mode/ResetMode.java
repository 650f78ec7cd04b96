package com.android.mltcode.blecorelib.mode;

/**
 * What a reset of the band clears; FACTORY brings back every default and drops its records.
 */
public enum ResetMode {
    FACTORY
}
