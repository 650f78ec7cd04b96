package com.lanvano.health.android.database;

import org.litepal.crud.DataSupport;

/**
 * One blood pressure reading of a bracelet: high is the systolic, low the diastolic value. date is
 * yyyy-MM-dd text, timestamps the minute of that day.
 */
public class BloodPRowItem extends DataSupport {
    private String mac;
    private String date;
    private int timestamps;
    private int high;
    private int low;

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getTimestamps() {
        return timestamps;
    }

    public void setTimestamps(int timestamps) {
        this.timestamps = timestamps;
    }

    public int getHigh() {
        return high;
    }

    public void setHigh(int high) {
        this.high = high;
    }

    public int getLow() {
        return low;
    }

    public void setLow(int low) {
        this.low = low;
    }
}
