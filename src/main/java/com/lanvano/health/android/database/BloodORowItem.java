package com.lanvano.health.android.database;

import org.litepal.crud.DataSupport;

/**
 * One blood oxygen reading in percent. date is yyyy-MM-dd text, timestamps the minute of that day.
 */
public class BloodORowItem extends DataSupport {
    private String date;
    private int timestamps;
    private int value;

    public void setDate(String date) {
        this.date = date;
    }

    public int getTimestamps() {
        return timestamps;
    }

    public void setTimestamps(int timestamps) {
        this.timestamps = timestamps;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
