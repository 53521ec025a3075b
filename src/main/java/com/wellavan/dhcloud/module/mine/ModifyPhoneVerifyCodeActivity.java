/*
 * Lets the user bind a new 11-digit mobile number in two steps. First a code is requested for the
 * typed number, then the number and a 6-digit code are submitted, and both network replies come
 * back as messages to ActivityHandler. A successful code request starts a one-second Timer whose
 * background thread decrements countdown and posts messages; the handler turns these into the
 * retry label until zero swaps back to the get-code button. On a successful bind the new number is
 * stored through AppHelper, a MobileChangedEvent is posted on the default EventBus and the stack
 * is popped back to MainActivity.
 */
package com.wellavan.dhcloud.module.mine;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.module.main.MainActivity;
import com.wellavan.dhcloud.module.mine.http.responseModel.HttpModifyPhoneResponse;
import com.wellavan.dhcloud.module.mine.http.responseModel.HttpModifyPhoneVerifyCodeResponse;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

import app.base.ActivityStack;
import app.jsbridge.result.MobileChangedEvent;
import app.request.RetryRequestExecutor;
import app.request.ModifyPhoneRequest;
import app.request.ModifyPhoneVerifyCodeRequest;
import app.util.AppHelper;
import app.util.AppLogger;

/**
 * 修改手机号界面
 */
public class ModifyPhoneVerifyCodeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backImage;
    private EditText phoneEdit;
    private EditText verifyCodeEdit;
    private TextView getVerifyCodeText;
    private TextView timeVerifyCodeText;
    private TextView nextText;
    private TextView unNextText;

    /**
     * Created in initData and passed by onClick to both requests as the target for their replies;
     * it holds this activity only weakly, so replies that arrive after the activity has been
     * collected are dropped.
     */
    private ActivityHandler handler;

    /**
     * Non-null only while a countdown runs: startCountdown creates a timer only when this is null,
     * and stopCountdown nulls it so a later successful code request can start a new one.
     */
    private Timer timer;
    /**
     * Decremented on the Timer thread and reset to 60 on the UI thread; volatile makes each thread
     * see the other's latest write.
     */
    private volatile int countdown;

    // EditText观察者
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Checks lengths only, e.g. 11 phone characters and 6 code characters show the
            // tappable next button, while 11 and 5 show unNextText, which has no click listener.
            if (phoneEdit.getText().length()==11 && verifyCodeEdit.getText().length()==6) {
                unNextText.setVisibility(View.GONE);
                nextText.setVisibility(View.VISIBLE);
            } else {
                unNextText.setVisibility(View.VISIBLE);
                nextText.setVisibility(View.GONE);
            }
        }
        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Keeps exactly one of the two code views visible: true shows the tappable get-code text,
     * false shows the countdown text, which has no click listener.
     */
    private void switchCodeButton(boolean isGetMode) {
        if (isGetMode) {
            getVerifyCodeText.setVisibility(View.VISIBLE);
            timeVerifyCodeText.setVisibility(View.GONE);
        } else {
            getVerifyCodeText.setVisibility(View.GONE);
            timeVerifyCodeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called by the handler only after a successful code request. If a timer is already running,
     * only the button switch and the reset of countdown to 60 happen, so the running timer
     * restarts its count from 60.
     */
    private void startCountdown() {
        // 设置按钮，开启倒数
        switchCodeButton(false);

        // 设置倒数秒数
        countdown = 60;

        // 开始倒数计时
        if (timer == null) {
            // The delay is 0, so the first tick runs at once: countdown goes from 60 to 59 and the
            // label shows 59 seconds immediately.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread, so no views are touched here and all UI changes go
                    // through handler messages.
                    countdown--;

                    // Each tick posts 5121 with the remaining seconds in arg1, from 59 down to 1;
                    // the tick that reaches 0 posts 5122, and handling that message cancels the
                    // timer.
                    if (countdown > 0) {
                        Message msg = new Message();
                        msg.what = 5121;
                        msg.arg1 = countdown;
                        handler.sendMessage(msg);
                    }

                    if (countdown == 0) {
                        Message msg = new Message();
                        msg.what = 5122;
                        handler.sendMessage(msg);
                    }
                }
            }, 0, 1000);
        }
    }

    /**
     * Timer.cancel drops pending ticks, and a cancelled Timer cannot be scheduled again, so the
     * field is nulled and startCountdown builds a fresh one.
     */
    private void stopCountdown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_modifyphoneverifycode;
    }

    @Override
    public void initData() {
        handler = new ActivityHandler(this);
    }

    @Override
    public void initView() {
        backImage = findViewById(R.id.modifyPhoneVerifyCode_img_back);
        backImage.setOnClickListener(this);

        phoneEdit = findViewById(R.id.modifyPhoneVerifyCode_edit_phone);
        // Both fields share one watcher, so the next-button state is recomputed whenever either
        // field changes.
        phoneEdit.addTextChangedListener(textWatcher);

        verifyCodeEdit = findViewById(R.id.modifyPhoneVerifyCode_edit_verifyCode);
        verifyCodeEdit.addTextChangedListener(textWatcher);

        getVerifyCodeText = findViewById(R.id.modifyPhoneVerifyCode_text_getVerifyCode);
        getVerifyCodeText.setOnClickListener(this);

        // No click listener is set here, so taps on the countdown text do nothing while it is
        // shown.
        timeVerifyCodeText = findViewById(R.id.modifyPhoneVerifyCode_text_timeVerifyCode);
        nextText = findViewById(R.id.modifyPhoneVerifyCode_text_next);
        nextText.setOnClickListener(this);
        unNextText = findViewById(R.id.modifyPhoneVerifyCode_text_unNext);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.modifyPhoneVerifyCode_img_back:
                finish();
                break;
            case R.id.modifyPhoneVerifyCode_text_getVerifyCode: // 获取验证码按钮
                String phone = phoneEdit.getText().toString().trim();
                // The trimmed text is rejected with a toast when it is empty or not exactly 11
                // characters long, before any request is sent.
                if (TextUtils.isEmpty(phone) || phone.length()!=11) {
                    Toast.makeText(ModifyPhoneVerifyCodeActivity.this, getString(R.string.enter_correct_mobile), Toast.LENGTH_SHORT).show();
                    return;
                }
                // 不能和当前手机号一样
                if (phone.equals(AppHelper.getMobile())) {
                    Toast.makeText(ModifyPhoneVerifyCodeActivity.this, getString(R.string.enter_new_mobile), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The countdown starts only when the handler receives a successful reply, so a
                // failed or null reply leaves the get-code button tappable for another try.
                ModifyPhoneVerifyCodeRequest verifyCodeRequest = new ModifyPhoneVerifyCodeRequest(handler, phone);
                RetryRequestExecutor.getInstance().execute(verifyCodeRequest);
                break;
            case R.id.modifyPhoneVerifyCode_text_next: // 下一步按钮
                // The loading indicator is hidden as the first step of the bind-reply branch,
                // before its null check, so a null or failed reply also clears it.
                showLoading("");
                // No length check is needed here, because the next button is visible only while
                // the watcher's 11-and-6 condition holds.
                String phoneStr = phoneEdit.getText().toString().trim();
                String verifyCode = verifyCodeEdit.getText().toString().trim();
                ModifyPhoneRequest modifyPhoneRequest = new ModifyPhoneRequest(handler, phoneStr, verifyCode);
                RetryRequestExecutor.getInstance().execute(modifyPhoneRequest);
                break;
        }
    }

    /**
     * Static, holding only a weak reference, so a queued message or a ticking countdown does not
     * keep a finished activity alive; each branch reads the activity's views directly.
     */
    private static class ActivityHandler extends Handler {

        private WeakReference<ModifyPhoneVerifyCodeActivity> activityRef;

        private ActivityHandler(ModifyPhoneVerifyCodeActivity context) {
            activityRef = new WeakReference<ModifyPhoneVerifyCodeActivity>(context);
        }

        @Override
        public void dispatchMessage(Message msg) {
            ModifyPhoneVerifyCodeActivity activity = activityRef.get();

            // 如果该activity已经被回收，不做任何处理
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case 9: { // 获取验证码
                    HttpModifyPhoneVerifyCodeResponse response = (HttpModifyPhoneVerifyCodeResponse) msg.obj;
                    // A null obj is reported with the generic network_error toast and logged, and
                    // no countdown starts.
                    if (response == null) {
                        AppLogger.logError("MODIFY_PHONE_VERIFY_CODE_EVENT response is null");
                        Toast.makeText(activity, activity.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (response.isSuccess()) {
                        // 验证码获取成功，开始倒计时
                        activity.startCountdown();
                    } else {
                        // 验证码获取失败，显示失败提示信息
                        String message = response.getMessage();
                        // A failure with an empty message produces no toast and no log.
                        if (!TextUtils.isEmpty(message)) {
                            AppLogger.logError("MODIFY_PHONE_VERIFY_CODE_EVENT fail:"+message);
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                case 10: { // 修改手机号绑定
                    activity.hideLoading();

                    HttpModifyPhoneResponse response = (HttpModifyPhoneResponse) msg.obj;
                    if (response == null) {
                        AppLogger.logError("MODIFY_PHONE_EVENT response is null");
                        Toast.makeText(activity, activity.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // On success the stored mobile is taken from the phone field at reply time,
                    // not from the request. The event is posted only after it has been stored, so
                    // subscribers that read AppHelper.getMobile see the new number.
                    if (response.isSuccess()) {
                        // 手机号绑定成功
                        AppHelper.setMobile(activity.phoneEdit.getText().toString().trim());
                        EventBus.getDefault().post(new MobileChangedEvent());

                        // 跳回主界面
                        ActivityStack.getInstance().popTo(MainActivity.class);
                    } else {
                        // 手机号绑定失败，显示失败提示信息
                        String message = response.getMessage();
                        if (!TextUtils.isEmpty(message)) {
                            AppLogger.logError("MODIFY_PHONE_EVENT fail"+message);
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                case 5121: {
                    // Builds, for example, the retry text followed by "(59s)" from arg1.
                    String content = activity.getString(R.string.retry) + "(" + msg.arg1 + "s)";
                    activity.timeVerifyCodeText.setText(content);
                    break;
                }
                // Cancelling the timer here ends its ticks, which would otherwise keep
                // decrementing below zero without posting anything.
                case 5122: {
                    // 验证码超时
                    activity.stopCountdown();
                    activity.switchCodeButton(true);
                    String reget = activity.getString(R.string.reget_verifyCode);
                    // Relabels the get-code text as a re-get prompt, so the next tap sends a new
                    // code request for the current phone field.
                    activity.getVerifyCodeText.setText(reget);
                    break;
                }
            }
        }
    }

}
