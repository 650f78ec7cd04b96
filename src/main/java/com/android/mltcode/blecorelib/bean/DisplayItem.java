package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.SwithMode;

import java.io.Serializable;

/**
 * A screen the band can show, by id, and whether it is shown.
 */
public class DisplayItem implements Serializable {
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
