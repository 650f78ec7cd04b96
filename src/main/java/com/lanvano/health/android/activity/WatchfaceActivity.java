/*
 * One list row per entry in WATCHES shows the picture and a mark for the stored choice, and a tap
 * stores the row's position as text and closes the screen. The adapter reads the stored value for
 * every row it draws, so the mark follows SPUtils and not any state held here.
 */
package com.lanvano.health.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanvano.health.android.BaseActivity;
import com.lanvofen.commcenter.utils.SPUtils;
import com.lanvofen.morellato.m02.R;

/**
 * Chooses the watch picture DeviceFragment shows. The choice is stored under SPUtils "ImageColor"
 * as "0" to "4", the index into WATCHES; "4" shows the second picture, as DeviceFragment does.
 */
public class WatchfaceActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * A position in this array is the stored value, so changing the order or the count changes
     * what stored values mean; for example "1" is watch2.
     */
    private static final int[] WATCHES = {R.mipmap.watch1, R.mipmap.watch2, R.mipmap.watch3, R.mipmap.watch4, R.mipmap.watch2};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watchface);
        initTitleBar(R.string.setting_watchface);
        ListView listView = findViewById(R.id.watchface_lv);
        listView.setAdapter(new WatchAdapter());
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // No result is set, so the choice lives only in SPUtils.
        SPUtils.setStringValue(this, "ImageColor", String.valueOf(position));
        finish();
    }

    class WatchAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return WATCHES.length;
        }

        @Override
        public Integer getItem(int position) {
            // Returns the drawable id, which is unboxed for setImageResource.
            return WATCHES[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so both images are set on every call and not only when a
            // row is inflated.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.activity_watchface_item, parent, false);
            }
            ((ImageView) convertView.findViewById(R.id.watchface_iv)).setImageResource(getItem(position));
            // The values are compared as text, so a stored value that is missing or outside "0" to
            // "4" marks no row.
            boolean isChosen = String.valueOf(position).equals(SPUtils.getStringValue(WatchfaceActivity.this, "ImageColor"));
            ((ImageView) convertView.findViewById(R.id.watchface_status_iv))
                    .setImageResource(isChosen ? R.mipmap.mis_btn_selected : R.mipmap.mis_btn_unselected);
            return convertView;
        }
    }
}
