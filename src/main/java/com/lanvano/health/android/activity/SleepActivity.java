/*
 * Shows the sleep screen for the bracelet MAC stored under key_latst_connected_mac: a summary of
 * one SleepRowItem for today's date at the top, and below it a list of stored days grouped under
 * week headers. onCreate binds the views and fills mList through initData before attaching
 * SleepAdapter, which reads mList directly. It then fills the summary through initTodaySleepData.
 * Tapping a day row opens SleepDetailActivity with that row's date string, and the chart icon
 * opens SleepRankingActivity. Every sleep value is a count of minutes, split into hours and
 * minutes with /60 and %60.
 */
package com.lanvano.health.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.database.SleepRowItem;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvano.health.android.view.GillsansTextView;
import com.lanvano.health.android.view.SleepProgressBar;
import com.lanvofen.morellato.m02.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.litepal.crud.DataSupport;

public class SleepActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivMenu;
    private View llTotalTime;
    private ListView mListview;
    private GillsansTextView tvSleepTime;
    private SleepProgressBar sleepProgress;
    private GillsansTextView tvTotalHour;
    private GillsansTextView tvTotalMinute;
    private GillsansTextView tvDeepHour;
    private GillsansTextView tvDeepMinute;
    private GillsansTextView tvLightHour;
    private GillsansTextView tvLightMinute;
    private GillsansTextView tvWakeHour;
    private GillsansTextView tvWakeMinute;
    private GillsansTextView tvDate;
    private GillsansTextView tvStartTime;
    private GillsansTextView tvEndTime;
    private GillsansTextView tvEmpty;

    /**
     * Header items and day items in display order. initData appends to it once, and the adapter
     * indexes it by list position.
     */
    private List<SleepListItem> mList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep);
        initTitleBar(R.string.sleep);
        ivMenu = findViewById(R.id.menu_iv);
        ivMenu.setImageResource(R.mipmap.icon_chart);
        ivMenu.setOnClickListener(this);
        mListview = findViewById(R.id.mListview);
        tvSleepTime = findViewById(R.id.sleep_time_tv);
        sleepProgress = findViewById(R.id.sleep_progress);

        llTotalTime = findViewById(R.id.total_time_ll);
        tvTotalHour = findViewById(R.id.total_hour_tv);
        tvTotalMinute = findViewById(R.id.total_minute_tv);
        tvDeepHour = findViewById(R.id.deep_hour_tv);
        tvDeepMinute = findViewById(R.id.deep_minute_tv);
        tvLightHour = findViewById(R.id.light_hour_tv);
        tvLightMinute = findViewById(R.id.light_minute_tv);
        tvWakeHour = findViewById(R.id.wake_hour_tv);
        tvWakeMinute = findViewById(R.id.wake_minute_tv);
        tvDate = findViewById(R.id.date_tv);
        tvStartTime = findViewById(R.id.start_time_tv);
        tvEndTime = findViewById(R.id.end_time_tv);
        tvEmpty = findViewById(R.id.empty_tv);
        sleepProgress.setListener(new SleepProgressBar.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int start, int end) {
                // Formats the selected span as HH:MM~HH:MM; for example, start 1350 and end 390
                // give "22:30~06:30".
                tvSleepTime.setText(String.format(Locale.ENGLISH,"%02d:%02d~%02d:%02d",start/60,start%60,end/60,end%60));
            }

            @Override
            public void onItemDisSelected() {
                tvSleepTime.setText("");
            }
        });

        // mList must be filled before the adapter is set, and nothing later calls
        // notifyDataSetChanged, so the list shows the rows that were stored at creation.
        initData();
        mListview.setAdapter(new SleepAdapter());
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SleepListItem item= (SleepListItem) parent.getItemAtPosition(position);
                // Header taps do nothing; only day rows open the detail screen.
                if(!item.isHead){
                    startActivity(new Intent(SleepActivity.this,SleepDetailActivity.class).putExtra("date",item.date));
                }
            }
        });
        initTodaySleepData();
        // findLast is not filtered by MAC, so a row from any bracelet makes the chart icon
        // visible.
        SleepRowItem item= DataSupport.findLast(SleepRowItem.class);
        if(item!=null){
            ivMenu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the summary from the first row whose date equals today's string and whose mac equals
     * the stored MAC. If no row matches, only the empty text is shown.
     */
    private void initTodaySleepData() {
        String today= DateUtils.getSystemDataATime();
        String address = Settings.bracelet().getString("key_latst_connected_mac","");
        List<SleepRowItem> items=DataSupport.where("date=? AND mac=?",today,address).find(SleepRowItem.class);
        if(items==null||items.size()<=0){
            tvEmpty.setVisibility(View.VISIBLE);
            llTotalTime.setVisibility(View.GONE);
        }else{
            tvEmpty.setVisibility(View.GONE);
            llTotalTime.setVisibility(View.VISIBLE);
            SleepRowItem totalSleep = items.get(0);
            sleepProgress.setProgress(totalSleep);
            // today was read from this same call a few lines up, so the dd/MM/yyyy branch runs
            // only if the two reads return different strings.
            if(today.equals(DateUtils.getSystemDataATime())){
                tvDate.setText(R.string.last_night_sleep);
            }else{
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    tvDate.setText(sdf.format(DateUtils.parseYMDToDate(today)));
                } catch (Exception e) {
                    e.printStackTrace();
                    tvDate.setText(today);
                }
            }
            int deep=totalSleep.getDeepSleep();
            int light=totalSleep.getLightSleep();
            int wake=totalSleep.getWakeSleep();
            // The total leaves out wake minutes. For example, deep 150 and light 280 give 430,
            // shown as "07 " and " 10 ".
            int total=deep+light;
            tvTotalHour.setText(String.format(Locale.ENGLISH,"%02d",total/60)+" ");
            tvTotalMinute.setText(" " + String.format(Locale.ENGLISH,"%02d",total%60)+" ");
            tvDeepHour.setText(String.format(Locale.ENGLISH,"%02d",deep/60)+" ");
            tvDeepMinute.setText(" " + String.format(Locale.ENGLISH,"%02d",deep%60)+" ");
            tvLightHour.setText(String.format(Locale.ENGLISH,"%02d",light/60)+" ");
            tvLightMinute.setText(" " + String.format(Locale.ENGLISH,"%02d",light%60)+" ");
            tvWakeHour.setText(String.format(Locale.ENGLISH,"%02d",wake/60)+" ");
            tvWakeMinute.setText(" " + String.format(Locale.ENGLISH,"%02d",wake%60)+" ");
            // Start and end times and the quality hints appear only when the row has a non-empty
            // detail string. Otherwise the times are cleared.
            if(!TextUtils.isEmpty(totalSleep.getDetail())){
                tvStartTime.setText(String.format(Locale.ENGLISH,"%02d:%02d",totalSleep.getStartTime()/60,totalSleep.getStartTime()%60));
                tvEndTime.setText(String.format(Locale.ENGLISH,"%02d:%02d",totalSleep.getEndTime()/60,totalSleep.getEndTime()%60));

                int startTime=totalSleep.getStartTime();
                // A start after 1320 (22:00) or before 540 (09:00) shows the late-sleep hint. For
                // example, 23:15 is 1395 and triggers it. Both hints share the sleep_quality_v
                // container.
                if(startTime>22*60||startTime<9*60){//晚睡、早起
                    findViewById(R.id.sleep_quality_v).setVisibility(View.VISIBLE);
                    findViewById(R.id.late_sleep_ll).setVisibility(View.VISIBLE);
                }
                // A total under 420 minutes shows the lack-of-sleep hint. The 430 in the example
                // above does not trigger it.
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

    /**
     * Walks this MAC's rows in "date desc" order and emits a header whenever the week or year
     * changes. It also emits a day item whenever the date string changes from the previous row, so
     * headers and their days are interleaved in one list.
     */
    private void initData(){
        String address = Settings.bracelet().getString("key_latst_connected_mac","");
        List<SleepRowItem> items= DataSupport.order("date desc").where("mac=?",address).find(SleepRowItem.class);
        if(items!=null&&items.size()>0){

            SleepListItem head = null;
            SleepListItem last = null;
            for(SleepRowItem item:items){
                // Rows of one week must arrive next to each other. If a week's rows were
                // separated, that week would get a second header.
                if(head==null||head.week!=item.getWeekOfYear()||head.year!=item.getYear()){
                    head = new SleepListItem();
                    head.date=item.getDate();
                    head.week=item.getWeekOfYear();
                    head.year = item.getYear();
                    head.month=item.getMonth();
                    head.day=item.getDay();
                    // A new header's minutes start at 0, so this equals assigning the first row's
                    // duration.
                    head.minutes+=item.getSleepDuration();
                    // The end fields start at the same day, so a week with one row shows that day.
                    head.eyear=item.getYear();
                    head.emonth=item.getMonth();
                    head.eday=item.getDay();
                    head.isHead=true;
                    mList.add(head);
                }else{
                    // The header sums every row in the week, including repeated dates. Because
                    // rows come newest first, the end fields track the oldest day seen so far.
                    head.minutes+=item.getSleepDuration();
                    // endDate is set only from a week's second row onward, so it stays null for a
                    // one-row week.
                    head.endDate=item.getDate();
                    head.eyear=item.getYear();
                    head.emonth=item.getMonth();
                    head.eday=item.getDay();
                }
                // A day item takes the duration of only the first row in a run of equal dates.
                // Unlike the header, later duplicates are not added, and the day field is left at
                // 0.
                if(last==null||!item.getDate().equals(last.date)){
                    last = new SleepListItem();
                    last.date=item.getDate();
                    last.minutes=item.getSleepDuration();
                    last.week=item.getWeekOfYear();
                    last.year = item.getYear();
                    last.month=item.getMonth();
                    mList.add(last);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.menu_iv:
                startActivity(new Intent(this, SleepRankingActivity.class));
                break;
        }
    }

    /**
     * Used for both list rows, with isHead choosing the role. A header takes date, year, month and
     * day from the newest row in its week and the e-fields from the oldest, and sums minutes. A
     * day item holds one row's minutes.
     */
    public static class SleepListItem{
        public String date;
        public int week;
        public int year;
        public int month;
        public int day;
        public int eyear;
        public int emonth;
        public int eday;
        public int minutes;
        public String endDate;
        public boolean isHead;
    }

    /**
     * Inflates a new view on every call and ignores convertView. getItemId returns 0 for every
     * row.
     */
    class SleepAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public SleepListItem getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SleepListItem item=getItem(position);
            View view;
            if(item.isHead){
                view = getLayoutInflater().inflate(R.layout.item_sleep_head,null);
                GillsansTextView tvWeek= view.findViewById(R.id.week_tv);
                tvWeek.setText(getWeekString(item));
                GillsansTextView tvDuration= view.findViewById(R.id.step_tv);
                // 425 minutes show through R.string.hhmm as "07" and "05".
                tvDuration.setText(getResources().getString(R.string.hhmm,String.format(Locale.ENGLISH,"%02d",item.minutes/60), String.format(Locale.ENGLISH,"%02d",item.minutes%60)));
            }else
            {
                view = getLayoutInflater().inflate(R.layout.item_sleep_content, null);
                GillsansTextView tvDay = view.findViewById(R.id.date_tv);
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    tvDay.setText(sdf.format(DateUtils.parseYMDToDate(item.date)));
                } catch (Exception e) {
                    e.printStackTrace();
                    tvDay.setText(item.date);
                }
                GillsansTextView tvDuration = view.findViewById(R.id.step_tv);
                tvDuration.setText(getResources().getString(R.string.hhmm,String.format(Locale.ENGLISH,"%02d",item.minutes/60), String.format(Locale.ENGLISH,"%02d",item.minutes%60)));
            }

            return view;
        }
    }

    /**
     * Labels a header as the current week or last week by comparing its year and week with the
     * device calendar. Otherwise it shows the newest and oldest day as day/month, so 14 March back
     * to 10 March gives "14/03-10/03".
     */
    private String getWeekString(SleepListItem item) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
        if(year == item.year && weekOfYear == item.week){
            return getResources().getString(R.string.current_week);
        }
        // Stepping back through Calendar carries across a year boundary, which is why YEAR and
        // WEEK_OF_YEAR are both read again.
        calendar.add(Calendar.WEEK_OF_YEAR, -1);
        year = calendar.get(Calendar.YEAR);
        weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
        if(year == item.year && weekOfYear == item.week){
            return getResources().getString(R.string.last_week);
        }
        return String.format(Locale.ENGLISH, "%02d/%02d-%02d/%02d", item.day, item.month, item.eday, item.emonth);
    }
}
