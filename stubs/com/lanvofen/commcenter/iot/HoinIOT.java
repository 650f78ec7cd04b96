// Stand-in for HoinIOT, the maker's IoT service client. This stand-in has no service behind it and
// keeps no session: initialize reports success at once, logout has nothing to end.
package com.lanvofen.commcenter.iot;

import android.content.Context;

public class HoinIOT {
    private static final HoinIOT INSTANCE = new HoinIOT();

    private HoinIOT() {
    }

    public static HoinIOT getInstance(Context context) {
        return INSTANCE;
    }

    public void initialize(InitializeListener listener) {
        listener.onInitializeSuccess();
    }

    public void logout() {
    }
}
