/*
 * Shows the sleep summary for one day: the date string from the "date" extra, which
 * SleepActivity's list passes, and the bracelet MAC stored under key_latst_connected_mac. onCreate
 * reads the extra, binds the views and links the progress bar's selection to the time label.
 * initTodaySleepData then fills the labels from the first matching SleepRowItem. Unlike the
 * summary in SleepActivity, the hour and minute labels here are not zero-padded, and when no row
 * matches, the views keep their layout contents.
 */
package com.lanvano.health.android.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.database.SleepRowItem;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvano.health.android.view.GillsansTextView;
import com.lanvano.health.android.view.SleepProgressBar;
import com.lanvofen.morellato.m02.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.litepal.crud.DataSupport;

public class SleepDetailActivity extends BaseActivity {
    private GillsansTextView tvSleepTime;
    private SleepProgressBar sleepProgress;
    private GillsansTextView tvTotalHour;
    private GillsansTextView tvTotalMin;
    private GillsansTextView tvDeepHour;
    private GillsansTextView tvDeepMin;
    private GillsansTextView tvLightHour;
    private GillsansTextView tvLightMin;
    private GillsansTextView tvWakeHour;
    private GillsansTextView tvWakeMin;
    private GillsansTextView tvDate;
    private GillsansTextView tvStartTime;
    private GillsansTextView tvEndTime;
    /**
     * Read once in onCreate. It is both the query key and the value compared with today's date.
     */
    private String date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_detail);
        initTitleBar(R.string.sleep);
        date=getIntent().getStringExtra("date");

        tvSleepTime = findViewById(R.id.sleep_time_tv);
        sleepProgress = findViewById(R.id.sleep_progress);
        tvTotalHour = findViewById(R.id.total_hour_tv);
        tvTotalMin = findViewById(R.id.total_minute_tv);
        tvDeepHour = findViewById(R.id.deep_hour_tv);
        tvDeepMin = findViewById(R.id.deep_minute_tv);
        tvLightHour = findViewById(R.id.light_hour_tv);
        tvLightMin = findViewById(R.id.light_minute_tv);
        tvWakeHour = findViewById(R.id.wake_hour_tv);
        tvWakeMin = findViewById(R.id.wake_minute_tv);
        tvDate = findViewById(R.id.date_tv);
        tvStartTime = findViewById(R.id.start_time_tv);
        tvEndTime = findViewById(R.id.end_time_tv);

        sleepProgress.setListener(new SleepProgressBar.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int start, int end) {
                tvSleepTime.setText(String.format(Locale.ENGLISH,"%02d:%02d~%02d:%02d",start/60,start%60,end/60,end%60));
            }

            @Override
            public void onItemDisSelected() {
                tvSleepTime.setText("");
            }
        });
        // Must run after date has been read and the views bound, because both are used.
        initTodaySleepData();
    }


    private void initTodaySleepData() {
        String address = Settings.bracelet().getString("key_latst_connected_mac","");
        List<SleepRowItem> items=DataSupport.where("date=? AND mac=?",date,address).find(SleepRowItem.class);
        // There is no else branch, so an unmatched date leaves every label as inflated.
        if(items!=null&&items.size()>0){
            SleepRowItem totalSleep = items.get(0);
            sleepProgress.setProgress(totalSleep);
            // When the passed date equals today's string, the last-night label is shown instead of
            // a formatted date.
            if(date.equals(DateUtils.getSystemDataATime())){
                tvDate.setText(R.string.last_night_sleep);
            }else{
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    tvDate.setText(sdf.format(DateUtils.parseYMDToDate(date)));
                } catch (Exception e) {
                    // If the date string cannot be parsed, the raw string is shown instead.
                    e.printStackTrace();
                    tvDate.setText(date);
                }
            }
            int deep=totalSleep.getDeepSleep();
            int light=totalSleep.getLightSleep();
            int wake=totalSleep.getWakeSleep();
            // The total leaves out wake minutes. For example, deep 65 and light 300 give 365,
            // shown unpadded as "6 " and " 5 ".
            int total=deep+light;
            tvTotalHour.setText(total/60+" ");
            tvTotalMin.setText(" "+total%60+" ");
            tvDeepHour.setText(deep/60+" ");
            tvDeepMin.setText(" "+deep%60+" ");
            tvLightHour.setText(light/60+" ");
            tvLightMin.setText(" "+light%60+" ");
            tvWakeHour.setText(wake/60+" ");
            tvWakeMin.setText(" "+wake%60+" ");
            // Start and end times and the hints need a non-empty detail string. Otherwise the
            // times are cleared.
            if(!TextUtils.isEmpty(totalSleep.getDetail())){
                tvStartTime.setText(String.format(Locale.ENGLISH,"%02d:%02d",totalSleep.getStartTime()/60,totalSleep.getStartTime()%60));
                tvEndTime.setText(String.format(Locale.ENGLISH,"%02d:%02d",totalSleep.getEndTime()/60,totalSleep.getEndTime()%60));

                int startTime=totalSleep.getStartTime();
                // Same thresholds as the list screen: after 1320 or before 540 minutes shows the
                // late-sleep hint.
                if(startTime>22*60||startTime<9*60){//晚睡、早起
                    findViewById(R.id.sleep_quality_v).setVisibility(View.VISIBLE);
                    findViewById(R.id.late_sleep_ll).setVisibility(View.VISIBLE);
                }
                // A total under 420 minutes (seven hours) shows the lack-of-sleep hint.
                if(total<7*60){//睡眠不足
                    findViewById(R.id.sleep_quality_v).setVisibility(View.VISIBLE);
                    findViewById(R.id.lack_sleep_ll).setVisibility(View.VISIBLE);
                }
            }else{
                tvStartTime.setText("");
                tvEndTime.setText("");
            }
        }
    }
}
