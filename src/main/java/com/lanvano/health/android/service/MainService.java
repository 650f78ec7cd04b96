/*
 * Ties the bracelet's events to the local database for as long as the service lives. onCreate
 * registers the methods named in CALLBACKS with BraceletManager and the link-loss handler with
 * EventBus, and onDestroy removes both. Each data callback turns one reading or sync into a row
 * stamped with the band or user, a yyyy-MM-dd date and usually the minute of the day. Rows of the
 * same key are overwritten, so repeated syncs do not add duplicates. Sport state changes are
 * forwarded as broadcasts and can open the sport screen.
 */
package com.lanvano.health.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.lanvofen.blecorelib.ota.SoftwareManager;
import com.android.mltcode.blecorelib.bean.EvenMessage;
import com.android.mltcode.blecorelib.bean.Sleep;
import com.android.mltcode.blecorelib.bean.SportsReult;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.SleepMode;
import com.android.mltcode.blecorelib.mode.SportsMode;
import com.android.mltcode.blecorelib.mode.SportsState;
import com.google.gson.Gson;
import com.lanvano.health.android.activity.SportActivity;
import com.lanvano.health.android.activity.SportDetailActivity;
import com.lanvano.health.android.database.BloodORowItem;
import com.lanvano.health.android.database.BloodPRowItem;
import com.lanvano.health.android.database.BodyTemperatureRowItem;
import com.lanvano.health.android.database.HeartrateRowItem;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.database.SleepRowItem;
import com.lanvano.health.android.database.SportsResultItem;
import com.lanvano.health.android.database.SportsRowItem;
import com.lanvano.health.android.database.StepRowItem;
import com.lanvano.health.android.entity.SportBean;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.protocol.WristbandProtocol;
import com.lanvano.health.android.utils.ActivityCollector;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvofen.morellato.m02.App;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Runs in the foreground while the app lives and keeps the band: it connects to the last connected
 * band at start and again whenever the link is lost, asks the band for what it recorded once it is
 * bound, and saves what the band measures or syncs as rows of that band and day (yyyy-MM-dd), then
 * tells the screens showing them by broadcast. A new band firmware version leads to the app's
 * firmware check.
 */
public class MainService extends Service implements SoftwareManager.OnSoftwareUpdateListener {
    /**
     * Each entry equals the name of a public method of this class and is registered under that
     * name together with this service, so renaming a method means changing its entry here.
     */
    private static final String[] CALLBACKS = {"onBonded", "onHeartrateReceived", "onBloodPressureReceived",
            "onBloodOxygenReceived", "onBodyTemperatureReceived", "onStepReceived", "onSleepReceived",
            "onSportsResultReceived", "onSportsStateReceived"};
    private static final String CHANNEL_ID = "band";

    @Override
    public void onCreate() {
        super.onCreate();
        // A foreground service must show its notification. Doing so first keeps the service
        // running while the band is being handled.
        startForeground(1, notification());
        for (String name : CALLBACKS) {
            BraceletManager.getManager().addCallback(name, this);
        }
        // Without this registration onLinkLoss is never called and a lost link is not restored.
        EventBus.getDefault().register(this);
        reconnect();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it has been killed, which runs onCreate
        // again and reconnects.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The same names as in onCreate are removed, so the manager keeps no reference to a
        // destroyed service.
        for (String name : CALLBACKS) {
            BraceletManager.getManager().removeCallback(name, this);
        }
        EventBus.getDefault().unregister(this);
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Notification notification() {
        CharSequence label = getApplicationInfo().loadLabel(getPackageManager());
        Notification.Builder builder;
        // Notification channels exist from Android O on. Creating the channel again with the same
        // id on each start does no harm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, label, NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setSmallIcon(android.R.drawable.stat_sys_data_bluetooth).setContentTitle(label).build();
    }

    private void reconnect() {
        // The same key that WristbandProtocol reads. If no band has ever been connected, no
        // connection is tried.
        String mac = Settings.bracelet().getString("key_latst_connected_mac", "");
        // Skipping an open link avoids a second connect while the band is already connected.
        if (!TextUtils.isEmpty(mac) && !BraceletManager.getManager().isConnected()) {
            BraceletManager.getManager().connect(mac);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLinkLoss(EvenMessage.BLEConnect.LinkLoss event) {
        reconnect();
    }

    /**
     * Registered on every bond, since unbinding replaces SoftwareManager and with it the listener.
     * A band not yet bound on the server is bound there by the user details' answer.
     */
    public void onBonded() {
        SoftwareManager.getManager().setOnSoftwareUpdateListener(this);
        // Asks the band to send what it has recorded as soon as the bond is made.
        BraceletManager.getManager().getCmdSender().synSportData((byte) 1);
        // The flag is stored under the band's address and read as true when missing, so only a
        // band marked false makes the app fetch the user details.
        if (!Settings.bracelet().getBoolean(BraceletManager.getManager().getDeviceAddress(), true)) {
            App.getAPP().getUserDetailInfo();
        }
    }

    @Override
    public void update(String version) {
        App.getAPP().checkFirmware();
    }

    public void onHeartrateReceived(int heartrate, long time) {
        HeartrateRowItem row = new HeartrateRowItem();
        row.setMac(BraceletManager.getManager().getDeviceAddress());
        // The date and the minute of the day both come from the band's time, not the phone's, so
        // late syncs go to their own day. At 14:35 the minute is 14*60+35 = 875.
        row.setDate(DateUtils.getSystemDataATime(time));
        row.setTimestamps(minuteOfDay(time));
        row.setHeartrate(heartrate);
        row.save();
        sendBroadcast(new Intent("com.android.mltcode.ACTION_UPDATE_HEARTRATE"));
    }

    public void onBloodPressureReceived(int high, int low, long time) {
        BloodPRowItem row = new BloodPRowItem();
        row.setMac(BraceletManager.getManager().getDeviceAddress());
        row.setDate(DateUtils.getSystemDataATime(time));
        row.setTimestamps(minuteOfDay(time));
        row.setHigh(high);
        row.setLow(low);
        row.save();
        sendBroadcast(new Intent("com.android.mltcode.ACTION_UPDATE_BLOODPRESSURE"));
    }

    public void onBloodOxygenReceived(int value, long time) {
        // No mac is set on this row, unlike the heart rate and blood pressure rows.
        BloodORowItem row = new BloodORowItem();
        row.setDate(DateUtils.getSystemDataATime(time));
        row.setTimestamps(minuteOfDay(time));
        row.setValue(value);
        row.save();
        sendBroadcast(new Intent("com.android.mltcode.ACTION_UPDATE_BLOODOXYGEN"));
    }

    /**
     * Kept under the user's device serial and user id ("0" when unknown), as BodyTempActivity
     * reads them.
     */
    public void onBodyTemperatureReceived(float temperature, long time) {
        BodyTemperatureRowItem row = new BodyTemperatureRowItem();
        row.setSn(UserBean.getInstance().deviceBean != null ? UserBean.getInstance().deviceBean.sn : "0");
        row.setUserid(TextUtils.isEmpty(UserBean.getInstance().userid) ? "0" : UserBean.getInstance().userid);
        row.setDate(DateUtils.getSystemDataATime(time));
        // Stored as the full time in milliseconds, not as a minute of the day like the other
        // readings.
        row.setTimestamps(time);
        row.setTemperature(temperature);
        row.save();
        sendBroadcast(new Intent("com.android.mltcode.ACTION_UPDATE_BODY_TEMPERATURE"));
    }

    /**
     * The band's totals of the day up to time: a point of the day, and the day's row updated.
     */
    public void onStepReceived(int step, int distance, int calorie, long time) {
        String date = DateUtils.getSystemDataATime(time);
        SportsRowItem point = new SportsRowItem();
        point.setDate(date);
        point.setTimestamps(minuteOfDay(time));
        point.setStep(step);
        point.setDistance(distance);
        point.setCalorie(calorie);
        // Keyed by date and minute, so a second report in the same minute replaces the first one.
        point.saveOrUpdate("date=? AND timestamps=?", date, String.valueOf(point.getTimestamps()));
        Calendar calendar = calendar(time);
        StepRowItem day = new StepRowItem();
        day.setDate(date);
        day.setYear(calendar.get(Calendar.YEAR));
        day.setMonth(calendar.get(Calendar.MONTH) + 1);
        day.setDay(calendar.get(Calendar.DAY_OF_MONTH));
        day.setWeekOfYear(calendar.get(Calendar.WEEK_OF_YEAR));
        day.setStep(step);
        day.setDistance(distance);
        day.setCalorie(calorie);
        // One row per date. The band's running totals replace the earlier values, so the last
        // report of the day wins.
        day.saveOrUpdate("date=?", date);
    }

    /**
     * A night, filed under the day it ended. Its length counts deep and light sleep, not wake.
     */
    public void onSleepReceived(List<Sleep> night, long time) {
        if (night.isEmpty()) {
            return;
        }
        int deep = 0;
        int light = 0;
        int wake = 0;
        for (Sleep sleep : night) {
            // Start and end are minutes of the day. Adding a whole day before the modulo handles
            // segments that cross midnight: a start of 1410 (23:30) and an end of 30 give
            // (30-1410+1440)%1440 = 60 minutes.
            int minutes = (sleep.getEndTimestamps() - sleep.getStartTimestamps() + 24 * 60) % (24 * 60);
            if (sleep.getMode() == SleepMode.DEEP) {
                deep += minutes;
            } else if (sleep.getMode() == SleepMode.LIGHT) {
                light += minutes;
            } else {
                // Any mode that is neither deep nor light is counted as wake.
                wake += minutes;
            }
        }
        String mac = BraceletManager.getManager().getDeviceAddress();
        String date = DateUtils.getSystemDataATime(time);
        Calendar calendar = calendar(time);
        SleepRowItem row = new SleepRowItem();
        row.setMac(mac);
        row.setDate(date);
        row.setYear(calendar.get(Calendar.YEAR));
        row.setMonth(calendar.get(Calendar.MONTH) + 1);
        row.setDay(calendar.get(Calendar.DAY_OF_MONTH));
        row.setWeekOfYear(calendar.get(Calendar.WEEK_OF_YEAR));
        row.setDeepSleep(deep);
        row.setLightSleep(light);
        row.setWakeSleep(wake);
        row.setSleepDuration(deep + light);
        // The night's start and end come from the first and last segments as the list orders them.
        row.setStartTime(night.get(0).getStartTimestamps());
        row.setEndTime(night.get(night.size() - 1).getEndTimestamps());
        // The segments are kept in full as JSON, so the screens can draw the night again.
        row.setDetail(new Gson().toJson(night));
        // A repeated sync of the same night from the same band replaces its row.
        row.saveOrUpdate("date=? AND mac=?", date, mac);
    }

    public void onSportsResultReceived(SportsReult result) {
        SportsResultItem item = new SportsResultItem();
        item.setSn(WristbandProtocol.getBraceletSN());
        item.setStartTime(result.getStartTime());
        item.setEndTime(result.getEndTime());
        // The state is stored as its ordinal, so changing the order of SportsState would change
        // the meaning of the rows already saved.
        item.setMode(result.getSportsState().ordinal());
        item.setMinit(result.getDuration());
        item.setSportMinit(result.getSportsTime());
        item.setStepNum(result.getStep());
        item.setDistance(result.getDistance());
        item.setCalorie(result.getCalorie());
        item.setAverageHeartRate(result.getAvgHeart());
        item.setMaxHeartRate(result.getMaxHeart());
        item.setAveragePace(result.getPi());
        item.setAverageSpeed(result.getSpeed());
        item.setLatlon(result.getLatlon());
        // Keyed by start time and band serial, so a sport synced twice stays one row.
        item.saveOrUpdate("starttime=? AND sn=?", String.valueOf(item.getStartTime()), item.getSn());
        sendBroadcast(new Intent("com.android.mltcode.ACTION_UPDATE_SPORT"));
    }

    /**
     * The wearer started, paused or stopped a sport on the band: the sport screen follows, and a
     * start with no sport screen open opens one, started at once.
     */
    public void onSportsStateReceived(SportsMode mode, SportsState state) {
        // Any state other than START or PAUSE is sent as finishsport.
        String action = state == SportsState.START ? "startsport" : state == SportsState.PAUSE ? "pausesport" : "finishsport";
        sendBroadcast(new Intent("com.mltocde.setcor.s03." + action));
        // A screen that is already open follows the broadcast above instead of a second screen
        // being opened.
        if (state == SportsState.START && !(ActivityCollector.getActivity() instanceof SportDetailActivity)) {
            // mode must be listed in SportActivity.modes. Its index picks the icon and the name
            // from the matching arrays.
            int i = Arrays.asList(SportActivity.modes).indexOf(mode);
            SportBean bean = new SportBean();
            bean.icon = SportActivity.icon[i];
            bean.name = getString(SportActivity.names[i]);
            bean.mode = mode;
            bean.isReady = true;
            // A service has no task of its own, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            startActivity(new Intent(this, SportDetailActivity.class).putExtra("SportBean", bean)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private static Calendar calendar(long time) {
        // Uses the phone's time zone, so the same time can fall on a different day or minute after
        // the zone changes.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar;
    }

    private static int minuteOfDay(long time) {
        Calendar calendar = calendar(time);
        // Gives the minute of the day in the range 0 to 1439, which is what the timestamps column
        // of most rows holds.
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }
}
