package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.SwithMode;

import java.io.Serializable;

/**
 * An alarm held by the band: the time it rings, the weekdays it repeats on (bit 0 Monday to bit 6
 * Sunday) and whether it is on.
 */
public class Alarm implements Serializable {
    private int hour;
    private int minute;
    private int repeat;
    private SwithMode mode = SwithMode.OFF;

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getRepeat() {
        return repeat;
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
