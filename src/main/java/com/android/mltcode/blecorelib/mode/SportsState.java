package com.android.mltcode.blecorelib.mode;

/**
 * The state of a sport session, set by the app or on the band.
 */
public enum SportsState {
    START, PAUSE, STOP
}
