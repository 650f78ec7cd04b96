package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.SleepMode;

import java.io.Serializable;

/**
 * One segment of a night recorded by the band: its state and its start and end as minutes of the
 * day (an end below the start crosses midnight). A night is kept as a JSON list of these.
 */
public class Sleep implements Serializable {
    private SleepMode mode;
    private int startTimestamps;
    private int endTimestamps;

    public Sleep(SleepMode mode, int startTimestamps, int endTimestamps) {
        this.mode = mode;
        this.startTimestamps = startTimestamps;
        this.endTimestamps = endTimestamps;
    }

    public SleepMode getMode() {
        return mode;
    }

    public int getStartTimestamps() {
        return startTimestamps;
    }

    public int getEndTimestamps() {
        return endTimestamps;
    }
}
