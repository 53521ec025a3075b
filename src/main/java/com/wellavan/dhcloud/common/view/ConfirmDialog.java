/*
 * Builds a simple prompt dialog from the dialog_confirm layout, with either one button or a pair.
 * The constructor fills in the title and message and wires all three buttons to this dialog's
 * onClick. onClick passes the tapped view to the listener or, when there is no listener, just
 * dismisses. The text and colour setters can be called at any point after construction.
 */
package com.wellavan.dhcloud.common.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.wellavan.dhcloud.R;

/**
 * 提示对话框: 单按钮 (button3) 或 确定/取消 两个按钮 (button1/button2)
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    /** 单按钮 */
    public static final int TYPE_SINGLE = 1;
    /** 确定/取消两个按钮 */
    public static final int TYPE_DOUBLE = 2;

    public interface ConfirmDialogListener {
        void onClick(View v);
    }

    private final ConfirmDialogListener listener;

    public ConfirmDialog(Context context, String message, int type, ConfirmDialogListener listener) {
        this(context, null, message, type, listener);
    }

    public ConfirmDialog(Context context, String title, String message, int type, ConfirmDialogListener listener) {
        super(context);
        this.listener = listener;
        // This must come before setContentView, because Android rejects a window feature request
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        TextView titleView = findViewById(R.id.confirm_title);
        titleView.setText(title);
        // A null or empty title hides the title view, which is how the three-argument constructor
        // ends up with no title.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        setMessage(message);
        // Any type other than TYPE_DOUBLE, including an unknown int, shows the single button3
        // instead of the pair.
        findViewById(R.id.confirm_double).setVisibility(type == TYPE_DOUBLE ? View.VISIBLE : View.GONE);
        findViewById(R.id.button3).setVisibility(type == TYPE_DOUBLE ? View.GONE : View.VISIBLE);
        findViewById(R.id.button1).setOnClickListener(this);
        findViewById(R.id.button2).setOnClickListener(this);
        // All three buttons get the click listener even when hidden, so changing their visibility
        // later needs no rewiring.
        findViewById(R.id.button3).setOnClickListener(this);
    }

    /** 没有监听时点击任一按钮关闭对话框 */
    @Override
    public void onClick(View v) {
        // With a listener set, the dialog stays open, so the listener must dismiss it itself; it
        // can tell the buttons apart by v.getId().
        if (listener != null) {
            listener.onClick(v);
        } else {
            dismiss();
        }
    }

    public void setMessage(String message) {
        ((TextView) findViewById(R.id.confirm_message)).setText(message);
    }

    public void setPositiveText(String text) {
        setButtonText(text, R.id.button1);
    }

    public void setNegativeText(String text) {
        setButtonText(text, R.id.button2);
    }

    /**
     * viewId may be any TextView in the layout, not only one of the three buttons.
     */
    public void setButtonText(String text, int viewId) {
        ((TextView) findViewById(viewId)).setText(text);
    }

    public void setButtonColor(int color, int viewId) {
        ((TextView) findViewById(viewId)).setTextColor(color);
    }

    /** 为 true 时返回键和点击外部都不能关闭 */
    public void setKeepOpen(boolean keepOpen) {
        setCancelable(!keepOpen);
        setCanceledOnTouchOutside(!keepOpen);
    }
}
