package com.lanvano.health.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.entity.UserBean;
import com.lanvofen.morellato.m02.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Small helpers about the phone, the app and how values are shown.
 */
public class ContextUtil {

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isZh(Context context) {
        return "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    public static void hideSoftKeyBroad(Context context, EditText editText) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * The model code of the bound bracelet: the one stored when it was bound, else the code of
     * the model named like the last connected bracelet, else "".
     */
    public static String getBraceletCode() {
        String code = Settings.bracelet().getString("key_bracelet_code", "");
        if (TextUtils.isEmpty(code)) {
            code = UserBean.getInstance().getCurBraceletCode(Settings.bracelet().getString("key_latst_connected_name", ""));
        }
        return code == null ? "" : code;
    }

    /**
     * A distance in metres as value and unit, in km with two decimals: 5234 gives {"5.23", "km"}.
     */
    public static String[] getDistanceValueUnit(Context context, int distance) {
        return new String[]{String.format(Locale.ENGLISH, "%.2f", distance / 1000f), context.getString(R.string.km)};
    }

    /**
     * A distance in metres as one text, e.g. "5.23km".
     */
    public static String getDistanceString2(Context context, int distance) {
        String[] valueUnit = getDistanceValueUnit(context, distance);
        return valueUnit[0] + valueUnit[1];
    }

    /**
     * Two decimals: 12.345 gives "12.35".
     */
    public static String getXiaoshu2String(float value) {
        return String.format(Locale.ENGLISH, "%.2f", value);
    }

    /**
     * Hides the middle of a phone number: 13812345678 gives 138****5678. Numbers of seven digits
     * or fewer are shown as they are.
     */
    public static String getPhoneNumber(String phone) {
        if (phone == null || phone.length() <= 7) {
            return phone;
        }
        StringBuilder builder = new StringBuilder(phone.substring(0, 3));
        for (int i = 7; i < phone.length(); i++) {
            builder.append('*');
        }
        return builder.append(phone.substring(phone.length() - 4)).toString();
    }

    /**
     * Hides the name of an address but its first two characters: abcdef@mail.com gives
     * ab****@mail.com; a name of two characters or fewer keeps only its first.
     */
    public static String getEmail(String email) {
        int at = email.indexOf('@');
        if (at < 0) {
            return email;
        }
        int shown = at > 2 ? 2 : Math.min(at, 1);
        StringBuilder builder = new StringBuilder(email.substring(0, shown));
        for (int i = shown; i < at; i++) {
            builder.append('*');
        }
        return builder.append(email.substring(at)).toString();
    }

    /**
     * True when the file starts with the zip signature PK\3\4 (a DFU package), false when it
     * does not or cannot be read.
     */
    public static boolean isZipFile(String path) {
        byte[] head = new byte[4];
        try {
            InputStream in = new FileInputStream(path);
            int read = in.read(head);
            in.close();
            return read == 4 && head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4;
        } catch (IOException e) {
            return false;
        }
    }
}
