/*
 * Shared setup for the screen tests. startSignedIn starts a StandInServer, points AppHelper's
 * server URL at its loopback port and signs in as MOBILE, storing the session in AppHelper.
 * waitFor pumps the Robolectric main looper while polling a condition, so that answers posted from
 * worker threads get handled. chunkedHost serves a fixed body without a length, for download
 * tests. startSignedIn must run before any code that reads AppHelper's server URL or token.
 */
package com.wellavan.dhcloud.module.mine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import app.util.AppHelper;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import server.StandInServer;

/** The stand-in service on a loopback port, the app pointed at it and signed in as user 13800000001. */
public class MineTestSupport {

    /**
     * The signed-in number; tests compare AppHelper's stored mobile and the codes the service sent
     * against it.
     */
    public static final String MOBILE = "13800000001";

    public static StandInServer startSignedIn(int port) throws Exception {
        StandInServer server = StandInServer.start(port);
        // The URL is built from getPort, so it follows the port the server actually took even when
        // 0 was passed.
        AppHelper.setServerUrl("http://127.0.0.1:" + server.getPort());
        signIn(server, MOBILE, "123456");
        return server;
    }

    /** Signs in at the service directly (a test's setup, not the app's login) and stores the session as the app does. */
    public static JsonObject signIn(StandInServer server, String mobile, String password) throws Exception {
        // Posts the mobile and password fields with a fresh OkHttpClient, outside the app's
        // request stack.
        Request login = new Request.Builder().url("http://127.0.0.1:" + server.getPort() + "/login/mobileLoginBySms.action")
                .post(new FormBody.Builder().add("mobile", mobile).add("password", password).build()).build();
        try (Response r = new OkHttpClient().newCall(login).execute()) {
            // Reads the reply's data object. A reply missing data or any field below makes the
            // setup throw.
            JsonObject data = JsonParser.parseString(r.body().string()).getAsJsonObject().getAsJsonObject("data");
            AppHelper.setToken(data.get("token").getAsString());
            AppHelper.setRetoken(data.get("refreshToken").getAsString());
            AppHelper.setTokenExpireTime(data.get("tokenExpireTime").getAsLong());
            AppHelper.setUid(data.get("uid").getAsLong());
            AppHelper.setMobile(mobile);
            AppHelper.setPnsUrl(data.get("pns_url").getAsString());
            AppHelper.setImageUrl(data.get("image_url").getAsString());
            return data;
        }
    }

    /** Runs the main looper until the condition holds (requests answer on worker threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 250 times with 20 ms sleeps, about 5 seconds, idling the main looper each
        // round so posted callbacks run.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle and check after the loop: a condition met during the final sleep still
        // passes, and one never met fails with the message.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** A file host on a free loopback port that answers every path with the body in chunks, with no Content-Length. */
    public static HttpServer chunkedHost(byte[] body) throws Exception {
        // Port 0 on the loopback address takes a free port; callers read it through getAddress.
        HttpServer host = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        host.createContext("/", ex -> {
            // A length of 0 makes the JDK server use chunked transfer, so the reply carries no
            // Content-Length.
            ex.sendResponseHeaders(200, 0);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        host.start();
        return host;
    }
}
