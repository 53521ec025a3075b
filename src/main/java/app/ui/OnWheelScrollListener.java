/*
 * Notified when a wheel starts scrolling and again when scrolling stops.
 */
package app.ui;

import com.wellavan.dhcloudksffbm.utils.WheelView;

/**
 * Wheel scrolled listener interface.
 */
public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
