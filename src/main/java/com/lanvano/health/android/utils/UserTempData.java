package com.lanvano.health.android.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.entity.UserDetailBean;

/**
 * Keeps the last account details and session on the phone, as JSON in SharedPreferences
 * "user_temp_data".
 */
public class UserTempData {
    private static final String NAME = "user_temp_data";

    public static void cacheUserBean(Context context, UserDetailBean bean) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
                .putString("user_detail", new Gson().toJson(bean)).apply();
    }

    /**
     * Caches the current session, UserBean's values as they are now.
     */
    public static void cacheUserBean(Context context) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
                .putString("user", new Gson().toJson(UserBean.getInstance())).apply();
    }

    /**
     * Puts the cached session's sn and user id back into UserBean.
     */
    public static void restoreUserBean(Context context) {
        UserBean cached = new Gson().fromJson(context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
                .getString("user", "{}"), UserBean.class);
        UserBean.getInstance().sn = cached.sn;
        UserBean.getInstance().userid = cached.userid;
    }
}
