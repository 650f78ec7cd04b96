package com.lanvano.health.android.utils;

import com.android.mltcode.blecorelib.mode.SportsMode;
import com.lanvano.health.android.activity.SportActivity;
import com.lanvano.health.android.entity.SportNameAndIcon;

public class Constant {

    /**
     * The name and icon SportActivity lists for a sport; a sport it does not list gets the first
     * entry's.
     */
    public static SportNameAndIcon getSportMode(SportsMode mode) {
        int index = 0;
        for (int i = 0; i < SportActivity.modes.length; i++) {
            if (SportActivity.modes[i] == mode) {
                index = i;
                break;
            }
        }
        return new SportNameAndIcon(SportActivity.names[index], SportActivity.icon[index]);
    }
}
