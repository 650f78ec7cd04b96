/*
 * Sends a firmware or UI image to the connected bracelet and shows progress until the transfer
 * ends. onCreate reads the file path, version and isUI flag from the intent. bindService then
 * registers this activity for progress reports and starts the transfer. A zip path goes through
 * nordicDfu; any other file is read whole into memory, optionally passed through decrypt, and
 * handed to setOtaFile. Reports arrive in onOtaUpdateReceived, which updates the progress circle
 * and status and closes the screen three seconds after success or failure. From onCreate until
 * onDestroy, NotificationService.isReceiveNotice is false.
 */
package com.lanvano.health.android.activity;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.OtaMode;
import com.android.lanvofen.blecorelib.ota.SoftwareManager;
import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.notice.NotificationService;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.view.CircleProgressBar;
import com.lanvano.health.android.view.GillsansTextView;
import com.lanvofen.morellato.m02.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * ota升级页面
 *
 */

public class OtaActivity extends BaseActivity {

    private String filePath;
    private String versionCode;
    //true表示是检查UI更新，false表示检查固件更新
    private boolean isUI;
    private File firmwareFile;
    /**
     * Static, so it can be read without an instance. It is set true only when a zip transfer
     * starts through nordicDfu, and cleared in onCreate and in finishActivity.
     */
    public static boolean isDfuMode = false;
    //测试固件索引
    private int mBinFileIndex = 0;
    private CircleProgressBar progress;
    private GillsansTextView tvPercent;
    private ImageView ivIcon;
    private GillsansTextView tvStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ota);
        setStatusBarHeight();
        isDfuMode = false;
        versionCode = getIntent().getStringExtra("versionCode");
        filePath = getIntent().getStringExtra("filePath");
        isUI = getIntent().getBooleanExtra("isUI", false);
        if (!TextUtils.isEmpty(filePath)) {
            firmwareFile = new File(filePath);
        }
        // bindService runs before the views are looked up, so they are still null here. That is
        // why a read failure is posted to the decor view instead of being reported directly.
        bindService();
        progress = findViewById(R.id.progress);
        tvPercent = findViewById(R.id.percent_tv);
        ivIcon = findViewById(R.id.icon_iv);
        tvStatus = findViewById(R.id.status_tv);
        //忽略显示手机消息
        NotificationService.isReceiveNotice = false;
    }

    /**
     * Reads the chosen source into one byte array in 1024-byte chunks until read returns a
     * negative count. Any IOException is printed and null is returned, which bindService treats as
     * a failed update.
     */
    private byte[] readBinary() {
        byte[] res = null;
        try {
            InputStream stream;
            if (mBinFileIndex == 1){
                stream = getResources().openRawResource(R.raw.h108c_136);
            }else if (mBinFileIndex == 2){
                String path = Environment.getExternalStorageDirectory().getPath() + File.separator + "ferace_ota.bin";
                firmwareFile = new File(path);
                stream = new FileInputStream(firmwareFile);
            }else {
                stream = new FileInputStream(firmwareFile);
            }
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len = -1;
            while (true) {
                len = stream.read(buf, 0, buf.length);
                if (len < 0) {
                    break;
                }
                outputStream.write(buf, 0, len);
            }
            stream.close();
            res = outputStream.toByteArray();
            DebugLogger.i(TAG, "Binary data size : " + res.length);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in bindService, so this activity gets no further progress
        // calls after it is destroyed.
        unbindService();
        NotificationService.isReceiveNotice = true;
    }

    private void bindService() {
        // Registration happens before any transfer is started, so reports from that transfer reach
        // onOtaUpdateReceived.
        BraceletManager.getManager().addCallback("onOtaUpdateReceived", this);
        if (BraceletManager.getManager().getCmdSender() != null) {
            if (ContextUtil.isZipFile(filePath)) {
                isDfuMode = true;
                BraceletManager.getManager().getCmdSender().nordicDfu(filePath);
            } else {
                boolean isNeedDecode = false;
                try {
                    // Whether to decode depends on the latest UI or firmware entry from
                    // SoftwareManager. If that lookup throws, isNeedDecode stays false and the
                    // bytes are sent as read.
                    isNeedDecode = (isUI ? SoftwareManager.getManager().getLastUiSoftwareInfo() : SoftwareManager.getManager().getLastFirmware()).isNeedDecode();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                byte[] binary = readBinary();
                // A file that cannot be read fails the update before anything is sent, shown once
                // the screen's views are set up.
                if (binary == null) {
                    getWindow().getDecorView().post(new Runnable() {
                        @Override
                        public void run() {
                            onOtaUpdateReceived(OtaMode.FAIL, 0);
                        }
                    });
                    return;
                }
                BraceletManager.getManager().getCmdSender().setOtaFile(isNeedDecode ? decrypt(binary) : binary);
            }
        }
    }

    private void unbindService() {
        BraceletManager.getManager().removeCallback("onOtaUpdateReceived", this);
    }

    /**
     * Can be called off the main thread, so all view changes are posted with runOnUiThread. The
     * bar receives percent truncated to int, so 42.7 sets 42, while the text shows it through
     * getXiaoshu2String. Every mode other than START, PROGRESS or FINISH is shown as a failure.
     */
    public void onOtaUpdateReceived(final OtaMode mode, final float percent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mode == OtaMode.START) {
                    tvPercent.setText(ContextUtil.getXiaoshu2String(percent) + "%");
                    tvStatus.setText(R.string.sending_wait);
                    progress.setMaxProgress(100);
                } else if (mode == OtaMode.PROGRESS) {
                    tvPercent.setText(ContextUtil.getXiaoshu2String(percent) + "%");
                    tvStatus.setText(R.string.waiting_update);
                    progress.setProgress((int) percent);
                } else if (mode == OtaMode.FINISH) {
                    tvPercent.setVisibility(View.GONE);
                    ivIcon.setImageResource(R.mipmap.ic_ota_succ);
                    tvStatus.setText(R.string.update_succ);
                    finishActivity();
                } else {
                    tvPercent.setVisibility(View.GONE);
                    ivIcon.setImageResource(R.mipmap.ic_ota_fail);
                    tvStatus.setText(R.string.update_fail);
                    finishActivity();
                }
            }
        });
    }

    /**
     * Clears the DFU flag at once but waits 3000 ms before finishing, so the result icon and text
     * stay on screen.
     */
    private void finishActivity() {
        isDfuMode = false;
        tvPercent.postDelayed(new Runnable() {
            @Override
            public void run() {
                OtaActivity.this.finish();
            }
        }, 3000);
    }

    /**
     * Decodes in place and returns the same array. Each byte has 100 subtracted, wrapping as a
     * byte, and is then bit-inverted. For example, 110 becomes 10, whose inverse is 245, stored as
     * byte -11.
     */
    public static byte[] decrypt(byte[] in) {
        for (int i = 0; i < in.length; i++) {
            byte value = in[i];
            value -= 100;
            //位反
            value = (byte) (~value & 255);
            in[i] = value;
        }
        return in;
    }

}
