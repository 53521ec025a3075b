/*
 * Shows an order's details with a numeric, masked verification-code field, a submit button enabled
 * only while the field has text, and a resend button locked by a 120-second countdown. Callers
 * construct it with one click listener, call setOrderInfo before the dialog is first shown, then
 * call startCountdown once onCreate has found the views. onCreate formats the amounts, decodes the
 * Base64 phone, sizes the window and wires the close, resend and, through InputWatcher, submit
 * controls to that same listener.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellavan.dhcloud.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class CodeInputDialog extends Dialog {

    /**
     * Assigned only in onCreate, so it is null until the dialog has been created.
     */
    public EditText codeInput;
    public TextView codeButtonText;
    private ImageView closeButton;
    private TextView orderView, productView, phoneView, amountView, payView,
            discountView, couponView, totalView, refundView, remarkView;
    private String orderNo, productName, encodedPhone, amount, totalAmount,
            remark, discountAmount, couponAmount, payAmount, refundAmount;
    private Button submitButton;
    private RelativeLayout codeButtonLayout;
    private CodeCountdown countdown;
    // 提交按钮监听事件
    private View.OnClickListener confirmListener;

    public CodeInputDialog(Activity context, int theme,
                           View.OnClickListener listener) {
        super(context, theme);
        this.activity = context;
        this.confirmListener = listener;
        // 120000 ms in total with 1000 ms ticks gives a 120-second lock with about one label
        // update per second.
        countdown = new CodeCountdown(120000, 1000);
    }

    /**
     * Only stores the values; all ten are read in onCreate, where the six amounts are parsed as
     * doubles, so each must be numeric text and must be set before the dialog is first shown.
     */
    public void setOrderInfo(String orderNo, String productName,
                             String encodedPhone, String amount, String totalAmount,
                             String remark, String discountAmount, String couponAmount,
                             String payAmount, String refundAmount) {
        this.encodedPhone = encodedPhone;
        this.amount = amount;
        this.totalAmount = totalAmount;
        this.remark = remark;
        this.discountAmount = discountAmount;
        this.couponAmount = couponAmount;
        this.payAmount = payAmount;
        this.refundAmount = refundAmount;
        this.orderNo = orderNo;
        this.productName = productName;
        DebugLog.log(encodedPhone + "+" + amount + "+" + totalAmount);
    }

    /**
     * The host activity, used in onCreate to read the display width.
     */
    Activity activity;

    /**
     * onTick and onFinish touch views assigned in onCreate, so start only after the dialog has
     * been created.
     */
    public void startCountdown() {
        countdown.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 加载界面设计
        this.setContentView(R.layout.code_input_dialog);
        amountView = (TextView) this
                .findViewById(R.id.amountText);
        payView = (TextView) this
                .findViewById(R.id.payAmountText);
        discountView = (TextView) this
                .findViewById(R.id.discountText);
        orderView = (TextView) this
                .findViewById(R.id.orderNoText);
        productView = (TextView) this
                .findViewById(R.id.productNameText);
        phoneView = (TextView) this
                .findViewById(R.id.phoneText);
        totalView = (TextView) this
                .findViewById(R.id.totalAmountText);
        couponView = (TextView) this
                .findViewById(R.id.couponText);
        refundView = (TextView) this
                .findViewById(R.id.refundText);
        remarkView = (TextView) this
                .findViewById(R.id.remarkText);

        closeButton = (ImageView) this
                .findViewById(R.id.closeButton);
        codeInput = (EditText) this
                .findViewById(R.id.codeInput);

        // Restricts input to digits and masks each character as a password field would.
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.setTransformationMethod(PasswordTransformationMethod
                .getInstance());

        submitButton = (Button) this
                .findViewById(R.id.submitButton);
        codeButtonLayout = (RelativeLayout) this
                .findViewById(R.id.codeButtonLayout);
        codeButtonText = (TextView) this
                .findViewById(R.id.codeButtonText);
        // After the lookups: setInputType and the masking above re-set the text, which fires the watcher
        codeInput.addTextChangedListener(new InputWatcher());

        DebugLog.log(encodedPhone + "+" + amount + "+" + totalAmount);
        // The pattern keeps exactly two decimals and at least one integer digit, e.g. amount 12.5
        // shows as ¥12.50 followed by 元, and 0 as ¥0.00.
        NumberFormat nf = new DecimalFormat("######0.00");
        orderView.setText(orderNo);
        productView.setText(productName);
        // Double.parseDouble throws on null or non-numeric text, which aborts onCreate.
        amountView.setText("¥" + nf.format(Double.parseDouble(amount)) + "元");
        payView.setText("¥" + nf.format(Double.parseDouble(payAmount)) + "元");
        discountView.setText("¥"
                + nf.format(Double.parseDouble(discountAmount)) + "元");
        refundView.setText("¥"
                + nf.format(Double.parseDouble(refundAmount)) + "元");
        totalView.setText("¥" + nf.format(Double.parseDouble(totalAmount)) + "元");
        couponView.setText("¥" + nf.format(Double.parseDouble(couponAmount)) + "元");

        remarkView.setText(remark);

        // The phone arrives Base64-encoded; the decoded bytes become text with the platform
        // default charset.
        byte[] phoneBytes = Base64.decode(encodedPhone, Base64.NO_WRAP);
        String phone = new String(phoneBytes);
        phoneView.setText(phone);
        Window dialogWindow = this.getWindow();
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Dialog width is 80% of the display width, e.g. 1080 px becomes 864 px; the height keeps
        // its layout value.
        lp.width = (int) (display.getWidth() * 0.8); // 宽度
        dialogWindow.setAttributes(lp);
        this.setCancelable(true);

        // 绑定监听事件
        closeButton.setOnClickListener(confirmListener);
        // Close, resend and submit all report to the same listener, which gets the tapped view and
        // must tell them apart; nothing here dismisses the dialog on close.
        codeButtonLayout.setOnClickListener(confirmListener);

        DebugLog.log(encodedPhone + "+" + amount + "+" + totalAmount);
    }

    /**
     * With no input submit shows as disabled and takes no tap; with any input it is enabled.
     */
    class InputWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            selectionStart = codeInput.getSelectionStart();
            selectionEnd = codeInput.getSelectionEnd();
            // Runs after every edit, deletions included; the button state depends only on whether
            // the length is zero, not on how long the code is or what it holds.
            if (s.length() <= 0) {
                submitButton.setText("请输入验证码");
                submitButton.setBackgroundResource(R.color.pay_off);
                submitButton.setOnClickListener(null);
            } else {
                submitButton
                        .setBackgroundResource(R.color.pay_on);
                submitButton.setText("确认提交");
                submitButton
                        .setOnClickListener(confirmListener);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }
    }

    private int selectionStart;
    private int selectionEnd;

    /**
     * Drives the resend button: each tick locks it and shows whole seconds left, and finishing
     * restores its label, color and clickability.
     */
    class CodeCountdown extends CountDownTimer {

        public CodeCountdown(long time, long interval) {
            super(time, interval);
        }

        @Override
        public void onFinish() {
            codeButtonText.setText("获取验证码");
            codeButtonLayout.setBackgroundResource(R.color.pay_on);
            codeButtonLayout.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            codeButtonLayout.setClickable(false);
            codeButtonLayout
                    .setBackgroundResource(R.color.pay_off);
            // Integer division truncates, e.g. 119600 ms left shows 119 before the suffix.
            codeButtonText.setText((millisUntilFinished / 1000) + "s后重新发送");
        }

    }

}
