/*
 * Shows the user's stored daily step rows as a horizontal bar chart with a detail panel above it.
 * The chart can group the rows by day, by week (20 weeks) or by month (12 months). The radio
 * group's listener calls setChartData, which records curType and rebuilds the shared mStepList and
 * maxTarget. It then notifies the adapter and scrolls to the last, newest bar. Each builder hides
 * the four item views, and setDetail shows them again for the checked bean, so curType must be set
 * before any builder runs.
 */
package com.lanvano.health.android.activity;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.database.StepRowItem;
import com.lanvano.health.android.entity.StepChartBean;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvano.health.android.utils.FontCache;
import com.lanvano.health.android.view.GillsansTextView;
import com.lanvano.health.android.view.StepItemView;
import com.lanvofen.morellato.m02.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.litepal.crud.DataSupport;

public class StepRankingActivity extends BaseActivity {
    /**
     * Grouping codes passed to setChartData and kept in curType; setDetail only tells BY_DAY apart
     * from the other two.
     */
    private final int BY_DAY = 1;
    private final int BY_WEEK = 2;
    private final int BY_MONTH = 3;
    /**
     * Month names indexed by Calendar.MONTH (0 for January), used for labels of months older than
     * last month.
     */
    String[] monthArray;
    private StepItemView item_view1;
    private StepItemView item_view2;
    private StepItemView item_view3;
    private StepItemView item_view4;
    private RadioGroup mRadioGroup;
    private RecyclerView mChart;
    private StepDetailAdapter mAdapter;
    private int mCheckedColor;
    /**
     * 记录当前选择模式
     */
    private int curType;

    /**
     * Used only by firstDayIn; parses in the default locale and time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Bars shown by the adapter, oldest first; each builder clears and refills this same instance,
     * which the adapter reads directly.
     */
    private ArrayList<StepChartBean> mStepList = new ArrayList<>();
    private int mUnCheckedColor;
    /**
     * Largest steps value in mStepList and the divisor for bar weights; each builder resets it to
     * 0 before scanning.
     */
    private int maxTarget = 1;

    int dateCheckedColor;
    int dateunCheckedColor = Color.parseColor("#776e66");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_ranking);
        initTitleBar(R.string.step);

        monthArray = getResources().getStringArray(R.array.month_array);
        // The chained assignment gives checked bars and their date labels the same red colour.
        dateCheckedColor=mCheckedColor = getResources().getColor(R.color.red);
        mUnCheckedColor = getResources().getColor(R.color.color_line_chart);
        item_view1 = findViewById(R.id.item_view1);
        item_view2 = findViewById(R.id.item_view2);
        item_view3 = findViewById(R.id.item_view3);
        item_view4 = findViewById(R.id.item_view4);

        // Done before the radio group is checked, so the adapter exists when the first data load
        // notifies it.
        initListView();
        mRadioGroup = findViewById(R.id.radio_group);

        Typeface typeface = FontCache.getTypeface("gillsans.ttf", this);
        ((RadioButton) findViewById(R.id.date_rbn)).setTypeface(typeface);
        ((RadioButton) findViewById(R.id.week_rbn)).setTypeface(typeface);
        ((RadioButton) findViewById(R.id.month_rbn)).setTypeface(typeface);


        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.date_rbn) {
                    setChartData(BY_DAY);
                } else if (checkedId == R.id.week_rbn) {
                    setChartData(BY_WEEK);
                } else if (checkedId == R.id.month_rbn) {
                    setChartData(BY_MONTH);
                }
            }
        });
        // Goes through the listener above and loads the by-day chart; RadioGroup skips the
        // callback when that id is already checked.
        mRadioGroup.check(R.id.date_rbn);
    }

    /**
     * 初始化列表
     */
    private void initListView() {
        mChart = findViewById(R.id.chart);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Horizontal so the bars sit side by side and scroll sideways.
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mChart.setLayoutManager(layoutManager);
        mAdapter = new StepDetailAdapter();
        mChart.setAdapter(mAdapter);
    }

    /**
     * 设置图表数据
     *
     * @param type
     */
    private void setChartData(int type) {
        // Stored before loading because the builders call setDetail, which reads curType to choose
        // the day or summary layout.
        curType = type;
        if (type == BY_DAY) {
            getListByDay();
        } else if (type == BY_WEEK) {
            getListByWeek();
        } else if (type == BY_MONTH) {
            getListByMonth();
        }
    }

    /**
     * 按天统计的数据
     */
    private void getListByDay() {
        // Stays hidden unless a row matches today, since only that row calls setDetail in this
        // mode.
        item_view1.setVisibility(View.INVISIBLE);
        item_view2.setVisibility(View.INVISIBLE);
        item_view3.setVisibility(View.INVISIBLE);
        item_view4.setVisibility(View.INVISIBLE);

        mStepList.clear();
        // Every stored row becomes one bar, in ascending date order.
        Cursor cursor = DataSupport.findBySQL("SELECT * FROM steprowitem ORDER BY date asc");
        String today = DateUtils.getSystemDataATime();
        String temp_date_str;
        String yestoday = DateUtils.getYestedayTime();

        // A value of 0 means no row has steps, which makes the adapter draw every bar at weight 0.
        maxTarget = 0;
        while (cursor.moveToNext()) {
            StepChartBean stepChartBean = new StepChartBean();
            stepChartBean.steps = cursor.getInt(cursor.getColumnIndex("step"));
            stepChartBean.distances = cursor.getInt(cursor.getColumnIndex("distance"));
            stepChartBean.calories = cursor.getInt(cursor.getColumnIndex("calorie"));
            temp_date_str = cursor.getString(cursor.getColumnIndex("date"));

            // Today's row is checked and shown in the panel, and yesterday gets a word label. Any
            // other date string of the form yyyy-MM-dd is split on '-' into a dd/MM label.
            if (today.equals(temp_date_str)) {
                stepChartBean.label = getString(R.string.today);
                stepChartBean.isChecked = true;
                setDetail(stepChartBean);
            } else if (yestoday.equals(temp_date_str)) {
                stepChartBean.label = getString(R.string.yesterday);
            } else {
                // Needs at least three '-' separated parts, or split[2] throws
                // ArrayIndexOutOfBoundsException.
                String[] split = temp_date_str.split("-");
                stepChartBean.label = String.format(Locale.ENGLISH, "%s/%s", split[2], split[1]);
            }
            if (maxTarget < stepChartBean.steps) {
                maxTarget = stepChartBean.steps;

            }
            mStepList.add(stepChartBean);


        }
        cursor.close();
        mAdapter.notifyDataSetChanged();
        // Rows are ascending, so the last position holds the newest day.
        mChart.scrollToPosition(mStepList.size() - 1);
    }

    /**
     * 一周内的数据；以周数=20计算
     */
    private void getListByWeek() {
        item_view1.setVisibility(View.INVISIBLE);
        item_view2.setVisibility(View.INVISIBLE);
        item_view3.setVisibility(View.INVISIBLE);
        item_view4.setVisibility(View.INVISIBLE);

        mStepList.clear();
        maxTarget=0;
        // curDate (now) is the inclusive end and curWeekMon the start of the current week. Each
        // pass then moves the range back one week. For example, if a week starts on the 10th, the
        // next range is the 3rd to the 9th.
        Calendar curDate = Calendar.getInstance();
        Calendar curWeekMon = DateUtils.getCurWeekFirstDay();
        for (int i = 0; i < 20; i++) { //查询20周的数据
            StepChartBean weekBean = new StepChartBean();
            // Both bounds are zero-padded yyyy-MM-dd strings for the inclusive range query in
            // queryData.
            String startDate = String.format(Locale.ENGLISH, "%d-%02d-%02d", curWeekMon.get(Calendar.YEAR), curWeekMon.get(Calendar.MONTH) + 1, curWeekMon.get(Calendar.DAY_OF_MONTH));
            String endData = String.format(Locale.ENGLISH, "%d-%02d-%02d", curDate.get(Calendar.YEAR), curDate.get(Calendar.MONTH) + 1, curDate.get(Calendar.DAY_OF_MONTH));
            if (i == 0) {
                weekBean.label = getString(R.string.current_week);
                weekBean.isChecked = true;
            } else if (i == 1) {
                weekBean.label = getString(R.string.last_week);
            } else {
                // Older weeks get a start-to-end label. A week from day 3 to day 9 of month 2
                // reads "03/02-09/02".
                weekBean.label = String.format(Locale.ENGLISH, "%02d/%02d-%02d/%02d", curWeekMon.get(Calendar.DAY_OF_MONTH), curWeekMon.get(Calendar.MONTH) + 1, curDate.get(Calendar.DAY_OF_MONTH), curDate.get(Calendar.MONTH) + 1);
            }
            queryData(weekBean, startDate, endData);
            // Inserted at index 0, so after 20 passes the list runs oldest first and the current
            // week (i == 0) is last.
            mStepList.add(0, weekBean);

            // Runs after queryData so the panel shows the summed totals; curType is BY_WEEK, so
            // the four-value layout is used.
            if (i == 0) {
                setDetail(weekBean);
            }
            if (maxTarget < weekBean.steps) {
                maxTarget = weekBean.steps;
            }

            //计算下一周第一天是哪一天，下一周的日期范围
            curWeekMon.add(Calendar.DAY_OF_MONTH, -1);
            //结束日日期
            curDate.setTime(curWeekMon.getTime());
            //开始日
            curWeekMon.add(Calendar.DAY_OF_MONTH, -6);
        }

        mAdapter.notifyDataSetChanged();
        mChart.scrollToPosition(mStepList.size() - 1);
    }

    /**
     * 按周策略，查询一个范围时间内的数据
     *
     * @param bean
     * @param startDate
     * @param endData
     */
    private void queryData(StepChartBean bean, String startDate, String endData) {

        //按周计算走路步数
        Cursor cursor = DataSupport.findBySQL("SELECT * FROM steprowitem WHERE date>=? AND date<=? ORDER BY date asc", startDate, endData);
        // Counts the rows found, so the average is over days that have a stored row, not over
        // seven. For example, 3 rows totalling 10000 steps give avgStep 3333 by integer division.
        int day_in_week = 0;
        while (cursor.moveToNext()) {
            // Adds to the bean's existing totals, so the bean must start fresh; each caller passes
            // a new one.
            bean.steps = bean.steps + cursor.getInt(cursor.getColumnIndex("step"));
            bean.distances = bean.distances + cursor.getInt(cursor.getColumnIndex("distance"));
            bean.calories = bean.calories + cursor.getInt(cursor.getColumnIndex("calorie"));
            day_in_week++;
        }
        // With no rows, avgStep and the totals keep the values the bean was created with, and no
        // division by zero occurs.
        if (day_in_week > 0) {
            bean.avgStep = bean.steps / day_in_week;
        }
        cursor.close();
    }


    /**
     * 通过litepal查询某月的数据
     *
     * @param bean
     * @param time 日期
     */
    private void queryDataByMonth(StepChartBean bean, String time) {
        // Matches rows whose date, reduced by SQLite strftime('%Y-%m'), equals time. A date that
        // strftime cannot parse yields NULL and matches nothing.
        List<StepRowItem> stepRowItemList = DataSupport.where("strftime('%Y-%m', date) = ?",
                time)
                .find(StepRowItem.class);
        // A null or empty result leaves the bean unchanged and avoids dividing by zero.
        if (null != stepRowItemList && stepRowItemList.size() > 0) {
            for (StepRowItem rowItem : stepRowItemList) {
                bean.steps += rowItem.getStep();
                bean.distances += rowItem.getDistance();
                bean.calories += rowItem.getCalorie();

            }
            // Integer average over the rows found, which are the days with records in that month.
            bean.avgStep = bean.steps / stepRowItemList.size();
        }
    }

    /**
     * 一年内数据，按月统计
     */
    private void getListByMonth() {
        item_view1.setVisibility(View.INVISIBLE);
        item_view2.setVisibility(View.INVISIBLE);
        item_view3.setVisibility(View.INVISIBLE);
        item_view4.setVisibility(View.INVISIBLE);

        mStepList.clear();
        maxTarget = 0;
        // Starts at the current month and steps back one month per pass; the label is read before
        // the step back.
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < 12; i++) {
            StepChartBean monthBean = new StepChartBean();
            // Formatted as "%d-%02d" so it matches strftime's zero-padded year-month output.
            String time = String.format(Locale.ENGLISH, "%d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
            queryDataByMonth(monthBean, time);
            if (i == 0) {
                monthBean.isChecked = true;
                monthBean.label = getString(R.string.current_month);
                setDetail(monthBean);
            } else if (i == 1) {
                monthBean.label = getString(R.string.last_month);
            } else {
                monthBean.label = monthArray[calendar.get(Calendar.MONTH)];
            }
            // Prepended so the list ends oldest first with the current month last.
            mStepList.add(0, monthBean);
            calendar.add(Calendar.MONTH, -1);
            if (maxTarget < monthBean.steps) {
                maxTarget = monthBean.steps;
            }
        }
        mAdapter.notifyDataSetChanged();
        mChart.scrollToPosition(mStepList.size() - 1);
    }

    /**
     * Parses start as yyyy-MM-dd, which gives midnight of that day. Returns true when that instant
     * lies within the two calendars' times, both ends included. A parse failure prints the stack
     * trace and returns false.
     */
    private boolean firstDayIn(String start, Calendar startTime, Calendar endTime) {
        try {
            Date date = dateFormat.parse(start);
            long ms = date.getTime();
            if (ms >= startTime.getTimeInMillis() && ms <= endTime.getTimeInMillis()) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Puts the bean's label in the title bar and fills the panel. Day mode shows three values:
     * steps, distance and calories. Week and month modes show four: average, total steps, distance
     * and calories.
     */
    private void setDetail(StepChartBean stepChartBean) {
        initTitleBar(stepChartBean.label);
        item_view1.setVisibility(View.VISIBLE);
        item_view2.setVisibility(View.VISIBLE);
        item_view3.setVisibility(View.VISIBLE);


        if (curType == BY_DAY) {
            item_view4.setVisibility(View.INVISIBLE);
            item_view1.setValueText(String.valueOf(stepChartBean.steps));
            item_view1.setTypeText(getString(R.string.step));
            item_view1.setUnitText("");
            // Returns the distance value at index 0 and its unit text at index 1.
            String[] distanceValueUnit = ContextUtil.getDistanceValueUnit(getApplicationContext(), stepChartBean.distances);
            item_view2.setValueText(distanceValueUnit[0]);
            item_view2.setUnitText(distanceValueUnit[1]);

            item_view2.setTypeText(getString(R.string.mileage));
            // Integer division drops the remainder, so 2500 shows as 2.
            item_view3.setValueText(String.format(Locale.ENGLISH, "%d", stepChartBean.calories / 1000));
            item_view3.setTypeText(getString(R.string.calorie));
            item_view3.setUnitText(getString(R.string.kcal));
        } else {
            item_view4.setVisibility(View.VISIBLE);

            item_view1.setValueText(String.valueOf(stepChartBean.avgStep));
            item_view1.setTypeText(getString(R.string.day_step));
            item_view1.setUnitText("");

            item_view2.setValueText(String.valueOf(stepChartBean.steps));
            item_view2.setTypeText(getString(R.string.total_step));
            item_view2.setUnitText("");
            String[] distanceValueUnit = ContextUtil.getDistanceValueUnit(getApplicationContext(), stepChartBean.distances);

            item_view3.setValueText(distanceValueUnit[0]);


            item_view3.setUnitText(distanceValueUnit[1]);
            item_view3.setTypeText(getString(R.string.tatal_distance));

            item_view4.setValueText(String.format(Locale.ENGLISH, "%d", stepChartBean.calories / 1000));
            item_view4.setTypeText(getString(R.string.tatal_calorie));
            item_view4.setUnitText(getString(R.string.kcal));
        }
    }


    /**
     * 列表adapter
     */
    class StepDetailAdapter extends RecyclerView.Adapter<StepDetailAdapter.MyViewHolder> {


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_step_detail, parent, false));

        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final StepChartBean item = mStepList.get(position);
            holder.tvDate.setText(item.label);
            // Used as the bar's layout weight. maxTarget is the largest steps value in mStepList,
            // so weights fall between 0 and 1; with no steps at all every bar is 0.
            float percent = maxTarget == 0 ? 0 : (float) item.steps / maxTarget;//计算步数占比
            // Uses the fraction from above as the bar's layout weight, so the tallest bar has
            // weight 1.
            holder.ivStep.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, percent));
            // Colours come from each bean's isChecked flag, which the click handler keeps on a
            // single bean.
            if (item.isChecked) {
                holder.ivStep.setColorFilter(mCheckedColor);
                holder.tvDate.setTextColor(dateCheckedColor);

            } else {
                holder.ivStep.setColorFilter(mUnCheckedColor);
                holder.tvDate.setTextColor(dateunCheckedColor);
            }
            // item is captured when the row is bound. Clicking clears every flag, checks this
            // bean, updates the panel, then rebinds all rows so the colours change.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (StepChartBean bean : mStepList) {
                        bean.isChecked = false;
                    }
                    item.isChecked = true;
                    setDetail(item);
                    mAdapter.notifyDataSetChanged();
                }
            });

        }

        @Override
        public int getItemCount() {
            return mStepList.size();
        }


        /**
         * Caches the label, bar image and clickable container found in the inflated item layout.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            View layout;
            GillsansTextView tvDate;
            ImageView ivStep;

            public MyViewHolder(View itemView) {
                super(itemView);
                tvDate = itemView.findViewById(R.id.date_tv);
                ivStep = itemView.findViewById(R.id.step_iv);
                layout = itemView.findViewById(R.id.item_layout);
            }
        }
    }
}
