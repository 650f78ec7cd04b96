package com.lanvano.health.android.database;

import org.litepal.crud.DataSupport;

/**
 * The totals of one day: steps, distance in metres and calorie in cal (thousandths of a kcal).
 * date is yyyy-MM-dd text; year, month, day and weekOfYear are the same day as Calendar numbers
 * them (month 1 to 12), for grouping by week.
 */
public class StepRowItem extends DataSupport {
    private String date;
    private int year;
    private int month;
    private int day;
    private int weekOfYear;
    private int step;
    private int distance;
    private int calorie;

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
