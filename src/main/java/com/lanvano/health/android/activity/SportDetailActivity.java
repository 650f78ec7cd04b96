/*
 * Runs a live workout screen. Unless the sport is marked ready, a 3-2-1 countdown leads into a
 * one-second tick loop on mHandler that counts active seconds and formats the duration. Every
 * fifth tick it also sends a GPS-state command and, for several sports, makes sure location
 * updates are running. Live figures come from bracelet process data through
 * onSportsProcessDataReceive, from phone step counts through onStep when no bracelet is connected,
 * and from fused-location fixes that are appended to App.latLonList. Pause, continue and stop come
 * from on-screen buttons or broadcasts, and each one drives the tick messages and StepManager
 * together. Stopping without a bracelet in RUNNING or WALK mode saves the session through LitePal
 * and opens SportsRecorderActivity with it.
 */
package com.lanvano.health.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;

import butterknife.ButterKnife;

import com.android.mltcode.blecorelib.bean.SportsReult;
import com.android.mltcode.blecorelib.bean.SprotProcessBean;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.SportsMode;
import com.android.mltcode.blecorelib.mode.SportsState;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.database.SportsResultItem;
import com.lanvano.health.android.entity.SportBean;
import com.lanvano.health.android.manager.StepManager;
import com.lanvano.health.android.protocol.WristbandProtocol;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvano.health.android.utils.DistanceUtils;
import com.lanvano.health.android.view.CustomDialog;
import com.lanvano.health.android.view.GillsansTextView;
import com.lanvofen.morellato.m02.App;
import com.lanvofen.morellato.m02.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Acts as its own click, long-click and step listener, so the buttons and the phone step detector
 * all lead back into the same start, pause and stop methods.
 */
public class SportDetailActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, StepManager.OnStepChangeListener {

    /**
     * Carries two message kinds on the main thread: what 0 is a countdown step whose arg1 is the
     * number to show, and what 1 is the one-second workout tick. start, pause, stop,
     * showMainLayout and onDestroy cancel them by these codes.
     */
    private Handler mHandler;
    /**
     * Active seconds of the session. The tick increments it, and bracelet data may overwrite it.
     * It feeds the duration text, the speed and pace math, and the saved record.
     */
    int sportSeconds;
    /**
     * Counts ticks alongside sportSeconds but is never overwritten by bracelet data, so the
     * every-fifth-tick work keeps a steady schedule; onDestroy resets it to zero.
     */
    int timeCount;
    private BroadcastReceiver mReceiver;
    /**
     * Stamped with the wall-clock time whenever the session ends, either by stop() or by the
     * finish broadcast; being static, it can be read without an instance of this activity.
     */
    public static long finishSportTime;
    /**
     * 0 selects the detailed panel (rl_items) and 1 the compact panel (rl_items_2); the tick reads
     * it to decide which duration view to write.
     */
    int curMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_detail);
        ButterKnife.bind(this);
        // Empties the shared route list so that points from an earlier session are not saved with
        // this one.
        if (App.latLonList != null) {
            App.latLonList.clear();
        }
        // One receiver handles three actions that let other components finish, pause or resume
        // this session. Unlike the buttons, these branches change only the local UI, ticks and
        // StepManager, and they send no sport state to the bracelet.
        IntentFilter intentFilter = new IntentFilter("com.mltocde.setcor.s03.finishsport");
        intentFilter.addAction("com.mltocde.setcor.s03.pausesport");
        intentFilter.addAction("com.mltocde.setcor.s03.startsport");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.mltocde.setcor.s03.finishsport".equals(action)) {
                    // Finishing by broadcast stops ticks and step counting and closes the screen,
                    // but unlike stop() it never calls saveData.
                    mHandler.removeMessages(1);
                    StepManager.getInstance(SportDetailActivity.this).stopStep();
                    finish();
                    finishSportTime = System.currentTimeMillis();
                } else if ("com.mltocde.setcor.s03.pausesport".equals(action)) {
                    // Shows the continue/stop pair and freezes sportSeconds by removing the
                    // pending tick.
                    isShowPause(false);
                    mHandler.removeMessages(1);
                    StepManager.getInstance(SportDetailActivity.this).pauseStep();

                } else if ("com.mltocde.setcor.s03.startsport".equals(action)) {
                    isShowPause(true);
                    // Removing before posting leaves exactly one tick pending, even when a start
                    // broadcast arrives while the session is already running.
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessageDelayed(1, 1000);
                    StepManager.getInstance(SportDetailActivity.this).startStep();

                }
            }
        };
        registerReceiver(mReceiver, intentFilter);
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry a serialized SportBean under "SportBean". Its name
        // titles the screen, its icon picks the layout and the location behaviour, and its mode
        // goes into bracelet commands and saved records.
        mSportBean = (SportBean) bundle.getSerializable("SportBean");
        initTitleBar(mSportBean.name);
        // The back button is hidden and onKeyDown swallows the back key, so back presses do not
        // close the screen; stop or the finish broadcast closes it.
        findViewById(R.id.back_btn).setVisibility(View.GONE);
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Countdown step: showMainLayout(false) shows 3 and posts arg1 2, so the
                    // screen reads 2, then 1, then GO, one second apart.
                    case 0:
                        int num = msg.arg1;
                        if (num == 0) {
                            ((GillsansTextView) findViewById(R.id.tv_count)).setText("GO");
                        } else {
                            ((GillsansTextView) findViewById(R.id.tv_count)).setText(String.valueOf(num));
                        }

                        // Trace of the end: arg1 0 shows GO and posts -1. The -1 message writes
                        // its text but, in the same pass, decrements to -2, hides the countdown
                        // view and calls start(), so GO stays on screen for one full second.
                        num--;
                        if (num >= -1) {
                            Message message = new Message();
                            message.what = 0;
                            message.arg1 = num;
                            mHandler.sendMessageDelayed(message, 1000);
                        } else {
                            mHandler.removeMessages(0);
                            showMainLayout(true);
                            start();
                        }
                        break;
                    case 1:
                        // One tick adds a second to both counters, redraws the duration and, on
                        // every fifth tick, runs the periodic bracelet and location work.
                        sportSeconds++;
                        timeCount++;
                        // 累计运动时间
                        StringBuffer buffer = new StringBuffer();
                        // For example, 3725 seconds give 01:02:05. Fields below
                        // ten get a leading zero, and hours of 100 or more show three digits.
                        int hours = sportSeconds / 3600;
                        // Minutes within the hour, found as total minutes minus the minutes in
                        // whole hours; for 7384 s, hours is 2, minit is 123 - 120 = 3 and second
                        // is 4, giving 02:03:04.
                        int minit = (sportSeconds / 60) - (hours * 60);
                        int second = sportSeconds % 60;
                        // Each ternary evaluates to Object, either the Integer or a zero-padded
                        // String, and append(Object) writes its string form.
                        buffer
                                .append(hours >= 10 ? hours : "0" + hours)
                                .append(":")
                                .append(minit >= 10 ? minit : "0" + minit)
                                .append(":")
                                .append(second >= 10 ? second : "0" + second);
                        if (curMode == 0) {
                            updateDuration(buffer.toString());
                        } else {
                            updateDuration2(buffer.toString());
                        }

                        // Runs when timeCount is 5, 10, 15 and so on. This icon list includes
                        // cycling, which the layout switch in onCreate does not, so cycling
                        // records route points while it shows the compact panel. startLocation
                        // returns at once once its callback exists.
                        if (timeCount % 5 == 0) {
                            syncSportDate();
                            switch (mSportBean.icon) {
                                case R.mipmap.ic_sport_run2:
                                case R.mipmap.ic_sport_climb:
                                case R.mipmap.ic_sport_fast_walk:
                                case R.mipmap.ic_sport_cycling:
                                case R.mipmap.ic_sport_runindoor:
                                    startLocation();
                                    break;
                                default:
                                    break;
                            }

                        }
                        // Posting the next tick at the end keeps the loop alive; pause, stop and
                        // the pause or finish broadcasts break it by removing message 1.
                        sendEmptyMessageDelayed(1, 1000);
                        break;
                }
            }
        };
        // Taken at creation, before any countdown. It becomes the saved record's start time and
        // half of its update key.
        startTime = System.currentTimeMillis();
        // isReady skips the countdown and starts at once; otherwise the 3-2-1 sequence runs, and
        // its last message calls start().
        if (mSportBean.isReady) {
            showMainLayout(true);
            start();
        } else {
            showMainLayout(false);
        }
        findViewById(R.id.btn_pause).setOnClickListener(this);
        findViewById(R.id.btn_continue).setOnClickListener(this);
        // Stop reacts only to a long press; a short click on it has no handler.
        findViewById(R.id.btn_stop).setOnLongClickListener(this);
        // The screen opens with the single pause control, since the session is running or about to
        // run.
        isShowPause(true);

        // 显示跑步、登山和快走布局
        switch (mSportBean.icon) {
            case R.mipmap.ic_sport_run2:
            case R.mipmap.ic_sport_climb:
            case R.mipmap.ic_sport_fast_walk:
            case R.mipmap.ic_sport_runindoor:
                // Route-style sports use the detailed panel with distance, pace, speed and steps,
                // all zeroed here until data arrives.
                curMode = 0;
                showMore(true);

                ((ImageView) findViewById(R.id.sportIcon)).setImageResource(mSportBean.icon);
                // 运动数据
                updateDistance("0");
                updateDuration("00:00:00");
                updateCalories("0");
                updateAveragePace("0'00''");
                updateAverageSpeed("0");
                updateSteps("0");
                updateHeartRate1("0");

                DebugLogger.e("SportDetailActivity", "true================");
                DebugLogger.e("SportDetailActivity", "managerBean=" + BraceletManager.getManager());
                DebugLogger.e("SportDetailActivity", "isConnect=" + BraceletManager.getManager().isConnected());
                // Without a connected bracelet, the phone step detector supplies steps through
                // onStep. hasRegistenerSensor records that onDestroy must unregister it.
                if (!BraceletManager.getManager().isConnected()) {
                    StepManager.getInstance(this).startStepDetector();
                    StepManager.getInstance(this).setOnStepChangeListener(this);
                    hasRegistenerSensor = true;
                }
                break;
            default:
                DebugLogger.e("SportDetailActivity", "false================");
                // All other icons use the compact panel, which has only duration, calories and
                // heart rate.
                curMode = 1;
                showMore(false);
                ((ImageView) findViewById(R.id.sportIcon2)).setImageResource(mSportBean.icon);
                // 运动数据
                updateDuration2("00:00:00");
                updateCalories2("0");
                updateHeartRate2("0");
                break;
        }
        //注册监听
        addCallabcks();
    }

    /**
     * Unlike the other setters, this looks up tv_sportValue from the whole activity rather than
     * inside a row, so it writes to whichever view with that id findViewById reaches first.
     */
    private void updateDistance(String value) {
        ((GillsansTextView) findViewById(R.id.tv_sportValue)).setText(value);
    }

    /**
     * Each row layout reuses the same child ids, so every lookup goes through the row first to
     * reach that row's own value view.
     */
    private void updateCalories(String value) {
        ((GillsansTextView) findViewById(R.id.layout_calories).findViewById(R.id.tv_sportValue)).setText(value);
    }

    private void updateAveragePace(String value) {
        ((GillsansTextView) findViewById(R.id.layout_average_pace).findViewById(R.id.tv_sportValue)).setText(value);
    }

    private void updateAverageSpeed(String value) {
        ((GillsansTextView) findViewById(R.id.layout_average_speed).findViewById(R.id.tv_sportValue)).setText(value);
    }

    private void updateSteps(String value) {
        ((GillsansTextView) findViewById(R.id.layout_steps).findViewById(R.id.tv_sportValue)).setText(value);
    }

    private void updateHeartRate1(String value) {
        ((GillsansTextView) findViewById(R.id.layout_heartrate).findViewById(R.id.tv_sportValue)).setText(value);
    }

    /**
     * Reads the value back by parsing the displayed text, so the row must hold a plain number;
     * otherwise Float.parseFloat throws NumberFormatException.
     */
    private float getCalories() {
        return Float.parseFloat(((GillsansTextView) findViewById(R.id.layout_calories).findViewById(R.id.tv_sportValue)).getText().toString());
    }

    private float getAveragePace() {
        return Float.parseFloat(((GillsansTextView) findViewById(R.id.layout_average_pace).findViewById(R.id.tv_sportValue)).getText().toString());

    }

    private float getAverageSpeed() {
        return Float.parseFloat(((GillsansTextView) findViewById(R.id.layout_average_speed).findViewById(R.id.tv_sportValue)).getText().toString());
    }

    private int getSteps() {
        return Integer.parseInt(((GillsansTextView) findViewById(R.id.layout_steps).findViewById(R.id.tv_sportValue)).getText().toString());
    }

    private int getHeartRate() {
        return Integer.parseInt(((GillsansTextView) findViewById(R.id.layout_heartrate).findViewById(R.id.tv_sportValue)).getText().toString());
    }

    /**
     * Writes the duration for the detailed panel; updateDuration2 writes the compact panel's
     * standalone duration2 view instead.
     */
    private void updateDuration(String value) {
        ((GillsansTextView) findViewById(R.id.layout_duration).findViewById(R.id.tv_sportValue)).setText(value);
    }

    private void updateDuration2(String value) {
        ((GillsansTextView) findViewById(R.id.duration2)).setText(value);
    }

    private void updateCalories2(String value) {
        ((GillsansTextView) findViewById(R.id.layout2_calories).findViewById(R.id.tv_sportValue)).setText(value);
    }

    private float getCalories2() {
        return Float.parseFloat(((GillsansTextView) findViewById(R.id.layout2_calories).findViewById(R.id.tv_sportValue)).getText().toString());
    }

    private void updateHeartRate2(String value) {
        ((GillsansTextView) findViewById(R.id.layout2_heartrate).findViewById(R.id.tv_sportValue)).setText(value);
    }

    /**
     * Running sum of the hops between successive distinct location fixes, which the log in
     * startLocation labels as km; that log line is the only place it is read.
     */
    double totalDistance = 0;

    private float getDistance() {
        return 0;
    }

    /**
     * Shows one stat panel and hides the other with INVISIBLE rather than GONE, so the hidden
     * panel keeps its space. It then fills icons, titles and units for both panels, whichever one
     * is shown.
     */
    private void showMore(boolean b) {
        findViewById(R.id.rl_items).setVisibility(b ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.rl_items_2).setVisibility(b ? View.INVISIBLE : View.VISIBLE);
        initLayoutImage();
    }

    /**
     * Every row in both panels shares one child layout, so the icon, title and tv_sportUnit ids
     * are resolved inside each row.
     */
    private void initLayoutImage() {
        ((AppCompatImageView) findViewById(R.id.layout_duration).findViewById(R.id.icon)).setImageResource(R.mipmap.ic_sport_duration);
        ((AppCompatImageView) findViewById(R.id.layout_calories).findViewById(R.id.icon)).setImageResource(R.mipmap.ic_sport_cal);
        ((AppCompatImageView) findViewById(R.id.layout_average_pace).findViewById(R.id.icon)).setImageResource(R.mipmap.ic_sport_pace);
        ((AppCompatImageView) findViewById(R.id.layout_average_speed).findViewById(R.id.icon)).setImageResource(R.mipmap.ic_sport_speed);
        ((AppCompatImageView) findViewById(R.id.layout_steps).findViewById(R.id.icon)).setImageResource(R.mipmap.ic_sport_step);
        ((AppCompatImageView) findViewById(R.id.layout_heartrate).findViewById(R.id.icon)).setImageResource(R.mipmap.ic_sport_heartrate);

        ((AppCompatImageView) findViewById(R.id.layout2_calories).findViewById(R.id.icon)).setImageResource(R.mipmap.ic_sport_cal);
        ((AppCompatImageView) findViewById(R.id.layout2_heartrate).findViewById(R.id.icon)).setImageResource(R.mipmap.ic_sport_heartrate);

        ((GillsansTextView) findViewById(R.id.layout_duration).findViewById(R.id.title)).setText(R.string.duration);
        ((GillsansTextView) findViewById(R.id.layout_calories).findViewById(R.id.title)).setText(R.string.calorie);
        ((GillsansTextView) findViewById(R.id.layout_average_pace).findViewById(R.id.title)).setText(R.string.sport_pace);
        ((GillsansTextView) findViewById(R.id.layout_average_speed).findViewById(R.id.title)).setText(R.string.sport_speed);
        ((GillsansTextView) findViewById(R.id.layout_steps).findViewById(R.id.title)).setText(R.string.sport_step);
        ((GillsansTextView) findViewById(R.id.layout_heartrate).findViewById(R.id.title)).setText(R.string.sport_heart_rate);

        ((GillsansTextView) findViewById(R.id.layout2_calories).findViewById(R.id.title)).setText(R.string.calorie);
        ((GillsansTextView) findViewById(R.id.layout2_heartrate).findViewById(R.id.title)).setText(R.string.sport_heart_rate);

        // The duration, pace and steps rows show no unit, so their unit views are removed;
        // calories, speed and heart rate get unit strings.
        findViewById(R.id.layout_duration).findViewById(R.id.tv_sportUnit).setVisibility(View.GONE);
        ((GillsansTextView) findViewById(R.id.layout_calories).findViewById(R.id.tv_sportUnit)).setText(R.string.kcal);
        findViewById(R.id.layout_average_pace).findViewById(R.id.tv_sportUnit).setVisibility(View.GONE);
        ((GillsansTextView) findViewById(R.id.layout_average_speed).findViewById(R.id.tv_sportUnit)).setText(R.string.km_h);
        findViewById(R.id.layout_steps).findViewById(R.id.tv_sportUnit).setVisibility(View.GONE);
        ((GillsansTextView) findViewById(R.id.layout_heartrate).findViewById(R.id.tv_sportUnit)).setText(R.string.bmp);

        ((GillsansTextView) findViewById(R.id.layout2_calories).findViewById(R.id.tv_sportUnit)).setText(R.string.kcal);
        ((GillsansTextView) findViewById(R.id.layout2_heartrate).findViewById(R.id.tv_sportUnit)).setText(R.string.bmp);
    }

    /**
     * Reads the saved sessions whose start time lies in [startTime, endTime], newest first. Each
     * calendar day is preceded by a header entry marked with step -1 and that day's start time.
     * For example, two sessions on one day and one on the day before give header, s1, s2, header,
     * s3. An empty range gives an empty list, and any exception gives null.
     */
    private List<SportsReult> getSportList(long startTime, long endTime) {
        try {
            List<SportsReult> list = new ArrayList<>();
            String date = "";
            Cursor cursor = DataSupport.findBySQL("SELECT * FROM sportsresultitem WHERE starttime>=? AND starttime<=? ORDER BY starttime desc", String.valueOf(startTime), String.valueOf(endTime));
            DebugLogger.d("SportsHistoryActivity", "startTime:" + DateUtils.getSystemDataATimeHMS(startTime) + ";endTime:" + DateUtils.getSystemDataATimeHMS(endTime) + ";");
            while (cursor.moveToNext()) {
                int averageHeartRate = cursor.getInt(cursor.getColumnIndex("averageheartrate"));
                int averagePace = cursor.getInt(cursor.getColumnIndex("averagepace"));
                float averageSpeed = cursor.getFloat(cursor.getColumnIndex("averagespeed"));
                int calorie = cursor.getInt(cursor.getColumnIndex("calorie"));
                int distance = cursor.getInt(cursor.getColumnIndex("distance"));
                long startTime1 = cursor.getLong(cursor.getColumnIndex("starttime"));
                long endTime1 = cursor.getLong(cursor.getColumnIndex("endtime"));
                int maxHeart = cursor.getInt(cursor.getColumnIndex("maxheartrate"));
                int minit = cursor.getInt(cursor.getColumnIndex("minit"));
                int mode = cursor.getInt(cursor.getColumnIndex("mode"));
                int sportsMinit = cursor.getInt(cursor.getColumnIndex("sportminit"));
                int stepNum = cursor.getInt(cursor.getColumnIndex("stepnum"));
                String latlon = cursor.getString(cursor.getColumnIndex("latlon"));
                String dateStr = DateUtils.getSystemDataATime(startTime1);
                DebugLogger.d("SportsHistoryActivity", "date=" + dateStr);
                // date holds the day string of the previous row, so a header is inserted whenever
                // a row's day differs from it.
                if (!date.equals(dateStr)) {
                    SportsReult model = new SportsReult();
                    model.setStep(-1);
                    model.setStartTime(startTime1);
                    list.add(model);
                }
                SportsReult model = new SportsReult();
                model.setAvgHeart(averageHeartRate);
                model.setSpeed(averageSpeed);
                model.setPi((short) averagePace);
                model.setCalorie(calorie);
                model.setDistance(distance);
                model.setStartTime(startTime1);
                model.setEndTime(endTime1);
                model.setMaxHeart(maxHeart);
                model.setDuration(minit);
                // The stored mode is the enum ordinal written by saveData, so it maps back by
                // index; an out-of-range value throws, and the catch returns null.
                model.setSportsState(SportsMode.values()[mode]);
                model.setSportsTime(sportsMinit);
                model.setStep(stepNum);
                model.setLatlon(latlon);
                list.add(model);
                date = dateStr;
            }
            cursor.close();
            return list;
        } catch (Exception e) {
        }
        return null;
    }

    private CustomDialog mDialog;
    private final String DIALOG_TYPE_STOP = "STOP";
    SportBean mSportBean;
    long startTime;

    /**
     * Sends GPS state OFF with zero values, but only when the bracelet manager has a command
     * sender; the tick calls this every fifth second.
     */
    private void syncSportDate() {
        if (BraceletManager.getManager().getCmdSender() != null) {
            BraceletManager.getManager().getCmdSender().setGpsState(SwithMode.OFF, 0, 0, 0, 0);
        }
    }

    /**
     * true hides the countdown, shows the stats and cancels any pending countdown step. false
     * resets the display to 3 and posts the first step with arg1 2 one second later. Both branches
     * remove message 0 first, so only one countdown chain can run.
     */
    private void showMainLayout(boolean b) {
        if (b) {
            findViewById(R.id.rl_count).setVisibility(View.GONE);
            findViewById(R.id.SportDetailLayout).setVisibility(View.VISIBLE);
            mHandler.removeMessages(0);
        } else {
            findViewById(R.id.rl_count).setVisibility(View.VISIBLE);
            findViewById(R.id.SportDetailLayout).setVisibility(View.GONE);
            ((GillsansTextView) findViewById(R.id.tv_count)).setText(String.valueOf(3));
            mHandler.removeMessages(0);
            Message message = new Message();
            message.what = 0;
            message.arg1 = 2;
            mHandler.sendMessageDelayed(message, 1000);
        }
    }

    /**
     * true shows the single pause control; false shows the continue/stop pair in ll_btns. The two
     * are set to opposite visibility on every call.
     */
    private void isShowPause(boolean b) {
        findViewById(R.id.fl_pause).setVisibility(b ? View.VISIBLE : View.GONE);
        findViewById(R.id.ll_btns).setVisibility(b ? View.GONE : View.VISIBLE);
    }

    /**
     * Restarts the tick a full second from now, tells the bracelet START for this sport mode when
     * a command sender exists, and resumes phone step counting. It is reached from the countdown,
     * isReady, continue and the dialog's continue button.
     */
    private void start() {
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1, 1000);
        if (BraceletManager.getManager().getCmdSender() != null) {
            BraceletManager.getManager().getCmdSender().setSportsState(mSportBean.mode, SportsState.START);
        }
        StepManager.getInstance(this).startStep();
    }

    /**
     * Removing the tick freezes sportSeconds, so paused time is left out of duration, speed, pace
     * and the saved end time.
     */
    private void pause() {
        mHandler.removeMessages(1);
        if (BraceletManager.getManager().getCmdSender() != null) {
            BraceletManager.getManager().getCmdSender().setSportsState(mSportBean.mode, SportsState.PAUSE);
        }
        StepManager.getInstance(this).pauseStep();
    }

    /**
     * Sends STOP, halts ticks and step counting, saves if the condition below holds, then closes
     * the screen and stamps finishSportTime.
     */
    private void stop() {
        if (BraceletManager.getManager().getCmdSender() != null) {
            BraceletManager.getManager().getCmdSender().setSportsState(mSportBean.mode, SportsState.STOP);
        }
        mHandler.removeMessages(1);
        StepManager.getInstance(this).stopStep();
        // Saves only when no bracelet is connected and the mode is RUNNING or WALK, since saveData
        // records the figures that onStep produces.
        if (!BraceletManager.getManager().isConnected() && (mSportBean.mode == SportsMode.RUNNING || mSportBean.mode == SportsMode.WALK)) {
            saveData();
        }
        finish();
        finishSportTime = System.currentTimeMillis();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_continue:
                isShowPause(true);
                start();
                break;
            case R.id.btn_pause:
                isShowPause(false);
                pause();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.btn_stop:
                pause();
                if (sportSeconds < 60) {
                    showDialog();
                } else {
                    stop();
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Builds a SportsResultItem from the phone-side fields kept by onStep and stores the route as
     * a JSON array. It upserts the item keyed by start time and bracelet serial, then opens
     * SportsRecorderActivity with a SportsReult copied from the item's getters.
     */
    private void saveData() {
        SportsResultItem itemInfo = new SportsResultItem();
        itemInfo.setSn(WristbandProtocol.getBraceletSN());
        itemInfo.setAverageHeartRate(0);
        itemInfo.setAveragePace(averagePace);
        itemInfo.setAverageSpeed(averageSpeed);
        // Calories and distance are scaled by 1000 and truncated to int; a distance of 1.2345
        // stores 1234.
        itemInfo.setCalorie((int) (calories * 1000));
        itemInfo.setDistance((int) (distance * 1000));
        itemInfo.setStartTime(startTime);
        // The end time is derived from active seconds rather than the stop moment, so pauses are
        // left out; the 1000L literal keeps the product in long arithmetic.
        itemInfo.setEndTime(startTime + sportSeconds * 1000L);
        itemInfo.setMaxHeartRate(0);
        // Both minit and sportMinit receive the active seconds; getSportList reads them back as
        // duration and sports time.
        itemInfo.setMinit(sportSeconds);
        itemInfo.setMode(mSportBean.mode.ordinal());
        itemInfo.setSportMinit(sportSeconds);
        itemInfo.setStepNum(curStep);

        JSONArray array = new JSONArray();
        try {

            // Each fix becomes an object with "lon" and "lat" keys. If JSONObject.put throws, the
            // loop stops, and the array keeps the points added before the failure.
            for (Location location : App.latLonList) {
                JSONObject point = new JSONObject();
                point.put("lon", location.getLongitude());
                point.put("lat", location.getLatitude());
                array.put(point);
                DebugLogger.e("latlon", "latlon:" + location.getLongitude() + "====" + location.getLatitude());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLogger.e("latlon", "latlon:" + array.toString());
        itemInfo.setLatlon(array.toString());
        // LitePal updates the row that matches this start time and serial if one exists and
        // inserts otherwise, so saving the same session twice leaves one row.
        itemInfo.saveOrUpdate("starttime=? AND sn=?"
                , String.valueOf(startTime), itemInfo.getSn());
        SportsReult model = new SportsReult();
        model.setAvgHeart(itemInfo.getAverageHeartRate());
        model.setPi((short) itemInfo.getAveragePace());
        model.setSpeed(itemInfo.getAverageSpeed());
        model.setCalorie(itemInfo.getCalorie());
        model.setDistance(itemInfo.getDistance());
        model.setEndTime(itemInfo.getEndTime());
        model.setMaxHeart(itemInfo.getMaxHeartRate());
        model.setDuration(itemInfo.getMinit());
        model.setSportsState(mSportBean.mode);
        model.setSportsTime(itemInfo.getSportMinit());
        model.setStartTime(itemInfo.getStartTime());
        model.setStep(itemInfo.getStepNum());
        model.setLatlon(itemInfo.getLatlon());

        // The recorder screen receives the session as the "SportsResult" extra.
        Intent intent = new Intent(this, SportsRecorderActivity.class);
        intent.putExtra("SportsResult", model);
        startActivity(intent);
    }

    /**
     * Opened from onLongClick while the session is paused. The cancel-side button is relabelled to
     * stop and ends the session, and the ok-side button is relabelled to continue and resumes it;
     * both dismiss and clear mDialog first.
     */
    private void showDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_sport, null);
        mDialog = new CustomDialog(this);
        mDialog.setContentView(dialogView);
        dialogView.findViewById(R.id.dialog_title_layout).setVisibility(View.VISIBLE);
        GillsansTextView titleView = dialogView.findViewById(R.id.dialog_title);
        GillsansTextView msgView = dialogView.findViewById(R.id.dialog_msg);
        titleView.setText(R.string.end_sport);
        msgView.setText(R.string.end_sport_txt);
        Button button = dialogView.findViewById(R.id.dialog_cancel_btn);
        button.setText(R.string.stop_spost);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                mDialog = null;
                stop();
            }
        });
        Button okBtn = dialogView.findViewById(R.id.dialog_ok_btn);
        okBtn.setText(R.string.continues);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                mDialog = null;
                isShowPause(true);
                start();
            }
        });
        mDialog.show();
    }

    /**
     * BraceletManager calls this under the name registered in addCallabcks. The work is posted
     * with runOnUiThread, so views are touched on the main thread whichever thread delivers the
     * data.
     */
    public void onSportsProcessDataReceive(final SprotProcessBean processData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (processData == null) {
                    DebugLogger.e("SportDetailActivity", "SportProcessBean == null");
                    return;
                }

                // Resyncs the local clock to the bracelet when they differ by 2 s or more, setting
                // it to the bracelet value plus one. For example, local 50 against bracelet 53
                // becomes 54, while local 52 against 53 is left alone.
                if (Math.abs(sportSeconds - processData.getDuration()) >= 2) {
                    sportSeconds = processData.getDuration() + 1;
                }
                DebugLogger.d("SportDetailDuration", sportSeconds + "===========" + processData.getDuration());
                DebugLogger.d("SportDetailActivity", processData.toString());
                switch (mSportBean.icon) {
                    case R.mipmap.ic_sport_run2:
                    case R.mipmap.ic_sport_climb:
                    case R.mipmap.ic_sport_fast_walk:
                    case R.mipmap.ic_sport_runindoor:
                        // 距离
                        updateDistance(String.format(Locale.ENGLISH, "%.2f", processData.getDistance() / (float) 1000));
                        // 卡路里
                        updateCalories(String.valueOf(processData.getCalorie()));
                        // 平均配速
                        int paceTime = processData.getPeiSpeed();
                        // The pace value is split as seconds into minutes and seconds, so 330
                        // shows 5'30''; seconds are not zero-padded, so 305 shows 5'5''.
                        int minit = paceTime / 60;
                        int second = paceTime % 60;
                        updateAveragePace(minit + "'" + second + "''");
                        // 平均速度
                        updateAverageSpeed(String.valueOf(processData.getSpeed()));
                        // 步数
                        updateSteps("0");
                        // 心率
                        updateHeartRate1(String.valueOf(processData.getHeartRate()));
                        break;
                    // The compact panel shows only calories and heart rate from the bracelet; its
                    // duration comes from the tick.
                    default:
                        // 卡路里
                        updateCalories2(String.valueOf(processData.getCalorie()));
                        // 心率
                        updateHeartRate2(String.valueOf(processData.getHeartRate()));
                        break;
                }
            }
        });
    }

    /**
     * Registers by method name; removeCallbacks must pass the same name and this same instance to
     * undo it.
     */
    private void addCallabcks() {
        BraceletManager.getManager().addCallback("onSportsProcessDataReceive", this);
    }

    private void removeCallbacks() {
        BraceletManager.getManager().removeCallback("onSportsProcessDataReceive", this);
    }

    @Override
    protected void onDestroy() {
        // Bracelet callbacks, the receiver, the step listener, the location callback and both
        // message kinds are released here so nothing calls back into the destroyed activity.
        super.onDestroy();
        removeCallbacks();
        unregisterReceiver(mReceiver);
        if (hasRegistenerSensor) {
            StepManager.getInstance(this).unregisterListener();
        }
        if (mHandler != null) {
            mHandler.removeMessages(0);
            mHandler.removeMessages(1);
        }
        if (locationCallback != null) {
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback);
        }
        timeCount = 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallows only the back key's down event; every other key takes the default path.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * The last accepted fix. Both being zero means no start point has been recorded yet.
     */
    private double lat = 0;
    private double lon = 0;
    private LocationCallback locationCallback;

    /**
     * Requests high-accuracy fixes every second, delivered on the main looper, only when either
     * location permission is granted. Without permission it returns quietly and does not ask for
     * it.
     */
    private void startLocation() {
        FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        try {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // One callback serves the whole sport; onDestroy removes it.
            if (locationCallback != null) {
                return;
            }
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    if (locationResult == null) {
                        return;
                    }
                    Location location = locationResult.getLastLocation();
                    DebugLogger.d("SportDetailActivity", "startLocation++++++++" + location);
                    if (location == null) {
                        DebugLogger.e("SportDetailActivity", "location == null+++++");
                        return;
                    }
                    DebugLogger.e("SportDetailActivity", location.getLatitude() + "++++" + location.getLongitude());
                    // The first fix becomes the start point and the first route point, and a fix
                    // equal to the last one is ignored. Any other fix adds its hop distance and is
                    // appended, so route points are stored only on movement.
                    if (lat == 0 && lon == 0) {
                        // 记录起点
                        lat = location.getLatitude();
                        lon = location.getLongitude();
                        App.latLonList.add(location);
                    } else if (lat == location.getLatitude() && lon == location.getLongitude()) {
                        DebugLogger.e("SportDetailActivity", "位置不变");
                    } else {
                        double currentDis = DistanceUtils.getDistance(lat, lon, location.getLatitude(), location.getLongitude());
                        totalDistance += currentDis;
                        lat = location.getLatitude();
                        lon = location.getLongitude();
                        App.latLonList.add(location);
                        DebugLogger.e("SportDetailActivity", "总距离：" + totalDistance + "km;当前距离：" + currentDis + "km");
                    }
                }
            }, Looper.getMainLooper());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set only when onCreate attached the phone step listener, which tells onDestroy to unregister
     * it.
     */
    private boolean hasRegistenerSensor = false;
    /**
     * Phone-side figures written by onStep and read by saveData; if onStep never fires, they stay
     * at zero.
     */
    int curStep;
    float distance, calories;
    short averagePace;
    float averageSpeed;


    //Sensor传感器的回调的方法
    @Override
    public void onStep(final int step) {
        // The step value replaces curStep outright, so each callback's value is taken as the
        // running total for the session.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DebugLogger.e("SportDetailActivity", "step=" + step);
                curStep = step;
                updateSteps(String.valueOf(step));
                distance = DistanceUtils.getDistanceByStep(step, 180, 0);
                updateDistance(String.format(Locale.ENGLISH, "%.2f", distance));
                //卡路里
                calories = DistanceUtils.getCalorieByStep(step, 180, 0, mSportBean.mode == SportsMode.RUNNING ? 1 : 0);
                updateCalories(String.format(Locale.ENGLISH, "%.2f", calories));
                //平均速度
                if (sportSeconds == 0) {
                    updateAverageSpeed(String.format(Locale.ENGLISH, "%.2f", 0f));
                } else {
                    float speed = distance / (sportSeconds / (float) 3600);
                    averageSpeed = speed;
                    updateAverageSpeed(String.format(Locale.ENGLISH, "%.2f", speed));
                }
                //配速
                if (distance == 0) {
                    updateAveragePace("0'00''");
                } else {
                    // Pace is the number of active seconds per unit of distance: 900 s over 1.5 is
                    // 15 / 1.5 = 10 minutes, that is 600 s, shown as 10'0''. The result is
                    // narrowed to short for averagePace.
                    int paceCalSecond = (int) (sportSeconds / (float) 60 / distance * 60);
                    averagePace = (short) paceCalSecond;
                    updateAveragePace(paceCalSecond / 60 + "'" + paceCalSecond % 60 + "''");
                }

            }
        });

    }

}
