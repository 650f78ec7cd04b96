/*
 * Holds one stored sleep record. LitePal maps each private field to a column of the same name and
 * saves, reads and queries rows through the DataSupport base class. The getters and setters only
 * copy values in and out, so renaming a field renames its column.
 */
package com.lanvano.health.android.database;

import org.litepal.crud.DataSupport;

/**
 * One night of sleep of a bracelet, filed under the day it ends (yyyy-MM-dd text). All durations
 * are minutes; startTime and endTime are minutes of the day. detail holds the night's segments as
 * a JSON list of Sleep.
 */
public class SleepRowItem extends DataSupport {
    /**
     * The bracelet the night belongs to; it is written through setMac but has no getter here.
     */
    private String mac;
    /**
     * Kept as text beside year, month and day. Nothing here keeps the two forms in step, so set
     * them together.
     */
    private String date;
    private int year;
    private int month;
    private int day;
    /**
     * Stored as given; which week numbering it follows depends on the code that sets it.
     */
    private int weekOfYear;
    private int sleepDuration;
    private int deepSleep;
    private int lightSleep;
    private int wakeSleep;
    /**
     * A night from 23:00 to 07:00 stores startTime 1380 and endTime 420, so startTime can exceed
     * endTime when the night crosses midnight.
     */
    private int startTime;
    private int endTime;
    /**
     * Raw JSON text, null until setDetail is called; callers parse it themselves.
     */
    private String detail;

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getWeekOfYear() {
        return weekOfYear;
    }

    public void setWeekOfYear(int weekOfYear) {
        this.weekOfYear = weekOfYear;
    }

    public int getSleepDuration() {
        return sleepDuration;
    }

    public void setSleepDuration(int sleepDuration) {
        this.sleepDuration = sleepDuration;
    }

    public int getDeepSleep() {
        return deepSleep;
    }

    public void setDeepSleep(int deepSleep) {
        this.deepSleep = deepSleep;
    }

    public int getLightSleep() {
        return lightSleep;
    }

    public void setLightSleep(int lightSleep) {
        this.lightSleep = lightSleep;
    }

    public int getWakeSleep() {
        return wakeSleep;
    }

    public void setWakeSleep(int wakeSleep) {
        this.wakeSleep = wakeSleep;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
