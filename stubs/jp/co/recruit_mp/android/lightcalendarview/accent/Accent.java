// Stand-in for LightCalendarView's Accent: a mark drawn under a day of the month.
package jp.co.recruit_mp.android.lightcalendarview.accent;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class Accent {
    /** Width the mark takes, in pixels, so marks of one day can be set side by side. */
    public abstract float getWidth();

    /** Draws the mark centred on (x, y); paint carries the day's text colour. */
    public abstract void draw(Canvas canvas, float x, float y, Paint paint);
}
