package com.lanvano.health.android.database;

import org.litepal.crud.DataSupport;

/**
 * A point of the day's activity: step, distance (metres) and calorie (cal, thousandths of a kcal)
 * are the totals counted since midnight up to timestamps, the minute of the day. date is
 * yyyy-MM-dd text.
 */
public class SportsRowItem extends DataSupport {
    private String date;
    private int timestamps;
    private int step;
    private int distance;
    private int calorie;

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

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getCalorie() {
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }
}
