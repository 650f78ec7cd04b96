/*
 * Shows whether the signed-in user's account is linked to Strava and lets the user toggle it. On
 * each resume the server is asked for the link state, whose "data" string is stored in state and
 * sets the button text. A click then uses state: "1" sends an unlink request, and "0" opens
 * WebViewActivity with a link URL from NetWorkManager. Until a status reply succeeds, state is
 * null and clicks do nothing.
 */
package com.lanvano.health.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.network.NetWorkManager;
import com.lanvano.health.android.utils.DialogUtil;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvano.health.android.view.GillsansTextView;
import com.lanvofen.morellato.m02.R;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncStravaActivity extends BaseActivity {
    /**
     * Kept as the server sends it; only "1" and "0" change the button text or the click behaviour.
     */
    private String state;
    private Button btnConn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_strava);
        setStatusBarHeight();
        GillsansTextView titleName = findViewById(R.id.title_tv);
        titleName.setText(R.string.sync_to_strava);
        btnConn = findViewById(R.id.conn_btn);
        btnConn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("1".equals(state)) {
                    unBandStrava();
                } else if ("0".equals(state)) {
                    bandStrava();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume, so returning from the web page shows the current link state.
        updateStavaStatus();
    }

    /**
     * 检查Strava关联状态
     */
    private void updateStavaStatus() {
        NetWorkManager.getInstance().checkBandStavaStatus(UserBean.getInstance().userid, new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                // Only string replies with retCode 0 are used. Other codes, JSON errors and
                // failures leave state and the button as they were.
                if (o != null && o instanceof String) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) o);
                        int retCode = jsonObject.getInt("retCode");
                        if (retCode == 0) {
                            state = jsonObject.optString("data");
                            if ("1".equals(state)) {
                                btnConn.setText(R.string.disconnect);
                            } else if ("0".equals(state)) {
                                btnConn.setText(R.string.connect);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(ServerError serverError) {

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result code of 100 shows the success toast; other results do nothing.
        if (resultCode == 100) {
            ToastUtils.showShort(getApplicationContext(), R.string.bind_succ);
        }
    }

    private void bandStrava() {
        // Closes any open progress dialog before the web page opens.
        DialogUtil.closeProgress();
        String url = NetWorkManager.getInstance().bandStava(UserBean.getInstance().userid);
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", getString(R.string.sync_to_strava));
        intent.putExtra("url", url);
        startActivity(intent);

    }

    /**
     * 解除绑定
     */
    private void unBandStrava() {
        // Stays visible until either callback closes it.
        DialogUtil.showProgress(this, R.string.loading);
        NetWorkManager.getInstance().unBandStavaStatus(UserBean.getInstance().userid, new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                DialogUtil.closeProgress();
                if (o != null && o instanceof String) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) o);
                        int retCode = jsonObject.getInt("retCode");
                        if (retCode == 0) {
                            // Updated locally without asking the server again, so the next click
                            // starts linking.
                            state = "0";
                            btnConn.setText(R.string.connect);
                            ToastUtils.showSuccShort(getApplicationContext(), R.string.unbind_succ);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(ServerError serverError) {
                DialogUtil.closeProgress();
            }
        });

    }
}
