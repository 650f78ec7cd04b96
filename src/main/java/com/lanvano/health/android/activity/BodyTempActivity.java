/*
 * Shows one day's body temperature readings for the current user's device. Rows are loaded by
 * date, device serial and user id, newest first, and shown in a list, in highest and lowest
 * labels, and in an MPAndroidChart line chart. qryFemaleBodyTemperatures resets and refills the
 * shared mList, max and min, then hands off to initTempChart or showEmptyView to redraw. On start
 * it loads today and calls synSportData on the bracelet. A calendar dialog picks other days, the
 * check button starts a measurement, and a broadcast receiver reloads today when new temperatures
 * arrive. onDestroy unregisters the receiver and switches measurement off.
 */
package com.lanvano.health.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.adapter.CommonAdapter;
import com.lanvano.health.android.adapter.ViewHolder;
import com.lanvano.health.android.database.BodyTemperatureRowItem;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvano.health.android.view.CalendarView;
import com.lanvano.health.android.view.CustomDialog;
import com.lanvano.health.android.view.GillsansTextView;
import com.lanvofen.morellato.m02.R;
import com.s1.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.litepal.crud.DataSupport;

public class BodyTempActivity extends BaseActivity implements View.OnClickListener {
    private GillsansTextView tvEmpty, tvDate;
    private GillsansTextView faster_temp, lower_temp;
    private Button btnCheckTemp;
    private LineChart mTempChart;
    private ListView listview;
    private CommonAdapter<BodyTemperatureRowItem> adapter;
    private List<BodyTemperatureRowItem> mList = new ArrayList<>();

    private BodyTemperatureReceiver mReceiver;

    /**
     * Float extremes of the loaded day, both reset to 0 per query. A min of 0 means no temperature
     * has been taken yet.
     */
    private float max, min;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bodytemp);
        initTitleBar(R.string.temperature);
        initViews();

        initData();

        mReceiver = new BodyTemperatureReceiver();
        IntentFilter iFilter = new IntentFilter("com.android.mltcode.ACTION_UPDATE_BODY_TEMPERATURE");
        registerReceiver(mReceiver, iFilter);

        // The button is shown only when the bracelet is connected at creation time.
        if (BraceletManager.getManager().isConnected()) {
            btnCheckTemp.setVisibility(View.VISIBLE);
        }
    }
    private void initData() {

        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to get 1 to 12 for the date key.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        qryFemaleBodyTemperatures(year, month, day);

        // synSportData is sent only when a command sender exists. The connection itself is not
        // checked here.
        if (BraceletManager.getManager().getCmdSender() != null) {
            BraceletManager.getManager().getCmdSender().synSportData((byte) 1);
        }
    }

    public void qryFemaleBodyTemperatures(int year, int month, int day) {
        // Builds the query key with two-digit month and day, so month 3 and day 7 give "-03-07"
        // after the year.
        String date = String.format(Locale.ENGLISH, "%d-%02d-%02d", year, month, day);
        tvDate.setText(getDateString(date));
        mList.clear();
        max = 0f;
        min = 0f;

        // Without a device or a user id, the query falls back to "0" so it still runs.
        String sn = "0";
        String userid = "0";
        if (UserBean.getInstance().deviceBean != null) {
            sn = UserBean.getInstance().deviceBean.sn;
        }
        if (!TextUtils.isEmpty(UserBean.getInstance().userid)) {
            userid = UserBean.getInstance().userid;
        }
        List<BodyTemperatureRowItem> rowItems = null;
        // A failing query leaves rowItems null, which leads to the empty view below.
        try {
            rowItems = DataSupport.where("date=? AND sn=? AND userid=?", date, sn, userid)
                    .order("timestamps desc").find(BodyTemperatureRowItem.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (rowItems != null && rowItems.size() > 0) {
            for (BodyTemperatureRowItem item : rowItems) {
                if (max < item.getTemperature()) {
                    max = item.getTemperature();
                }
                // As in the blood pressure screen, && binds before ||, so the first reading sets
                // min and later ones replace it only when positive and smaller.
                if (min == 0f || min > item.getTemperature() && item.getTemperature() > 0) {
                    min = item.getTemperature();
                }
                mList.add(item);
            }
            initTempChart();
        } else {
            showEmptyView();
        }
    }

    private String getDateString(String compareDate) {
        String dateString = "";
        if (compareDate.equals(DateUtils.getSystemDataATime())) {
            dateString = getString(R.string.today);
        } else if (compareDate.equals(DateUtils.getYestedayTime())) {
            dateString = getString(R.string.yesterday);
        } else {
            // Other days are shown as the raw key, without reformatting.
            dateString = compareDate;
        }
        return dateString;
    }

    private void showEmptyView() {
        tvEmpty.setVisibility(View.VISIBLE);
        listview.setVisibility(View.GONE);
        faster_temp.setText(R.string.empty_data);
        lower_temp.setText(R.string.empty_data);
        adapter.notifyDataSetChanged();
        // Removes the old chart data so the chart shows its no-data text.
        mTempChart.clear();
    }

    public void initViews() {
        tvEmpty = findViewById(R.id.empty_tv);

        ImageView menu_iv = findViewById(R.id.menu_iv);
        menu_iv.setVisibility(View.VISIBLE);
        menu_iv.setImageResource(R.mipmap.ic_calendar);
        menu_iv.setOnClickListener(this);

        btnCheckTemp = findViewById(R.id.check_btn);
        mTempChart = findViewById(R.id.line_chart);
        int txt_label = Color.rgb(13, 32, 47);
        mTempChart.setDrawGridBackground(false);
        mTempChart.setDescription(null);
        mTempChart.setTouchEnabled(true);
        mTempChart.setDragEnabled(true);

        mTempChart.setScaleEnabled(false);
        mTempChart.setScaleMinima(1f, 1f);

        mTempChart.setPinchZoom(true);
        mTempChart.setNoDataText(getString(R.string.dont_have_data));
        mTempChart.getAxisRight().setEnabled(false);
        mTempChart.getXAxis().setDrawGridLines(true);
        mTempChart.getXAxis().setAxisLineWidth(1f);
        mTempChart.getXAxis().enableGridDashedLine(10f, 10f, 0f);
        mTempChart.getXAxis().setDrawLimitLinesBehindData(true);
        mTempChart.getLegend().setEnabled(false);
        mTempChart.getAxisLeft().setTextColor(txt_label);
        mTempChart.getXAxis().setTextColor(txt_label);
        mTempChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        // These axis limits are only initial values; initTempChart sets a fixed 28 to 45 range
        // once data exists.
        mTempChart.getAxisLeft().setAxisMinValue(0);
        // Forces exactly six evenly spaced labels on the left axis.
        mTempChart.getAxisLeft().setLabelCount(6, true);
        mTempChart.getAxisLeft().enableGridDashedLine(10f, 10f, 0f);
        mTempChart.getAxisLeft().setAxisLineWidth(1f);


        listview = findViewById(R.id.listview);
        tvDate = findViewById(R.id.date_tv);
        faster_temp = findViewById(R.id.faster_temp);
        lower_temp = findViewById(R.id.lower_temp);

        // Reuses the heart rate row layout, with heartrate_tv holding the temperature to one
        // decimal place.
        adapter = new CommonAdapter<BodyTemperatureRowItem>(this, mList, R.layout.item_heartrate) {
            @Override
            public void convert(ViewHolder holder, BodyTemperatureRowItem item) {
                String timestamp = DateUtils.getSystemDataAHm(item.getTimestamps());
                holder.setTextView(R.id.time_tv, timestamp);
                holder.setTextView(R.id.heartrate_tv, String.format(Locale.ENGLISH, "%.1f", item.getTemperature()));
                // Unicode escape for the degree sign, followed by C.
                holder.setTextView(R.id.unit_tv, "\u00B0C");
            }
        };
        listview.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_btn:
                if (BraceletManager.getManager().isConnected() && BraceletManager.getManager().getCmdSender() != null) {
                    BraceletManager.getManager().getCmdSender().sendCheckBodyTemperature(SwithMode.ON);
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
                qryFemaleBodyTemperatures(year, month, day);
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void initTempChart() {
        tvEmpty.setVisibility(View.GONE);
        listview.setVisibility(View.VISIBLE);

        faster_temp.setText(String.valueOf(max));
        lower_temp.setText(String.valueOf(min));
        adapter.notifyDataSetChanged();

        List<Entry> entries = new ArrayList<Entry>();
        List<String> xVals = new ArrayList<String>();

        float maxValue = 0f;
        // oldest --> latest
        int index = 0;
        // mList is newest first, so walking it backwards plots oldest to latest. Each entry's
        // index is its x position and matches the label added to xVals at the same step. For a
        // list of [10:30, 09:00], index 0 is 09:00 and index 1 is 10:30.
        for (int i = mList.size() - 1; i >= 0; i--) {
            final BodyTemperatureRowItem item = mList.get(i);

            if (maxValue == 0f || maxValue < item.getTemperature()) {
                maxValue = item.getTemperature();
            }
            String timestamp = DateUtils.getSystemDataAHm(item.getTimestamps());
            xVals.add(timestamp);
 
            entries.add(new Entry(item.getTemperature(), index));
            index++;
        }

        // An empty label is enough because the legend is disabled. Values are hidden, and the line
        // is drawn as a smoothed cubic curve with filled points.
        LineDataSet set1 = new LineDataSet(entries, "");
        set1.setDrawValues(false);
        set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);

        set1.setColor(Color.RED);
        set1.setCircleColor(Color.RED);
        set1.setLineWidth(1f);
        set1.setCircleRadius(3f);
        set1.setDrawCircles(true);
        set1.setDrawCircleHole(false);
        set1.setValueTextSize(9f);
        set1.setDrawFilled(true);
        // A transparent highlight colour means touching a point draws no visible marker.
        set1.setHighLightColor(Color.TRANSPARENT);


        if (maxValue % 5f > 0) {
            maxValue = (maxValue / 5 + 1) * 5;
        } else {
            maxValue = ((maxValue / 5) + 1) * 5;
        }
        // Fixed 28 to 45 degree range, so charts from different days share one scale.
        mTempChart.getAxisLeft().setAxisMinValue(28);
        mTempChart.getAxisLeft().setAxisMaxValue(45);

        // The drawable fill is set only on API 18 or higher.
        if (ContextUtil.getSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            set1.setFillDrawable(ContextCompat.getDrawable(mContext, R.drawable.fade_theme));
        }
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        // Clears the previous day's data before the new set is attached.
        mTempChart.clear();

        // Pairs the x label list with the data sets, so label i sits under the entry with index i.
        LineData data = new LineData(xVals, dataSets);
        // set data
        mTempChart.setData(data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        if (BraceletManager.getManager().isConnected() && BraceletManager.getManager().getCmdSender() != null) {
            BraceletManager.getManager().getCmdSender().sendCheckBodyTemperature(SwithMode.OFF);
        }
    }

    /**
     * As an inner class, it can call qryFemaleBodyTemperatures on this activity directly.
     */
    class BodyTemperatureReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLogger.d(TAG, "onReceive: actiong = " + intent.getAction());
            if ("com.android.mltcode.ACTION_UPDATE_BODY_TEMPERATURE".equals(intent.getAction())) {
                try {
                    String systemDataATime = DateUtils.getSystemDataATime();
                    // The date key is split on dashes, and its three parts are parsed as year,
                    // month and day. Any parse or index failure is caught, and the broadcast is
                    // then ignored.
                    String[] split = systemDataATime.split("-");
                    DebugLogger.d(TAG, "onReceive: quest body temperatures = " + new Gson().toJson(split));
                    qryFemaleBodyTemperatures(Integer.parseInt(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2]));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
