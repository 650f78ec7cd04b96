package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.SwithMode;

import java.io.Serializable;

/**
 * The long-sit reminder: the daily window, the minutes of sitting before the band reminds, the
 * weekdays (bit 0 Monday to bit 6 Sunday) and whether it is on.
 */
public class Longsit implements Serializable {
    private int startHour;
    private int startMin;
    private int endHour;
    private int endMin;
    private int duration;
    private int repeat;
    private SwithMode mode = SwithMode.OFF;

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public void setStartMin(int startMin) {
        this.startMin = startMin;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public void setEndMin(int endMin) {
        this.endMin = endMin;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public SwithMode getMode() {
        return mode;
    }

    public void setMode(SwithMode mode) {
        this.mode = mode;
    }
}
