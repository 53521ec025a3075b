/*
 * Runs LoginActivity against StandInServer. The tests cover the phone check and captcha before a
 * code is sent, the countdown, password and SMS login leading to the H5 home, the supplier choice
 * or invite register, the counting of wrong codes, and the server switch behind the logo. The
 * captcha page isn't rendered; its result is injected through the captcha BridgeWebView's send.
 * Requests finish off the main thread, so outcomes are awaited with MineTestSupport.waitFor and
 * LoginTestSupport.waitForStart instead of asserted at once.
 */
package com.wellavan.dhcloud.module.login;

import static com.wellavan.dhcloud.module.login.LoginTestSupport.waitForStart;
import static com.wellavan.dhcloud.module.mine.MineTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.jsbridge.BridgeWebView;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.keyvalue.KeyValueStore;
import app.util.AppHelper;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private StandInServer server;
    private LoginActivity login;

    @Before
    public void setUp() {
        // Besides starting the server, this signs everyone out and resets the error count and the
        // statics that outlive a test.
        server = LoginTestSupport.startServer();
        // as SplashActivity.goToLogin starts it
        login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        ((CheckBox) login.findViewById(R.id.login_protocol_check)).setChecked(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    private View view(int id) {
        return login.findViewById(id);
    }

    /** The captcha page's answer, as the page sends it through the bridge. */
    private void solveCaptcha() {
        ((BridgeWebView) view(R.id.webview_captcha)).send(
                "{\"handlerName\":\"nativeComponent\",\"data\":\"{\\\"android\\\":{\\\"params\\\":{\\\"ticket\\\":\\\"t-1\\\",\\\"randstr\\\":\\\"r-1\\\"}}}\"}");
    }

    /**
     * Enters the number, passes the captcha and waits until the server has recorded a code for
     * that number.
     */
    private void sendCode(String mobile) throws Exception {
        type(R.id.login_edit_phone, mobile);
        view(R.id.login_text_getVerifyCode).performClick();
        solveCaptcha();
        waitFor(() -> server.lastCode(mobile) != null);
    }

    @Test
    public void sendCodeRefusesShortNumberThenSendsAfterCaptchaAndCountsDown() throws Exception {
        // Seven digits are rejected with a toast, and the captcha panel stays hidden.
        type(R.id.login_edit_phone, "1380000");
        view(R.id.login_text_getVerifyCode).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(R.id.lay_captcha).getVisibility());

        type(R.id.login_edit_phone, "13800000002");
        view(R.id.login_text_getVerifyCode).performClick();
        assertEquals(View.VISIBLE, view(R.id.lay_captcha).getVisibility());
        solveCaptcha();

        // The countdown appears only after the server has answered, and it replaces the send
        // button.
        waitFor(() -> view(R.id.login_text_timeVerifyCode).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.lay_captcha).getVisibility());
        assertEquals(View.GONE, view(R.id.login_text_getVerifyCode).getVisibility());
        assertTrue(server.lastCode("13800000002").matches("\\d{6}"));
        // The label must show a two-digit count starting with 5, that is 50 to 59 seconds left.
        waitFor(() -> ((TextView) view(R.id.login_text_timeVerifyCode)).getText().toString().matches("重新获取\\(5\\ds\\)"));
    }

    @Test
    public void passwordLoginWithSelectedSupplierOpensHome() throws Exception {
        // Switches to the password form before the number and password are typed.
        view(R.id.tv_pwdlogin).performClick();
        type(R.id.login_edit_phone, "13800000001");
        type(R.id.login_edit_pwd, "123456");
        view(R.id.login_text_click).performClick();

        Intent home = waitForStart(login);
        assertEquals(H5ContentActivity.class.getName(), home.getComponent().getClassName());
        // The home URL ends with the main/home path, the mobile number is stored and the login
        // screen finishes.
        assertTrue(home.getStringExtra("url").endsWith("/h5fw/#/_react_/main/home?isFromApp=1"));
        assertEquals("13800000001", AppHelper.getMobile());
        assertTrue(login.isFinishing());
    }

    @Test
    public void smsLoginWithoutSupplierOpensSupplierChoice() throws Exception {
        sendCode("13800000002");
        type(R.id.login_edit_verifyCode, server.lastCode("13800000002"));
        view(R.id.login_text_click).performClick();

        Intent next = waitForStart(login);
        assertEquals(SelectSupplierActivity.class.getName(), next.getComponent().getClassName());
        // The supplier choice is told, through the "from" extra, that it was opened from login.
        assertEquals(SelectSupplierActivity.fromLogin, next.getStringExtra("from"));
    }

    @Test
    public void wrongCodeIsShownAndCounted() throws Exception {
        sendCode("13800000001");
        // Picks a code that surely differs from the real one: if the real one is "000000",
        // "111111" is sent instead.
        String wrong = server.lastCode("13800000001").equals("000000") ? "111111" : "000000";
        type(R.id.login_edit_verifyCode, wrong);
        view(R.id.login_text_click).performClick();

        waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        // startServer resets the stored count to 0, so one failure leaves it at exactly 1.
        assertEquals(1, KeyValueStore.readLong("login_errorcount", 0));
    }

    @Test
    public void unregisteredNumberOpensInviteRegister() throws Exception {
        sendCode("13900000009");
        type(R.id.login_edit_verifyCode, server.lastCode("13900000009"));
        view(R.id.login_text_click).performClick();

        Intent page = waitForStart(login);
        assertEquals(H5ContentActivity.class.getName(), page.getComponent().getClassName());
        // The invite page is opened in H5ContentActivity with an appid query.
        assertTrue(page.getStringExtra("url").contains("/h5fw/#/_react_/inviteRegister?appid="));
    }

    @Test
    public void tenTapsOnLogoOpenServerSwitchWhichStoresTheAddress() {
        // The current server URL is kept so it can be typed back at the end.
        String standIn = AppHelper.getServerUrl();
        // Nine taps leave the panel hidden; the tenth opens it, already filled with the current
        // URL.
        for (int i = 0; i < 9; i++) {
            view(R.id.login_img_logo).performClick();
        }
        assertEquals(View.GONE, view(R.id.login_ll_setServerUrl).getVisibility());
        view(R.id.login_img_logo).performClick();
        assertEquals(View.VISIBLE, view(R.id.login_ll_setServerUrl).getVisibility());
        assertEquals(standIn, ((EditText) view(R.id.login_edit_serverUrl)).getText().toString());

        // Choosing the release preset and confirming stores that URL and closes the panel.
        view(R.id.login_setting_text_releaseIp).performClick();
        view(R.id.login_text_ok).performClick();
        assertEquals("https://app1.order-service.example:443", AppHelper.getServerUrl());
        assertEquals(View.GONE, view(R.id.login_ll_setServerUrl).getVisibility());

        // edited by hand: point the app back at the stand-in
        for (int i = 0; i < 10; i++) {
            view(R.id.login_img_logo).performClick();
        }
        // Typing the kept URL back and confirming must store it unchanged.
        type(R.id.login_edit_serverUrl, standIn);
        view(R.id.login_text_ok).performClick();
        assertEquals(standIn, AppHelper.getServerUrl());
    }
}
