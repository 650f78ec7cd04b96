/*
 * Shows one day's blood pressure readings for the most recently connected bracelet. Rows are
 * loaded from the LitePal database by date and MAC address, newest first, and feed a list, two
 * labels with the day's highest high value and lowest low value, and an hourly chart.
 * quertHeartRate resets and refills the shared mList, max and min on each call, then
 * initHeartrateChart or showEmptyView redraws from them. A calendar dialog picks another day, and
 * the check button asks the bracelet to start measuring. A broadcast receiver reloads today
 * whenever new readings are announced, and onDestroy unregisters it and switches measurement off.
 */
package com.lanvano.health.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.adapter.CommonAdapter;
import com.lanvano.health.android.adapter.ViewHolder;
import com.lanvano.health.android.database.BloodPRowItem;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvano.health.android.view.CalendarView;
import com.lanvano.health.android.view.CustomDialog;
import com.lanvano.health.android.view.GillsansTextView;
import com.lanvano.health.android.view.HeartrateChart;
import com.lanvofen.morellato.m02.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.litepal.crud.DataSupport;

public class BloodPressureActivity extends BaseActivity implements View.OnClickListener {
    private GillsansTextView tvMax, tvMin, tvEmpty, tvDate;
    private GillsansTextView faster_heartrate, lower_heartrate;
    private Button btnCheckHeart;
    private HeartrateChart mHeartChart;
    private ListView listview;
    private CommonAdapter<BloodPRowItem> adapter;
    private List<BloodPRowItem> mList = new ArrayList<>();

    private BloodPressureReceiver mReceiver;

    /**
     * Day extremes: max is the largest high value and min the smallest low value. Both are reset
     * to 0 on each query, and a min of 0 also marks that no low has been taken yet.
     */
    private int max, min;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_pressure);
        initTitleBar(R.string.blood_pressure);
        initViews();

        String systemData = DateUtils.getSystemDataATime();

        // initViews must run before this, because the query writes to tvDate, the adapter and the
        // chart.
        quertHeartRate(systemData);
        mReceiver = new BloodPressureReceiver();
        IntentFilter iFilter=new IntentFilter("com.android.mltcode.ACTION_UPDATE_BLOODPRESSURE");
        // The receiver stays registered for the activity's lifetime, and onDestroy unregisters it,
        // so these calls must stay paired.
        registerReceiver(mReceiver,iFilter);

    }

    /**
     * 查询血压记录
     */
    public void quertHeartRate(String date) {
        tvDate.setText(getDateString(date));
        mList.clear();
        max = 0;
        min = 0;

        // Matches rows stored under this exact date string and the MAC saved under
        // key_latst_connected_mac, with an empty string when none is saved. Ordering by timestamps
        // desc puts the newest first, which the list shows and the hourly grouping in
        // initHeartrateChart relies on.
        List<BloodPRowItem> rowItems = DataSupport.where("date=? AND mac=?", date, Settings.bracelet().getString("key_latst_connected_mac", "")).order("timestamps desc").find(BloodPRowItem.class);
        
        if (rowItems != null && rowItems.size() > 0) {
            for (BloodPRowItem item : rowItems) {

                if (max < item.getHigh()) {
                    max = item.getHigh();
                }
                // && binds tighter than ||, so a low is taken while min is still 0, or when it is
                // positive and smaller. For lows 80, 0, 70, min goes 80, stays 80, then becomes
                // 70.
                if (min == 0 || min > item.getLow() && item.getLow() > 0) {
                    min = item.getLow();
                }
                mList.add(item);
            }

            initHeartrateChart();
        } else {
            showEmptyView();
        }
    }

    private String getDateString(String compareDate) {
        String dateString = "";
        String format = "dd/MM/yyyy";

        // Today and yesterday get localized labels. Any other day is reparsed and shown as
        // day/month/year.
        if (compareDate.equals(DateUtils.getSystemDataATime())) {
            dateString = getString(R.string.today);
        } else if (compareDate.equals(DateUtils.getYestedayTime())) {
            dateString = getString(R.string.yesterday);
        } else {
            try {
                Date date = DateUtils.parseYMDToDate(compareDate);
                SimpleDateFormat formatter = new SimpleDateFormat(format);
                dateString = formatter.format(date);
            } catch (Exception e) {
                e.printStackTrace();
                // If parsing fails, the raw query date is shown instead.
                dateString = compareDate;
            }
        }
        return dateString;
    }

    private void showEmptyView() {
        tvEmpty.setVisibility(View.VISIBLE);
        listview.setVisibility(View.GONE);
        tvEmpty.setText(R.string.no_blood_pressure);
        faster_heartrate.setText(R.string.empty_data);
        lower_heartrate.setText(R.string.empty_data);
        adapter.notifyDataSetChanged();
        List<HeartrateChart.DataItem> data = new ArrayList<>();
        mHeartChart.setData(data);
    }

    public void initViews() {

        ImageView menu_iv = findViewById(R.id.menu_iv);
        menu_iv.setVisibility(View.VISIBLE);
        menu_iv.setImageResource(R.mipmap.ic_calendar);
        menu_iv.setOnClickListener(this);

        tvMax = findViewById(R.id.max_tv);
        tvMin = findViewById(R.id.min_tv);
        tvMax.setText(R.string.hypertension);
        tvMin.setText(R.string.hypotension);
        tvEmpty = findViewById(R.id.empty_tv);
        btnCheckHeart = findViewById(R.id.check_btn);
        btnCheckHeart.setText(R.string.check_bloodpressure);
        mHeartChart = findViewById(R.id.line_chart);
        listview = findViewById(R.id.listview);
        tvDate = findViewById(R.id.date_tv);
        faster_heartrate = findViewById(R.id.faster_heartrate);
        lower_heartrate = findViewById(R.id.lower_heartrate);


        adapter = new CommonAdapter<BloodPRowItem>(this, mList, R.layout.item_heartrate) {
            @Override
            public void convert(ViewHolder holder, BloodPRowItem item) {
                // The timestamp counts minutes of the day, so 615 becomes 10:15.
                holder.setTextView(R.id.time_tv, String.format(Locale.ENGLISH, "%02d:%02d", item.getTimestamps() / 60, item.getTimestamps() % 60));
                // Shows the high and low values as a range, e.g. 120~80.
                holder.setTextView(R.id.heartrate_tv, String.format(Locale.ENGLISH, "%d~%d", item.getHigh(), item.getLow()));
                holder.setTextView(R.id.unit_tv, R.string.bp_unit);
            }
        };
        listview.setAdapter(adapter);

        // The check button is made visible only if the bracelet is connected when the views are
        // built. Nothing here hides it later.
        if (BraceletManager.getManager().isConnected()) {
            btnCheckHeart.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_btn:
                // Both the connection and a command sender are required, otherwise the tap does
                // nothing.
                if (BraceletManager.getManager().isConnected() && BraceletManager.getManager().getCmdSender() != null) {
                    BraceletManager.getManager().getCmdSender().sendCheckBloodPressure(SwithMode.ON);
                    ToastUtils.showSuccShort(getApplicationContext(), R.string.checking);
                }
                break;
            case R.id.menu_iv:
                showChoiceDateDailog();
                break;
        }
    }

    private void showChoiceDateDailog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_calendar2, null);
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setContentView(view);
        CalendarView calendarView = view.findViewById(R.id.calendar_view);
        calendarView.setListener(new CalendarView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int year, int month, int day) {
                // Builds the zero-padded year-month-day key that the database query uses.
                quertHeartRate(String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, month, day));
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void initHeartrateChart() {
        tvEmpty.setVisibility(View.GONE);
        listview.setVisibility(View.VISIBLE);

        faster_heartrate.setText(String.valueOf(max));
        lower_heartrate.setText(String.valueOf(min));
        adapter.notifyDataSetChanged();

        List<HeartrateChart.DataItem> data = new ArrayList<>();
        HeartrateChart.DataItem dataItem = null;
        for (int i = 0; i < mList.size(); i++) {
            BloodPRowItem it = mList.get(i);

            // Rows with a zero low are still listed but are left out of the chart.
            if (it.getLow() == 0) {
                // drop the 0 value
                continue;
            }

            // Rows arrive newest first, so rows from the same hour sit next to each other and
            // merge into one bucket. Example: 615 (130/85) then 605 (125/80) give hour 10, max
            // 130, min 80.
            if (dataItem == null || dataItem.hour != it.getTimestamps() / 60) {
                dataItem = new HeartrateChart.DataItem();
                dataItem.hour = it.getTimestamps() / 60;
                dataItem.maxValue = it.getHigh();
                dataItem.minValue = it.getLow();
                data.add(dataItem);
            } else {
                // caculate min and max value
                if (dataItem.minValue > it.getLow()) {
                    dataItem.minValue = it.getLow();
                }
                if (dataItem.maxValue < it.getHigh()) {
                    dataItem.maxValue = it.getHigh();
                }
            }
        }

        mHeartChart.setData(data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        // Turns off the measurement that the check button may have started.
        if (BraceletManager.getManager().isConnected() && BraceletManager.getManager().getCmdSender() != null){
            BraceletManager.getManager().getCmdSender().sendCheckBloodPressure(SwithMode.OFF);
        }
    }

    class BloodPressureReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Always reloads today, replacing any date picked in the calendar.
            if ("com.android.mltcode.ACTION_UPDATE_BLOODPRESSURE".equals(intent.getAction())) {
                String systemData = DateUtils.getSystemDataATime();
                quertHeartRate(systemData);
            }
        }
    }
}
