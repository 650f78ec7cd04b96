// Stand-in for RxTool of the RxTool utility kit. The app uses none of the kit's tools, so init has
// nothing to set up.
package com.tamsiree.rxkit;

import android.content.Context;

public final class RxTool {
    private RxTool() {
    }

    public static void init(Context context) {
    }
}
