// Stand-in for MPAndroidChart's (v2) LineChart: draws each line data set as a straight or cubic
// line through its entries (x index -> label position), with its fill below, its circles and
// value texts.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

public class LineChart extends BarLineChartBase<LineData> {
    private static final float CUBIC_INTENSITY = 0.2f;
    private final Paint dataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected float xPixel(int xIndex, RectF content, int xCount) {
        if (xCount <= 1) {
            return content.centerX();
        }
        return content.left + xIndex * content.width() / (xCount - 1);
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        int xCount = mData.getXValCount();
        List<ILineDataSet> sets = mData.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            ILineDataSet set = sets.get(s);
            List<Entry> entries = set.getYVals();
            if (entries.isEmpty()) {
                continue;
            }
            PointF[] points = new PointF[entries.size()];
            for (int i = 0; i < points.length; i++) {
                Entry e = entries.get(i);
                points[i] = new PointF(xPixel(e.getXIndex(), content, xCount), yPixel(e.getVal(), content));
            }
            Path line = linePath(points, set.getMode());

            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(points[points.length - 1].x, content.bottom);
                fill.lineTo(points[0].x, content.bottom);
                fill.close();
                Drawable drawable = set.getFillDrawable();
                if (drawable != null) {
                    canvas.save();
                    canvas.clipPath(fill);
                    drawable.setBounds((int) content.left, (int) content.top, (int) content.right,
                            (int) content.bottom);
                    drawable.draw(canvas);
                    canvas.restore();
                } else {
                    dataPaint.setStyle(Paint.Style.FILL);
                    // The fill uses the set's first colour at a fixed alpha of 85, whereas the
                    // library uses the set's own fill colour and fill alpha.
                    dataPaint.setColor(set.getColor(0));
                    dataPaint.setAlpha(85);
                    canvas.drawPath(fill, dataPaint);
                }
            }

            dataPaint.setStyle(Paint.Style.STROKE);
            dataPaint.setColor(set.getColor(0));
            dataPaint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
            canvas.drawPath(line, dataPaint);

            float radius = Utils.convertDpToPixel(set.getCircleRadius());
            for (int i = 0; i < points.length; i++) {
                if (set.isDrawCirclesEnabled()) {
                    dataPaint.setStyle(Paint.Style.FILL);
                    dataPaint.setColor(set.getCircleColor());
                    canvas.drawCircle(points[i].x, points[i].y, radius, dataPaint);
                    if (set.isDrawCircleHoleEnabled()) {
                        // The hole colour is fixed to white here, whereas the library takes it
                        // from the set's circle hole colour.
                        dataPaint.setColor(Color.WHITE);
                        canvas.drawCircle(points[i].x, points[i].y, radius / 2, dataPaint);
                    }
                }
                if (set.isDrawValuesEnabled()) {
                    drawValue(canvas, set, s, entries.get(i), points[i].x,
                            points[i].y - radius - Utils.convertDpToPixel(3f));
                }
            }
        }
    }

    private static Path linePath(PointF[] p, LineDataSet.Mode mode) {
        Path path = new Path();
        path.moveTo(p[0].x, p[0].y);
        for (int i = 1; i < p.length; i++) {
            if (mode == LineDataSet.Mode.CUBIC_BEZIER) {
                PointF before = p[Math.max(i - 2, 0)];
                PointF prev = p[i - 1];
                PointF cur = p[i];
                PointF next = p[Math.min(i + 1, p.length - 1)];
                // The curve intensity is fixed at 0.2 here, whereas the library reads it from the
                // set's cubic intensity.
                path.cubicTo(prev.x + (cur.x - before.x) * CUBIC_INTENSITY,
                        prev.y + (cur.y - before.y) * CUBIC_INTENSITY,
                        cur.x - (next.x - prev.x) * CUBIC_INTENSITY,
                        cur.y - (next.y - prev.y) * CUBIC_INTENSITY, cur.x, cur.y);
            } else {
                path.lineTo(p[i].x, p[i].y);
            }
        }
        return path;
    }
}
