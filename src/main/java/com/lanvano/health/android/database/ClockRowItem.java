package com.lanvano.health.android.database;

import com.android.mltcode.blecorelib.bean.Alarm;

import org.litepal.crud.DataSupport;

/**
 * An alarm as the bracelet last reported it. mode is the SwithMode ordinal (on or off).
 */
public class ClockRowItem extends DataSupport {
    private int hour;
    private int minute;
    private int repeat;
    private int mode;

    public void initClock(Alarm alarm) {
        hour = alarm.getHour();
        minute = alarm.getMinute();
        repeat = alarm.getRepeat();
        mode = alarm.getMode().ordinal();
    }
}
