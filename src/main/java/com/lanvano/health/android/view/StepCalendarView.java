/*
 * A month calendar panel built on LightCalendarView. The user can page from January 1997 up to the
 * current month, days with stored sport rows get a dot, and a picked past day is sent to a
 * listener. Each month change stores the shown MonthView and date, updates the MM/yyyy header, and
 * reschedules a 500 ms Handler task. That task queries LitePal SportsRowItem rows for the month
 * and sets dot accents on the stored MonthView. After a pick, the panel hides itself only when a
 * listener has been set.
 */
package com.lanvano.health.android.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.lanvano.health.android.database.SportsRowItem;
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

public class StepCalendarView extends LinearLayout {


    /**
     * This holds the month view and date last reported by onMonthSelected. The delayed query reads
     * them when it runs, so it works on the latest shown month.
     */
    MonthView curMonthView ;
    Date curDate ;
    Context mContext;
    /**
     * Parses the date strings stored in SportsRowItem rows and formats each dot's label.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd");
    /**
     * Created on the constructing thread, so the debounced query runs on that thread's looper.
     */
    Handler mHandler  = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The query compares against strftime('%Y-%m', date), so the month key must be yyyy-MM
            querySportDates(new SimpleDateFormat("yyyy-MM").format(curDate));
        }
    };

    public StepCalendarView(Context context) {
        super(context);
        initView(context);
    }

    public StepCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public StepCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public StepCalendarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private GillsansTextView calendar_time_tv;
    private SimpleDateFormat dateFormat;
    /**
     * Every constructor calls this. It inflates dialog_calendar into this layout, sets the
     * calendar's month range, and wires the header, the arrow buttons and both selection
     * callbacks.
     */
    private void initView(Context context) {
        this.mContext = context;
        View view = inflate(context, R.layout.dialog_calendar, null);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        Calendar calendarFrom = Calendar.getInstance();
        Calendar calendarTo = Calendar.getInstance();
        Calendar calendarCurrent = Calendar.getInstance();
        // The range starts in January 1997, keeping today's day and time fields. The end month and
        // the current month are both now.
        calendarFrom.set(Calendar.YEAR, 1997);
        calendarFrom.set(Calendar.MONTH, 0);

        final LightCalendarView mLightCalendarView = findViewById(R.id.calendarView);
        mLightCalendarView.setMonthFrom(calendarFrom.getTime());
        mLightCalendarView.setMonthTo(calendarTo.getTime());
        mLightCalendarView.setMonthCurrent(calendarCurrent.getTime());

        // Shows the month as two digits, then the four-digit year. The next-month check also
        // compares months as these strings, which ignores the day.
        dateFormat = new SimpleDateFormat("MM/yyyy");
        calendar_time_tv = findViewById(R.id.calendar_time_tv);
        calendar_time_tv .setText(dateFormat.format(new Date()));

        findViewById(R.id.last_month_iv).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mLightCalendarView.setCurrentItem(mLightCalendarView.getCurrentItem() -1);
            }
        });

        findViewById(R.id.next_month_iv).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // If the shown month equals this month, forward paging is refused with a toast
                // instead of moving past the present.
                String curDateStr = dateFormat.format(new Date());
                String selectDate = dateFormat.format(curDate);
                if(curDateStr.equals(selectDate)){
                    ToastUtils.showLong(mContext, R.string.no_suppert_search);
                    return;
                }
                mLightCalendarView.setCurrentItem(mLightCalendarView.getCurrentItem() + 1);
            }
        });

        mLightCalendarView.setOnDateSelected(new Function1<Date, Unit>() {
            @Override
            public Unit invoke(final Date date) {
                // A day later than this instant is rejected with a toast. Today and earlier days
                // are accepted.
                long curTime = new Date().getTime();
                if(date.getTime()>curTime){
                    ToastUtils.showLong(mContext, R.string.no_suppert_search);
                }else {
                    calendar_time_tv.setText(dateFormat.format(date));
                    if(listener!=null){
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        // Calendar.MONTH is zero-based, so 1 is added. A date in January is
                        // reported as month 1.
                        listener.onDateSelected(calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.DAY_OF_MONTH));
                        // The panel hides only after a listener is notified. With no listener, the
                        // header changes but the panel stays visible.
                        StepCalendarView.this.setVisibility(GONE);
                    }
                }

                return null;
            }
        });

        mLightCalendarView.setOnMonthSelected(new Function2<Date, MonthView, Unit>() {
            @Override
            public Unit invoke(Date date, MonthView monthView) {
                curMonthView = monthView;
                curDate = date;
                String dateStr= dateFormat.format(date);
                calendar_time_tv.setText(dateStr);
                // Removing the pending task before reposting it debounces fast paging. Only the
                // month still shown 500 ms after the last change is queried.
                mHandler.removeCallbacks(runnable);
                mHandler.postDelayed(runnable,500);
                return null;
            }
        });
    }

    /**
     * Receives the picked day as the year, a 1-based month and the day of the month.
     */
    public interface OnDateSelectedListener{
        void onDateSelected(int year , int month ,int dayAfMonth);
    }

    private OnDateSelectedListener listener;
    public void setListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Loads every SportsRowItem whose date column falls in the given yyyy-MM month and builds one
     * dot accent per distinct date string. It then applies that map to the stored month view. If
     * the query returns no rows, setAccents is not called.
     */
    private void querySportDates(String month) {
        List<SportsRowItem> list = DataSupport.where("strftime('%Y-%m', date) = ?",month).find(SportsRowItem.class);
        if(list!=null&&list.size()>0){
            List<String> addTime = new ArrayList<>();
            Map<Date, List<Accent>> messagesMap = new HashMap<>();
            for(SportsRowItem item:list){
                Log.e("test",item.getDate());
                // Rows with an already seen date string are skipped, so each day gets one dot. The
                // check is a linear scan of the list.
                if(!addTime.contains(item.getDate())){
                    Log.e("test","addTime:"+item.getDate());
                    addTime.add(item.getDate());
                    try {
                        // The key is the parsed date, so a row dated day N puts its dot on day N.
                        // Rows whose date fails to parse get no dot.
                        long realTime = sdf.parse(item.getDate()).getTime();
                        List<Accent> accentList = new ArrayList<>();
                        Date date  = new Date(realTime);
                        accentList.add(new DotAccent(10f, null,sdf.format(date)));
                        messagesMap.put(date, accentList);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            // 设置日历中一天的数据，其中的key代表日期，value代表这个要展示的数据
            if(curMonthView!=null){
                // The runnable is only posted from onMonthSelected, so this is the view of the
                // month that scheduled the query.
                curMonthView.setAccents(messagesMap);
            }
        }
    }
}
