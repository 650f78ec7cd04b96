package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.SwithMode;

import java.io.Serializable;

/**
 * A watch face time style of the band, by id, and whether it is the one in use.
 */
public class TimeStyleItem implements Serializable {
    private int id;
    private SwithMode mode = SwithMode.OFF;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public SwithMode getMode() {
        return mode;
    }

    public void setMode(SwithMode mode) {
        this.mode = mode;
    }
}
