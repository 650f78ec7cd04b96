// Stand-in for RxTool of the RxTool utility kit: init keeps the application context for the kit.
package com.tamsiree.rxkit;

import android.content.Context;

public final class RxTool {
    private static Context sContext;

    private RxTool() {
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
