package com.android.mltcode.blecorelib.mode;

/**
 * The sports the band tracks. The ordinal is stored in the database (SportsResultItem.mode), so
 * the order must not change.
 */
public enum SportsMode {
    RUNNING, WALK, SKIPPING_ROPE, BASKETBALL, BADMINTON, YOGA, RIDING, MOUNTAINEERING
}
