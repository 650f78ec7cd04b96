package com.android.mltcode.blecorelib.bean;

import java.io.Serializable;
import java.util.Locale;

/**
 * Live data of a running sport session as the band counts it: seconds since the start, metres,
 * kcal, the pace in seconds per km, km/h and the heart rate now.
 */
public class SprotProcessBean implements Serializable {
    private int duration;
    private int distance;
    private int calorie;
    private int peiSpeed;
    private float speed;
    private int heartRate;

    public SprotProcessBean(int duration, int distance, int calorie, int peiSpeed, float speed, int heartRate) {
        this.duration = duration;
        this.distance = distance;
        this.calorie = calorie;
        this.peiSpeed = peiSpeed;
        this.speed = speed;
        this.heartRate = heartRate;
    }

    public int getDuration() {
        return duration;
    }

    public int getDistance() {
        return distance;
    }

    public int getCalorie() {
        return calorie;
    }

    public int getPeiSpeed() {
        return peiSpeed;
    }

    public float getSpeed() {
        return speed;
    }

    public int getHeartRate() {
        return heartRate;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "SprotProcessBean{duration=%d, distance=%d, calorie=%d, peiSpeed=%d, speed=%.2f, heartRate=%d}",
                duration, distance, calorie, peiSpeed, speed, heartRate);
    }
}
