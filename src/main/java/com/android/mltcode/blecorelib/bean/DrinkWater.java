package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.SwithMode;

import java.io.Serializable;

/**
 * The drink water reminder: on or off, the daily window and the minutes between reminders.
 */
public class DrinkWater implements Serializable {
    private SwithMode mode = SwithMode.OFF;
    private int startHour;
    private int startMin;
    private int endHour;
    private int endMin;
    private int duration;
}
