// Stand-in for the LoopView wheel picker: a wheel of text items, one of them selected. Hands on to
// android.widget.NumberPicker, whose values are the item positions.
package com.weigan.loopview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

public class LoopView extends NumberPicker {
    private boolean loop = true;

    public LoopView(Context context) {
        super(context);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    /** The wheel stops at its first and last item instead of wrapping round. */
    public void setNotLoop() {
        loop = false;
        setWrapSelectorWheel(false);
    }

    /** Shows the items; the first one is selected. */
    public void setItems(List<String> items) {
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, items.size() - 1));
        setDisplayedValues(items.isEmpty() ? null : items.toArray(new String[0]));
        setValue(0);
        setWrapSelectorWheel(loop);
    }

    /** Selects the item at the position (NumberPicker keeps it within the items). */
    public void setCurrentPosition(int position) {
        setValue(position);
    }

    /** Position of the selected item. */
    public int getSelectedItem() {
        return getValue();
    }
}
