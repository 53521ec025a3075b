package com.wellavan.dhcloud.module.login;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.common.base.BaseActivity;

import java.util.function.BooleanSupplier;

import app.base.Session;
import app.keyvalue.KeyValueStore;
import app.util.AppHelper;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import server.StandInServer;

/** The stand-in service on a free loopback port, the app pointed at it, nobody signed in. */
class LoginTestSupport {

    static StandInServer startServer() {
        StandInServer server = StandInServer.start(0);
        AppHelper.setServerUrl("http://127.0.0.1:" + server.getPort());
        // the store and the statics outlive a test: start each one signed out
        AppHelper.clearLoginInfo();
        AppHelper.setMobile("");
        AppHelper.setPwd("");
        KeyValueStore.writeLong("login_errorcount", 0);
        DHApplication.lastUnauthorizedTime = 0;
        AppHelper.loadingDialog = null;
        BaseActivity.useNativeMain = false;
        Session.getInstance().finishAllExcept(Void.class);
        return server;
    }

    /** Signs in at the service directly (a test's setup, not the app's login) and stores the session as the app does. */
    static JsonObject signIn(StandInServer server, String mobile, String password) throws Exception {
        Request login = new Request.Builder().url("http://127.0.0.1:" + server.getPort() + "/login/mobileLoginBySms.action")
                .post(new FormBody.Builder().add("mobile", mobile).add("password", password).build()).build();
        try (Response r = new OkHttpClient().newCall(login).execute()) {
            JsonObject data = JsonParser.parseString(r.body().string()).getAsJsonObject().getAsJsonObject("data");
            AppHelper.setToken(data.get("token").getAsString());
            AppHelper.setRetoken(data.get("refreshToken").getAsString());
            AppHelper.setTokenExpireTime(data.get("tokenExpireTime").getAsLong());
            AppHelper.setUid(data.get("uid").getAsLong());
            return data;
        }
    }

    /** Runs the main looper until the condition holds (requests answer on worker threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Waits for the next activity the given one starts. */
    static Intent waitForStart(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> started[0] != null || (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }
}
