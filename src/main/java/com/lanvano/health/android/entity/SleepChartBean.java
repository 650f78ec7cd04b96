package com.lanvano.health.android.entity;

/**
 * One bar of the sleep chart: a day, or the daily average of a week or month, in minutes.
 */
public class SleepChartBean {
    public String label;
    public boolean checked;
    public int daySleep;
    public int deepSleep;
    public int lightSleep;
    public int wakeSleep;
    public int inSleepTime;
    public int outSleepTime;
}
