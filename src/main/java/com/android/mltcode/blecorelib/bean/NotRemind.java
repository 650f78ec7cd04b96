/*
 * Holds the do-not-disturb window as start and end hours and minutes plus an on/off switch, with
 * plain getters and setters and no range checks. A new instance is off, from 00:00 to 00:00.
 */
package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.SwithMode;

import java.io.Serializable;

/**
 * Do not disturb: while opened the band stays quiet from the start to the end time.
 */
public class NotRemind implements Serializable {
    /**
     * Starts OFF, so a window sent before setOpened(ON) keeps the band reminding.
     */
    private SwithMode opened = SwithMode.OFF;
    private int startHour;
    private int startMin;
    private int endHour;
    private int endMin;

    public SwithMode getOpened() {
        return opened;
    }

    public void setOpened(SwithMode opened) {
        this.opened = opened;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMin() {
        return startMin;
    }

    public void setStartMin(int startMin) {
        this.startMin = startMin;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndMin() {
        return endMin;
    }

    public void setEndMin(int endMin) {
        this.endMin = endMin;
    }
}
