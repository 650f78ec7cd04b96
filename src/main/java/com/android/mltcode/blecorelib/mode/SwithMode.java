package com.android.mltcode.blecorelib.mode;

/**
 * A switch of the band. The ordinal is stored in Settings, so the order must not change.
 */
public enum SwithMode {
    OFF, ON
}
