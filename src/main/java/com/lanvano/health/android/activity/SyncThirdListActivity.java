/*
 * Lists third-party apps the data can be synced to. Tapping the Strava entry opens
 * SyncStravaActivity, which manages that link.
 */
package com.lanvano.health.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanvano.health.android.BaseActivity;
import com.lanvofen.morellato.m02.R;

public class SyncThirdListActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_syc_third_list);
        initTitleBar(R.string.sync_to_third_app);
        findViewById(R.id.strava_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SyncThirdListActivity.this,SyncStravaActivity.class));

            }
        });

    }
}
