/*
 * Keeps one in-memory list of Alarm objects as the source of truth. onCreate fills it from the
 * table, the add dialog and item taps change it, and save pushes it to the band, rewrites the
 * table and rebuilds the display rows. mRows mirrors mList entry for entry, so a list position
 * indexes both. updateList must follow every change to mList for the adapter to match.
 */
package com.lanvano.health.android.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.android.mltcode.blecorelib.bean.Alarm;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.database.ClockRowItem;
import com.lanvano.health.android.view.ChoiceTimeDailog;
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
 * in the band's order). A new alarm rings once and is on; a tap switches an alarm on or off. Each
 * change sends the whole list to the band and replaces the rows.
 */
public class ClockActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Its order is the order sent to the band and the order rows are written, which ORDER BY id
     * reads back.
     */
    private List<Alarm> mList = new ArrayList<>();
    private List<Map<String, String>> mRows = new ArrayList<>();
    private SimpleAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock);
        initTitleBar(R.string.setting_alarm);
        // Rows are deleted and re-added in list order by save, so ordering by id restores that
        // order.
        Cursor cursor = DataSupport.findBySQL("SELECT hour, minute, repeat, mode FROM clockrowitem ORDER BY id");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Alarm alarm = new Alarm();
                alarm.setHour(cursor.getInt(0));
                alarm.setMinute(cursor.getInt(1));
                alarm.setRepeat(cursor.getInt(2));
                // The column holds the SwithMode ordinal: 0 is OFF and 1 is ON.
                alarm.setMode(SwithMode.values()[cursor.getInt(3)]);
                mList.add(alarm);
            }
            cursor.close();
        }
        ListView listView = findViewById(R.id.clock_lv);
        // The empty view shows while the adapter has no rows, so it shows while mList is empty.
        listView.setEmptyView(findViewById(R.id.clock_empty_tv));
        mAdapter = new SimpleAdapter(this, mRows, android.R.layout.simple_list_item_2,
                new String[]{"time", "detail"}, new int[]{android.R.id.text1, android.R.id.text2});
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        findViewById(R.id.clock_add_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ChoiceTimeDailog(ClockActivity.this, R.string.setting_alarm) {
                    @Override
                    protected void onChoiceDuration(int hour, int minute) {
                        Alarm alarm = new Alarm();
                        alarm.setHour(hour);
                        alarm.setMinute(minute);
                        // repeat keeps its default 0, which getRepeatText shows as once.
                        alarm.setMode(SwithMode.ON);
                        mList.add(alarm);
                        save();
                    }
                }.showDialog();
            }
        });
        updateList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is valid for mList because updateList builds mRows in the same order.
        Alarm alarm = mList.get(position);
        alarm.setMode(alarm.getMode() == SwithMode.ON ? SwithMode.OFF : SwithMode.ON);
        save();
    }

    private void save() {
        // With no band connected the change is only stored. The band gets the list only when a
        // later save runs while it is connected.
        if (BraceletManager.getManager().getCmdSender() != null) {
            BraceletManager.getManager().getCmdSender().setClock(mList);
        }
        // Deleting every row and saving each alarm again keeps the table equal to mList without
        // tracking which entry changed.
        DataSupport.deleteAll(ClockRowItem.class);
        for (Alarm alarm : mList) {
            ClockRowItem rowItem = new ClockRowItem();
            rowItem.initClock(alarm);
            rowItem.save();
        }
        // Rebuilds mRows so an added or switched alarm shows at once.
        updateList();
    }

    private void updateList() {
        mRows.clear();
        for (Alarm alarm : mList) {
            Map<String, String> row = new HashMap<>();
            // Zero-padded to two digits, so 7:05 shows as 07:05.
            row.put("time", String.format(Locale.ENGLISH, "%02d:%02d", alarm.getHour(), alarm.getMinute()));
            String state = getString(alarm.getMode() == SwithMode.ON ? R.string.home_clock_on : R.string.home_clock_off);
            row.put("detail", getRepeatText(alarm.getRepeat()) + "  " + state);
            mRows.add(row);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * repeat has bit 0 for Monday to bit 6 for Sunday; no bit set rings once.
     */
    private String getRepeatText(int repeat) {
        // Only the low seven bits count, so a repeat of 0x80 alone still shows as once.
        if ((repeat & 0x7f) == 0) {
            return getString(R.string.home_clock_once);
        }
        // The array is indexed by Calendar day numbers, Sunday 1 to Saturday 7, in the default
        // locale's language.
        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        StringBuilder sb = new StringBuilder();
        // For example, repeat 0x41 has bits 0 and 6 set. Bit 0 gives index 2 and bit 6 gives index
        // 1, so the text is Monday's short name, then Sunday's, separated by a space.
        for (int i = 0; i < 7; i++) {
            if ((repeat & (1 << i)) != 0) {
                // Calendar numbers Sunday 1 to Saturday 7, so bit 0 (Monday) is 2 and bit 6 is 1.
                sb.append(sb.length() > 0 ? " " : "").append(weekdays[(i + 1) % 7 + 1]);
            }
        }
        return sb.toString();
    }
}
