/*
 * Shows toasts from anywhere a Context is at hand: the resource and text variants pass straight to
 * Toast.makeText with a short or long duration, and toastMessage builds its own centred view of an
 * icon over white text.
 */
package com.lanvano.health.android.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtils {

    /**
     * duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG, as showShort and showLong pass it.
     */
    public static void show(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    public static void showShort(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, int resId) {
        show(context, resId, Toast.LENGTH_LONG);
    }

    public static void showLong(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Reports that something went well (a command sent, a change saved).
     */
    public static void showSuccShort(Context context, int resId) {
        // Looks exactly like showShort; only the name marks the message as a success.
        showShort(context, resId);
    }

    /**
     * A centred toast with an icon above the message.
     */
    public static void toastMessage(Context context, int resId, int iconId) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 16dp of padding on each side, e.g. 48px at density 3.
        int padding = DensityUtil.dip2px(context, 16);
        layout.setPadding(padding, padding, padding, padding);
        // Black with alpha 0xCC, about 80% opaque, so the screen shows faintly through.
        layout.setBackgroundColor(0xCC000000);
        ImageView icon = new ImageView(context);
        icon.setImageResource(iconId);
        layout.addView(icon);
        TextView text = new TextView(context);
        text.setText(resId);
        text.setTextColor(0xFFFFFFFF);
        layout.addView(text);
        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
