/*
 * Shows the most recent stored day's step, distance and calorie totals, a bar chart of that day's
 * readings, and a list of every stored day grouped under week headers. onCreate binds the views,
 * then initData fills mList from the database before the adapter is attached, and initBarChart
 * passes the day's readings to the custom chart. mList is the shared state: each week head is
 * followed by its day rows, with days in descending date order. The adapter picks a layout by
 * isHead. Tapping a day row opens StepDetailActivity with that day's date, and the title-bar icon
 * opens StepRankingActivity.
 */
package com.lanvano.health.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.database.SportsRowItem;
import com.lanvano.health.android.database.StepRowItem;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvano.health.android.view.BarChart;
import com.lanvano.health.android.view.GillsansTextView;
import com.lanvofen.morellato.m02.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.litepal.crud.DataSupport;

public class StepActivity extends BaseActivity implements View.OnClickListener {

    private ListView mListview;
    /**
     * Flattened rows for the list. Each head is a week summary and the rows after it are that
     * week's days. initData fills it before the adapter is set, and nothing adds to it afterwards.
     */
    private List<SportsItem> mList = new ArrayList<>();
    private ImageView ivMenu;
    /**
     * llStepData holds the summary and tvEmpty the no-data message; initData hides the first and
     * shows the second when no record exists.
     */
    private View llStepData,tvEmpty;
    private GillsansTextView tvDate, tvStep, tvDistanceCalorie;
    private BarChart mBarChart;

    /**
     * The MPAndroidChart bar chart that initChart and setChartData work on. It is separate from
     * the custom mBarChart that initBarChart fills.
     */
    private com.github.mikephil.charting.charts.BarChart mChart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step);
        initTitleBar(R.string.step);
        ivMenu = findViewById(R.id.menu_iv);
        ivMenu.setImageResource(R.mipmap.icon_chart);
        ivMenu.setOnClickListener(this);
        mListview = findViewById(R.id.mListview);
        tvDate = findViewById(R.id.date_tv);
        tvStep = findViewById(R.id.step_tv);
        tvDistanceCalorie = findViewById(R.id.distance_calorie_tv);
        mBarChart = findViewById(R.id.chart);
        llStepData = findViewById(R.id.step_data_ll);
        tvEmpty = findViewById(R.id.empty_tv);
        // Must run before setAdapter, because the adapter reads mList directly and is never told
        // that the list has changed.
        initData();
        mListview.setAdapter(new SportsAdapter());
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Head rows summarise a whole week rather than one date, so only day rows open the
                // detail screen.
                SportsItem item = (SportsItem) parent.getItemAtPosition(position);
                if (!item.isHead) {
                    //跳转到详情页
                    startActivity(new Intent(StepActivity.this, StepDetailActivity.class)
                            .putExtra("date", item.date));
                }
            }
        });
        initBarChart();
    }

    private void initBarChart() {
        // The last stored row is treated as the current day. Its date selects the rows for the
        // chart. With no rows the icon stays as the layout set it and the chart gets no data.
        SportsRowItem todayData = DataSupport.findLast(SportsRowItem.class);
        if (todayData == null){
            return;
        }
        ivMenu.setVisibility(View.VISIBLE);
        List<SportsRowItem> sportsRowItemList = DataSupport.where("date=?", todayData.getDate()).find(SportsRowItem.class);
        List<BarChart.DataItem> stepList = new ArrayList<>();
        int maxValue = 0;
        // reduce holds the previous row's cumulative step count, so each bar is the increase since
        // the last reading. For example, readings 120, 300, 300 give bars 120, 180, 0.
        int reduce = 0;
        for (int i = 0; i < sportsRowItemList.size(); i++) {
            SportsRowItem item = sportsRowItemList.get(i);
            BarChart.DataItem dataItem = new BarChart.DataItem();
            // Timestamps are minutes of the day, so integer division gives the hour; 615 becomes
            // 10.
            dataItem.hour = item.getTimestamps()/60;
            dataItem.value = item.getStep() - reduce;
            dataItem.color = getResources().getColor(R.color.color_buttons);
            // maxValue starts at 0, so with no rows the chart's maximum Y stays 0.
            if (maxValue < dataItem.value) {
                maxValue = dataItem.value;
            }
            stepList.add(dataItem);
            reduce = item.getStep();
        }
        mBarChart.setMaxYValue(maxValue);
        mBarChart.setData(stepList);

    }

    private void initData() {
        // With no stored record the empty message is shown and mList stays empty, so the list
        // draws no rows.
        SportsRowItem watchToday = DataSupport.findLast(SportsRowItem.class);
        if (watchToday == null){
            llStepData.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
            return;
        }
        tvStep.setText(String.valueOf(watchToday.getStep()));
        tvDate.setText(getDateString(watchToday.getDate()));
        String distance = ContextUtil.getDistanceString2(getApplicationContext(), watchToday.getDistance());
        // Integer division drops the remainder, so 25400 becomes "25".
        String calorie = watchToday.getCalorie() / 1000 + "";
        tvDistanceCalorie.setText(getString(R.string.distance_calorie, distance, calorie));
        // Descending date order puts the newest week first, and the newest day first within each
        // week.
        List<StepRowItem> list = DataSupport.order("date desc").find(StepRowItem.class);
        Iterator<StepRowItem> iterator = list.iterator();
        SportsItem item = null;
        StepRowItem preStepRowItem = null;
        while (iterator.hasNext()) {
            StepRowItem stepRowItem = iterator.next();
            // preStepRowItem changes only when a head is created, so each row is compared with the
            // first (newest) day of the current head. item is never null here, because
            // preStepRowItem is only set together with it.
            if (preStepRowItem != null && preStepRowItem.getYear() == stepRowItem.getYear() && preStepRowItem.getWeekOfYear() == stepRowItem.getWeekOfYear()) {
                // The head accumulates the week's total. Its end fields track each older day, so
                // they end at the week's earliest day. In a week with a single day they keep that
                // day.
                item.step += stepRowItem.getStep();
                item.eyear = stepRowItem.getYear();
                item.emonth = stepRowItem.getMonth();
                item.eday = stepRowItem.getDay();
            } else {
                // A new head begins with this day's count and date. Its start and end fields both
                // hold this day until older days of the same week follow.
                item = new SportsItem();
                item.date = stepRowItem.getDate();
                item.week = stepRowItem.getWeekOfYear();
                item.step = stepRowItem.getStep();
                item.year = stepRowItem.getYear();
                item.month = stepRowItem.getMonth();
                item.day = stepRowItem.getDay();
                item.eyear = stepRowItem.getYear();
                item.emonth = stepRowItem.getMonth();
                item.eday = stepRowItem.getDay();
                item.isHead = true;
                mList.add(item);
                preStepRowItem = stepRowItem;
            }

            // Every day also gets its own row right after its head or the previous day. For
            // example, two days in one week and one day in an earlier week give head, day, day,
            // head, day.
            SportsItem contentItem = new SportsItem();
            contentItem.date = stepRowItem.getDate();
            contentItem.step = stepRowItem.getStep();
            contentItem.week = stepRowItem.getWeekOfYear();
            contentItem.year = stepRowItem.getYear();
            contentItem.month = stepRowItem.getMonth();
            contentItem.day = stepRowItem.getDay();

            mList.add(contentItem);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the menu icon is registered with this listener.
        if (v.getId() == R.id.menu_iv) {
            startActivity(new Intent(this,StepRankingActivity.class));
        }
    }

    class SportsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public SportsItem getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0; the list does not rely on stable ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call instead of reusing convertView, so a recycled
            // head layout is never filled in as a day row or the other way round.
            SportsItem item = getItem(position);
            if (item.isHead) {
                convertView = getLayoutInflater().inflate(R.layout.item_step_head, null);
                GillsansTextView tvDate = convertView.findViewById(R.id.week_tv);
                // Heads show a week label from getWeekString and the week's summed steps.
                tvDate.setText(getWeekString(item));
                GillsansTextView tvComperStep = convertView.findViewById(R.id.step_tv);
                tvComperStep.setText(String.valueOf(item.step));
            } else {
                convertView = getLayoutInflater().inflate(R.layout.item_step_content, null);
                GillsansTextView tvDate = convertView.findViewById(R.id.date_tv);
                tvDate.setText(getDateString(item.date));
                GillsansTextView tvComperStep = convertView.findViewById(R.id.step_tv);
                tvComperStep.setText(String.valueOf(item.step));
            }
            return convertView;
        }
    }

    /**
     * One list row. For a head, year/month/day is the week's newest day and step is the week
     * total. For a day row, the e-fields and isHead keep their defaults and step is that day's
     * count.
     */
    public static class SportsItem {
        public String date;
        public int year;
        public int month;
        public int day;
        public int eyear;
        public int emonth;
        public int eday;
        public int week;
        public int step;
        public boolean isHead;
    }


    /**
     * Configures the MPAndroidChart bar chart. It can be dragged but not scaled, values are drawn
     * above the bars, and the right axis, left axis and legend are hidden. X labels sit at the
     * bottom with none skipped.
     */
    private void initChart() {
        mChart.setDrawGridBackground(false);
        mChart.setDescription("");

        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(false);
        mChart.setScaleMinima(1f, 1f);

        mChart.setDrawValueAboveBar(true);
        mChart.setHighlightFullBarEnabled(false);

        mChart.setDrawBarShadow(false);
        mChart.setPinchZoom(true);

        mChart.getPaint(Chart.PAINT_INFO).setColor(getResources().getColor(R.color.color_subtitle));
        mChart.getPaint(Chart.PAINT_INFO).setTextSize(Utils.convertDpToPixel(16));
        mChart.setNoDataText(getString(R.string.dont_have_data));

        mChart.getAxisRight().setEnabled(false);
        // 设置横坐标栅格
        mChart.getXAxis().setDrawGridLines(false);

        mChart.getLegend().setEnabled(false);

        mChart.getAxisLeft().setAxisMinValue(0f);
        mChart.getAxisLeft().setEnabled(false);
        mChart.getAxisLeft().setDrawLabels(false);

        mChart.getXAxis().setTextColor(getResources().getColor(R.color.color_subtitle));
        mChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        mChart.getXAxis().setLabelsToSkip(0);
    }


    /**
     * Builds the same per-reading differences as initBarChart, but as MPAndroidChart entries
     * labelled with the reading's time.
     */
    private void setChartData() {
        SportsRowItem watchToday = DataSupport.findLast(SportsRowItem.class);
        if (watchToday == null){
            return;
        }

        List<SportsRowItem> list = DataSupport.where("date=?", watchToday.getDate()).find(SportsRowItem.class);

        ArrayList<BarEntry> yValues = new ArrayList<>();
        ArrayList<String> xValues = new ArrayList<>();

        int reduce = 0;
        for (int i = 0; i < list.size(); i++) {
            SportsRowItem item = list.get(i);
            // Minutes of the day become a zero-padded HH:MM label, so 615 becomes "10:15".
            xValues.add(String.format(Locale.ENGLISH, "%02d:%02d", item.getTimestamps() / 60, item.getTimestamps() % 60));
            yValues.add(new BarEntry(new float[]{item.getStep() - reduce}, i));
            reduce = item.getStep();
        }

        // Pads the chart to at least seven x positions with blank labels and zero values. For
        // example, 3 readings get 4 empty slots at indices 3 to 6.
        int count = xValues.size();
        if (count < 7) {
            for (int i = 0; i < (7 - count); i++) {
                xValues.add("");
                yValues.add(new BarEntry(new float[]{0}, count + i));
            }
        }
        // When the chart already has data, the data set labelled "y_value" is found and its values
        // and labels are replaced. Otherwise a new data set and BarData are built.
        if (mChart.getData() != null && mChart.getData().getDataSetCount() > 0) {
            BarDataSet set1 = (BarDataSet) mChart.getData().getDataSetByLabel("y_value", true);
            set1.setYVals(yValues);
            mChart.getData().setXVals(xValues);
        } else {
            BarDataSet set1 = new BarDataSet(yValues, "y_value");
            set1.setColors(new int[]{getResources().getColor(R.color.color_buttons)});
            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            BarData data = new BarData(xValues, dataSets);
            data.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    // Zero-valued bars, including the padding, show no label. Other bars show
                    // their value as a whole number.
                    if (value > 0) {
                        return String.valueOf((int) value);
                    } else {
                        return "";
                    }
                }
            });
            data.setValueTextSize(12f);
            data.setHighlightEnabled(false);
            data.setValueTextColor(getResources().getColor(R.color.color_subtitle));
            mChart.setData(data);
        }


        // Both notify calls run before invalidate so the chart recomputes its ranges from the
        // replaced values before it redraws.
        mChart.getData().notifyDataChanged();
        mChart.notifyDataSetChanged();
        mChart.invalidate();
    }


    private String getDateString(String date) {
        Log.e("StepActivity", date + "++++++++");
        // Today and yesterday are matched against DateUtils strings. Any other date is split on
        // "-" and its first three parts are reversed, so a-b-c becomes c/b/a. Fewer than three
        // parts give "".
        if (date.equals(DateUtils.getSystemDataATime())) {
            return getResources().getString(R.string.today);
        } else if (date.equals(DateUtils.getYestedayTime())) {
            return getResources().getString(R.string.yesterday);
        } else {
            String[] paramsDate = date.split("-");
            if (paramsDate != null && paramsDate.length >= 3) {
                return paramsDate[2] + "/" + paramsDate[1] + "/" + paramsDate[0];
            }
        }
        return "";
    }

    private String getWeekString(SportsItem item) {
        // The head's year and week are checked against the current week and then against the week
        // before. calendar.add moves back across a year boundary, so the previous week's year is
        // correct too.
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentWeek = calendar.get(Calendar.WEEK_OF_YEAR);
        if (currentYear == item.year && currentWeek == item.week) {
            return getResources().getString(R.string.current_week);
        } else {
            calendar.add(Calendar.WEEK_OF_YEAR, -1);
            currentYear = calendar.get(Calendar.YEAR);
            currentWeek = calendar.get(Calendar.WEEK_OF_YEAR);
            if (currentYear == item.year && currentWeek == item.week) {
                return getResources().getString(R.string.last_week);
            } else {
                // Otherwise the label is a range of two-digit month/day pairs, going from the
                // week's newest day to its earliest.
                return getResources().getString(R.string.mmdd_to_mmdd, String.format(Locale.ENGLISH, "%02d", item.month), String.format(Locale.ENGLISH, "%02d", item.day)
                        , String.format(Locale.ENGLISH, "%02d", item.emonth), String.format(Locale.ENGLISH, "%02d", item.eday));
            }
        }
    }
}
