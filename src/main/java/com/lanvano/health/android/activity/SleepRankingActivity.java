/*
 * Shows the last connected bracelet's stored sleep records as a horizontal bar chart, one bar per
 * day, per week (20 weeks) or per month (12 months), with a detail panel for the selected bar. The
 * radio group picks the range; setChartData records it in curType and calls a loader that refills
 * mList from LitePal, recomputes maxSleepDuration and refreshes the adapter. The adapter sizes
 * each bar against maxSleepDuration and splits it into deep and other sleep. Selecting a bar, or
 * loading the newest one, calls setDetail, which formats six durations and picks total or average
 * labels from curType.
 */
package com.lanvano.health.android.activity;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.mltcode.blecorelib.bean.Sleep;
import com.android.mltcode.blecorelib.mode.SleepMode;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.database.SleepRowItem;
import com.lanvano.health.android.entity.SleepChartBean;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvano.health.android.utils.FontCache;
import com.lanvano.health.android.view.GillsansTextView;
import com.lanvano.health.android.view.StepItemView;
import com.lanvofen.morellato.m02.R;
import com.s1.google.gson.Gson;
import com.s1.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.litepal.crud.DataSupport;

public class SleepRankingActivity extends BaseActivity {

    /**
     * Horizontal list whose items are the bars; each loader scrolls it to the last item so the
     * newest period is in view.
     */
    private RecyclerView mChart;
    StepItemView item_view1, item_view2, item_view3, item_view4, item_view5, item_view6;
    private final int BY_DAY = 1;
    private final int BY_WEEK = 2;
    private final int BY_MONTH = 3;

    private SleepDetailAdapter mAdapter;
    /**
     * Range last passed to setChartData; setDetail reads it, so it must be set before a loader
     * runs.
     */
    private int curType;
    /**
     * Shared by the loaders, which rebuild it, and by the adapter, which reads it on every bind;
     * it is ordered oldest first.
     */
    private List<SleepChartBean> mList = new ArrayList<>();
    private RadioGroup mRadioGroup;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    //取最大值，用来换算柱状图比例
    private float maxSleepDuration = 1;
    /**
     * Bar and label colours for the selected item; the three below are used for every other item.
     */
    private int mCheckedDepthColor = Color.parseColor("#90cfd0");
    private int mCheckedShallowColor = Color.parseColor("#a1e4d4");
    private int mCheckedDateColor = Color.parseColor("#6cd1b7");
    private int mUnCheckedDepthColor = Color.parseColor("#27a1a2");
    private int mUnCheckedShallowColor = Color.parseColor("#47caaa");
    private int mUnCheckedDateColor = Color.parseColor("#776e66");
    /**
     * Month names from resources, indexed by Calendar.MONTH (0 to 11) when labelling months older
     * than the last one.
     */
    String[] monthArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_ranking);
        initTitleBar(R.string.sleep);
        monthArray = getResources().getStringArray(R.array.month_array);
        item_view1 = findViewById(R.id.item_view1);
        item_view2 = findViewById(R.id.item_view2);
        item_view3 = findViewById(R.id.item_view3);
        item_view4 = findViewById(R.id.item_view4);
        item_view5 = findViewById(R.id.item_view5);
        item_view6 = findViewById(R.id.item_view6);

        initRecyclerView();

        // The listener is set before check() below, so the initial check fires it and loads the
        // day view; initRecyclerView must already have created mAdapter.
        mRadioGroup = findViewById(R.id.radio_group);
        Typeface typeface = FontCache.getTypeface("gillsans.ttf", this);
        RadioButton dateRbn =  findViewById(R.id.date_rbn);
        dateRbn.setTypeface(typeface);
        RadioButton weekRbn =  findViewById(R.id.week_rbn);
        weekRbn.setTypeface(typeface);
        RadioButton monthRbn =  findViewById(R.id.month_rbn);
        monthRbn.setTypeface(typeface);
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
        mRadioGroup.check(R.id.date_rbn);
    }

    private void initRecyclerView() {
        mChart = findViewById(R.id.chart);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mChart.setLayoutManager(layoutManager);
        mAdapter = new SleepDetailAdapter();
        mChart.setAdapter(mAdapter);
    }

    private void setChartData(int type) {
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
     * Builds 12 monthly beans, walking back one month at a time from the current month and
     * inserting each at the front, so index 0 is the oldest month and the last index is the
     * current one.
     */
    private void getListByMonth() {
        mList.clear();
        // Reset so the bar scale reflects only these 12 months.
        maxSleepDuration = 0;
        Calendar c = Calendar.getInstance();
        for (int i = 0; i < 12; i++) {
            SleepChartBean bean = new SleepChartBean();
            // Only year and month of c are used, so day-of-month clamping in c.add cannot shift
            // the month key.
            queryDataByMonth(bean, String.format(Locale.ENGLISH, "%d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1));
            if (i == 0) {
                bean.checked = true;
                bean.label = getString(R.string.current_month);
                // The current month is selected and shown in the detail panel as soon as it is
                // loaded.
                setDetail(bean);
            } else if (i == 1) {
                bean.label = getString(R.string.last_month);
            } else {
                bean.label = monthArray[c.get(Calendar.MONTH)];
            }
            mList.add(0, bean);
            c.add(Calendar.MONTH, -1);//减一个月
            if (maxSleepDuration < bean.daySleep) {
                maxSleepDuration = bean.daySleep;
            }
        }
        mAdapter.notifyDataSetChanged();
        mChart.scrollToPosition(mList.size() - 1);
    }

    private void queryDataByMonth(SleepChartBean bean, String dateMonth) {
        // Matches rows whose date column, truncated to year and month by SQLite strftime, equals
        // the given key in yyyy-MM form, for the last connected MAC (empty string if none stored).
        List<SleepRowItem> list = DataSupport.where("strftime('%Y-%m', date) = ? AND mac=?", dateMonth, Settings.bracelet().getString("key_latst_connected_mac", "")).find(SleepRowItem.class);
        if (list != null && list.size() > 0) {
            for (SleepRowItem item : list) {
                bean.daySleep += item.getSleepDuration();
                // A bedtime after noon counts as the evening before, so nights on both sides of
                // midnight average near midnight.
                bean.inSleepTime += item.getStartTime() >= 12 * 60 ? item.getStartTime() - 24 * 60 : item.getStartTime();
                bean.outSleepTime += item.getEndTime();
                bean.deepSleep += item.getDeepSleep();
                bean.lightSleep += item.getLightSleep();
                bean.wakeSleep += item.getWakeSleep();
            }
            // Each value becomes an integer mean per record, truncated. With no matching rows the
            // bean keeps its default values and draws a zero-height bar.
            int size = list.size();
            bean.daySleep = bean.daySleep / size;
            // Adding 1440 before the modulo maps a negative mean back into 0 to 1439. Example:
            // 23:00 gives 1380-1440 = -60 and 01:00 gives 60; the mean is 0, and (0+1440)%1440 =
            // 0, which is midnight.
            bean.inSleepTime = (bean.inSleepTime / size + 24 * 60) % (24 * 60);
            bean.outSleepTime = bean.outSleepTime / size;
            bean.lightSleep = bean.lightSleep / size;
            bean.deepSleep = bean.deepSleep / size;
            bean.wakeSleep = bean.wakeSleep / size;
        }
    }

    /**
     * Builds 20 weekly beans. c holds the end of each week and firstTime its first day; the first
     * range runs from the current week's first day to now.
     */
    private void getListByWeek() {
        mList.clear();
        maxSleepDuration = 1;
        Calendar c = Calendar.getInstance();
        Calendar firstTime = DateUtils.getCurWeekFirstDay();
        for (int i = 0; i < 20; i++) {
            SleepChartBean bean = new SleepChartBean();

            if (i == 0) {
                bean.label = getString(R.string.current_week);
                bean.checked = true;
            } else if (i == 1) {
                bean.label = getString(R.string.last_week);
            } else {
                // Older weeks are labelled start-end as day/month, for example 02/03-08/03.
                bean.label = String.format(Locale.ENGLISH, "%02d/%02d-%02d/%02d", firstTime.get(Calendar.DAY_OF_MONTH), firstTime.get(Calendar.MONTH) + 1,
                        c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1);
            }

            // The bounds are zero-padded yyyy-MM-dd strings, so the SQL >= and <= string
            // comparisons follow calendar order and include both end days.
            queryData(bean, String.format(Locale.ENGLISH, "%d-%02d-%02d", firstTime.get(Calendar.YEAR), firstTime.get(Calendar.MONTH) + 1, firstTime.get(Calendar.DAY_OF_MONTH)),
                    String.format(Locale.ENGLISH, "%d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)));

            mList.add(0, bean);
            if (maxSleepDuration < bean.daySleep) {
                maxSleepDuration = bean.daySleep;
            }
            if (i == 0) {
                setDetail(bean);
            }
            // Step back to the previous week: one day before the current start becomes the new end
            // (copied into c), then six more days back gives that week's start, a 7-day inclusive
            // range.
            firstTime.add(Calendar.DAY_OF_MONTH, -1);//上周结束时间
            c.setTime(firstTime.getTime());
            firstTime.add(Calendar.DAY_OF_MONTH, -6);//上周开始时间
        }

        mAdapter.notifyDataSetChanged();
        mChart.scrollToPosition(mList.size() - 1);
    }

    private void queryData(SleepChartBean bean, String startTime, String endTime) {
        String mac = Settings.bracelet().getString("key_latst_connected_mac", "");
        // Raw SQL on the LitePal table, so columns are read below by their lowercase stored names.
        Cursor cursor = DataSupport.findBySQL("SELECT * FROM sleeprowitem WHERE date>=? AND date<=? AND MAC=? ORDER BY date asc", startTime, endTime, mac);
        // An empty result leaves the bean at its defaults, and the cursor is closed on this path
        // as well as at the end.
        if (cursor.getCount() <= 0) {
            cursor.close();
            return;
        }
        int size = 0;
        while (cursor.moveToNext()) {
            bean.daySleep += cursor.getInt(cursor.getColumnIndex("sleepduration"));
            int inSleepTime = cursor.getInt(cursor.getColumnIndex("starttime"));
            bean.inSleepTime += inSleepTime >= 12 * 60 ? inSleepTime - 24 * 60 : inSleepTime;
            bean.outSleepTime += cursor.getInt(cursor.getColumnIndex("endtime"));
            bean.deepSleep += cursor.getInt(cursor.getColumnIndex("deepsleep"));
            bean.lightSleep += cursor.getInt(cursor.getColumnIndex("lightsleep"));
            bean.wakeSleep += cursor.getInt(cursor.getColumnIndex("wakesleep"));
            size++;
        }
        // Averages are per stored record in the range, not per calendar day, and use the same wrap
        // of bedtimes across midnight as queryDataByMonth.
        if (size > 0) {
            bean.daySleep = bean.daySleep / size;
            bean.inSleepTime = (bean.inSleepTime / size + 24 * 60) % (24 * 60);
            bean.outSleepTime = bean.outSleepTime / size;
            bean.lightSleep = bean.lightSleep / size;
            bean.deepSleep = bean.deepSleep / size;
            bean.wakeSleep = bean.wakeSleep / size;
        }
        cursor.close();

    }

    /**
     * One bean per stored record of the last connected MAC, oldest first, with no averaging. Only
     * a record dated today gets selected and sent to setDetail.
     */
    private void getListByDay() {
        mList.clear();
        String mac = Settings.bracelet().getString("key_latst_connected_mac", "");
        List<SleepRowItem> itemList = DataSupport.order("date asc").where("mac=?", mac).find(SleepRowItem.class);
        if (itemList != null && itemList.size() > 0) {
            String toDay = DateUtils.getSystemDataATime();
            String yesToDay = DateUtils.getYestedayTime();
            // Reset only when records exist; the loop then raises it to the longest single night.
            maxSleepDuration = 0;
            for (SleepRowItem row : itemList) {
                SleepChartBean bean = new SleepChartBean();
                bean.daySleep = row.getSleepDuration();
                bean.inSleepTime = row.getStartTime();
                bean.outSleepTime = row.getEndTime();
                bean.deepSleep = row.getDeepSleep();
                bean.lightSleep = row.getLightSleep();
                bean.wakeSleep = row.getWakeSleep();
                if (maxSleepDuration < bean.daySleep) {
                    maxSleepDuration = bean.daySleep;
                }
                if (toDay.equals(row.getDate())) {
                    bean.label = getString(R.string.today);
                    bean.checked = true;
                    setDetail(bean);
                } else if (yesToDay.equals(row.getDate())) {
                    bean.label = getString(R.string.yesterday);
                } else {
                    // Expects date as yyyy-MM-dd and labels other days day/month, for example
                    // 2024-03-09 becomes 09/03.
                    String[] dates = row.getDate().split("-");
                    bean.label = String.format(Locale.ENGLISH, "%s/%s", dates[2], dates[1]);
                }
                mList.add(bean);
            }
        }


        mAdapter.notifyDataSetChanged();
        mChart.scrollToPosition(mList.size() - 1);

    }

    //按睡眠状态累加各段睡眠分钟数
    private void fillSleepData(SleepChartBean bean, String sleepJson) {
        // Parses a JSON array of Sleep segments and adds each segment's length in minutes, from
        // getSleepMin, to the wake, light or deep total of the bean by its mode; segments of any
        // other mode are not counted.
        List<Sleep> sleeps = new Gson().fromJson(sleepJson, new TypeToken<List<Sleep>>() {
        }.getType());
        for (Sleep sleep : sleeps) {
            int sleepMin = getSleepMin(sleep.getStartTimestamps(), sleep.getEndTimestamps());
            if (sleep.getMode() == SleepMode.WAKE) {
                bean.wakeSleep += sleepMin;
            } else if (sleep.getMode() == SleepMode.LIGHT) {
                bean.lightSleep += sleepMin;
            } else if (sleep.getMode() == SleepMode.DEEP) {
                bean.deepSleep += sleepMin;
            }
        }
    }


    /**
     * Draws one bar per mList entry and handles selection; bar height and colours are recomputed
     * on every bind from the shared fields.
     */
    class SleepDetailAdapter extends RecyclerView.Adapter<SleepDetailAdapter.MyViewHolder> {

        @Override
        public SleepDetailAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_sleep_detail, parent, false));
        }

        @Override
        public void onBindViewHolder(SleepDetailAdapter.MyViewHolder holder, int position) {
            final SleepChartBean item = mList.get(position);
            holder.tvDate.setText(item.label);
            //计算全长的百分比
            float sleepPer = maxSleepDuration == 0 ? 0 : item.daySleep / maxSleepDuration;

            // The layout weight is the bar's share of the longest bar. Example: 360 minutes
            // against a maximum of 480 gives weight 0.75.
            holder.sleepLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,sleepPer));
            //计算深睡占总睡眠的百分比
            float deepPer = item.daySleep>0?(float) item.deepSleep / item.daySleep:0;
            // The deep part and the rest of the bar are weighted deepPer and 1-deepPer. Example:
            // 120 deep minutes out of 480 gives 0.25 and 0.75.
            holder.ivDepth.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,deepPer));
            holder.ivShallow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,(1-deepPer)));
            if (item.checked) {
                holder.ivDepth.setColorFilter(mCheckedDepthColor);
                holder.ivShallow.setColorFilter(mCheckedShallowColor);
                holder.tvDate.setTextColor(mCheckedDateColor);
            } else {
                holder.ivDepth.setColorFilter(mUnCheckedDepthColor);
                holder.ivShallow.setColorFilter(mUnCheckedShallowColor);
                holder.tvDate.setTextColor(mUnCheckedDateColor);
            }
            // A click makes this the only selected bean, updates the detail panel, and rebinds
            // every item so the previously selected bar is recoloured too.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (SleepChartBean bean : mList) {
                        bean.checked = false;
                    }
                    item.checked = true;
                    setDetail(item);
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            GillsansTextView tvDate;
            LinearLayout sleepLayout;
            ImageView ivDepth, ivShallow;
            View layout;

            public MyViewHolder(View itemView) {
                super(itemView);
                tvDate = itemView.findViewById(R.id.date_tv);
                sleepLayout = itemView.findViewById(R.id.sleep_layout);
                ivDepth = itemView.findViewById(R.id.depth_iv);
                ivShallow = itemView.findViewById(R.id.shallow_iv);
                layout = itemView.findViewById(R.id.item_layout);
            }
        }
    }

    /**
     * Writes the bean's values into the six item views and sets the title bar to the bean's label.
     */
    private void setDetail(SleepChartBean bean) {
        initTitleBar(bean.label);
        item_view1.setVisibility(View.VISIBLE);
        item_view2.setVisibility(View.VISIBLE);
        item_view3.setVisibility(View.VISIBLE);
        item_view4.setVisibility(View.VISIBLE);
        // A bean with both bedtime and wake time at zero, for example a period with no records,
        // hides those two views and keeps the layout space; the four durations stay visible.
        if (bean.inSleepTime == 0 && bean.outSleepTime == 0) {//没有进入睡眠时间、退出睡眠时间
            item_view5.setVisibility(View.INVISIBLE);
            item_view6.setVisibility(View.INVISIBLE);
        } else {
            item_view5.setVisibility(View.VISIBLE);
            item_view6.setVisibility(View.VISIBLE);
        }
        // Minutes become a HHm string, for example 455 becomes 07H35m.
        String timeStr = String.format(Locale.ENGLISH, "%02d%s%02d%s", bean.daySleep / 60, "H", bean.daySleep % 60, "m");
        SpannableString timeSpannableString = changeTimeSize(timeStr);
        item_view1.setValueText(timeSpannableString);

        timeStr = String.format(Locale.ENGLISH, "%02d%s%02d%s", bean.deepSleep / 60, "H", bean.deepSleep % 60, "m");
        timeSpannableString = changeTimeSize(timeStr);
        item_view2.setValueText(timeSpannableString);

        timeStr = String.format(Locale.ENGLISH, "%02d%s%02d%s", bean.lightSleep / 60, "H", bean.lightSleep % 60, "m");
        timeSpannableString = changeTimeSize(timeStr);
        item_view3.setValueText(timeSpannableString);

        timeStr = String.format(Locale.ENGLISH, "%02d%s%02d%s", bean.wakeSleep / 60, "H", bean.wakeSleep % 60, "m");
        timeSpannableString = changeTimeSize(timeStr);
        item_view4.setValueText(timeSpannableString);

        timeStr = String.format(Locale.ENGLISH, "%02d%s%02d%s", bean.inSleepTime / 60, "H", bean.inSleepTime % 60, "m");
        timeSpannableString = changeTimeSize(timeStr);
        item_view5.setValueText(timeSpannableString);

        timeStr = String.format(Locale.ENGLISH, "%02d%s%02d%s", bean.outSleepTime / 60, "H", bean.outSleepTime % 60, "m");
        timeSpannableString = changeTimeSize(timeStr);
        item_view6.setValueText(timeSpannableString);

        // A single day shows totals; week and month beans hold averages and get the avg labels.
        if (curType == BY_DAY) {
            item_view1.setTypeText(getString(R.string.all_day_sleep));
            item_view2.setTypeText(getString(R.string.deep_sleep_duration));
            item_view3.setTypeText(getString(R.string.light_sleep_duration));
            item_view4.setTypeText(getString(R.string.wake_sleep_duration));
            item_view5.setTypeText(getString(R.string.sleep_in));
            item_view6.setTypeText(getString(R.string.wake_time));
        } else {
            item_view1.setTypeText(getString(R.string.avg_sleep));
            item_view2.setTypeText(getString(R.string.avg_dp_sleep));
            item_view3.setTypeText(getString(R.string.avg_lt_sleep));
            item_view4.setTypeText(getString(R.string.avg_wk_sleep));
            item_view5.setTypeText(getString(R.string.avg_in_sleep));
            item_view6.setTypeText(getString(R.string.avg_out_sleep));
        }


    }

    /**
     * The span offsets fit a six-character string such as 07H35m: the two digit pairs at 25dp and
     * the H and m letters at 16dp (the true flag makes the sizes density-independent).
     */
    private SpannableString changeTimeSize(String str) {
        SpannableString timeSpannableString = new SpannableString(str);
        timeSpannableString.setSpan(new AbsoluteSizeSpan(25, true), 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        timeSpannableString.setSpan(new AbsoluteSizeSpan(16, true), 2, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        timeSpannableString.setSpan(new AbsoluteSizeSpan(25, true), 3, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        timeSpannableString.setSpan(new AbsoluteSizeSpan(16, true), 5, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return timeSpannableString;
    }

    /**
     * 计算起止时间之间的分钟数，跨零点时按一天1440分钟计算
     *
     * @param startTimeStamps
     * @param endTimeStamps
     * @return
     */
    private int getSleepMin(int startTimeStamps, int endTimeStamps) {
        int minutes = 0;

        if (startTimeStamps > endTimeStamps) {
            minutes += (60 * 24 - startTimeStamps) + endTimeStamps;
        } else {
            minutes += (endTimeStamps - startTimeStamps);
        }
        return minutes;
    }

}
