package com.lanvano.health.android.database;

import org.litepal.crud.DataSupport;

/**
 * One heart rate reading of a bracelet. date is yyyy-MM-dd text, timestamps the minute of that
 * day (605 is 10:05).
 */
public class HeartrateRowItem extends DataSupport {
    private String mac;
    private String date;
    private int timestamps;
    private int heartrate;

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getDate() {
        return date;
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

    public int getHeartrate() {
        return heartrate;
    }

    public void setHeartrate(int heartrate) {
        this.heartrate = heartrate;
    }
}
