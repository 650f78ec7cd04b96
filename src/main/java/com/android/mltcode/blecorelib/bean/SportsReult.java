/*
 * Carries one sport session record through plain getters and setters, with no checks and no
 * derived values. Each field is set on its own, so the caller must keep the units consistent: the
 * class does not link distance, duration and speed.
 */
package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.SportsMode;

import java.io.Serializable;

/**
 * A finished sport session. step -1 marks a date header in the history lists. Times are
 * milliseconds, duration and sportsTime seconds, distance metres, calorie thousandths of a kcal,
 * pi the pace in seconds per km, speed km/h, latlon the route as JSON.
 */
public class SportsReult implements Serializable {
    private int step;
    /**
     * Milliseconds, so a date is new Date(startTime) without scaling.
     */
    private long startTime;
    private long endTime;
    private int duration;
    private int sportsTime;
    /**
     * Metres, so a 5 km run is 5000.
     */
    private int distance;
    /**
     * Thousandths of a kcal, so 12.5 kcal is stored as 12500.
     */
    private int calorie;
    private int avgHeart;
    private int maxHeart;
    /**
     * A short holds at most 32767 seconds per km. A pace of 5:30 per km is stored as 330.
     */
    private short pi;
    private float speed;
    /**
     * The field has type SportsMode, so it records which sport the session was, not a start, pause
     * or stop state.
     */
    private SportsMode sportsState;
    /**
     * Null until set. The JSON text is stored as is and is not parsed here.
     */
    private String latlon;

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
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

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getSportsTime() {
        return sportsTime;
    }

    public void setSportsTime(int sportsTime) {
        this.sportsTime = sportsTime;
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

    public int getAvgHeart() {
        return avgHeart;
    }

    public void setAvgHeart(int avgHeart) {
        this.avgHeart = avgHeart;
    }

    public int getMaxHeart() {
        return maxHeart;
    }

    public void setMaxHeart(int maxHeart) {
        this.maxHeart = maxHeart;
    }

    public short getPi() {
        return pi;
    }

    public void setPi(short pi) {
        this.pi = pi;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public SportsMode getSportsState() {
        return sportsState;
    }

    public void setSportsState(SportsMode sportsState) {
        this.sportsState = sportsState;
    }

    public String getLatlon() {
        return latlon;
    }

    public void setLatlon(String latlon) {
        this.latlon = latlon;
    }
}
