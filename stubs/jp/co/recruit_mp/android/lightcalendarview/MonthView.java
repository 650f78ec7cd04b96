// Stand-in for LightCalendarView's MonthView: one month as a header of weekday names and six week
// rows of day cells. A tap on a day reports it to the LightCalendarView; setAccents puts marks
// (e.g. dots) under days.
package jp.co.recruit_mp.android.lightcalendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jp.co.recruit_mp.android.lightcalendarview.accent.Accent;

/**
 * Builds the grid once in the constructor: weekday names rotated to start at the calendar's first
 * day of week, then six rows of seven cells starting from the week that holds the given date,
 * where only cells in that date's month get a date and join the days list. setAccents and
 * refreshSelection act only on that list, rewriting each cell's accents or its selected flag
 * (taken from LightCalendarView.getSelectedDate) and invalidating it. Each DayView draws its
 * selection ring before its number, then its accents side by side, centred below the number.
 */
public class MonthView extends LinearLayout {
    private static final int SELECTED_COLOR = Color.rgb(255, 96, 96);
    private final LightCalendarView calendarView;
    private final Calendar month;
    private final List<DayView> days = new ArrayList<>();

    MonthView(Context context, LightCalendarView calendarView, Calendar month) {
        super(context);
        this.calendarView = calendarView;
        this.month = month;
        setOrientation(VERTICAL);

        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        int firstDayOfWeek = month.getFirstDayOfWeek();
        LinearLayout header = row(context);
        for (int i = 0; i < 7; i++) {
            TextView name = cell(new TextView(context));
            name.setText(names[(firstDayOfWeek - 1 + i) % 7 + 1]);
            name.setTextColor(Color.GRAY);
            header.addView(name);
        }

        Calendar day = (Calendar) month.clone();
        int lead = (day.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        day.add(Calendar.DAY_OF_MONTH, -lead);
        for (int week = 0; week < 6; week++) {
            LinearLayout row = row(context);
            for (int i = 0; i < 7; i++) {
                DayView cell = cell(new DayView(context));
                if (day.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
                    cell.setDay(day.getTime());
                    days.add(cell);
                }
                row.addView(cell);
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        refreshSelection();
    }

    /** First day of the month shown, at midnight. */
    Date getMonth() {
        return month.getTime();
    }

    /** Puts the accents of each map key's day (the key's date, any time of day) under that day. */
    public void setAccents(Map<Date, ? extends Collection<? extends Accent>> accents) {
        for (DayView dayView : days) {
            dayView.accents.clear();
        }
        for (Map.Entry<Date, ? extends Collection<? extends Accent>> entry : accents.entrySet()) {
            for (DayView dayView : days) {
                if (sameDay(dayView.date, entry.getKey()) && entry.getValue() != null) {
                    dayView.accents.addAll(entry.getValue());
                }
            }
        }
        for (DayView dayView : days) {
            dayView.invalidate();
        }
    }

    /** Marks the calendar's selected day (if in this month) and unmarks the others. */
    void refreshSelection() {
        Date selected = calendarView.getSelectedDate();
        for (DayView dayView : days) {
            dayView.setSelected(selected != null && sameDay(dayView.date, selected));
            dayView.invalidate();
        }
    }

    private LinearLayout row(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        return row;
    }

    private static <T extends TextView> T cell(T view) {
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        return view;
    }

    static boolean sameDay(Date a, Date b) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(a);
        Calendar cb = Calendar.getInstance();
        cb.setTime(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    /** One day cell: its number, a circle when selected, today in bold, its accents below. */
    private class DayView extends TextView {
        Date date;
        final List<Accent> accents = new ArrayList<>();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        DayView(Context context) {
            super(context);
        }

        void setDay(Date day) {
            date = day;
            Calendar c = Calendar.getInstance();
            c.setTime(day);
            setText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
            if (sameDay(day, new Date())) {
                setTypeface(Typeface.DEFAULT_BOLD);
            }
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    calendarView.onDayTapped(date);
                }
            });
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (isSelected()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(getTextSize() / 8);
                paint.setColor(SELECTED_COLOR);
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f,
                        Math.min(getWidth(), getHeight()) * 0.4f, paint);
            }
            super.onDraw(canvas);
            if (accents.isEmpty()) {
                return;
            }
            float total = 0;
            float tallest = 0;
            for (Accent accent : accents) {
                total += accent.getWidth();
                tallest = Math.max(tallest, accent.getWidth());
            }
            // centred under the day's number, kept inside the cell
            float x = (getWidth() - total) / 2f;
            float y = Math.min(getHeight() - tallest / 2f,
                    getHeight() / 2f + getTextSize() * 0.6f + tallest / 2f);
            paint.setColor(getCurrentTextColor());
            for (Accent accent : accents) {
                accent.draw(canvas, x + accent.getWidth() / 2f, y, paint);
                x += accent.getWidth();
            }
        }
    }
}
