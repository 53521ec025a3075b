/*
 * Shows a focus frame at a tapped point and recolours it as focusing resolves. Callers call
 * startFocus with the point, then one of the success or failure methods, which post hideTask one
 * second later. A new startFocus cancels any pending hide, so a fresh frame is not hidden early by
 * an earlier result.
 */
package com.wellavan.dhcloud.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.wellavan.dhcloud.R;

/**
 * 点击对焦时在点击处显示的对焦框: 对焦中白色, 成功绿色, 失败红色, 结束后一秒隐藏
 */
public class FocusImageView extends ImageView {

    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.GONE);
        }
    };

    public FocusImageView(Context context) {
        this(context, null);
    }

    public FocusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.focus_frame);
        setVisibility(View.GONE);
    }

    public void startFocus(Point point) {
        removeCallbacks(hideTask);
        // A fixed layout width wins; otherwise the measured width is used, which is 0 before
        // layout. For example, width 120 and a tap at (300, 400) give a translation of (240, 340),
        // which centres the frame on the tap when the view sits at its parent's origin.
        int size = getLayoutParams() != null && getLayoutParams().width > 0 ? getLayoutParams().width : getWidth();
        setTranslationX(point.x - size / 2f);
        setTranslationY(point.y - size / 2f);
        setColorFilter(Color.WHITE);
        setVisibility(View.VISIBLE);
    }

    public void onFocusSuccess() {
        setColorFilter(Color.GREEN);
        postDelayed(hideTask, 1000);
    }

    public void onFocusFailed() {
        setColorFilter(Color.RED);
        postDelayed(hideTask, 1000);
    }
}
