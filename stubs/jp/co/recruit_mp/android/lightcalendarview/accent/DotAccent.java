// Stand-in for LightCalendarView's DotAccent: a dot of the given radius (pixels) under a day, in
// the given colour or, when that is null, the day's text colour. The key, which tells accents
// apart in the library, is not needed here.
package jp.co.recruit_mp.android.lightcalendarview.accent;

import android.graphics.Canvas;
import android.graphics.Paint;

public class DotAccent extends Accent {
    private final float radius;
    private final Integer color;

    public DotAccent(float radius, Integer color, Object key) {
        this.radius = radius;
        this.color = color;
    }

    @Override
    public float getWidth() {
        return radius * 2;
    }

    @Override
    public void draw(Canvas canvas, float x, float y, Paint paint) {
        int textColor = paint.getColor();
        Paint.Style style = paint.getStyle();
        if (color != null) {
            paint.setColor(color);
        }
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x, y, radius, paint);
        paint.setColor(textColor);
        paint.setStyle(style);
    }
}
