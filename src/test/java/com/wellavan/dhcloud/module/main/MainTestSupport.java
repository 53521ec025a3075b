package com.wellavan.dhcloud.module.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.jsbridge.BridgeWebView;
import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpSelectSupplierResponse;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import app.base.Session;
import app.login.request.SelectSupplierRequest;
import app.request2.RetryRequestExecutor;
import app.util.AppHelper;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import server.StandInServer;

/** The stand-in service, user 13800000001 signed in, a supplier chosen through the app's own request, and the home opened as openHome opens it. */
class MainTestSupport {

    static StandInServer startSignedIn() throws Exception {
        StandInServer server = StandInServer.start(0);
        String url = "http://127.0.0.1:" + server.getPort();
        AppHelper.setServerUrl(url);
        AppHelper.clearLoginInfo();
        Session.getInstance().finishAllExcept(Void.class);
        DHApplication.pushRegistered = false;
        Request login = new Request.Builder().url(url + "/login/mobileLoginBySms.action")
                .post(new FormBody.Builder().add("mobile", "13800000001").add("password", "123456").build()).build();
        try (Response r = new OkHttpClient().newCall(login).execute()) {
            JsonObject data = JsonParser.parseString(r.body().string()).getAsJsonObject().getAsJsonObject("data");
            AppHelper.setToken(data.get("token").getAsString());
            AppHelper.setRetoken(data.get("refreshToken").getAsString());
            AppHelper.setTokenExpireTime(data.get("tokenExpireTime").getAsLong());
            AppHelper.setUid(data.get("uid").getAsLong());
            AppHelper.setMobile(data.get("mobile").getAsString());
            AppHelper.setImageUrl(data.get("image_url").getAsString());
        }
        return server;
    }

    /** The supplier as SelectSupplierRequest answers and applies it (the step before openHome). */
    static SelectedSupplier select(String supplierId, String customId, String tenantId) throws Exception {
        HttpSelectSupplierResponse[] answer = new HttpSelectSupplierResponse[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answer[0] = (HttpSelectSupplierResponse) msg.obj;
            }
        };
        RetryRequestExecutor.getInstance().execute(new SelectSupplierRequest(handler, customId, supplierId, tenantId, 1));
        waitFor(() -> answer[0] != null);
        return answer[0].getData();
    }

    /** MainActivity started with the intent AppHelper.openHome sends. */
    static ActivityController<MainActivity> openHome(SelectedSupplier supplier) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("supplier_info", supplier);
        intent.putExtra("cachelogin", true);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** What a page's WebViewJavascriptBridge.callHandler(name, data, cb) sends; returns the answer the page got. */
    static String call(BridgeWebView webView, String name, String data) throws Exception {
        webView.send(new JSONObject().put("handlerName", name).put("data", data).put("callbackId", "js_cb_" + name).toString());
        shadowOf(Looper.getMainLooper()).idle();
        return lastAnswer(webView);
    }

    /** The last answer handed to the page, or "". */
    static String lastAnswer(BridgeWebView webView) throws Exception {
        String script = shadowOf((WebView) webView.getChildAt(0)).getLastEvaluatedJavascript();
        if (script == null || !script.contains("_handleMessageFromNative(")) {
            return "";
        }
        return new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')'))).optString("responseData");
    }

    /** Waits for the shown ConfirmDialog with this message. */
    static Dialog dialogWith(String message) throws InterruptedException {
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView text = d.findViewById(R.id.confirm_message);
                if (d.isShowing() && text != null && message.equals(text.getText().toString())) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Runs the main looper until the condition holds (requests answer on worker threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
