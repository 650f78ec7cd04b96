/*
 * Application object for the watch app. Its setup runs only in the process named after the
 * package: logging, the IoT communication layer (which starts MainService once it reports
 * success), the bracelet manager, crash reporting and a replacement font. checkFirmware and
 * checkUI ask the server for a newer firmware or UI package, record it on SoftwareManager, and
 * fetch it into the external cache. A file already on disk is reused. After a delay,
 * showUpdateOtaDialog asks the foreground activity whether to start OtaActivity. getUserDetailInfo
 * loads the profile through parserUserInfo, which saves it, re-binds the last device and may
 * trigger an app update check. Network callbacks and main-thread handler runnables share packtype,
 * uiFile, firmwareFile, otaRun and otaDialog.
 */
package com.lanvofen.morellato.m02;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.multidex.MultiDex;

import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.ota.SoftwareManager;
import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.lanvano.health.android.activity.OtaActivity;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.entity.DeviceBean;
import com.lanvano.health.android.entity.DeviceModelBean;
import com.lanvano.health.android.entity.DeviceSortBean;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.entity.UserDetailBean;
import com.lanvano.health.android.network.NetWorkManager;
import com.lanvano.health.android.service.MainService;
import com.lanvano.health.android.update.AppUpdater;
import com.lanvano.health.android.utils.ActivityCollector;
import com.lanvano.health.android.utils.ActivityCollectorUtils;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.CrashHandler;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvano.health.android.utils.UserTempData;
import com.lanvano.health.android.view.CustomDialog;
import com.lanvano.health.android.view.GillsansTextView;
import com.lanvofen.commcenter.iot.HoinIOT;
import com.lanvofen.commcenter.iot.InitializeListener;
import com.lanvofen.commcenter.utils.SPUtils;
import com.lanvofen.commcenter.utils.downloadutil.MediaUitl;
import com.s1.google.gson.Gson;
import com.s1.google.gson.reflect.TypeToken;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.tamsiree.rxkit.RxTool;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePalApplication;

import pointer.no.nrfota.ota.net.NetUtil;

/**
 * Extends LitePalApplication rather than Application directly, so the LitePal database setup that
 * base class performs runs before the setup in onCreate.
 */
public class App extends LitePalApplication {
    private final String TAG = App.class.getName();

    public static List<Location> latLonList = new ArrayList<>();

    /**
     * Assigned only in the main process. In any other process of the app it stays null.
     */
    public static HoinIOT mHoinIOT;
    /**
     * Set at the start of onCreate in every process, so getAPP returns null only before onCreate
     * has run.
     */
    private static App app;
    /**
     * Created while the Application is constructed, which happens on the main thread, so
     * everything posted here runs on the main thread. That includes runnables posted from the
     * download thread, which is why dialogs can be built from them.
     */
    private Handler mHandler = new Handler();
    /**
     * The target file of the latest UI or firmware download request. Each is set before the
     * download finishes, so showUpdateOtaDialog still checks that the file exists.
     */
    private File uiFile, firmwareFile;
    /**
     * Non-null while an update dialog is open. Every path that would open a dialog checks it
     * first, and the dismiss listener clears it, so at most one dialog is shown at a time.
     */
    CustomDialog otaDialog;

    public static App getAPP() {
        return app;
    }

    /**
     * Device package code. It is filled by checkFirmware and read by getFirmwareDirName and
     * checkUI, so both see the value from the latest checkFirmware call, or the empty string
     * before any call.
     */
    private String packtype = "";

    @Override
    public void onCreate() {
        super.onCreate();


        app = this;
        // Returns the empty string when no running process matches, in which case the comparison
        // below fails and none of the setup runs.
        String currentProcessName = getCurProcessName(this);
        // Application.onCreate runs once in every process the app starts. Services declared in
        // separate processes would otherwise repeat this setup, including starting MainService
        // again.
        if (currentProcessName.equals(getPackageName())) {

            DebugLogger.init(this, BuildConfig.DEBUG, BuildConfig.DEBUG);
            ActivityCollectorUtils.init(this);

            mHoinIOT = HoinIOT.getInstance(getApplicationContext());
            // The service is started only from the success callback, so MainService never runs
            // before the IoT layer has initialized. On failure, only a log line is written.
            mHoinIOT.initialize(new InitializeListener() {
                @Override
                public void onInitializeSuccess() {
                    DebugLogger.d(TAG, "onInitializeSuccess");
                    // From Android O, an app not in the foreground may not call startService, so
                    // the foreground variant is used there. The service then has to call
                    // startForeground promptly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(new Intent(app, MainService.class));
                    } else {
                        startService(new Intent(app, MainService.class));
                    }
                }

                @Override
                public void onInitializeFailure() {
                    DebugLogger.d(TAG, "onInitializeFailure");
                }
            });
            BraceletManager.init(this);

            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
            RxTool.init(this);
            CrashHandler.getInstance().init(this);
            // Only the monospace slot is replaced; the other system typefaces are unchanged.
            replaceSystemDefaultFont(this, "fonts/gillsans.ttf");
        }

    }

    /**
     * Loads the asset font and stores it in the static Typeface.MONOSPACE field, so any view that
     * asks for the monospace typeface afterwards gets this font. Views created earlier keep the
     * typeface they already hold.
     */
    public void replaceSystemDefaultFont(Context context, String fontSrc) {
        Typeface typeface = createTypeface(context, fontSrc);
        replaceTypefaceField("MONOSPACE", typeface);
    }

    private Typeface createTypeface(Context context, String fontSrc) {
        return Typeface.createFromAsset(context.getAssets(), fontSrc);
    }

    /**
     * Writes to a private static field by reflection, which is why the target object passed to set
     * is null. A missing field or denied access is only logged, and the app keeps the system font.
     */
    private void replaceTypefaceField(String fieldName, Object value) {
        try {
            Field defaultField = Typeface.class.getDeclaredField(fieldName);
            defaultField.setAccessible(true);
            defaultField.set(null, value);
            Log.e("Fonttest", "111111");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            Log.e("Fonttest", "2222222");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Log.e("Fonttest", "3333333");
        }

    }

    /**
     * Finds this process's name by scanning the running app processes for the entry whose pid
     * equals our own.
     */
    private String getCurProcessName(Context context) {
        int myPid = android.os.Process.myPid();
        Iterator iterator = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningAppProcesses().iterator();
        while (iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo processInfo = (ActivityManager.RunningAppProcessInfo) iterator
                    .next();
            if (processInfo.pid == myPid)
                return processInfo.processName;
        }
        return "";
    }

    /**
     * For example, packtype "A1" gives "watch_firmware_A1". With an empty packtype the directory
     * is just "watch_firmware_".
     */
    public String getFirmwareDirName() {
        return "watch_firmware_" + packtype;

    }

    /**
     * Does nothing until SoftwareManager holds the device's software info, because the current
     * firmware code sent in the query comes from it. The query also carries packtype and the
     * package name.
     */
    public void checkFirmware() {

        if (SoftwareManager.getManager().getDeviceSoftwareInfo() == null) {
            return;
        }

        packtype = ContextUtil.getBraceletCode();

        DebugLogger.d("OTATEST", "packtype=" + packtype + ";FirmwareCode=" + SoftwareManager.getManager().getDeviceSoftwareInfo().getFirmwareCode());

        NetWorkManager.getInstance().queryNewVersion(packtype, getPackageName(), String.valueOf(SoftwareManager.getManager().getDeviceSoftwareInfo().getFirmwareCode())
                , new RequestCallback() {


                    @Override
                    public void onSuccess(Object o) {
                        // instanceof is already false for null, so any non-string result,
                        // including null, is ignored.
                        if (o != null && o instanceof String) {
                            try {
                                DebugLogger.d("OTATEST",(String) o);
                                JSONObject jsonObject = new JSONObject((String) o);
                                // Proceeds only on retCode 0. A missing data, version or pack_path
                                // key ends the check silently, with no broadcast.
                                if (jsonObject.has("retCode") && jsonObject.getInt("retCode") == 0) {

                                    if (jsonObject.has("data")) {
                                        JSONObject data = jsonObject.getJSONObject("data");

                                        if (data.has("version") && data.has("pack_path")) {

                                            //检查是否有新版本
                                            String newVersion = data.optString("version");


                                            // The broadcast is sent whenever both keys are
                                            // present. isUpdate is true for a non-empty version;
                                            // an empty version means nothing newer is offered.
                                            Intent intent = new Intent("com.lanvofen.morellato.androd.update");
                                            if (newVersion.length() > 0) {

                                                String pack_path = data.optString("pack_path");
                                                // Stored before the download starts, so the version
                                                // code is available when the dialog later passes it
                                                // to OtaActivity.
                                                SoftwareManager.getManager().setLastFirmware(SoftwareManager.parserFromService(false,newVersion));
                                                downLoadFirmware(pack_path, newVersion,false);
                                                intent.putExtra("isUpdate", true);
                                            } else {
                                                intent.putExtra("isUpdate", false);
                                            }
                                            sendBroadcast(intent);
                                        }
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

    Runnable otaRun;
    /**
     * Delay of 3000 ms before the update dialog appears, so it follows any screen that is still
     * opening.
     */
    final int SHOW_OTA_DIALOG_DELAY = 3000;

    /**
     * Shared by both update kinds: isUI picks which field records the file and which dialog text
     * and update flag are used later. An empty path returns before anything is recorded.
     */
    private void downLoadFirmware(String path, String newVersion, boolean isUI) {
        if (TextUtils.isEmpty(path))
            return;

         File  firmwareDir = new File(getExternalCacheDir(), getFirmwareDirName());
        // mkdir creates only the last directory level, and its result is ignored. If the directory
        // is missing, the stream open below throws on the download thread.
        firmwareDir.mkdir();

        // The local name is taken from the download path, so a new version served under a new file
        // name gets a fresh file. A repeated name reuses what is on disk.
        File file = new File(firmwareDir, MediaUitl.getFileName(path));
        if (isUI) {
            uiFile = file;
        } else {
            firmwareFile = file;
        }

        // A non-empty file under the expected name is treated as already downloaded. No request is
        // made; the dialog is only scheduled.
        if (file != null && file.exists() && file.length() > 0) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // The dialog needs an activity window, so with nothing in the foreground the
                    // offer is dropped until the next check.
                    if (ActivityCollector.getActivity() == null) {
                        return;
                    }
                    if (otaDialog == null) {
                        showUpdateOtaDialog(ActivityCollector.getActivity(), isUI);
                    }
                }
            }, SHOW_OTA_DIALOG_DELAY);
        } else {
            // The download runs on its own thread. onFailure is empty, so a network error produces
            // no dialog and no message.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    NetUtil.downLoadFirmware(path, new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {

                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            // Only HTTP 200 writes the file. Any other status is ignored, and the
                            // previous file, if any, stays as it was.
                            if (response.code() == 200) {
                                // Written beside the file and renamed once whole, so an
                                // interrupted download is never taken for the firmware.
                                File part = new File(file.getPath() + ".part");
                                // try-with-resources closes both streams even when a read or write
                                // throws. The exception then leaves the partial file behind
                                // without renaming it.
                                try (InputStream inStream = response.body().byteStream();
                                     FileOutputStream fs = new FileOutputStream(part)) {
                                    byte[] buffer = new byte[1024];
                                    int byteread = 0;
                                    while ((byteread = inStream.read(buffer)) != -1) {
                                        fs.write(buffer, 0, byteread);
                                    }
                                    fs.flush();
                                }
                                // The final name appears only after the whole body is written,
                                // which is what the length check in the cached branch relies on.
                                part.renameTo(file);

                                // Kept in a field so that showUpdateOtaDialog can cancel this
                                // pending run when it is called directly before the delay ends.
                                otaRun = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (otaDialog == null) {
                                            showUpdateOtaDialog(ActivityCollector.getActivity(), isUI);

                                        }
                                    }
                                };
                                // Although this line runs on the download thread, the Handler
                                // belongs to the main looper, so the runnable runs on the main
                                // thread after 3000 ms.
                                mHandler.postDelayed(otaRun, SHOW_OTA_DIALOG_DELAY);
                            }
                        }
                    });
                }
            }).start();

        }
    }

    /**
     * Returns false when there is no activity, no pending update of this kind, or no file on disk.
     * In the UI case, each of these also shows the already-newest toast. Otherwise it builds the
     * dialog and returns true.
     */
    public boolean showUpdateOtaDialog(final Activity context, boolean isUI) {
        // Cancels a delayed dialog still waiting from downLoadFirmware, so a direct call and the
        // timer do not both open one.
        if (otaRun != null) {
            mHandler.removeCallbacks(otaRun);
        }

        if (context == null) {
            if (isUI) {
                ToastUtils.showShort(getContext(), R.string.setting_softversion_new);
            }

            return false;
        }

        SoftwareManager manager = SoftwareManager.getManager();
        // The UI and firmware flags are kept separately by SoftwareManager, so each kind is
        // offered only when its own flag is set.
        boolean update = isUI ? manager.isNeedUpdateUI() : manager.isNeedUpdate();
        if (update) {
            File file;
            if (isUI) {
                file = uiFile;
            } else {
                file = firmwareFile;
            }
            if (file == null || !file.exists()) {
                if (isUI) {
                    ToastUtils.showShort(getContext(), R.string.setting_softversion_new);
                }

                return false;
            }
            // Integer division gives whole kilobytes; for example, 150000 bytes gives 146.
            long len = file.length() / 1024;

            View view = LayoutInflater.from(context).inflate(R.layout.dialog_message, null);
            otaDialog = new CustomDialog(context);
            otaDialog.setContentView(view);

            view.findViewById(R.id.dialog_title_layout).setVisibility(View.VISIBLE);

            GillsansTextView mTvTitle = view.findViewById(R.id.dialog_title);
            GillsansTextView mTvMessage = view.findViewById(R.id.dialog_msg);
            mTvTitle.setText(R.string.ota_update);
            // The kilobyte count fills the placeholder of the chosen message string.
            mTvMessage.setText(getString(isUI ? R.string.sure_to_ota_ui : R.string.sure_to_ota, String.valueOf(len)));

            Button dialogCancelBtn = view.findViewById(R.id.dialog_cancel_btn);
            dialogCancelBtn.setText(R.string.next_todo);
            dialogCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (otaDialog != null) {
                        otaDialog.dismiss();
                    }
                }
            });
            Button mBtnOk = view.findViewById(R.id.dialog_ok_btn);
            mBtnOk.setText(R.string.update_now);
            mBtnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The battery check applies whenever a firmware update is pending, even when
                    // this dialog is offering a UI update. Below 10, a toast is shown and the
                    // dialog stays open.
                    if (SoftwareManager.getManager().isNeedUpdate()) {
                        if (BraceletManager.getManager().getBattery() < 10) {
                            ToastUtils.showShort(getApplicationContext(), R.string.battery_low);
                            return;
                        }
                    }
                    // Stays empty when no latest firmware was recorded, for example in the UI
                    // flow, which records UI info instead.
                    String lastVersionCode = "";
                    if (SoftwareManager.getManager().getLastFirmware() != null) {
                        lastVersionCode = SoftwareManager.getManager().getLastFirmware().getVersionCode();
                    }

                    // startActivity is called on the Application here, not on the activity, so
                    // FLAG_ACTIVITY_NEW_TASK is needed to launch outside an activity context.
                    startActivity(new Intent(context, OtaActivity.class).putExtra("versionCode", lastVersionCode).putExtra("isUI", isUI)
                            .putExtra("filePath", file != null ? file.getPath() : "")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    otaDialog.dismiss();
                }
            });
            // Only the two buttons close the dialog; touching outside it does nothing.
            otaDialog.setCanceledOnTouchOutside(false);


            // Clearing the field on every kind of dismissal is what allows later checks to open a
            // new dialog.
            otaDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    otaDialog = null;
                }
            });
            // Showing a dialog on a finishing activity would fail with a window error, so the
            // dialog is discarded instead and the field cleared.
            if (!context.isFinishing()) {
                otaDialog.show();
            } else {
                otaDialog = null;
            }

        } else {
            if (isUI) {
                ToastUtils.showShort(getContext(), R.string.setting_softversion_new);
            }
            return false;
        }

        return true;
    }

    /**
     * Without a stored serial number there is no user to ask for, so nothing is requested.
     */
    public void getUserDetailInfo() {
        if (TextUtils.isEmpty(UserBean.getInstance().sn)) {
            return;
        }
        DebugLogger.i(TAG, "getUserDetailInfo start");
        HashMap<String, String> map = new HashMap<>();
        map.put("curSn", UserBean.getInstance().sn);
        map.put("appPackName", getPackageName());


        NetWorkManager.getInstance().getUserInfo(map, new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                boolean isSuc = false;
                if (o instanceof String) {
                    String result = (String) o;
                    isSuc = parserUserInfo(result);
                }
                // The user-info broadcast goes out only when parserUserInfo returned true, that
                // is, retCode was "0" and no exception was thrown.
                if (isSuc) {
                    Intent intent = new Intent("ferace_action_user_info_change");
                    sendBroadcast(intent);
                }
            }

            @Override
            public void onFail(ServerError serverError) {

            }
        });
    }

    /**
     * optString turns a numeric retCode 0 into "0", so numeric and string codes both pass. Any
     * exception, including a missing data object or malformed Gson input, is caught and returns
     * false. Steps already done before it, such as saving local_sn, are kept.
     */
    private boolean parserUserInfo(String detailData) {
        boolean result = false;
        try {
            Gson gson = new Gson();
            JSONObject jsonObject = new JSONObject(detailData);
            DebugLogger.d("getUserDetailInfo", jsonObject.toString());
            String resultCode = jsonObject.optString("retCode");
            if ("0".equals(resultCode)) {
                UserDetailBean bean = null;
                SPUtils.setStringValue(getApplicationContext(), "local_sn", UserBean.getInstance().sn);
                JSONObject data = jsonObject.getJSONObject("data");
                if (data != null) {
                    bean = new UserDetailBean();
                    bean.sn = UserBean.getInstance().sn;
                    bean.userId = data.optString("userId");
                    bean.mobileNo = data.optString("mobileNo");
                    DebugLogger.i(TAG, "MobileNo:" + bean.mobileNo);
                    bean.nickName = data.optString("nickName");
                    bean.photoId = data.optString("photoId");
                    bean.height = data.optString("height");
                    bean.sex = data.optString("sex");
                    bean.cityId = data.optString("cityId");
                    bean.weight = data.optString("weight");
                    bean.stepLen = data.optString("steplen");
                    bean.signature = data.optString("signature");
                    bean.birthday = data.optString("birthday");
                    bean.email = data.optString("email");
                    Settings.bracelet().putString("key_last_login_head", bean.photoId);


                    // The sorted device list is also persisted, because checkDeviceIsBond falls
                    // back to the persisted copy when a later profile has no list.
                    if (!data.isNull("list")) {
                        List<DeviceSortBean> sortBeans = gson.fromJson(data.getString("list"), new TypeToken<List<DeviceSortBean>>() {
                        }.getType());
                        if (sortBeans != null && sortBeans.size() > 0) {
                            bean.deviceSortList.addAll(sortBeans);
                            Settings.bracelet().putObject("key bracelet_device_list", sortBeans);
                        }
                    }

                    List<DeviceBean> deviceBeanList = parserDeviceList(gson, data.optString("deviceList"), bean);
                    if (deviceBeanList != null) {
                        bean.deviceList.addAll(deviceBeanList);
                    }
                    String interestBeans = data.optString("interestList");
                    if (!TextUtils.isEmpty(interestBeans)) {
                        List<String> interests = gson.fromJson(interestBeans, new TypeToken<List<String>>() {
                        }.getType());
                        if (interests != null) {
                            bean.interestList.addAll(interests);
                        }
                    }

                    // Only the first OAuth entry is read. Its thirdPartyDetail field holds JSON as
                    // a string, so it is parsed a second time, and the result replaces jsonObject.
                    if (!data.isNull("userOauthList")) {
                        String oauthListStr = data.optString("userOauthList");
                        if (!TextUtils.isEmpty(oauthListStr)) {
                            JSONArray oauthList = new JSONArray(oauthListStr);
                            if (oauthList.length() > 0) {
                                JSONObject firstOauth = (JSONObject) oauthList.get(0);
                                String thirdPartyDetailStr = firstOauth.optString("thirdPartyDetail");
                                if (!TextUtils.isEmpty(thirdPartyDetailStr)) {
                                    jsonObject = new JSONObject(thirdPartyDetailStr);
                                    bean.oauthName = jsonObject.optString("oauthName");
                                    bean.nicknameWx = jsonObject.optString("nickname");
                                    bean.oauthId = jsonObject.optString("openid");
                                    DebugLogger.i(TAG, "bean.oauthName:" + bean.oauthName);
                                    DebugLogger.i(TAG, "bean.nicknameWx:" + bean.nicknameWx);
                                }
                            }
                        }

                    }
                }
                // The same bean is loaded into the UserBean singleton, cached, and saved with the
                // auto-login flag, so the next launch can restore the session.
                UserBean.getInstance().init(bean);
                UserTempData.cacheUserBean(getApplicationContext(), bean);
                Settings.bracelet().putObject("key_last_login_lin_info", UserBean.getInstance());
                SPUtils.setBooleanValue(getApplicationContext(), "auto_login", true);

                checkDeviceIsBond(bean);

                // The app update check runs only when the stored last-check value differs from the
                // string DateUtils.getSystemDataATime returns now.
                String lastCheck = Settings.bracelet().getString("key_last_check_upgrade", "");
                if (!DateUtils.getSystemDataATime().equals(lastCheck)) {
                    AppUpdater.getAppUpdater().checkUpGrade(ActivityCollector.getActivity(), false);
                }
                result = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null for an empty string, otherwise the parsed list, which may be empty. It also
     * stores the QR code of the first device whose androidonlymark equals the last connected MAC.
     */
    private List<DeviceBean> parserDeviceList(Gson gson, String deviceList, UserDetailBean bean) {
        if (!TextUtils.isEmpty(deviceList)) {
            List<DeviceBean> deviceBeans = gson.fromJson(deviceList, new TypeToken<List<DeviceBean>>() {
            }.getType());
            if (deviceBeans != null && deviceBeans.size() > 0) {
                String latest_connected_mac = Settings.bracelet().getString("key_latst_connected_mac", "");
                if (!TextUtils.isEmpty(latest_connected_mac)) {
                    for (DeviceBean deviceBean : deviceBeans) {
                        if (latest_connected_mac.equals(deviceBean.androidonlymark)) {
                            Settings.bracelet().putString("key_wechat_sports", deviceBean.wxqrcode);
                            break;
                        }
                    }
                }
            }
            return deviceBeans;
        }
        return null;
    }


    /**
     * The bind flag is stored under the MAC address itself and defaults to true. The method goes
     * on only when false has been saved for that MAC and a last device name is known.
     */
    private void checkDeviceIsBond(UserDetailBean bean) {
        String latest_connected_name = Settings.bracelet().getString("key_latst_connected_name", "");

        String latest_connected_mac = Settings.bracelet().getString("key_latst_connected_mac", "");

        boolean isBind = Settings.bracelet().getBoolean(
                latest_connected_mac, true);
        if (isBind)
            return;

        if (!TextUtils.isEmpty(latest_connected_name)) {
            List<DeviceSortBean> deviceSortList = bean.deviceSortList;
            String bond_name = null;
            String code = null;
            // Falls back to the list persisted by parserUserInfo when the new profile carried
            // none.
            if (deviceSortList == null || deviceSortList.size() == 0) {
                deviceSortList = (List<DeviceSortBean>) Settings.bracelet().getObject("key bracelet_device_list");
            }
            if (deviceSortList != null) {
                // The labeled break leaves both loops at the first model whose Bluetooth name
                // matches.
                for_A:
                for (DeviceSortBean sortBean : deviceSortList) {
                    for (DeviceModelBean modelBean : sortBean.list) {
                        if (latest_connected_name.equals(modelBean.bloothname)) {
                            bond_name = modelBean.bloothname;
                            code = modelBean.code;
                            break for_A;
                        }
                    }
                }
            }
            // Binding needs a model code and a network connection; otherwise nothing is sent and
            // the flag stays false for the next profile load.
            if (!TextUtils.isEmpty(code) && ContextUtil.isNetworkAvailable(getApplicationContext())) {
                Settings.bracelet().putString("key_bracelet_code", code);
                NetWorkManager.getInstance().bindDevice(UserBean.getInstance().userid, latest_connected_mac, bond_name, code,
                        new RequestCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                DebugLogger.d(TAG, "rquesteBindHttp o=" + o);
                                if (o instanceof String) {
                                    try {
                                        String s = (String) o;
                                        JSONObject jsonObject = new JSONObject(s);
                                        String resultCode = jsonObject.optString("retCode");
                                        String msg = jsonObject.optString("message");
                                        if ("0".equals(resultCode)) {


                                            // On retCode "0", the devices returned by the server
                                            // are appended to the in-memory UserBean list; nothing
                                            // is persisted here.
                                            String str = jsonObject.optString("data");
                                            if (!TextUtils.isEmpty(str)) {
                                                Gson gson = new Gson();
                                                List<DeviceBean> deviceBeanList = gson.fromJson(str, new TypeToken<List<DeviceBean>>() {
                                                }.getType());
                                                UserBean.getInstance().deviceList.addAll(deviceBeanList);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onFail(ServerError serverError) {

                            }
                        });
            }
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Drops the bracelet connection when the platform calls onTerminate.
        BraceletManager.getManager().disconnect();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex loads the secondary dex files here, before onCreate, so that classes outside
        // the primary dex are available to the setup above.
        MultiDex.install(this);
    }


    /**
     * Unlike checkFirmware, this does not check for device info and sends no broadcast. It uses
     * whatever packtype the latest checkFirmware stored.
     */
    public void checkUI() {

        NetWorkManager.getInstance().queryMaxVersionCommon( packtype, new RequestCallback() {


            @Override
            public void onSuccess(Object o) {
                if (o != null && o instanceof String) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) o);

                        if (jsonObject.has("retCode") && jsonObject.getInt("retCode") == 0) {

                            if (jsonObject.has("data")) {
                                JSONObject data = jsonObject.getJSONObject("data");

                                if (data.has("uiversion") && data.has("uiurl")) {
                                    //检查是否有新版本

                                    String newVersion = data.optString("uiversion");

                                    // A non-empty uiversion records the UI info before the
                                    // download, in the same order as the firmware flow. An empty
                                    // one leaves everything unchanged.
                                    if (newVersion.length() > 0) {

                                        String pack_path = data.optString("uiurl");
                                        SoftwareManager.getManager().setLastUiSoftwareInfo(SoftwareManager.parserFromService(true,newVersion));
                                        downLoadFirmware(pack_path, newVersion, true);
                                    }
                                }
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
}
