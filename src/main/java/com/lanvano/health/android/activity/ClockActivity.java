package com.lanvano.health.android.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.android.mltcode.blecorelib.mode.SwithMode;
import com.lanvano.health.android.BaseActivity;
import com.lanvofen.morellato.m02.R;

import org.litepal.crud.DataSupport;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The alarms the band reported, as DeviceFragment.onClockReceived saved them (ClockRowItem rows,
 * in the band's order).
 */
public class ClockActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock);
        initTitleBar(R.string.setting_alarm);
        List<Map<String, String>> rows = new ArrayList<>();
        Cursor cursor = DataSupport.findBySQL("SELECT hour, minute, repeat, mode FROM clockrowitem ORDER BY id");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Map<String, String> row = new HashMap<>();
                row.put("time", String.format(Locale.ENGLISH, "%02d:%02d", cursor.getInt(0), cursor.getInt(1)));
                String state = getString(cursor.getInt(3) == SwithMode.ON.ordinal() ? R.string.home_clock_on : R.string.home_clock_off);
                row.put("detail", getRepeatText(cursor.getInt(2)) + "  " + state);
                rows.add(row);
            }
            cursor.close();
        }
        ListView listView = (ListView) findViewById(R.id.clock_lv);
        listView.setEmptyView(findViewById(R.id.clock_empty_tv));
        listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"time", "detail"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    /**
     * repeat has bit 0 for Monday to bit 6 for Sunday; no bit set rings once.
     */
    private String getRepeatText(int repeat) {
        if ((repeat & 0x7f) == 0) {
            return getString(R.string.home_clock_once);
        }
        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if ((repeat & (1 << i)) != 0) {
                // Calendar numbers Sunday 1 to Saturday 7, so bit 0 (Monday) is 2 and bit 6 is 1.
                sb.append(sb.length() > 0 ? " " : "").append(weekdays[(i + 1) % 7 + 1]);
            }
        }
        return sb.toString();
    }
}
