/*
 * Shows one day's step, distance and calorie summary and its bar chart, for the date that
 * StepActivity passes in the "date" extra. onCreate reads the extra first, because initData and
 * initBarChart both query SportsRowItem rows for that date.
 */
package com.lanvano.health.android.activity;

import android.os.Bundle;

import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.database.SportsRowItem;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvano.health.android.view.BarChart;
import com.lanvano.health.android.view.GillsansTextView;
import com.lanvofen.morellato.m02.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.litepal.crud.DataSupport;

public class StepDetailActivity extends BaseActivity {


    private BarChart mChart;
    private String date;
    private GillsansTextView tvDate, tvStep, tvDistanceCalorie;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_detail);
        initTitleBar(R.string.step);
        date = getIntent().getStringExtra("date");
        tvDate = findViewById(R.id.date_tv);
        tvStep = findViewById(R.id.step_tv);
        tvDistanceCalorie = findViewById(R.id.distance_calorie_tv);
        mChart = findViewById(R.id.chart);
        initData();
        initBarChart();
    }

    private void initData() {

        // Newest timestamp first, so element 0 is the latest cumulative reading and so the day's
        // totals. If the date has no rows, get(0) throws IndexOutOfBoundsException.
        List<SportsRowItem> list = DataSupport.where("date=?", date).order("timestamps desc").find(SportsRowItem.class);
        SportsRowItem item = list.get(0);
        tvStep.setText(String.valueOf(item.getStep()));
        tvDate.setText(getDateString(item.getDate()));
        String distance = ContextUtil.getDistanceString2(getApplicationContext(), item.getDistance());
        // Integer division by 1000 drops the remainder, as in StepActivity.
        String calorie = item.getCalorie() / 1000 + "";
        tvDistanceCalorie.setText(getString(R.string.distance_calorie, distance, calorie));

    }

    private String getDateString(String date) {
        if (date.equals(DateUtils.getSystemDataATime())) {
            return getString(R.string.today);
        } else if (date.equals(DateUtils.getYestedayTime())) {
            return getString(R.string.yesterday);
        } else {
            try {
                // Dates other than today and yesterday are parsed with DateUtils and shown as
                // dd/MM/yyyy. Any exception falls back to the raw stored string.
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                Date d = DateUtils.parseYMDToDate(date);
                return format.format(d);
            } catch (Exception e) {
                e.printStackTrace();
                return date;
            }

        }
    }


    /**
     * Cumulative counts become per-row differences, as in StepActivity, taken in time order.
     */
    private void initBarChart() {
        // Ascending order makes each difference run against the earlier reading. For example,
        // readings 50, 200, 260 give bars 50, 150, 60 and a maximum Y of 150.
        List<SportsRowItem> sportsRowItemList = DataSupport.where("date=?", date).order("timestamps asc").find(SportsRowItem.class);
        List<BarChart.DataItem> stepList = new ArrayList<>();
        int maxValue = 0;
        int reduce = 0;
        for (int i = 0; i < sportsRowItemList.size(); i++) {
            SportsRowItem item = sportsRowItemList.get(i);
            BarChart.DataItem dataItem = new BarChart.DataItem();
            // Minutes of the day divided by 60 give the bar's hour.
            dataItem.hour = item.getTimestamps()/60;
            dataItem.value = item.getStep() - reduce;
            dataItem.color = getResources().getColor(R.color.color_buttons);
            if (maxValue < dataItem.value) {
                maxValue = dataItem.value;
            }
            stepList.add(dataItem);
            reduce = item.getStep();
        }
        mChart.setMaxYValue(maxValue);
        mChart.setData(stepList);

    }

}
