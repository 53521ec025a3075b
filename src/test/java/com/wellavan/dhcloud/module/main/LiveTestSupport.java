package com.wellavan.dhcloud.module.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.function.BooleanSupplier;

import app.util.AppHelper;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import server.StandInServer;

/** The stand-in service on a free loopback port, the app pointed at it and signed in as user 13800000001. */
class LiveTestSupport {

    static StandInServer startSignedIn() throws Exception {
        StandInServer server = StandInServer.start(0);
        String url = "http://127.0.0.1:" + server.getPort();
        AppHelper.setServerUrl(url);
        Request login = new Request.Builder().url(url + "/login/mobileLoginBySms.action")
                .post(new FormBody.Builder().add("mobile", "13800000001").add("password", "123456").build()).build();
        try (Response r = new OkHttpClient().newCall(login).execute()) {
            JsonObject data = JsonParser.parseString(r.body().string()).getAsJsonObject().getAsJsonObject("data");
            AppHelper.setToken(data.get("token").getAsString());
        }
        return server;
    }

    /** Runs the main looper until the condition holds (requests answer on worker threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
