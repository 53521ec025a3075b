/*
 * A text view that centres its text and shows the nonet_retry string from the moment it is built;
 * it adds no click handling of its own.
 */
package com.wellavan.dhcloud.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.wellavan.dhcloud.R;

/**
 * 网络请求失败时显示的提示, 点击重试
 */
public class NoNetView extends TextView {

    public NoNetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setText(R.string.nonet_retry);
    }
}
