/*
 * Decides at launch whether the user must log in again or can go straight to the home screen,
 * after first getting consent to the service terms. initData drops a relaunch that was brought to
 * front, then checkProtocolAndPermission either shows the consent panel or calls startLoginFlow,
 * which sets up the SDKs and picks a path from the stored token and the cached JSON. Cached login
 * and supplier data are replayed by restoreCachedSession; otherwise requests run on
 * RetryRequestExecutor and report back through SplashHandler, which chains refresh token, session
 * check and supplier selection. Any null or failed step ends in goToLogin, and messageId from the
 * launch intent is passed on to either login or home.
 */
package com.wellavan.dhcloud.module.login;

import app.util.AppHelper;
import app.util.AppLogger;
import app.util.CacheUtil;
import app.login.request.RefreshTokenRequest;
import app.login.request.SelectSupplierRequest;
import app.login.request.SessionCheckRequest;
import app.request.RetryRequestExecutor;
import app.permission.OnPermissionGranted;
import app.permission.PermissionHelper;
import app.config.AppPaths;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.common.BaiduMapSDKException;
import com.google.gson.Gson;
import com.tencent.rtmp.TXLiveBase;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.commonsdk.UMConfigure;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.module.login.bean.MyURLSpan;
import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpLoginResponse;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpRefreshTokenResponse;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpSelectSupplierResponse;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * 欢迎界面  用于判断是否已经登录 以及 自动登录操作
 */

public class SplashActivity extends BaseActivity implements
        PermissionHelper.PermissionCallbacks, PermissionHelper.PermissionRequestListener {

    /**
     * Set first thing in startLoginFlow, before any request is built with it, and replaced by a
     * new instance on every call to that method.
     */
    private SplashHandler handler;
    /**
     * Optional extra from the launching intent; goToLogin forwards it only when non-empty, and
     * AppHelper.openHome receives it as given.
     */
    private String messageId;
    /**
     * True while the consent panel shows its first prompt; a first reject sets it false and shows
     * a second prompt, where reject finishes the activity and accept returns to the first prompt.
     */
    private boolean protocolPending = true;
    private String[] requiredPermissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION};

    @Override
    public void initData() {
        // When the launch intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, the splash closes at once
        // instead of repeating the consent and login checks.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        checkProtocolAndPermission();
    }

    private void checkProtocolAndPermission() {
        // With fine location already granted, the consent panel is never shown, whatever the
        // stored consent state is.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLoginFlow();
            return;
        }

        // Consent lives in the private preferences file protocol_setting; only the exact value
        // "1", written by onPolicyAccept, counts as accepted, and a missing key reads as empty.
        SharedPreferences sp = getSharedPreferences("protocol_setting", Context.MODE_PRIVATE);
        String state = sp.getString("state", "");
        if (!"1".equals(state)) {
            Button cancelbtn = findViewById(R.id.welcome_cancelbtn);
            Button protocolbtn = findViewById(R.id.welcome_protocolbtn);
            TextView hinttv = findViewById(R.id.welcome_hinttv);
            TextView protocoltv = findViewById(R.id.welcome_protocoltv);

            setProtocolSpannable(protocoltv);

            findViewById(R.id.welcome_protocollay).setVisibility(View.VISIBLE);
            // Both listeners capture the same views and preferences, so the two handlers can swap
            // the panel texts in place.
            cancelbtn.setOnClickListener(v -> onPolicyReject(cancelbtn, protocolbtn, hinttv, protocoltv, v));
            protocolbtn.setOnClickListener(v -> onPolicyAccept(sp, cancelbtn, protocolbtn, hinttv, protocoltv, v));
        } else {
            startLoginFlow();
        }
    }

    /**
     * A first reject reports refusal to UMConfigure and swaps in the second-prompt texts; the
     * protocol text becomes a plain string, so its links are gone until accept restores them. A
     * reject while in that second prompt finishes the activity.
     */
    private void onPolicyReject(Button cancelbtn, Button protocolbtn, TextView hinttv, TextView protocoltv, View v) {
        if (protocolPending) {
            UMConfigure.submitPolicyGrantResult(SplashActivity.this, false);
            protocolPending = false;
            cancelbtn.setText(getString(R.string.kf670_010));
            protocolbtn.setText(getString(R.string.kf670_011));
            hinttv.setText(getString(R.string.kf670_012));
            protocoltv.setText(getString(R.string.kf670_008));
        } else {
            finish();
        }
    }

    /**
     * Accepting the first prompt hides the panel, stores "1" asynchronously with apply, and goes
     * through permissionJudge to startLoginFlow. Accepting the second prompt only restores the
     * first prompt's texts and links and sets protocolPending back to true, so the user has to
     * accept once more.
     */
    private void onPolicyAccept(SharedPreferences sp, Button cancelbtn, Button protocolbtn, TextView hinttv, TextView protocoltv, View v) {
        if (protocolPending) {
            findViewById(R.id.welcome_protocollay).setVisibility(View.GONE);
            sp.edit().putString("state", "1").apply();
            permissionJudge();
        } else {
            protocolPending = true;
            cancelbtn.setText(getString(R.string.kf670_007));
            protocolbtn.setText(getString(R.string.protocolhint_agree));
            hinttv.setText(getString(R.string.protocolhint_title));
            setProtocolSpannable(protocoltv);
        }
    }

    /**
     * Every entry point that reaches here repeats the SDK setup below before choosing a session
     * path.
     */
    private void startLoginFlow() {
        handler = new SplashHandler(this);
        messageId = getIntent().getStringExtra("messageId");
        TXLiveBase.getInstance().setLicence(getApplicationContext(), getString(R.string.licence_url), getString(R.string.licence_key));
        // The map SDK is told that privacy was agreed before initialize; a BaiduMapSDKException is
        // swallowed so the login decision below still runs.
        SDKInitializer.setAgreePrivacy(getApplicationContext(), true);
        try {
            SDKInitializer.initialize(getApplicationContext());
        } catch (BaiduMapSDKException e) {
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
        // Umeng gets a positive grant result before init; the reject path sends false instead.
        UMConfigure.submitPolicyGrantResult(SplashActivity.this, true);
        UMConfigure.init(this, getString(R.string.umeng_key), getString(R.string.umeng_channel), UMConfigure.DEVICE_TYPE_PHONE, "");

        // tokenExpireTime is an absolute epoch-millisecond instant compared with
        // System.currentTimeMillis(), while tokenValidTime is used as a duration in milliseconds.
        long tokenValidTime = AppHelper.getTokenValidTime();
        long tokenExpireTime = AppHelper.getTokenExpireTime();
        long currentTimeMillis = System.currentTimeMillis();
        String token = AppHelper.getToken();
        String login = CacheUtil.read(AppPaths.dataDir + "login", this);
        String supplier = CacheUtil.read(AppPaths.dataDir + "supplier", this);
        // Decision order: an empty token or an expired one goes to login. When both the cached
        // login and supplier JSON are present, the session is restored with no request. Otherwise
        // a network check runs.
        if (!TextUtils.isEmpty(token)) {
            if (tokenExpireTime < currentTimeMillis) {
                goToLogin();
            } else {
                // An empty login or supplier cache falls through to a request, whose result
                // arrives in SplashHandler.
                if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(supplier)) {
                    restoreCachedSession(login, supplier);
                } else {
                    // 剩余有效期不足一半时先刷新token
                    if (tokenValidTime > 0L && tokenExpireTime > 0L && tokenExpireTime - currentTimeMillis < 50L * tokenValidTime / 100L) {
                        // Example: with tokenValidTime 7200000 and 3000000 ms left, 3000000 < 50 *
                        // 7200000 / 100 = 3600000, so a refresh (result code 8) is sent before the
                        // session check.
                        AppLogger.logToken("token login send retoken now|expire|valid " + String.format("%s|%s|%s", currentTimeMillis, tokenExpireTime, tokenValidTime));
                        RefreshTokenRequest request = new RefreshTokenRequest(this.handler);
                        RetryRequestExecutor.getInstance().execute(request);
                    } else {
                        // A zero valid or expiry time, or more than half the validity remaining,
                        // checks the session directly (result code 3).
                        SessionCheckRequest request = new SessionCheckRequest(this.handler);
                        RetryRequestExecutor.getInstance().execute(request);
                    }
                }
            }
        } else {
            goToLogin();
        }
    }

    /**
     * Builds the consent text with three clickable links. The markers %1$s, %2$s and %3$s are four
     * characters each and are assumed to appear once each, in that order. The first link starts at
     * its marker's own index, the second shifts by protocol1.length() - 4, and the third by
     * protocol1.length() + protocol2.length() - 8. Example: in "Read %1$s and %2$s" the second
     * marker is at 14; with protocol1 "Terms", the text "Read Terms and " puts the second link at
     * 14 + 5 - 4 = 15.
     */
    private void setProtocolSpannable(TextView textView) {
        String hintstr = getString(R.string.protocolhint_content);
        int index = hintstr.indexOf("%1$s");
        int index2 = hintstr.indexOf("%2$s");
        int index3 = hintstr.indexOf("%3$s");
        String protocol1 = getString(R.string.protocol_2);
        String protocol2 = getString(R.string.protocol_4);
        String protocol3 = getString(R.string.kf670_009);

        SpannableString spannable = new SpannableString(String.format(hintstr, protocol1, protocol2, protocol3));
        MyURLSpan p1 = new MyURLSpan(this, MyURLSpan.URL_USEPROTOCOL, "", 0);
        spannable.setSpan(p1, index, index + protocol1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A colour span over the same range as each link draws the link text in #0091FF.
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#0091FF")), index, index + protocol1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        MyURLSpan p2 = new MyURLSpan(this, MyURLSpan.URL_PRIVACYPROTOCOL, "", 0);
        spannable.setSpan(p2, index2 + protocol1.length() - 4, index2 + protocol1.length() + protocol2.length() - 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#0091FF")), index2 + protocol1.length() - 4, index2 + protocol1.length() + protocol2.length() - 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        MyURLSpan p3 = new MyURLSpan(this, MyURLSpan.URL_PERMISSION, "", 0);
        spannable.setSpan(p3, index3 + protocol1.length() + protocol2.length() - 8, index3 + protocol1.length() + protocol2.length() + protocol3.length() - 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#0091FF")), index3 + protocol1.length() + protocol2.length() - 8, index3 + protocol1.length() + protocol2.length() + protocol3.length() - 8, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
        // LinkMovementMethod routes taps on the TextView to the spans' onClick; without it the
        // spans draw but do not respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Called directly from onPolicyAccept and from onActivityResult with request code 17; the body
     * only starts the login flow.
     */
    @OnPermissionGranted(2184)
    private void permissionJudge() {
        startLoginFlow();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // A grant reported by PermissionHelper continues the login flow, whichever permissions
        // were listed.
        startLoginFlow();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        // Declining the rationale closes the splash.
        finish();
    }

    /**
     * 用缓存的登录信息恢复用户先前登陆会话
     *
     */
    public void restoreCachedSession(String stringLogin, String stringSupplier) {
        // Offline restore with no request. The cached login JSON supplies the server URLs, but its
        // token fields, mobile and uid are overwritten from AppHelper before the data is
        // republished as DHApplication.loginDataJson, so the values AppHelper holds win over the
        // cached copy.
        long currentTimeMillis = System.currentTimeMillis();
        Gson gson = new Gson();
        HttpLoginResponse loginResponse = gson.fromJson(stringLogin, HttpLoginResponse.class);
        if (loginResponse == null || loginResponse.getData() == null) {
            goToLogin();
            return;
        } else {
            loginResponse.getData().setToken(AppHelper.getToken());
            loginResponse.getData().setTokenExpireTime(AppHelper.getTokenExpireTime());
            loginResponse.getData().setRefreshToken(AppHelper.getRetoken());
            loginResponse.getData().setRefreshTokenExpireTime(AppHelper.getRetokenExpireTime());
            loginResponse.getData().setMobile(AppHelper.getMobile());
            loginResponse.getData().setUid(AppHelper.getUid());
            DHApplication.loginDataJson = gson.toJson(loginResponse.getData());
            AppHelper.setUploadUrl(loginResponse.getData().getUpload_url());
            AppHelper.setPnsUrl(loginResponse.getData().getPns_url());
            AppHelper.setImageUrl(loginResponse.getData().getImage_url());
        }
        // Login data and URLs are already applied by the time the supplier cache is parsed; if
        // that parse yields null, goToLogin runs AppHelper.clearLoginInfo.
        HttpSelectSupplierResponse supplierResponse = gson.fromJson(stringSupplier, HttpSelectSupplierResponse.class);
        if (supplierResponse == null || supplierResponse.getData() == null) {
            goToLogin();
        } else {
            // The raw supplier JSON is passed along with the parsed object, then home opens with
            // the launch messageId.
            SelectSupplierRequest.applySelectedSupplier(supplierResponse.getData(), true, stringSupplier);
            AppHelper.openHome(this, messageId, supplierResponse.getData());
        }
        // Prints the elapsed milliseconds of the restore to standard output.
        System.out.println("logintime = " + (System.currentTimeMillis() - currentTimeMillis));
    }

    /**
     * Static and holding only a WeakReference, so queued results do not keep a finished splash
     * alive; a result that arrives after the activity is collected is dropped. Because it
     * overrides dispatchMessage, only msg.what is acted on, and Runnables posted to it are not
     * run.
     */
    private static class SplashHandler extends Handler {
        private WeakReference<SplashActivity> activityRef;

        private SplashHandler(SplashActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            SplashActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Results chain: refresh token (8) leads to a session check, the session check (3) to
            // supplier selection, and supplier selection (5) to the home screen. Any null,
            // unsuccessful or incomplete response goes to login. Other codes are ignored.
            switch (msg.what) {
                // 选择供应商完成
                case 5:
                    // msg.obj must be the response type its case expects; any other type throws
                    // ClassCastException at this cast.
                    HttpSelectSupplierResponse selectSupplierResponse = (HttpSelectSupplierResponse) msg.obj;
                    if (selectSupplierResponse == null || selectSupplierResponse.getData() == null) {
                        activity.goToLogin();
                    } else {
                        AppHelper.openHome(activity, activity.messageId, selectSupplierResponse.getData());
                    }
                    break;
                // 刷新token完成
                case 8:
                    HttpRefreshTokenResponse refreshTokenResponse = (HttpRefreshTokenResponse) msg.obj;
                    if (refreshTokenResponse == null || !refreshTokenResponse.isSuccess()) {
                        activity.goToLogin();
                    } else {
                        // The new check request posts to the activity's current handler.
                        SessionCheckRequest request = new SessionCheckRequest(activity.handler);
                        RetryRequestExecutor.getInstance().execute(request);
                    }
                    break;
                // 会话检查完成
                case 3:
                    HttpLoginResponse loginResponse = (HttpLoginResponse) msg.obj;
                    if (loginResponse == null || !loginResponse.isSuccess()) {
                        activity.goToLogin();
                    } else {
                        if (loginResponse.getData() == null || loginResponse.getData().getSelectedSupplier() == null) {
                            activity.goToLogin();
                        } else {
                            SelectedSupplier selectedSupplier = loginResponse.getData().getSelectedSupplier();
                            // The supplier the server reports as selected supplies the custom,
                            // supplier and tenant ids and the type for the selection request.
                            SelectSupplierRequest selectSupplierRequest = new SelectSupplierRequest(activity.handler, selectedSupplier.getCustomId(), selectedSupplier.getSupplierId(), selectedSupplier.getTenantId(), selectedSupplier.getType());
                            RetryRequestExecutor.getInstance().execute(selectSupplierRequest);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Clears login info through AppHelper, opens LoginActivity with a slide transition, and
     * finishes this activity so it is not left on the back stack.
     */
    public void goToLogin() {
        AppHelper.clearLoginInfo();
        Intent intent = new Intent(this, LoginActivity.class);
        if (!TextUtils.isEmpty(messageId)) {
            intent.putExtra("messageId", messageId);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in,
                R.anim.slide_left_out);
        finish();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_splash;
    }

    /**
     * 初始化监听
     */
    @Override
    public void initListener() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 17 resumes the flow on return, whatever resultCode is.
        if (requestCode == 17) {
            permissionJudge();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to PermissionHelper, with this activity as the callbacks receiver.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

}
