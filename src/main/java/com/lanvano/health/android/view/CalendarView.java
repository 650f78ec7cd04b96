/*
 * Month calendar panel that inflates a calendar layout, limits paging to January 1997 through the
 * current month and shows the visible month as MM/yyyy. A tapped day goes to a listener, and the
 * panel then hides itself. Each month change stores the month and its MonthView, then schedules a
 * heart-rate query 500 ms later; rapid paging cancels the pending query, so only the month settled
 * on is loaded. The query finds that month's rows for the last connected device and puts one dot
 * on each day with data in the stored MonthView.
 */
package com.lanvano.health.android.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.lanvano.health.android.database.HeartrateRowItem;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvofen.morellato.m02.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.recruit_mp.android.lightcalendarview.LightCalendarView;
import jp.co.recruit_mp.android.lightcalendarview.MonthView;
import jp.co.recruit_mp.android.lightcalendarview.accent.Accent;
import jp.co.recruit_mp.android.lightcalendarview.accent.DotAccent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.litepal.crud.DataSupport;

public class CalendarView extends LinearLayout {
    private GillsansTextView calendar_time_tv;
    private SimpleDateFormat dateFormat;
    private OnDateSelectedListener listener;
    Context mContext;
    /**
     * Built on the constructing thread, so the delayed query runs on that thread's looper.
     */
    Handler mHandler = new Handler();
    /**
     * Set by the month callback; the delayed query and the next-month button both read
     * curMonthView and curDate.
     */
    MonthView curMonthView;
    Date curDate;
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // the query compares against strftime('%Y-%m', ...), so pass the month as yyyy-MM
            quertHeartRate(new SimpleDateFormat("yyyy-MM").format(curDate));
        }
    };

    public void setListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }


    public CalendarView(Context context) {
        super(context);
        initView(context);
    }


    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Parses the date string stored on each heart-rate row and formats the dot's label.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd");

    private void initView(Context context) {
        mContext = context;
        View view = inflate(context, R.layout.dialog_calendar, null);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        final Calendar minCalendar = Calendar.getInstance();//最小日期
        final Calendar maxCalendar = Calendar.getInstance();//最大日期
        Calendar calendar = Calendar.getInstance();
        // Month 0 is January, so the earliest page is January 1997; the latest is the current
        // month.
        minCalendar.set(Calendar.YEAR, 1997);
        minCalendar.set(Calendar.MONTH, 0);
        final LightCalendarView mLightCalendarView = findViewById(R.id.calendarView);
        mLightCalendarView.setMonthFrom(minCalendar.getTime());
        mLightCalendarView.setMonthTo(maxCalendar.getTime());
        mLightCalendarView.setMonthCurrent(calendar.getTime());
        dateFormat = new SimpleDateFormat("MM/yyyy");
        calendar_time_tv = findViewById(R.id.calendar_time_tv);
        calendar_time_tv.setText(dateFormat.format(new Date()));
        findViewById(R.id.last_month_iv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mLightCalendarView.setCurrentItem(mLightCalendarView.getCurrentItem() - 1);
            }
        });
        findViewById(R.id.next_month_iv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comparing MM/yyyy strings stops paging past the current month and shows a toast
                // instead.
                if (dateFormat.format(new Date()).equals(dateFormat.format(curDate))) {
                    ToastUtils.showLong(mContext, R.string.no_suppert_search);
                    return;
                }
                mLightCalendarView.setCurrentItem(mLightCalendarView.getCurrentItem() + 1);
            }
        });
        mLightCalendarView.setOnDateSelected(new Function1<Date, Unit>() {
            @Override
            public Unit invoke(Date date) {
                // Future days show a toast and are not reported.
                if (date.getTime() > new Date().getTime()) {
                    ToastUtils.showLong(mContext, R.string.no_suppert_search);
                    return null;
                }
                calendar_time_tv.setText(dateFormat.format(date));
                if (listener != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    // Calendar months count from 0, so a March date gives 2 and is reported as 3.
                    listener.onDateSelected(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
                    // The panel hides itself only after a listener has received the date.
                    setVisibility(View.GONE);
                }
                return null;
            }
        });
        mLightCalendarView.setOnMonthSelected(new Function2<Date, MonthView, Unit>() {


            @Override
            public Unit invoke(Date date, MonthView v) {
                curMonthView = v;
                curDate = date;
                String text = dateFormat.format(date);
                calendar_time_tv.setText(text);
                // Removing the pending query first debounces paging: flicking through three months
                // within 500 ms queries only the last one.
                mHandler.removeCallbacks(runnable);
                mHandler.postDelayed(runnable, 500);
                return null;
            }
        });


    }

    public interface OnDateSelectedListener {
        void onDateSelected(int year, int month, int day);
    }

    private void quertHeartRate(String text) {
        // The mac comes from saved settings and defaults to an empty string when none is stored.
        List<HeartrateRowItem> items = DataSupport.where("strftime('%Y-%m', date) = ? AND mac=?", text, Settings.bracelet().getString("key_latst_connected_mac", "")).find(HeartrateRowItem.class);
        // A month with no rows leaves its view's accents unchanged.
        if (items != null && items.size() > 0) {
            List<String> timeList = new ArrayList<>();
            Map<Date, List<Accent>> map = new HashMap<>();
            for (HeartrateRowItem item : items) {
                Log.e("test", item.getDate());
                // timeList holds each distinct date string once, so several rows on the same day
                // add a single dot.
                if (!timeList.contains(item.getDate())) {
                    Log.e("test", "addTime:" + item.getDate());
                    timeList.add(item.getDate());
                    try {
                        // The dot is keyed on the stored date. Rows whose date fails to parse are
                        // skipped.
                        long time = sdf.parse(item.getDate()).getTime();
                        List<Accent> accents = new ArrayList<>();
                        Date date = new Date(time);
                        accents.add(new DotAccent(10, null, sdf.format(date)));
                        map.put(date, accents);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (curMonthView != null) {
                curMonthView.setAccents(map);
            }
        }
    }
}
