package com.lanvano.health.android.database;

import org.litepal.crud.DataSupport;

/**
 * One body temperature reading in degrees Celsius, kept per device serial and user id ("0" when
 * unknown). date is yyyy-MM-dd text, timestamps the time of the reading in milliseconds.
 */
public class BodyTemperatureRowItem extends DataSupport {
    private String sn;
    private String userid;
    private String date;
    private long timestamps;
    private float temperature;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getTimestamps() {
        return timestamps;
    }

    public void setTimestamps(long timestamps) {
        this.timestamps = timestamps;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }
}
