/*
 * Lists eight sport types the user can start, asks for confirmation in a dialog, then opens
 * SportDetailActivity with the chosen SportBean. onCreate registers a receiver for the
 * update-sport broadcast, binds the adapter to mList and calls setupView. setupView rebuilds mList
 * from the three parallel static arrays, and the receiver calls it again on each broadcast until
 * onDestroy unregisters it. Running and fast walk go straight to the dialog. Every other sport
 * first needs MainFragment.isBandDevice() to be true and BraceletManager to report a connection.
 */
package com.lanvano.health.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.SportsMode;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.entity.SportBean;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvano.health.android.view.CustomDialog;
import com.lanvano.health.android.view.GillsansTextView;
import com.lanvano.health.android.view.SpacesItemDecoration;
import com.lanvofen.morellato.m02.App;
import com.lanvofen.morellato.m02.R;
import com.lanvofen.morellato.m02.fragment.MainFragment;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SportActivity extends BaseActivity implements MultiItemTypeAdapter.OnItemClickListener {
    /**
     * icon, names and modes are parallel arrays: index i of each describes one sport. setupView
     * loops to icon.length, so names and modes must be at least as long, and a new sport needs an
     * entry in all three at the same index.
     */
    public static int[] icon = new int[]{
            R.mipmap.ic_sport_run2,
            R.mipmap.ic_sport_fast_walk,
            R.mipmap.ic_sport_ropeskip,
            R.mipmap.ic_sport_basketball,
            R.mipmap.free_training,
            R.mipmap.yoga,
            R.mipmap.ic_sport_cycling,
            R.mipmap.ic_sport_climb,
    };

    public static int[] names = new int[]{
            R.string.sport_run,
            R.string.sport_walk,
            R.string.sport_rope_skip,
            R.string.sport_basketball,
            R.string.sport_free_training,
            R.string.sport_yoga,
            R.string.sport_cycling,
            R.string.sport_climb,
    };


    /**
     * Index 4 pairs the free-training icon and name with SportsMode.BADMINTON, and that enum value
     * is what travels to SportDetailActivity.
     */
    public static SportsMode[] modes = new SportsMode[]{
            SportsMode.RUNNING,
            SportsMode.WALK,
            SportsMode.SKIPPING_ROPE,
            SportsMode.BASKETBALL,
            SportsMode.BADMINTON,
            SportsMode.YOGA,
            SportsMode.RIDING,
            SportsMode.MOUNTAINEERING,
    };


    RecyclerView mRecyclerView;
    /**
     * The adapter is built over this same list, so setupView clears and refills it in place
     * instead of reassigning it.
     */
    private List<SportBean> mList = new ArrayList<>();
    private CommonAdapter<SportBean> mAdapter;
    BroadcastReceiver mReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport);
        initTitleBar(R.string.sports_history);

        // Broadcasts to a receiver registered this way arrive on the main thread, so onReceive
        // cannot run before onCreate returns and mAdapter exists.
        IntentFilter filter = new IntentFilter("com.android.mltcode.ACTION_UPDATE_SPORT");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.android.mltcode.ACTION_UPDATE_SPORT".equals(intent.getAction())) {
                    setupView();
                }
            }
        };
        // Paired with unregisterReceiver in onDestroy; each onCreate registers a new receiver.
        registerReceiver(mReceiver, filter);

        mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(5));
        // Each row shows only the name and icon; mode is read when a row is clicked.
        mAdapter = new CommonAdapter<SportBean>(this, R.layout.item_recycler_main_sport, mList) {
            @Override
            protected void convert(ViewHolder holder, SportBean sportBean, int position) {
                holder.setText(R.id.tv_sport_name, sportBean.name);
                holder.setImageResource(R.id.iv_sport_icon, sportBean.icon);

            }
        };

        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);

        setupView();
    }

    /**
     * Builds one fresh SportBean per array index into a temporary list and resolves each name from
     * resources on every call. It then swaps the contents of mList and notifies the adapter, so a
     * rebuild always yields the same eight rows in array order.
     */
    public void setupView() {
        mList.clear();
        List<SportBean> list = new ArrayList<>();
        for (int i = 0; i < icon.length; i++) {
            SportBean bean = new SportBean();
            bean.icon = icon[i];
            bean.name = getResources().getString(names[i]);
            bean.mode = modes[i];
            list.add(bean);
        }
        mList.addAll(list);
        // Needed because mList was changed in place, and the adapter is not told otherwise.
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        SportBean bean = mList.get(position);
        // Running and walking are recognised by icon resource id, not by mode, so changing these
        // icons changes which sports skip the device check.
        if (R.mipmap.ic_sport_fast_walk == bean.icon || R.mipmap.ic_sport_run2 == bean.icon) {
            showSportDialog(bean.name, bean);
        } else {
            // When this check fails the click is ignored with no message, unlike the connection
            // check below.
            if (!MainFragment.isBandDevice()) {
                return;
            }
            if (!BraceletManager.getManager().isConnected()) {
                ToastUtils.showShort(App.getAPP(), R.string.please_connect_device);
                return;
            }
            showSportDialog(bean.name, bean);
        }
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
        return false;
    }


    /**
     * Builds a confirm dialog titled with the sport name. Cancel only dismisses it, and OK starts
     * SportDetailActivity with the bean, so nothing starts without an explicit confirm.
     */
    private void showSportDialog(String title, final SportBean item) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_message, null);
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setContentView(contentView);
        contentView.findViewById(R.id.dialog_title_layout).setVisibility(View.VISIBLE);
        GillsansTextView tvTitle = contentView.findViewById(R.id.dialog_title);
        GillsansTextView tvMessage = contentView.findViewById(R.id.dialog_msg);
        tvTitle.setText(title);
        tvMessage.setText(R.string.start_sport);
        Button cancelBtn = contentView.findViewById(R.id.dialog_cancel_btn);
        cancelBtn.setText(R.string.cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button okBtn = contentView.findViewById(R.id.dialog_ok_btn);
        okBtn.setText(R.string.confirm);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SportDetailActivity must read the bean back under the key "SportBean".
                startActivity(new Intent(SportActivity.this, SportDetailActivity.class).putExtra("SportBean", item));
                dialog.dismiss();
            }
        });
        // Tapping outside the dialog does not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }
}
