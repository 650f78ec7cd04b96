// Stand-in for LightCalendarView: a ViewPager of MonthViews, one page per month from setMonthFrom
// to setMonthTo. Reports the month shown (with its MonthView) to the onMonthSelected function,
// when set and on each page change, and a tapped day (at midnight) to the onDateSelected function.
package jp.co.recruit_mp.android.lightcalendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Calendar;
import java.util.Date;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Keeps one MonthView per page position, built on first use from monthFrom plus that many months.
 * setMonthFrom and setMonthTo clear these cached views and install a fresh adapter at the same
 * page. A tapped day is stored here, and every cached MonthView gets refreshSelection before
 * onDateSelected runs. When the height is not exact, onMeasure sizes seven rows of square cells,
 * each a seventh of the width but at most 48dp. So a 336px-wide view at density 1 gets cells of
 * 48px and a height of 336px.
 */
public class LightCalendarView extends ViewPager {
    private Calendar monthFrom = startOfMonth(new Date());
    private Calendar monthTo = startOfMonth(new Date());
    private final SparseArray<MonthView> monthViews = new SparseArray<>();
    private Date selectedDate;
    private Function1<? super Date, Unit> onDateSelected;
    private Function2<? super Date, ? super MonthView, Unit> onMonthSelected;

    public LightCalendarView(Context context) {
        this(context, null);
    }

    public LightCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new MonthAdapter());
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                reportMonth(position);
            }
        });
    }

    public void setMonthFrom(Date date) {
        monthFrom = startOfMonth(date);
        reload();
    }

    public void setMonthTo(Date date) {
        monthTo = startOfMonth(date);
        reload();
    }

    /** Shows the month of the date. */
    public void setMonthCurrent(Date date) {
        setCurrentItem(monthsBetween(monthFrom, startOfMonth(date)), false);
    }

    public void setOnDateSelected(Function1<? super Date, Unit> listener) {
        onDateSelected = listener;
    }

    /** Sets the function told of each month shown, and tells it of the month shown now. */
    public void setOnMonthSelected(Function2<? super Date, ? super MonthView, Unit> listener) {
        onMonthSelected = listener;
        reportMonth(getCurrentItem());
    }

    Date getSelectedDate() {
        return selectedDate;
    }

    void onDayTapped(Date date) {
        selectedDate = date;
        for (int i = 0; i < monthViews.size(); i++) {
            monthViews.valueAt(i).refreshSelection();
        }
        if (onDateSelected != null) {
            onDateSelected.invoke(date);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // a header row and six week rows of cells as high as they are wide, at most 48dp
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int cell = Math.min(width / 7, (int) (48 * getResources().getDisplayMetrics().density));
            int height = cell * 7;
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void reload() {
        int current = getCurrentItem();
        monthViews.clear();
        setAdapter(new MonthAdapter());
        setCurrentItem(current, false);
    }

    private void reportMonth(int position) {
        if (onMonthSelected != null && position >= 0 && position < count()) {
            MonthView view = monthView(position);
            onMonthSelected.invoke(view.getMonth(), view);
        }
    }

    private int count() {
        return Math.max(0, monthsBetween(monthFrom, monthTo) + 1);
    }

    private MonthView monthView(int position) {
        MonthView view = monthViews.get(position);
        if (view == null) {
            Calendar month = (Calendar) monthFrom.clone();
            month.add(Calendar.MONTH, position);
            view = new MonthView(getContext(), this, month);
            monthViews.put(position, view);
        }
        return view;
    }

    private static Calendar startOfMonth(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static int monthsBetween(Calendar from, Calendar to) {
        return (to.get(Calendar.YEAR) - from.get(Calendar.YEAR)) * 12
                + to.get(Calendar.MONTH) - from.get(Calendar.MONTH);
    }

    private class MonthAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return count();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            MonthView view = monthView(position);
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
