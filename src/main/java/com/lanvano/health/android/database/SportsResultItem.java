/*
 * Holds one saved workout as a LitePal row. Every private field is a column of the same name, and
 * saving, reading and querying go through the DataSupport base class. The getters and setters only
 * move values in and out, so units and encodings are fixed by the code that fills the row.
 * Renaming a field renames its column.
 */
package com.lanvano.health.android.database;

import org.litepal.crud.DataSupport;

/**
 * One finished workout. startTime and endTime are milliseconds, mode a SportsMode ordinal, distance
 * metres and calorie thousandths of a kcal, averagePace seconds per km, averageSpeed km/h and
 * latlon the route as a JSON array of {"lat", "lon"} objects.
 */
public class SportsResultItem extends DataSupport {
    private String sn;
    private long startTime;
    /**
     * endTime minus startTime is the workout's length: 1800000 ms is 30 minutes.
     */
    private long endTime;
    /**
     * Stored as an ordinal, so reordering or inserting SportsMode constants would make old rows
     * read back as a different sport.
     */
    private int mode;
    private int minit;
    private int sportMinit;
    private int stepNum;
    /**
     * 5234 here is 5.23 km.
     */
    private int distance;
    /**
     * 2350 here is 2.35 kcal.
     */
    private int calorie;
    private int averageHeartRate;
    private int maxHeartRate;
    /**
     * 330 is 5'30" per km; that pace matches a speed of 3600 / 330, about 10.9 km/h.
     */
    private int averagePace;
    private float averageSpeed;
    /**
     * Null until setLatlon is called; the getter returns the raw text for the caller to parse.
     */
    private String latlon;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMinit() {
        return minit;
    }

    public void setMinit(int minit) {
        this.minit = minit;
    }

    public int getSportMinit() {
        return sportMinit;
    }

    public void setSportMinit(int sportMinit) {
        this.sportMinit = sportMinit;
    }

    public int getStepNum() {
        return stepNum;
    }

    public void setStepNum(int stepNum) {
        this.stepNum = stepNum;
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

    public int getAverageHeartRate() {
        return averageHeartRate;
    }

    public void setAverageHeartRate(int averageHeartRate) {
        this.averageHeartRate = averageHeartRate;
    }

    public int getMaxHeartRate() {
        return maxHeartRate;
    }

    public void setMaxHeartRate(int maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }

    public int getAveragePace() {
        return averagePace;
    }

    public void setAveragePace(int averagePace) {
        this.averagePace = averagePace;
    }

    public float getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(float averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public String getLatlon() {
        return latlon;
    }

    public void setLatlon(String latlon) {
        this.latlon = latlon;
    }
}
