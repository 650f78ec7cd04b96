/*
 * Shows one day's heart rate readings for the last connected bracelet, as a list (newest first), a
 * line chart (oldest first) and the day's highest and lowest values. quertHeartRate loads the rows
 * for a date and fills mList, max and min, then hands off to initHeartrateChart or showEmptyView
 * to redraw. The day can be changed from a calendar dialog, and a broadcast reloads today's
 * readings. The check button asks a connected bracelet to start measuring, and onDestroy asks it
 * to stop. initViews must run before any query, because the query path writes to the views and the
 * adapter it creates.
 */
package com.lanvano.health.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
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
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.adapter.CommonAdapter;
import com.lanvano.health.android.adapter.ViewHolder;
import com.lanvano.health.android.database.HeartrateRowItem;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvano.health.android.utils.FontCache;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvano.health.android.view.CalendarView;
import com.lanvano.health.android.view.CustomDialog;
import com.lanvano.health.android.view.GillsansTextView;
import com.lanvofen.morellato.m02.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.litepal.crud.DataSupport;

/**
 * 心率界面
 * Shows one day's heart rate readings for the last connected bracelet: a list (newest first),
 * a line chart (oldest first), and the day's highest and lowest values.
 */
public class HeartRateActivity extends BaseActivity implements View.OnClickListener {
    private LineChart mHeartChart;
    private ListView listview;
    private GillsansTextView tvEmpty;
    /**
     * Backing list of the adapter, kept newest first. It is cleared and refilled in place so the
     * adapter keeps seeing the same list object.
     */
    private List<HeartrateRowItem> mList = new ArrayList<>();
    private CommonAdapter<HeartrateRowItem> adapter;

    private Button btnCheckHeart;
    private GillsansTextView tvDate;
    private HeartRateReceiver mReceiver;
    private GillsansTextView faster_heartrate;
    private GillsansTextView lower_heartrate;
    /**
     * max and min are written by quertHeartRate and read by initHeartrateChart, so they are only
     * valid after a query has finished.
     */
    private int max;    //最快心跳
    private int min;    //最慢心跳

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heartrate);
        initTitleBar(R.string.heartrate);
        initViews();
        // Runs after initViews because the query sets tvDate and notifies the adapter, and both
        // are created there.
        quertHeartRate(DateUtils.getSystemDataATime());
        mReceiver=new HeartRateReceiver();
        // Each broadcast with this action reloads today's readings, even if another day is being
        // shown.
        registerReceiver(mReceiver,new IntentFilter("com.android.mltcode.ACTION_UPDATE_HEARTRATE"));
        // Visibility is checked only once here, so the button does not appear if the bracelet
        // connects later.
        if (BraceletManager.getManager().isConnected()){
            btnCheckHeart.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets the label, the list and the extremes, then loads every row for the given date and the
     * saved bracelet MAC, sorted by timestamps in descending order. Any non-empty result redraws
     * the list and the chart; an empty result shows the empty view.
     */
    public void quertHeartRate(String date) {
        tvDate.setText(getDateString(date));
        mList.clear();
        max = 0;
        min = 0;
        // If no bracelet has been saved, an empty MAC is used and the query matches only rows
        // stored with that same value.
        String mac = Settings.bracelet().getString("key_latst_connected_mac", "");
        List<HeartrateRowItem> list = DataSupport.where("date=? AND mac=?", date, mac).order("timestamps desc").find
                (HeartrateRowItem.class);
        if (list != null && list.size() > 0) {
            for (HeartrateRowItem item : list) {
                //求心率最大值
                if (max<item.getHeartrate()){
                    max=item.getHeartrate();
                }
                //求心率最小值
                if (min==0 || min>item.getHeartrate()&&item.getHeartrate()>0){
                    min=item.getHeartrate();
                }
                mList.add(item);
            }
            initHeartrateChart();
        } else {
            showEmptyView();
        }
    }

    private String getDateString(String date) {
        // Dates are compared as plain strings, so the labels only appear when the string matches
        // exactly the form DateUtils returns.
        if (date.equals(DateUtils.getSystemDataATime())) {
            return getString(R.string.today);
        }
        else if (date.equals(DateUtils.getYestedayTime())) {
            return getString(R.string.yesterday);
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
            return format.format(DateUtils.parseYMDToDate(date));
        }catch (Exception e){
            e.printStackTrace();
        }
        return date;
    }

    private void showEmptyView() {
        tvEmpty.setVisibility(View.VISIBLE);
        listview.setVisibility(View.GONE);
        faster_heartrate.setText(R.string.empty_data);
        lower_heartrate.setText(R.string.empty_data);
        // mList has already been cleared by the caller, so this notify empties the list view.
        adapter.notifyDataSetChanged();
        mHeartChart.clear();
    }

    public void initViews() {
        tvEmpty = findViewById(R.id.empty_tv);
        ImageView ivMenu = findViewById(R.id.menu_iv);
        ivMenu.setVisibility(View.VISIBLE);
        ivMenu.setImageResource(R.mipmap.ic_calendar);
        ivMenu.setOnClickListener(this);
        btnCheckHeart = findViewById(R.id.check_btn);
        Typeface tf =FontCache.getTypeface("gillsans.ttf",this);
        // 获取图标实例
        mHeartChart = findViewById(R.id.line_chart);
        //设置坐标轴文字颜色
        int boarderColor = Color.rgb(13, 32,47);
        mHeartChart.setDrawGridBackground(false);
        // 设置图形的描述文字类型
        mHeartChart.setDescription(null);
        //设置是否可以触摸
        mHeartChart.setTouchEnabled(true);
        //是否可以拖拽
        mHeartChart.setDragEnabled(true);
        //设置是否可以缩放
        mHeartChart.setScaleEnabled(false);
        //图表最小的缩放比例
        mHeartChart.setScaleMinima(1f, 1f);
        //如果设置为true，则图表将在x轴和y轴上进行缩放。 如果false，x轴和y轴可以单独缩放。
        mHeartChart.setPinchZoom(true);
        //数据为空
        mHeartChart.setNoDataText(getString(R.string.dont_have_data));
        //隐藏右边的坐标轴
        mHeartChart.getAxisRight().setEnabled(false);
        //设置是否显示网格
        mHeartChart.getXAxis().setDrawGridLines(true);
        //设置轴线宽度
        mHeartChart.getXAxis().setAxisLineWidth(1f);
        //绘制网格虚线 enableGridDashedLine(float lineLength, float spaceLength, float phase)
        mHeartChart.getXAxis().enableGridDashedLine(10f, 10f, 0f);
        //限制线绘制在数据下层
        mHeartChart.getXAxis().setDrawLimitLinesBehindData(true);
        mHeartChart.getLegend().setEnabled(false);
        mHeartChart.getAxisLeft().setTextColor(boarderColor);
        mHeartChart.getXAxis().setTextColor(boarderColor);
        //设置x轴的位置
        mHeartChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        // The y axis starts at 0, and six labels are forced at even steps up to the maximum set in
        // initHeartrateChart.
        mHeartChart.getAxisLeft().setAxisMinValue(0);
        mHeartChart.getAxisLeft().setLabelCount(6, true);
        mHeartChart.getAxisLeft().enableGridDashedLine(10f, 10f, 0f);
        mHeartChart.getAxisLeft().setAxisLineWidth(1f);
        mHeartChart.getAxisLeft().setTypeface(tf);
        //设置x轴label字体
        mHeartChart.getXAxis().setTypeface(tf);
        // 获取列表控件实例
        listview = findViewById(R.id.listview);
        tvDate = findViewById(R.id.date_tv);
        //最快心跳
        faster_heartrate = findViewById(R.id.faster_heartrate);
        //最慢心跳
        lower_heartrate = findViewById(R.id.lower_heartrate);
        adapter = new CommonAdapter<HeartrateRowItem>(this, mList, R.layout.item_heartrate) {
            @Override
            public void convert(ViewHolder holder, HeartrateRowItem item) {
                // The timestamp is shown as a count of minutes split into hours and minutes, so
                // 615 shows as 10:15.
                holder.setTextView(R.id.time_tv, String.format(Locale.ENGLISH, "%02d:%02d", item.getTimestamps()/60, item
                        .getTimestamps() % 60));
                holder.setTextView(R.id.heartrate_tv, String.format(Locale.ENGLISH, "%d", item.getHeartrate()));
            }
        };
        listview.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_iv:
                showChoiceDateDailog();
                break;

            case R.id.check_btn:
                // The command is sent only while connected and while a command sender exists;
                // otherwise the tap does nothing.
                if (BraceletManager.getManager().isConnected() && BraceletManager.getManager().getCmdSender() != null) {
                    BraceletManager.getManager().getCmdSender().sendCheckHeartRate(SwithMode.ON);
                    ToastUtils.showSuccShort(getApplicationContext(),R.string.checking);
                }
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
                // Builds the same year-month-day key that quertHeartRate uses in its where clause,
                // padded to four, two and two digits.
                String date = String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, month, day);
                quertHeartRate(date);
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Shows the list and the extremes, then builds the chart from mList.
     */
    private void initHeartrateChart() {
        // 设置数据
        tvEmpty.setVisibility(View.GONE);
        listview.setVisibility(View.VISIBLE);
        faster_heartrate.setText(String.valueOf(max));
        lower_heartrate.setText(String.valueOf(min));
        adapter.notifyDataSetChanged();
        List<Entry> entries = new ArrayList<>();
        List<String> label = new ArrayList<>();
        int maxHeartrate = 0;
        int j = 0;
        // mList is newest first, so walking it backwards plots the oldest reading at x index 0.
        // Points are evenly spaced by index, not by time, and the labels carry the times.
        for (int i = mList.size() - 1; i >= 0; i--) {
            HeartrateRowItem item = mList.get(i);
            // Gives the same value as max. If every reading is 0, maxHeartrate stays 0 and the
            // axis top below is 0.
            if (maxHeartrate == 0 || maxHeartrate < item.getHeartrate()) {
                maxHeartrate = item.getHeartrate();
            }
            label.add(String.format(Locale.ENGLISH, "%02d:%02d", item.getTimestamps()/60, item.getTimestamps ()% 60));
            entries.add(new Entry(item.getHeartrate(), j));
            j++;
        }

        LineDataSet set1 = new LineDataSet(entries, "");
        //设置绘制数值
        set1.setDrawValues(false);
        //设置贝塞尔曲线
        set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        //设置线的颜色
        set1.setColor(Color.RED);
        //设置圆形的颜色
        set1.setCircleColor(Color.RED);
        //线宽
        set1.setLineWidth(1f);
        //设置圆的半径
        set1.setCircleRadius(3f);
        //绘制圆点，不绘制圆孔
        set1.setDrawCircles(true);
        set1.setDrawCircleHole(false);
        set1.setValueTextSize(9f);
        set1.setDrawFilled(true);
        //选中某个点时，图表中的十字交叉线显示的颜色
        set1.setHighLightColor(Color.TRANSPARENT);
        set1.setValueTypeface(FontCache.getTypeface("gillsans.ttf",this));

        // Sets the top of the y axis at the next multiple of five. For example, 87 gives mod 2
        // and a top of 90, while 90 stays 90.
        int mod = maxHeartrate % 5;

        int yMax = mod == 0 ? maxHeartrate : maxHeartrate + 5 - mod;

        mHeartChart.getAxisLeft().setAxisMaxValue(yMax);
        // 设置填充色
        if (ContextUtil.getSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
             Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.fade_theme);
             set1.setFillDrawable(drawable);
         }
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        LineData data = new LineData(label, dataSets);
        // Clears the old data so that setData starts from a fresh chart.
        mHeartChart.clear();
        // set data
        mHeartChart.setData(data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(mReceiver);
        if (BraceletManager.getManager().isConnected() && BraceletManager.getManager().getCmdSender() != null) {
            // Stops the measurement started by the check button, if the bracelet is still
            // reachable.
            BraceletManager.getManager().getCmdSender().sendCheckHeartRate(SwithMode.OFF);
        }
    }

    class HeartRateReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.android.mltcode.ACTION_UPDATE_HEARTRATE".equals(intent.getAction())){
                quertHeartRate(DateUtils.getSystemDataATime());
            }
        }
    }
}
