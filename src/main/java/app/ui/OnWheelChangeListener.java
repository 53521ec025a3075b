/*
 * Notified when a wheel's current value moves from oldValue to newValue.
 */
package app.ui;

import com.wellavan.dhcloudksffbm.utils.WheelView;

/**
 * Wheel change listener interface
 */
public interface OnWheelChangeListener {

    void onWheelChanged(WheelView wheel, int oldValue, int newValue);
}
