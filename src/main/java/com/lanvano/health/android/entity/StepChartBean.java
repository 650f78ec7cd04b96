package com.lanvano.health.android.entity;

/**
 * One bar of the step chart: the totals of a day, week or month and the daily average.
 */
public class StepChartBean {
    public String label;
    public boolean isChecked;
    public int steps;
    public int distances;
    public int calories;
    public int avgStep;
}
