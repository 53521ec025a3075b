/*
 * Drives the phone-number login screen. The user enters an 11-digit number and either a 6-digit
 * SMS code or a password, accepts the terms, and logs in through requests handed to
 * RetryRequestExecutor. A captcha page in a BridgeWebView must be passed before an SMS code is
 * sent. Once the stored failure count reaches three, it must also be passed before logging in; its
 * JavaScript callback supplies the ticket and random string sent with the next request. Results
 * and countdown ticks all arrive as Messages on LoginHandler, which shows errors, selects a
 * supplier and opens home, or forwards to supplier selection. Ten taps on the logo reveal a panel
 * for changing the server address and the H5 debug flag.
 */
package com.wellavan.dhcloud.module.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.jsbridge.BridgeWebView;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpGetVerifyCodeResponse;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpLoginResponse;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpSelectSupplierResponse;

import app.login.request.SelectSupplierRequest;
import app.login.request.SendVerifyCodeRequest;
import app.login.request.SmsLoginRequest;
import app.util.AppHelper;
import app.util.AppLogger;
import app.util.LoginUtil;
import app.util.WebBridgeHelper;
import app.keyvalue.KeyValueStore;
import app.request.RetryRequestExecutor;
import bridge.JsCallback;
import bridge.MessageHandler;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Length of the resend countdown in seconds, since the timer below ticks once every 1000 ms.
     */
    private static final int SMS_CODE_COUNT = 60;
    /**
     * UI统一处理回调
     */
    private LoginHandler handler;

    /**
     * 服务端地址布局
     */
    private LinearLayout serverUrlLayout;
    /**
     * 服务端地址输入框
     */
    private EditText serverUrlEdit;
    /*
     * 发布环境按钮
     */
    private TextView releaseIpText;
    /*
     * 发布环境2按钮
     */
    private TextView releaseIp2Text;
    /*
     * 测试环境按钮
     */
    private TextView betaIpText;
    /*
     * H5 debug 模式开关
     */
    private TextView h5DebugText;
    /**
     * 确定按钮
     */
    private TextView okText;
    /*
     * logo图片
     */
    private ImageView logoImage;

    /**
     * logo图标连续点击次数
     */
    private int logoClickCount = 0;
    /**
     * 手机号码输入框
     */
    private EditText phoneEdit;
    /*
     * 手机号码清除图标
     */
    private ImageView phoneClearImage;
    /**
     * 验证码背景
     */
    private RelativeLayout codeLayout;
    /**
     * 验证码输入框
     */
    private EditText verifyCodeEdit;
    /*
     * 验证码清除图标
     */
    private ImageView verifyCodeClearImage;
    /**
     * 发送验证码按钮
     */
    private TextView getCodeText;
    /*
     * 验证码倒计时
     */
    private TextView timeCodeText;
    /**
     * 密码背景
     */
    private RelativeLayout pwdLayout;
    /*
     * 忘记密码
     */
    private TextView forgotPwdText;
    /**
     * 密码输入框
     */
    private EditText pwdEdit;
    /*
     * 密码清除图标
     */
    private ImageView pwdClearImage;
    /**
     * 使用协议
     */
    private TextView protocolText;
    /**
     * 隐私政策
     */
    private TextView policyText;
    /**
     * 点击可用登录按钮
     */
    private TextView loginText;
    /**
     * 点击不可用登录按钮
     */
    private TextView unclickLoginText;
    /**
     * 注册
     */
    private TextView registerText;
    /**
     * 验证码登录
     */
    private TextView codeLoginText;
    /**
     * 密码登录
     */
    private TextView pwdLoginText;
    /**
     * Non-null only while a countdown runs. startCountdown checks it so at most one timer exists,
     * and stopCountdown clears it.
     */
    private Timer timer;
    /**
     * Seconds left in the countdown; decremented on the timer thread and reset on the main thread
     * by startCountdown.
     */
    private int countdown = 0;
    /**
     * Time of the back press that last showed the exit toast, used for the two-second double-press
     * exit.
     */
    private long lastBackPressTime;

    /**
     * 登录失败次数
     */
    private long errorCount;
    /**
     * 显示人机验证界面
     */
    private LinearLayout captchaLayout;
    /**
     * 质询内容
     */
    private BridgeWebView captchaWebView;
    /**
     * 人机验证ticket
     */
    private String ticket;
    /**
     * 人机验证随机串
     */
    private String captchaRandStr;
    /**
     * 是否点击了获得验证码时出现验证码
     */
    private boolean verifyCodeRequested = false;

    /**
     * 是否选择了服务使用条约
     */
    private CheckBox protocolCheck;

    /**
     * 设置发送验证码按钮显示状态
     *
     * @param isVisiable true 显示按钮 false 显示倒计时
     */
    private void setGetCodeVisible(boolean isVisiable) {
        // The two views are always toggled as a pair, so exactly one of the resend button and the
        // countdown label is visible.
        if(isVisiable) {
            getCodeText.setVisibility(View.VISIBLE);
            timeCodeText.setVisibility(View.GONE);
        } else {
            getCodeText.setVisibility(View.GONE);
            timeCodeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the resend button and resets the count to 60. If a timer is already running it keeps
     * going and counts down from the reset value, so a repeated success restarts the countdown
     * rather than adding a second timer.
     */
    private void startCountdown() {
        setGetCodeVisible(false);
        countdown = SMS_CODE_COUNT;
        if (timer == null) {
            timer = new Timer();
            // Runs on the Timer's own thread with no initial delay, so the first tick is
            // immediate: countdown goes from 60 to 59 and a 257 message shows 59s. Views are only
            // touched through the handler because this thread cannot update them.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    countdown--;
                    // Ticks from 59 down to 1 post 257 with the seconds in arg1. Reaching 0 posts
                    // 258 once, and the handler then cancels this timer.
                    if(countdown > 0) {
                        Message message = new Message();
                        message.what = 257;
                        message.arg1 = countdown;
                        handler.sendMessage(message);
                    }
                    if(countdown == 0) {
                        Message message = new Message();
                        message.what = 258;
                        handler.sendMessage(message);
                    }
                }
            }, 0, 1000);
        }
    }

    private void stopCountdown() {
        // Cancels and drops the timer so the next startCountdown builds a fresh one; does nothing
        // when no timer exists.
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initData() {
        // The handler must exist before any request or timer posts to it, so it is created here in
        // initData.
        handler = new LoginHandler(this);
    }

    @Override
    public void initView() {
        // 登录/注册
        boolean isStandard = "true".equals(getString(R.string.isstandard));
        registerText = (TextView) findViewById(R.id.tv_register);
        if (isStandard) {
            registerText.setVisibility(View.VISIBLE);
            registerText.setText(R.string.register);
        } else {
            registerText.setVisibility(View.GONE);
        }
        findViewById(R.id.tv_register).setOnClickListener(this);
        // ---验证码登录
        codeLoginText = (TextView) findViewById(R.id.tv_codelogin);
        codeLoginText.setOnClickListener(this);
        // 密码登录
        pwdLoginText = (TextView) findViewById(R.id.tv_pwdlogin);
        pwdLoginText.setOnClickListener(this);
        // 服务端地址
        serverUrlLayout = (LinearLayout) findViewById(R.id.login_ll_setServerUrl);
        serverUrlEdit = (EditText) findViewById(R.id.login_edit_serverUrl);
        // release ip
        releaseIpText = (TextView) findViewById(R.id.login_setting_text_releaseIp);
        releaseIpText.setOnClickListener(this);
        // release ip2
        releaseIp2Text = (TextView) findViewById(R.id.login_setting_text_releaseIp2);
        releaseIp2Text.setOnClickListener(this);
        // beta ip
        betaIpText = (TextView) findViewById(R.id.login_setting_text_betaIp);
        betaIpText.setOnClickListener(this);
        // H5 Debug
        h5DebugText = (TextView) findViewById(R.id.login_setting_text_h5debug);
        // The label mirrors the static DHApplication flag, so it shows the current setting each
        // time this screen opens.
        if (DHApplication.h5DebugEnabled) {
            h5DebugText.setText("h5debug 开");
        } else {
            h5DebugText.setText("h5debug 关");
        }
        h5DebugText.setOnClickListener(this);
        // 确定
        okText = (TextView) findViewById(R.id.login_text_ok);
        okText.setOnClickListener(this);
        // logo
        logoImage = (ImageView) findViewById(R.id.login_img_logo);
        logoImage.setOnClickListener(this);
        // 服务条款选择
        findViewById(R.id.login_ll_protocol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                protocolCheck.setChecked(!protocolCheck.isChecked());
            }
        });
        protocolCheck = (CheckBox) findViewById(R.id.login_protocol_check);
        // Every change of the terms checkbox re-evaluates whether the login button may be enabled.
        protocolCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateLoginButton();
            }
        });
        // 手机号码
        phoneEdit = (EditText) findViewById(R.id.login_edit_phone);
        // One shared watcher serves the phone, code and password fields.
        phoneEdit.addTextChangedListener(textWatcher);
        // 手机号码清除
        phoneClearImage = (ImageView) findViewById(R.id.login_iv_phoneclear);
        phoneClearImage.setOnClickListener(this);
        // 验证码背景
        codeLayout = (RelativeLayout) findViewById(R.id.login_rl_code);
        // 验证码
        verifyCodeEdit = (EditText) findViewById(R.id.login_edit_verifyCode);
        verifyCodeEdit.addTextChangedListener(textWatcher);
        // 验证码清除
        verifyCodeClearImage = (ImageView) findViewById(R.id.login_iv_verifyCodeclear);
        verifyCodeClearImage.setOnClickListener(this);
        // 获取验证码
        getCodeText = (TextView) findViewById(R.id.login_text_getVerifyCode);
        getCodeText.setOnClickListener(this);
        // 获取验证码倒计时
        timeCodeText = (TextView) findViewById(R.id.login_text_timeVerifyCode);
        // 密码背景
        pwdLayout = (RelativeLayout) findViewById(R.id.login_rl_pwd);
        // 忘记密码
        forgotPwdText = (TextView) findViewById(R.id.login_text_forgotpwd);
        forgotPwdText.setOnClickListener(this);
        // 密码
        pwdEdit = (EditText) findViewById(R.id.login_edit_pwd);
        pwdEdit.addTextChangedListener(textWatcher);
        // 密码清除
        pwdClearImage = (ImageView) findViewById(R.id.login_iv_pwdclear);
        pwdClearImage.setOnClickListener(this);
        // 使用协议
        protocolText = (TextView) findViewById(R.id.login_text_protocol);
        protocolText.setOnClickListener(this);
        // 隐私政策
        policyText = (TextView) findViewById(R.id.login_text_policy);
        policyText.setOnClickListener(this);
        // 登录
        loginText = (TextView) findViewById(R.id.login_text_click);
        loginText.setOnClickListener(this);
        unclickLoginText = (TextView) findViewById(R.id.login_text_unclick);
        // 申请登录错误统计
        errorCount = KeyValueStore.readLong("login_errorcount", 0);

        captchaLayout = (LinearLayout) findViewById(R.id.lay_captcha);
        captchaLayout.setVisibility(View.GONE);
        captchaWebView = (BridgeWebView) findViewById(R.id.webview_captcha);
        // Square captcha area at 80% of screen width; for example, a 1080 px wide screen gives an
        // 864 by 864 view.
        captchaWebView.setLayoutParams(new LinearLayout.LayoutParams(AppHelper.getScreenWidth() * 8 / 10, AppHelper.getScreenWidth() * 8 / 10));
        WebBridgeHelper.setupWebView(this, captchaWebView);
        // The captcha page is loaded in advance while hidden, so it is ready when the panel is
        // shown.
        loadCaptcha();
        // JS调用原生事件：人机验证结果
        captchaWebView.registerHandler("nativeComponent", new bridge.MessageHandler() {
            @Override
            public void handleMessage(String data, bridge.JsCallback jsCallback) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.has("android")) {
                        JSONObject moblieJsonObject = jsonObject.getJSONObject("android");
                        if (moblieJsonObject.has("params")) {
                            JSONObject parmasJsonObject = moblieJsonObject.getJSONObject("params");
                            ticket = parmasJsonObject.optString("ticket", "");
                            captchaRandStr = parmasJsonObject.optString("randstr", "");
                            // The page is reloaded at once so the next display shows a new
                            // challenge, then the panel is hidden.
                            loadCaptcha();
                            captchaLayout.setVisibility(View.GONE);
                            // With an empty ticket the panel just closes and no request is sent.
                            if (!TextUtils.isEmpty(ticket)) {
                                // verifyCodeRequested records which button opened the captcha. The
                                // code button sends the SMS request with the ticket here. The
                                // login button leads to doLogin, which adds the ticket to the
                                // login parameters.
                                if (verifyCodeRequested) {
                                    SendVerifyCodeRequest request = new SendVerifyCodeRequest(handler, phoneEdit.getText().toString().trim(), ticket, captchaRandStr);
                                    RetryRequestExecutor.getInstance().execute(request);
                                } else {
                                    doLogin();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Not json, ignore
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_img_logo: // logo图标连续点击
                // The count is never reset except here, so the taps need not be consecutive. The
                // tenth tap fills the box with the current server URL, shows the panel and starts
                // the count again.
                logoClickCount++;
                if(logoClickCount == 10) {
                    serverUrlEdit.setText(AppHelper.getServerUrl());
                    serverUrlLayout.setVisibility(View.VISIBLE);
                    logoClickCount = 0;
                }
                break;
            // These presets only fill the edit box; nothing changes until the OK button is
            // pressed.
            case R.id.login_setting_text_releaseIp:
                serverUrlEdit.setText("https://app1.order-service.example:443");
                break;
            case R.id.login_setting_text_releaseIp2:
                serverUrlEdit.setText("http://app1.order-service.example:80");
                break;
            case R.id.login_setting_text_betaIp:
                serverUrlEdit.setText("http://172.31.3.222:7050");
                break;
            case R.id.login_setting_text_h5debug:
                DHApplication.h5DebugEnabled = !DHApplication.h5DebugEnabled;
                if (DHApplication.h5DebugEnabled) {
                    h5DebugText.setText("h5debug 开");
                } else {
                    h5DebugText.setText("h5debug 关");
                }
                break;
            case R.id.login_text_ok: // 服务器设置确定
                String url = serverUrlEdit.getText().toString();
                // An empty address is rejected with a toast. Otherwise it is stored through
                // AppHelper and used by every URL built later from getServerUrl, including the H5
                // pages opened from this screen.
                if (TextUtils.isEmpty(url)) {
                    Toast.makeText(this, getString(R.string.input_serverurl), Toast.LENGTH_SHORT).show();
                    return;
                }
                AppHelper.setServerUrl(url);
                serverUrlLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_register:
                // The registration page is an H5 route under the current server URL, shown in
                // H5ContentActivity.
                Intent registerIntent = new Intent(this, H5ContentActivity.class);
                registerIntent.putExtra("url", AppHelper.getServerUrl() + "/h5fw/#/_react_/registerChoose?isFromApp=1");
                startActivity(registerIntent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.login_iv_phoneclear:
                phoneEdit.setText("");
                break;
            case R.id.login_text_getVerifyCode:
                String phone = phoneEdit.getText().toString().trim();
                // Only trimmed input of exactly 11 characters is accepted; the characters
                // themselves are not checked. The old ticket is cleared so only a fresh captcha
                // result can trigger the SMS request. The keyboard is hidden so it does not cover
                // the captcha. The request itself is sent from the JavaScript handler, not here.
                if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                    verifyCodeRequested = true;
                    ticket = "";
                    captchaRandStr = "";
                    InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (this.getCurrentFocus() != null) {
                        imm.hideSoftInputFromWindow(this.getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    captchaLayout.requestFocus();
                    captchaLayout.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(this, getString(R.string.enter_correct_mobile), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.login_iv_pwdclear:
                pwdEdit.setText("");
                break;
            case R.id.login_iv_verifyCodeclear:
                verifyCodeEdit.setText("");
                break;
            case R.id.login_text_protocol: // 使用协议
                LoginUtil.openProtocol(this);
                break;
            case R.id.login_text_policy: // 隐私协议
                LoginUtil.openPolicy(this);
                break;
            case R.id.tv_codelogin:
                codeLoginText.setVisibility(View.GONE);
                pwdLoginText.setVisibility(View.VISIBLE);
                codeLayout.setVisibility(View.VISIBLE);
                pwdLayout.setVisibility(View.GONE);
                updateLoginButton();
                break;
            case R.id.tv_pwdlogin:
                codeLoginText.setVisibility(View.VISIBLE);
                pwdLoginText.setVisibility(View.GONE);
                codeLayout.setVisibility(View.GONE);
                pwdLayout.setVisibility(View.VISIBLE);
                updateLoginButton();
                break;
            case R.id.login_text_forgotpwd:
                Intent intent = new Intent(this, H5ContentActivity.class);
                intent.putExtra("url", AppHelper.getServerUrl() + "/h5fw/#/_react_/loginReset?isFromApp=1");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.login_text_click: // 登录
                // The previous ticket is cleared so a stale one is not sent. Below 3 failures
                // login runs directly. Otherwise the captcha is shown with verifyCodeRequested
                // false, so a passed captcha calls doLogin.
                ticket = "";
                captchaRandStr = "";
                if(errorCount >= 3) {
                    verifyCodeRequested = false;
                    InputMethodManager imm1 = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (this.getCurrentFocus() != null) {
                        imm1.hideSoftInputFromWindow(this.getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    captchaLayout.requestFocus();
                    captchaLayout.setVisibility(View.VISIBLE);
                } else {
                    doLogin();
                }
                break;
        }
    }

    private void doLogin() {
        // The login mode is taken from which input panel is visible. Code mode sends verifyCode
        // and clears the stored password. Password mode sends the password and stores it for
        // onStart to refill. If neither panel is visible, only the mobile number and flags are
        // sent.
        showLoading(getString(R.string.logining));
        HashMap<String, String> param = new HashMap<>();
        param.put("mobile", phoneEdit.getText().toString().trim());
        if (codeLayout.getVisibility() == View.VISIBLE) {
            param.put("verifyCode", verifyCodeEdit.getText().toString().trim());
            AppHelper.setPwd("");
        } else if (pwdLayout.getVisibility() == View.VISIBLE) {
            String pwd = pwdEdit.getText().toString().trim();
            param.put("password", pwd);
            AppHelper.setPwd(pwd);
        }
        param.put("showRegister", "0");
        // The captcha fields are added only when a captcha was passed for this attempt; the login
        // button clears them beforehand.
        if(!TextUtils.isEmpty(ticket)) {
            param.put("ticket", ticket);
            param.put("randstr", captchaRandStr);
        }
        // The stored region is cleared before each attempt. The result comes back to the handler
        // as message 1.
        AppHelper.setRegion("");
        SmsLoginRequest smsLoginRequest = new SmsLoginRequest(handler, param);
        RetryRequestExecutor.getInstance().execute(smsLoginRequest);
    }

    public void openInviteRegister() {
        Intent intent = new Intent(this, H5ContentActivity.class);
        // Opened by the handler for one specific login response code. The seriesnum string
        // resource is passed as the appid query value.
        intent.putExtra("url", AppHelper.getServerUrl() + "/h5fw/#/_react_/inviteRegister?appid="
                + getString(R.string.seriesnum) + "&isFromApp=1");
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Static with a weak reference, so queued messages and the timer do not keep a closed activity
     * alive. Messages arriving after the activity is collected are dropped.
     */
    private static class LoginHandler extends Handler {
        private WeakReference<LoginActivity> activityRef;

        private LoginHandler(LoginActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            final LoginActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Message codes: 1 is a login result, 5 a supplier-selection result, 2 an SMS code
            // result, and 257 and 258 are countdown ticks and the countdown's end posted by the
            // timer.
            switch (msg.what) {
                case 1: // 登录
                    HttpLoginResponse loginResponse = (HttpLoginResponse) msg.obj;
                    // A null response is reported as a network error and the loading dialog is
                    // hidden.
                    if (loginResponse == null) {
                        AppLogger.logError("LOGIN_EVENT response is null");
                        Toast.makeText(activity, activity.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        activity.hideLoading();
                        return;
                    }
                    // This code is not shown as an error. The user is sent to the
                    // invite-registration page and stays on this screen.
                    if ("104004003".equals(loginResponse.getCode())) {
                        activity.hideLoading();
                        activity.openInviteRegister();
                        return;
                    }
                    if (!loginResponse.isSuccess()) {
                        activity.hideLoading();
                        // Only code "1000" counts as a failed attempt. The count is saved at once,
                        // so after the third such failure the next login press requires the
                        // captcha.
                        if("1000".equals(loginResponse.getCode())) {
                            activity.errorCount++;
                            KeyValueStore.writeLong("login_errorcount", activity.errorCount);
                        }
                        String errorMsg = loginResponse.getMessage();
                        if (!TextUtils.isEmpty(errorMsg)) {
                            AppLogger.logError("LOGIN_EVENT fail:" + errorMsg);
                            Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }

                    // If the response already names a supplier, it is selected directly and
                    // loading stays visible until message 5 arrives. Otherwise the user chooses on
                    // SelectSupplierActivity and this screen finishes.
                    if (loginResponse.getData() != null && loginResponse.getData().getSelectedSupplier() != null) {
                        SelectedSupplier supplier = loginResponse.getData().getSelectedSupplier();
                        SelectSupplierRequest request = new SelectSupplierRequest(activity.handler, supplier.getCustomId(), supplier.getSupplierId(), supplier.getTenantId(), supplier.getType());
                        RetryRequestExecutor.getInstance().execute(request);
                    } else {
                        Intent intent = new Intent(activity, SelectSupplierActivity.class);
                        intent.putExtra("from", SelectSupplierActivity.fromLogin);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        activity.finish();
                    }
                    break;
                case 5: // 选择供应商
                    HttpSelectSupplierResponse selectResponse = (HttpSelectSupplierResponse) msg.obj;
                    // On failure only loading is hidden, with no toast. On success, home is opened
                    // with the messageId extra from the intent that launched this screen.
                    if (selectResponse == null || selectResponse.getData() == null) {
                        AppLogger.logError("LoginActivity SELECT_SUPPLIER_EVENT fail");
                        activity.hideLoading();
                    } else {
                        AppHelper.openHome(activity, activity.getIntent().getStringExtra("messageId"), selectResponse.getData());
                    }
                    break;
                case 2: // 获取验证码
                    HttpGetVerifyCodeResponse response = (HttpGetVerifyCodeResponse) msg.obj;
                    if(response == null) {
                        AppLogger.logError("GET_VERIFY_CODE_EVENT response is null");
                        Toast.makeText(activity, activity.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        activity.hideLoading();
                        return;
                    }
                    if(!response.isSuccess()) {
                        activity.hideLoading();
                        String resMsg = response.getMessage();
                        if (!TextUtils.isEmpty(resMsg)) {
                            AppLogger.logError("GET_VERIFY_CODE_EVENT fail:" + resMsg);
                            Toast.makeText(activity, resMsg, Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                    // The countdown starts only after the server accepts the request, so a failed
                    // send leaves the resend button available.
                    activity.startCountdown();
                    break;
                case 257: // 倒计时
                    // For example, arg1 45 shows the retry text followed by "(45s)".
                    String btnText = activity.getString(R.string.retry)+"("+msg.arg1+"s)";
                    activity.timeCodeText.setText(btnText);
                    break;
                case 258: // 倒计时结束
                    // The timer is cleared before the button returns, so the next successful send
                    // creates a new timer.
                    activity.stopCountdown();
                    activity.setGetCodeVisible(true);
                    activity.getCodeText.setText(activity.getString(R.string.reget_verifyCode));
                    break;
            }
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // The watcher does not know which field changed, so any edit refreshes the login
            // button and all three clear icons together.
            updateLoginButton();
            if(phoneEdit.getText().toString().length() > 0) {
                phoneClearImage.setVisibility(View.VISIBLE);
            } else {
                phoneClearImage.setVisibility(View.GONE);
            }
            if(verifyCodeEdit.getText().toString().length() > 0) {
                verifyCodeClearImage.setVisibility(View.VISIBLE);
            } else {
                verifyCodeClearImage.setVisibility(View.GONE);
            }
            if(pwdEdit.getText().toString().length() > 0) {
                pwdClearImage.setVisibility(View.VISIBLE);
            } else {
                pwdClearImage.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public void updateLoginButton() {
        // Login is enabled when all of these hold: the trimmed phone is exactly 11 characters; the
        // code is exactly 6 if the code panel is visible; the password is at least 6 if the
        // password panel is visible; and the terms are checked. For example, an 11-digit phone
        // with the 5-character password "abc12" keeps the disabled view shown. Two separate views
        // are swapped rather than one being disabled.
        if(phoneEdit.getText().toString().trim().length() == 11 &&
                (codeLayout.getVisibility() != View.VISIBLE || verifyCodeEdit.getText().toString().trim().length() == 6) &&
                (pwdLayout.getVisibility() != View.VISIBLE || pwdEdit.getText().toString().trim().length() >= 6) &&
                protocolCheck.isChecked()) {
            unclickLoginText.setVisibility(View.GONE);
            loginText.setVisibility(View.VISIBLE);
        } else {
            unclickLoginText.setVisibility(View.VISIBLE);
            loginText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so it does not keep posting ticks after the screen is gone.
        stopCountdown();
        hideLoading();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open captcha and reloads it. Otherwise a second press within 2000
        // ms finishes the screen. For example, a press at t=0 shows the toast, a press at 1500 ms
        // finishes, and one at 2500 ms would show the toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(captchaLayout.getVisibility() == View.VISIBLE) {
                loadCaptcha();
                captchaLayout.setVisibility(View.GONE);
            } else {
                if(System.currentTimeMillis() - lastBackPressTime > 2000) {
                    Toast.makeText(this, getString(R.string.exit_app), Toast.LENGTH_SHORT).show();
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    finish();
                }
            }
            // Back is always consumed here, so the default back handling never runs for this key.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the screen, refilling the stored phone number. Because code
        // logins clear the stored password, only a last login by password switches the screen back
        // to password mode with the password filled in.
        String mobile = AppHelper.getMobile();
        String pwd = AppHelper.getPwd();
        if(!TextUtils.isEmpty(mobile)) {
            phoneEdit.setText(mobile);
            phoneEdit.setSelection(mobile.length());
            if(!TextUtils.isEmpty(pwd)) {
                codeLoginText.setVisibility(View.VISIBLE);
                pwdLoginText.setVisibility(View.GONE);
                codeLayout.setVisibility(View.GONE);
                pwdLayout.setVisibility(View.VISIBLE);
                pwdEdit.setText(pwd);
                pwdEdit.setSelection(pwd.length());
                updateLoginButton();
            }
        }
    }

    private void loadCaptcha() {
        // A timestamp parameter makes each URL unique, so a fresh challenge loads instead of a
        // cached page. Cookies are synced for the URL before it loads.
        String url = "https://res.auth-service.example/d/auth/mobile/captcha.html?appId=YOUR_CAPTCHA_APP_ID&t=" + new Date().getTime();
        AppHelper.syncCookies(this, captchaWebView, url);
        captchaWebView.loadUrl(url);
    }
}
