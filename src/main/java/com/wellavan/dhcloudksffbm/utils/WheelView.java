/*
 * Turns a NumberPicker into an index picker. setAdapter copies every item text into the displayed
 * values over the range 0 to count minus 1, and the current item is simply the picker value.
 */
package com.wellavan.dhcloudksffbm.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import app.ui.WheelDataSource;

/**
 * Scrolling wheel of the texts of a WheelDataSource.
 */
public class WheelView extends NumberPicker {

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(WheelDataSource adapter) {
        String[] items = new String[adapter.getItemCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = adapter.getItem(i);
        }
        // Old texts are cleared before the range changes, so the new range is not checked against
        // an old, shorter array.
        setDisplayedValues(null);
        setMinValue(0);
        // An empty source still gets a range of 0 to 0, with no texts.
        setMaxValue(Math.max(items.length - 1, 0));
        setDisplayedValues(items.length > 0 ? items : null);
        // Stops at both ends instead of wrapping from the last item back to the first.
        setWrapSelectorWheel(false);
    }

    public int getCurrentItem() {
        return getValue();
    }

    public void setCurrentItem(int index) {
        setValue(index);
    }
}
