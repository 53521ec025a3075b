/*
 * Wraps the pickerWheel view of a popup's content view. setItems installs a list adapter and a
 * start position, and the getters map the wheel's current index back into that same list.
 */
package app.ui;

import android.view.View;

import com.wellavan.dhcloudksffbm.utils.WheelView;

import com.wellavan.dhcloud.R;

import java.util.ArrayList;

/**
 * The wheel of a picker popup's content view.
 */
public class WheelPicker {
    public int screenHeight;
    private WheelView wheelView;
    private ArrayList<String> items;

    public WheelPicker(View contentView) {
        wheelView = (WheelView) contentView.findViewById(R.id.pickerWheel);
    }

    public void setItems(ArrayList<String> items, int position) {
        // The list is kept so getSelectedItem can turn the wheel index into text, so setItems must
        // run before either getter.
        this.items = items;
        wheelView.setAdapter(new ListWheelAdapter(0, 0, items, null));
        wheelView.setCurrentItem(position);
    }

    public int getSelectedPosition() {
        return wheelView.getCurrentItem();
    }

    public String getSelectedItem() {
        // An empty list yields null instead of an index error.
        return items.isEmpty() ? null : items.get(getSelectedPosition());
    }
}
