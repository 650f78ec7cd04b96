/*
 * A frame layout that, after normal FrameLayout measuring, sets its height equal to its measured
 * width, so its box is always square.
 */
package com.lanvano.health.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A custom {@link FrameLayout} that maintains a 1:1 aspect ratio.
 */
public class SquareFrameLayout extends FrameLayout {
    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height spec is ignored for the final size, and children were measured against the
        // original spec; a 200 px wide layout ends up 200 x 200.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
