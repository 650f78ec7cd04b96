// Stand-in for LightCalendarView's Accent: a mark drawn under a day of the month, identified by
// its key.
package jp.co.recruit_mp.android.lightcalendarview.accent;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class Accent {
    private final Object key;

    protected Accent(Object key) {
        this.key = key;
    }

    public Object getKey() {
        return key;
    }

    /** Width the mark takes, in pixels, so marks of one day can be set side by side. */
    public abstract float getWidth();

    /** Draws the mark centred on (x, y); paint carries the day's text colour. */
    public abstract void draw(Canvas canvas, float x, float y, Paint paint);
}
