package com.lanvano.health.android.utils;

import android.content.Context;

public class DensityUtil {

    /**
     * dp to pixels, rounded: 10dp is 30px at density 3.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
