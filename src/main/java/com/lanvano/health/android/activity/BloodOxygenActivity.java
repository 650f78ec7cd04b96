/*
 * Shows the blood-oxygen readings stored for one day as a list, a line chart and highest/lowest
 * values, reusing the heart-rate layout with relabelled texts. quertHeartRate is the single
 * refresh path. It loads the day's BloodORowItem rows from LitePal into mList, the adapter's
 * backing list, and then either draws the chart or shows the empty state. The calendar dialog
 * calls quertHeartRate with a picked date, and a broadcast receiver calls it for today when new
 * readings arrive. The check button asks a connected bracelet to start measuring. onDestroy
 * unregisters the receiver and sends the matching OFF command.
 */
package com.lanvano.health.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.adapter.CommonAdapter;
import com.lanvano.health.android.adapter.ViewHolder;
import com.lanvano.health.android.database.BloodORowItem;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvano.health.android.view.CalendarView;
import com.lanvano.health.android.view.CustomDialog;
import com.lanvano.health.android.view.GillsansTextView;
import com.lanvofen.morellato.m02.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.litepal.crud.DataSupport;

/**
 * 血氧
 */
public class BloodOxygenActivity extends BaseActivity implements View.OnClickListener {
    private ListView listview;
    private LineChart mHeartChart;
    private GillsansTextView tvDate, tvEmpty, tvMax, tvMin, faster_heartrate, lower_heartrate;
    private Button btnCheckHeart;
    private List<BloodORowItem> mList = new ArrayList<>();
    private CommonAdapter<BloodORowItem> adapter;
    /**
     * Highest and lowest values of the day currently shown; recomputed from scratch on each query.
     */
    private int max, min;
    private BloodOxygenReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heartrate);
        initTitleBar(R.string.blood_oxygen);
        initViews();
        quertHeartRate(DateUtils.getSystemDataATime());
        mReceiver = new BloodOxygenReceiver();
        IntentFilter intentFilter = new IntentFilter("com.android.mltcode.ACTION_UPDATE_BLOODOXYGEN");
        registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Rows come back newest first, because of "timestamps desc", and mList keeps that order for
     * the list view.
     */
    public void quertHeartRate(String date) {
        tvDate.setText(getDateString(date));
        mList.clear();
        max = 0;
        min = 0;
        List<BloodORowItem> list = DataSupport.where("date=?", date)
                .order("timestamps desc").find(BloodORowItem.class);
        if (list != null && list.size() > 0) {
            for (BloodORowItem item : list) {
                if (max < item.getValue()) {
                    max = item.getValue();
                }
                // The && binds tighter than ||. So min is replaced when it is still 0, or when a
                // positive reading is below it. Example: readings 97, 0, 95 give max 97 and min
                // 95. Readings 0, 96 leave min at 96, since min is still 0 when 96 arrives.
                if (min == 0 || min > item.getValue() && item.getValue() > 0) {
                    min = item.getValue();
                }
                mList.add(item);
            }
            initHeartrateChart();
        } else {
            showEmptyView();
        }
    }

    private String getDateString(String date)
    {
        // Today's and yesterday's dates are shown as words. Any other date string is displayed as
        // passed in.
        if (date.equals(DateUtils.getSystemDataATime()))
        {
            return getString(R.string.today);
        }else if (date.equals(DateUtils.getYestedayTime())){
            return getString(R.string.yesterday);
        }
        return date;
    }

    //空数据
    private void showEmptyView() {
        tvEmpty.setVisibility(View.VISIBLE);
        listview.setVisibility(View.GONE);
        tvEmpty.setText(R.string.no_blood_oxygen);
        faster_heartrate.setText(R.string.empty_data);
        lower_heartrate.setText(R.string.empty_data);
        // mList was already cleared by quertHeartRate, so this notify empties the list before the
        // chart is cleared.
        adapter.notifyDataSetChanged();
        mHeartChart.clear();
    }

    //初始化视图与图表样式
    public void initViews() {
        ImageView rightIv = findViewById(R.id.menu_iv);
        rightIv.setVisibility(View.VISIBLE);
        rightIv.setImageResource(R.mipmap.ic_calendar);
        rightIv.setOnClickListener(this);
        mHeartChart = findViewById(R.id.line_chart);
        tvMax = findViewById(R.id.max_tv);
        tvMin = findViewById(R.id.min_tv);
        tvMax.setText(R.string.max_bloodoxygen);
        tvMin.setText(R.string.min_bloodoxygen);
        tvEmpty = findViewById(R.id.empty_tv);
        btnCheckHeart = findViewById(R.id.check_btn);
        btnCheckHeart.setText(R.string.check_bloodoxygen);
        int labelColor = Color.rgb(13, 32, 47);
        mHeartChart.setDrawGridBackground(false);
        mHeartChart.setDescription(null);
        mHeartChart.setTouchEnabled(true);
        mHeartChart.setDragEnabled(true);
        mHeartChart.setScaleEnabled(false);
        mHeartChart.setScaleMinima(1f, 1f);
        mHeartChart.setPinchZoom(true);
        mHeartChart.setNoDataText(getString(R.string.dont_have_data));
        mHeartChart.getAxisRight().setEnabled(false);

        XAxis x = mHeartChart.getXAxis();
        x.setDrawGridLines(true);
        x.setAxisLineWidth(1);
        x.enableGridDashedLine(10, 10, 0);
        x.setDrawLimitLinesBehindData(true);

        Legend l = mHeartChart.getLegend();
        l.setEnabled(false);
        mHeartChart.getAxisLeft().setTextColor(labelColor);//设置y轴是label的颜色
        mHeartChart.getXAxis().setTextColor(labelColor);//设置x轴label的颜色
        mHeartChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);//设置x轴的位置
        mHeartChart.getAxisLeft().setAxisMinValue(0);//设置Y轴最小值为0
        // Six labels are forced on the Y axis, which starts at 0. With the top rounded to a
        // multiple of 5, the five steps are whole numbers: a top of 100 gives 0, 20, 40, 60, 80,
        // 100.
        mHeartChart.getAxisLeft().setLabelCount(6, true);
        mHeartChart.getAxisLeft().enableGridDashedLine(10, 10, 0);
        mHeartChart.getAxisLeft().setAxisLineWidth(1);

        listview = findViewById(R.id.listview);
        tvDate = findViewById(R.id.date_tv);
        faster_heartrate = findViewById(R.id.faster_heartrate);
        lower_heartrate = findViewById(R.id.lower_heartrate);

        adapter = new CommonAdapter<BloodORowItem>(BloodOxygenActivity.this, mList, R.layout.item_heartrate) {
            @Override
            public void convert(ViewHolder holder, BloodORowItem item) {
                // The timestamp is split into quotient and remainder by 60, each zero-padded to
                // two digits: 545 becomes "09:05". The chart labels use the same formatting.
                int minute = item.getTimestamps() / 60;
                int secondes = item.getTimestamps() % 60;
                holder.setTextView(R.id.time_tv, String.format(Locale.ENGLISH, "%02d:%02d", minute, secondes));
                holder.setTextView(R.id.heartrate_tv, String.format(Locale.ENGLISH, "%d", item.getValue())+"%");
                holder.setTextView(R.id.unit_tv, R.string.bo_unit);
            }
        };
        listview.setAdapter(adapter);
        // Visibility of the check button is set once here, from the bracelet's connection state
        // when the screen is created.
        if (BraceletManager.getManager().isConnected()) {
            btnCheckHeart.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.check_btn:
                // When the bracelet is not connected or has no command sender, the tap does
                // nothing and shows no message.
                if (BraceletManager.getManager().isConnected() && BraceletManager.getManager().getCmdSender() != null) {
                    BraceletManager.getManager().getCmdSender().sendCheckBloodOxygen(SwithMode.ON);
                    ToastUtils.showSuccShort(getApplicationContext(), R.string.checking);
                }
                break;
            case R.id.menu_iv:
                showChoiceDateDailog();
                break;
            default:
                break;
        }
    }

    private void showChoiceDateDailog() {
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_calendar2, null);
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setContentView(view);
        CalendarView calendarView = view.findViewById(R.id.calendar_view);
        calendarView.setListener(new CalendarView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int year, int month, int day) {
                // Year, month and day are zero-padded into a dash-separated string, which becomes
                // the date value matched by the query's "date=?" clause.
                String date = String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, month, day);
                quertHeartRate(date);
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
        List<Entry> entries = new ArrayList<Entry>();
        List<String> labels = new ArrayList<String>();
        int circleColor = Color.RED;
        int maxValue = 0;
        int i = 0;
        // mList is walked from its end because it is ordered newest first. This places the oldest
        // reading at x index 0 and the newest at the right, with i counting up as m counts down.
        for (int m = mList.size() - 1; m >= 0; --m, ++i) {
            BloodORowItem item = mList.get(m);
            // maxValue ends as the largest reading of the day and is used for the Y axis top.
            if (maxValue == 0 || maxValue < item.getValue()) {
                maxValue = item.getValue();
            }
            int minute = item.getTimestamps() / 60;
            int secondes = item.getTimestamps() % 60;
            labels.add(String.format(Locale.ENGLISH, "%02d:%02d", minute, secondes));
            entries.add(new Entry(item.getValue(), i));
        }
        LineDataSet dataSet = new LineDataSet(entries, "");
        dataSet.setDrawValues(false);
        dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        dataSet.setColor(circleColor);//折线的颜色
        dataSet.setCircleColor(circleColor);//点的颜色
        dataSet.setLineWidth(1f);//折线的宽度
        dataSet.setCircleRadius(3.0f);// 设置连接点的半径
        dataSet.setDrawCircles(true);//显示圆点
        dataSet.setDrawCircleHole(false);//不绘制空心圆
        dataSet.setValueTextSize(9f);//折线点上数据大小
        dataSet.setDrawFilled(true);//开启渐变红色的填充区域
        dataSet.setHighLightColor(Color.TRANSPARENT);//点击后，十字交叉线的颜色  
        // The Y axis top is rounded up to the next multiple of 5: 97 leaves 2, so it becomes 97 +
        // 5 - 2 = 100, while 95 stays 95.
        int leftCount = maxValue % 5;
        if (leftCount != 0) {
            maxValue = maxValue + 5 - leftCount;
        }
        mHeartChart.getAxisLeft().setAxisMaxValue(maxValue);// 设置Y轴最大值
        // The gradient fill drawable is only set from JELLY_BEAN_MR2 up; below that the data set
        // gets no fill drawable.
        if (ContextUtil.getSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.fade_theme);
            //设置线条填充渐变色
            dataSet.setFillDrawable(drawable);
        }
        List<ILineDataSet> lineDataSets = new ArrayList<ILineDataSet>();
        lineDataSets.add(dataSet);
        // The chart is cleared before new data is set, so no earlier day's line stays drawn.
        mHeartChart.clear();
        mHeartChart.setData(new LineData(labels, lineDataSets));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        // The OFF command mirrors the ON sent by the check button. It is sent only if the bracelet
        // is still connected and has a command sender.
        if (BraceletManager.getManager().isConnected() && BraceletManager.getManager().getCmdSender() != null) {
            BraceletManager.getManager().getCmdSender().sendCheckBloodOxygen(SwithMode.OFF);
        }
    }


    class BloodOxygenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.android.mltcode.ACTION_UPDATE_BLOODOXYGEN".equals(action)) {
                // Each update broadcast reloads today's readings, even if the user had picked
                // another date in the calendar.
                quertHeartRate(DateUtils.getSystemDataATime());
            }
        }
    }
}
