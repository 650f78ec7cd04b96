package com.lanvano.health.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanvano.health.android.utils.FontCache;

/**
 * A {@link TextView} drawn in the app's Gill Sans face (assets/fonts/gillsans.ttf). The typeface
 * comes from FontCache, so every instance shares one loaded font.
 */
public class GillsansTextView extends TextView {

    public GillsansTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context);
    }

    /**
     * Keeps the style the layout asked for (bold, italic) on top of the custom face.
     */
    private void applyCustomFont(Context context) {
        setTypeface(FontCache.getTypeface("gillsans.ttf", context), getTypeface() == null ? Typeface.NORMAL : getTypeface().getStyle());
    }
}
