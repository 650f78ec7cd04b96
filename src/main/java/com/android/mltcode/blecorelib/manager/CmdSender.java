package com.android.mltcode.blecorelib.manager;

import com.android.mltcode.blecorelib.bean.Alarm;
import com.android.mltcode.blecorelib.bean.DisplayItem;
import com.android.mltcode.blecorelib.bean.Longsit;
import com.android.mltcode.blecorelib.bean.NotRemind;
import com.android.mltcode.blecorelib.bean.TimeStyleItem;
import com.android.mltcode.blecorelib.mode.ResetMode;
import com.android.mltcode.blecorelib.mode.SportsMode;
import com.android.mltcode.blecorelib.mode.SportsState;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.lanvano.health.android.entity.ConstactBean;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import standin.band.BandLink;

/**
 * The commands to the connected band. A "set" command writes a setting, the matching "read" asks
 * for it back (the answer comes through BraceletManager's callbacks). Each returns false when the
 * band could not be reached.
 */
public class CmdSender {
    private final BandLink link;

    CmdSender(BandLink link) {
        this.link = link;
    }

    public boolean setSportTarget(int target) {
        return link.send("setSportTarget", target);
    }

    public boolean readSportTarget() {
        return link.send("readSportTarget");
    }

    /**
     * Raising the hand lights the screen; turning the wrist switches it.
     */
    public boolean setGestureEnable(SwithMode handUp, SwithMode wrist) {
        return link.send("setGestureEnable", handUp, wrist);
    }

    public boolean readGestureEnable() {
        return link.send("readGestureEnable");
    }

    public boolean setLongsit(Longsit longsit) {
        return link.send("setLongsit", longsit);
    }

    public boolean readLongsit() {
        return link.send("readLongsit");
    }

    public boolean setNotRemind(NotRemind notRemind) {
        return link.send("setNotRemind", notRemind);
    }

    public boolean readNotRemind() {
        return link.send("readNotRemind");
    }

    public boolean setDrinkWaterAlarm(SwithMode mode) {
        return link.send("setDrinkWaterAlarm", mode);
    }

    public boolean readDrinkWaterAlarm() {
        return link.send("readDrinkWaterAlarm");
    }

    /**
     * All-day monitoring: the band measures by itself every duration minutes while it is on.
     */
    public boolean setAllDayHeartrate(SwithMode mode, int duration) {
        return link.send("setAllDayHeartrate", mode, duration);
    }

    public boolean readAllDayHeartrate() {
        return link.send("readAllDayHeartrate");
    }

    public boolean setAllDayBP(SwithMode mode, short duration) {
        return link.send("setAllDayBP", mode, duration);
    }

    public boolean readAllDayBP() {
        return link.send("readAllDayBP");
    }

    public boolean setAllDayBO(SwithMode mode, int duration) {
        return link.send("setAllDayBO", mode, duration);
    }

    public boolean setAllDayTEMP(SwithMode mode, int duration) {
        return link.send("setAllDayTEMP", mode, duration);
    }

    /**
     * The watch face in use is the one whose mode is ON.
     */
    public boolean setTimeStyle(List<TimeStyleItem> list) {
        return link.send("setTimeStyle", list);
    }

    /**
     * The band's screens in the order shown, each on or off.
     */
    public boolean setDisplayItems(List<DisplayItem> list) {
        return link.send("setDisplayItems", list);
    }

    /**
     * All the band's alarms; the list replaces the ones it holds.
     */
    public boolean setClock(List<Alarm> list) {
        return link.send("setClock", list);
    }

    /**
     * The contacts the band keeps, each with the numbers chosen; the list replaces the ones it holds.
     */
    public boolean setContacts(List<ConstactBean> list) {
        return link.send("setContacts", list);
    }

    /**
     * One packet of a phone notice, as PushUtil packs it (app id, packet count, index, text bytes).
     */
    public boolean sendPushData(byte[] packet) {
        return link.send("sendPushData", (Object) packet);
    }

    public boolean readBattery() {
        return link.send("readBattery");
    }

    /**
     * The band vibrates so it can be found.
     */
    public boolean findDevice() {
        return link.send("findDevice");
    }

    public boolean setReset(ResetMode mode) {
        return link.send("setReset", mode);
    }

    /**
     * The band forgets this phone and drops the link.
     */
    public boolean unbindDevice(boolean clear) {
        return link.send("unbindDevice", clear);
    }

    /**
     * ON starts a measurement, whose result comes back as a reading; OFF stops it.
     */
    public boolean sendCheckHeartRate(SwithMode mode) {
        return link.send("sendCheckHeartRate", mode);
    }

    public boolean sendCheckBloodPressure(SwithMode mode) {
        return link.send("sendCheckBloodPressure", mode);
    }

    public boolean sendCheckBloodOxygen(SwithMode mode) {
        return link.send("sendCheckBloodOxygen", mode);
    }

    public boolean sendCheckBodyTemperature(SwithMode mode) {
        return link.send("sendCheckBodyTemperature", mode);
    }

    public boolean setSportsState(SportsMode mode, SportsState state) {
        return link.send("setSportsState", mode, state);
    }

    /**
     * The phone's GPS state and what it measured (distance, speed, pace, altitude).
     */
    public boolean setGpsState(SwithMode mode, int distance, int speed, int pace, int altitude) {
        return link.send("setGpsState", mode, distance, speed, pace, altitude);
    }

    /**
     * The band sends what it recorded since the last sync, between two sync status answers.
     */
    public boolean synSportData(byte type) {
        return link.send("synSportData", type);
    }

    /**
     * Sends a firmware file; the band reports the transfer through "onOtaUpdateReceived".
     */
    public boolean setOtaFile(byte[] file) {
        return link.send("setOtaFile", (Object) file);
    }

    /**
     * Sends a firmware package (zip) from a file; an unreadable file is sent as nothing, which the
     * band refuses.
     */
    public boolean nordicDfu(String path) {
        byte[] file = null;
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int len; (len = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, len);
            }
            file = out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return setOtaFile(file);
    }
}
