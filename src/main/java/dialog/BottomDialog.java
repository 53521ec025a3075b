/*
 * Shows a single-line input anchored to the bottom of the window. The send button is its only
 * action, and inputView is public.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.wellavan.dhcloud.R;

/**
 * 底部输入框: 输入文字, 点发送交给 OnSendListener 后关闭
 */
public class BottomDialog extends Dialog {

    public interface OnSendListener {
        void onSend(String msg, boolean danmuOpen);
    }

    public EditText inputView;
    private OnSendListener listener;

    public BottomDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_bottom_input);
        getWindow().setGravity(Gravity.BOTTOM);
        inputView = findViewById(R.id.et_input);
        findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = inputView.getText().toString().trim();
                // Blank or all-space input leaves the dialog open and sends nothing.
                if (TextUtils.isEmpty(msg)) {
                    return;
                }
                if (listener != null) {
                    // danmuOpen is always false when sent from this dialog.
                    listener.onSend(msg, false);
                }
                // The field is cleared before dismissing, so the next show starts empty; this
                // happens even when no listener is set.
                inputView.setText("");
                dismiss();
            }
        });
    }

    public void setOnSendListener(OnSendListener listener) {
        this.listener = listener;
    }
}
