package com.android.mltcode.blecorelib.mode;

/**
 * The units the band shows distances in.
 */
public enum SportsUnitMode {
    METRIC
}
