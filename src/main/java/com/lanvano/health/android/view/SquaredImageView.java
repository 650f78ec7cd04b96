/*
 * An image view that measures normally and then sets its height to its measured width, so it is
 * always laid out square.
 */
package com.lanvano.health.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A custom {@link ImageView} that maintains a 1:1 aspect ratio.
 */
public class SquaredImageView extends ImageView {
    public SquaredImageView(Context context) {
        super(context);
    }

    public SquaredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This must run after super.onMeasure, which sets getMeasuredWidth; a view measured 300 px
        // wide becomes 300 x 300.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
