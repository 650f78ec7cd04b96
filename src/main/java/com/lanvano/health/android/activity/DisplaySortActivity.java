/*
 * The stored list is loaded once into mList. After any change it is sent to the band, a copy is
 * stored, and the rows are redrawn through updateList. mNames and the checks are rebuilt from
 * mList each time, so mList alone holds the order and the on/off state.
 */
package com.lanvano.health.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.mltcode.blecorelib.bean.DisplayItem;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.database.Settings;
import com.lanvofen.morellato.m02.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The screens the band shows, in order, as DeviceFragment stored them under "key_display". A tap
 * shows or hides a screen, a long press moves it one place up; each change sends the list to the
 * band and stores it again.
 */
public class DisplaySortActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private List<DisplayItem> mList = new ArrayList<>();
    private List<String> mNames = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_sort);
        initTitleBar(R.string.setting_display);
        // Nothing stored gives an empty list and shows the empty view.
        List<DisplayItem> stored = (List<DisplayItem>) Settings.bracelet().getObject("key_display");
        if (stored != null) {
            mList.addAll(stored);
        }
        listView = findViewById(R.id.display_sort_lv);
        listView.setEmptyView(findViewById(R.id.display_sort_empty_tv));
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, mNames);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        updateList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DisplayItem item = mList.get(position);
        // The ListView has already flipped the check; the updateList inside save sets it again
        // from the mode, so the two cannot drift apart.
        item.setMode(item.getMode() == SwithMode.ON ? SwithMode.OFF : SwithMode.ON);
        save();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The top row cannot move further up; a long press on position 2 swaps it with position 1.
        if (position > 0) {
            Collections.swap(mList, position, position - 1);
            save();
        }
        // Returning true consumes the press, so no plain click follows it.
        return true;
    }

    private void save() {
        if (BraceletManager.getManager().getCmdSender() != null) {
            BraceletManager.getManager().getCmdSender().setDisplayItems(mList);
        }
        // The list is copied, so reordering mList later leaves the order of the stored list alone;
        // the items themselves are shared.
        Settings.bracelet().putObject("key_display", new ArrayList<>(mList));
        updateList();
    }

    private void updateList() {
        mNames.clear();
        for (DisplayItem item : mList) {
            // Rows are named by item id through a format string.
            mNames.add(getString(R.string.home_display_item, item.getId()));
        }
        mAdapter.notifyDataSetChanged();
        for (int i = 0; i < mList.size(); i++) {
            listView.setItemChecked(i, mList.get(i).getMode() == SwithMode.ON);
        }
    }
}
