/*
 * Sends each request to the server as a form POST, to the base address plus a path, through one
 * OkHttp client held by a lazily created singleton. The public methods only collect their form
 * fields, several of them starting from userParams, and hand the fields to post. post runs the
 * call in the background and returns to the main thread with either the raw body or a ServerError.
 * Replies that succeed are passed on unparsed, so callers check retCode themselves. getBaseUrl is
 * read on every request, so setBaseUrl changes the address used by later calls.
 */
package com.lanvano.health.android.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanvofen.morellato.m02.App;
import com.lanvofen.morellato.m02.R;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Requests to the app's server. Each call posts a form and hands the JSON body
 * ({"retCode":0,"message":...,"data":...}) as a String to the callback on the main thread; a
 * failed connection or an HTTP error reaches onFail.
 */
public class NetWorkManager {
    private static NetWorkManager instance;
    /**
     * One client serves all calls, so its timeouts and connection pool are shared by every
     * request.
     */
    private final OkHttpClient client = new OkHttpClient();
    private String baseUrl;

    private NetWorkManager() {
        // A call that cannot connect within 15 s, or waits more than 30 s between reads, ends in
        // onFailure and so reaches onFail with code -1.
        client.setConnectTimeout(15, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);
    }

    public static synchronized NetWorkManager getInstance() {
        if (instance == null) {
            instance = new NetWorkManager();
        }
        return instance;
    }

    /**
     * The server's address ends with "/". Until set, it is the server_base_url setting.
     */
    public void setBaseUrl(String url) {
        baseUrl = url;
    }

    public String getBaseUrl() {
        // Falls back on the resource both when no address was set and when setBaseUrl was given
        // null or "", and then keeps that value.
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = App.getAPP().getString(R.string.server_base_url);
        }
        return baseUrl;
    }

    public void login(String account, String password, RequestCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("password", password);
        post("user/login", params, callback);
    }

    public void getUserInfo(Map<String, String> map, RequestCallback callback) {
        post("user/info", map, callback);
    }

    public void update(Map<String, String> params, RequestCallback callback) {
        post("user/update", params, callback);
    }

    public void getVerifyingCode(boolean isEmail, String account, String type, RequestCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("type", type);
        // The same account field carries either an email address or a phone number, and the
        // channel tells the server which one it is.
        params.put("channel", isEmail ? "email" : "sms");
        post("code/send", params, callback);
    }

    public void compareVerifyCode(String account, String code, String type, RequestCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("code", code);
        params.put("type", type);
        post("code/verify", params, callback);
    }

    public void bindDevice(String userid, String mac, String name, String code, RequestCallback callback) {
        // Device calls start from a map that already holds userId, then add their own fields.
        HashMap<String, String> params = userParams(userid);
        params.put("mac", mac);
        params.put("name", name);
        params.put("code", code);
        post("device/bind", params, callback);
    }

    public void unbindDevice(String userid, String sn, RequestCallback callback) {
        HashMap<String, String> params = userParams(userid);
        params.put("sn", sn);
        post("device/unbind", params, callback);
    }

    public void appDealDeviceWechat(String userid, String packageName, String mac, String code, RequestCallback callback) {
        HashMap<String, String> params = userParams(userid);
        params.put("appPackName", packageName);
        params.put("mac", mac);
        params.put("code", code);
        post("device/wechat", params, callback);
    }

    public void checkBandStavaStatus(String userid, RequestCallback callback) {
        post("strava/status", userParams(userid), callback);
    }

    /**
     * The page where the user links the account with Strava.
     */
    public String bandStava(String userid) {
        // Only builds the address and sends nothing. The id is appended as it is: with id 42 the
        // result is the base address followed by web/strava/link?userId=42.
        return getBaseUrl() + "web/strava/link?userId=" + userid;
    }

    public void unBandStavaStatus(String userid, RequestCallback callback) {
        post("strava/unlink", userParams(userid), callback);
    }

    public void queryNewVersion(String packtype, String packageName, String firmwareCode, RequestCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("packtype", packtype);
        params.put("appPackName", packageName);
        params.put("firmwareCode", firmwareCode);
        post("version/firmware", params, callback);
    }

    public void queryMaxVersionCommon(String packtype, RequestCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("packtype", packtype);
        post("version/ui", params, callback);
    }

    public void queryAppVersion(String packageName, RequestCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("appPackName", packageName);
        post("version/app", params, callback);
    }

    /**
     * Each call gets a fresh map, so the callers' puts never affect one another.
     */
    private HashMap<String, String> userParams(String userid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userid);
        return params;
    }

    /**
     * Values that are null are sent as empty fields rather than being left out, so the server
     * always receives every key the caller put.
     */
    private void post(String path, Map<String, String> params, final RequestCallback callback) {
        FormEncodingBuilder body = new FormEncodingBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        // The base address and path are simply joined, which is why the base must end with "/".
        Request request = new Request.Builder().url(getBaseUrl() + path).post(body.build()).build();
        // enqueue returns at once. Both callbacks below run on an OkHttp worker thread, not on the
        // caller's thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // The code -1 marks a failure with no HTTP answer. A missing exception message
                // arrives as the text "null", through String.valueOf.
                fail(callback, -1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read before the status is checked, so for an HTTP error the server's
                // error body becomes the message of the ServerError.
                final String result = response.body().string();
                if (!response.isSuccessful()) {
                    fail(callback, response.code(), result);
                    return;
                }
                // The callback is posted to the main looper so that callers can touch views
                // directly.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result);
                    }
                });
            }
        });
    }

    /**
     * Errors take the same route to the main thread as successes, so a RequestCallback always runs
     * on the main thread.
     */
    private void fail(final RequestCallback callback, final int code, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(new ServerError(code, message));
            }
        });
    }
}
