/*
 * Checks the two ways a session ends: AppHelper.exitApp while the H5 home is open, and an expired
 * token whose 401 shows the unauthorized dialog, whose button logs out. Each test signs in through
 * MineTestSupport.signIn, opens the home as the app does and then waits for LoginActivity to be
 * started from it.
 */
package com.wellavan.dhcloud.module.login;

import static com.wellavan.dhcloud.module.login.LoginTestSupport.waitForStart;
import static com.wellavan.dhcloud.module.mine.MineTestSupport.signIn;
import static com.wellavan.dhcloud.module.mine.MineTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.AppHelper;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = LoginTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The H5 home, as AppHelper.openHome starts it. */
    private Activity openHome() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5ContentActivity.class);
        intent.putExtra("url", AppHelper.getServerUrl() + "/h5fw/#/_react_/main/home?isFromApp=1");
        return Robolectric.buildActivity(H5ContentActivity.class, intent).setup().get();
    }

    /**
     * Posts an empty form with the token as a Bearer header straight through OkHttp, leaving the
     * app's own client out, and returns the status code; try-with-resources closes the response.
     */
    private int sessionCheck(String token) throws Exception {
        Request check = new Request.Builder().url(AppHelper.getServerUrl() + "/login/sessionCheck.action")
                .header("Authorization", "Bearer " + token).post(new FormBody.Builder().build()).build();
        try (Response r = new OkHttpClient().newCall(check).execute()) {
            return r.code();
        }
    }

    @Test
    public void exitAppEndsTheSessionAndShowsLogin() throws Exception {
        String token = signIn(server, "13800000001", "123456").get("token").getAsString();
        Activity home = openHome();

        // exitApp is called on AppHelper, with no reference to the page; the page must still start
        // the login screen and finish.
        AppHelper.exitApp();

        assertEquals(LoginActivity.class.getName(), waitForStart(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertEquals("", AppHelper.getToken());
        // The server may end the session after the app has moved on, so the check is repeated
        // until it answers 401; a failed request counts as not yet.
        waitFor(() -> {
            try {
                return sessionCheck(token) == 401;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void expiredTokenShowsTheDialogWhoseButtonLogsOut() throws Exception {
        signIn(server, "13800000001", "123456");
        // The token is replaced after signing in, so requests carry one the server doesn't accept.
        AppHelper.setToken("expired-token");
        Activity home = openHome();
        // the supplier switch, as the home starts it; its list request answers 401
        Intent intent = new Intent(home, SelectSupplierActivity.class);
        intent.putExtra("from", SelectSupplierActivity.fromMain);
        // The supplier screen is built only for its list request; the dialog is then reached
        // through AppHelper.unauthorizedDialog.
        Robolectric.buildActivity(SelectSupplierActivity.class, intent).setup();

        waitFor(() -> AppHelper.unauthorizedDialog != null && AppHelper.unauthorizedDialog.isShowing());
        assertEquals("登录已失效，请重新登录",
                ((TextView) AppHelper.unauthorizedDialog.findViewById(R.id.confirm_message)).getText().toString());
        // button3 is the dialog's confirm button; it must start LoginActivity from the home and
        // finish the home.
        AppHelper.unauthorizedDialog.findViewById(R.id.button3).performClick();

        assertEquals(LoginActivity.class.getName(), waitForStart(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
