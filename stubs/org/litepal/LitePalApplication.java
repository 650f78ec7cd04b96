// Stand-in for LitePal's LitePalApplication: the Application the app extends so that the
// database (org.litepal.crud.DataSupport) finds the app's context without being handed one.
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
    }

    /** The running application; the database file lives under it. */
    public static Context getContext() {
        if (sContext == null) {
            throw new IllegalStateException("LitePalApplication has not been created yet");
        }
        return sContext;
    }
}
