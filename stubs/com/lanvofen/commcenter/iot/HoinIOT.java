// Stand-in for HoinIOT, the maker's IoT service client. This stand-in has no service behind it:
// initialize starts a local session and reports success at once, logout ends the session.
package com.lanvofen.commcenter.iot;

import android.content.Context;

public class HoinIOT {
    private static HoinIOT sInstance;
    private final Context context;
    private boolean initialized;

    private HoinIOT(Context context) {
        this.context = context;
    }

    public static synchronized HoinIOT getInstance(Context context) {
        if (sInstance == null || sInstance.context != context) {
            sInstance = new HoinIOT(context);
        }
        return sInstance;
    }

    public synchronized void initialize(InitializeListener listener) {
        if (context == null) {
            listener.onInitializeFailure();
            return;
        }
        initialized = true;
        listener.onInitializeSuccess();
    }

    public synchronized void logout() {
        initialized = false;
    }
}
