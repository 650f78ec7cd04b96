/*
 * Adds an equal pixel gap to the left, right and bottom of every RecyclerView item, and a top gap
 * only to adapter position 0, so stacked rows are separated by a single gap.
 */
package com.lanvano.health.android.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvano.health.android.utils.DensityUtil;
import com.lanvofen.morellato.m02.App;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public SpacesItemDecoration(int space) {
        // The dp value is converted to pixels once, through the application context, so
        // getItemOffsets reuses the result for every item.
        this.space = DensityUtil.dip2px(App.getAPP(), space);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = space;
        outRect.right = space;
        outRect.bottom = space;

        // Add top margin only for the first item to avoid double space between items
        if (parent.getChildAdapterPosition(view) == 0)
            outRect.top = space;
    }
}
