/*
 * The stored items are shown by id in a single-choice list, with the row whose mode is ON checked.
 * A tap sets exactly that row ON and every other row OFF, then sends and stores the whole list.
 * The names are built once in onCreate because taps change only modes, never the order or the
 * count.
 */
package com.lanvano.health.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.mltcode.blecorelib.bean.TimeStyleItem;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.database.Settings;
import com.lanvofen.morellato.m02.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The band's time styles as DeviceFragment stored them under "key_time_style". Choosing one
 * turns it on and the others off, sends the list to the band and stores it again.
 */
public class TimeStyleActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private List<TimeStyleItem> mList = new ArrayList<>();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_style);
        initTitleBar(R.string.setting_time_style);
        List<TimeStyleItem> stored = (List<TimeStyleItem>) Settings.bracelet().getObject("key_time_style");
        if (stored != null) {
            mList.addAll(stored);
        }
        List<String> names = new ArrayList<>();
        for (TimeStyleItem item : mList) {
            names.add(getString(R.string.home_time_style_item, item.getId()));
        }
        listView = findViewById(R.id.time_style_lv);
        listView.setEmptyView(findViewById(R.id.time_style_empty_tv));
        // In single-choice mode the ListView moves the check by itself, so the click handler does
        // not redraw.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        // If several stored items are ON, the last of them ends up checked, since single choice
        // keeps only one.
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getMode() == SwithMode.ON) {
                listView.setItemChecked(i, true);
            }
        }
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        for (int i = 0; i < mList.size(); i++) {
            mList.get(i).setMode(i == position ? SwithMode.ON : SwithMode.OFF);
        }
        // Without a command sender nothing goes to the band, but the choice is still stored.
        if (BraceletManager.getManager().getCmdSender() != null) {
            BraceletManager.getManager().getCmdSender().setTimeStyle(mList);
        }
        // The list is copied, so its order and size are kept apart from mList; the items are
        // shared.
        Settings.bracelet().putObject("key_time_style", new ArrayList<>(mList));
    }
}
