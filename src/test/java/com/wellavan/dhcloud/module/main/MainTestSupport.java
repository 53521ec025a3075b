/*
 * Helpers shared by the home tests. startSignedIn clears the app's login state, open activities
 * and push flag before starting the signed-in service. select and openHome then produce a
 * MainActivity opened the way the app opens it after choosing a supplier. close, call, lastAnswer
 * and dialogWith let tests end a home safely, talk to a BridgeWebView as a page would, and find a
 * shown confirm dialog. They rely on MineTestSupport.waitFor to poll, and on the Robolectric main
 * looper and shadow dialogs to observe results.
 */
package com.wellavan.dhcloud.module.main;

import static com.wellavan.dhcloud.module.mine.MineTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.widget.TextView;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.jsbridge.BridgeWebView;
import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpSelectSupplierResponse;
import com.wellavan.dhcloud.module.mine.MineTestSupport;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ThreadPoolExecutor;

import app.base.ActivityStack;
import app.executor.TaskExecutor;
import app.login.request.SelectSupplierRequest;
import app.request.RetryRequestExecutor;
import app.util.AppHelper;
import server.StandInServer;

/** The stand-in service, user 13800000001 signed in, a supplier chosen through the app's own request, and the home opened as openHome opens it. */
class MainTestSupport {

    static StandInServer startSignedIn() throws Exception {
        // Static app state survives from test to test, so the login, open activities and push flag
        // are reset here.
        AppHelper.clearLoginInfo();
        // No activity is an instance of Void, so every activity on the stack is finished.
        ActivityStack.getInstance().finishAllExcept(Void.class);
        DHApplication.pushRegistered = false;
        return MineTestSupport.startSignedIn(0);
    }

    /** The supplier as SelectSupplierRequest answers and applies it (the step before openHome). */
    static SelectedSupplier select(String supplierId, String customId, String tenantId) throws Exception {
        // One-element array so the anonymous handler can hand the answer back to this method.
        HttpSelectSupplierResponse[] answer = new HttpSelectSupplierResponse[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answer[0] = (HttpSelectSupplierResponse) msg.obj;
            }
        };
        // The request runs on the shared executor and posts its answer to the handler on the main
        // looper, where waitFor sees it.
        RetryRequestExecutor.getInstance().execute(new SelectSupplierRequest(handler, customId, supplierId, tenantId, 1));
        waitFor(() -> answer[0] != null);
        return answer[0].getData();
    }

    /** MainActivity started with the intent AppHelper.openHome sends. */
    static ActivityController<MainActivity> openHome(SelectedSupplier supplier) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("supplier_info", supplier);
        // Marks the start as coming from a cached login, which makes the home check that login at
        // once.
        intent.putExtra("cachelogin", true);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /**
     * Closes the home once the requests under way are answered and handled while it lives: an answer handled after
     * destroy (in the next test) reaches fragments no longer attached. The request executors share one thread pool.
     */
    static void close(ActivityController<MainActivity> controller) throws InterruptedException {
        // Read by reflection, since the pool is private; all request executors run on it.
        ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(TaskExecutor.class, "threadPool");
        // No task may be running and no message may be pending on the main looper. Otherwise an
        // answer could reach fragments after destroy.
        waitFor(() -> pool.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
        // Lifecycle steps in their required order.
        controller.pause().stop().destroy();
    }

    /** What a page's WebViewJavascriptBridge.callHandler(name, data, cb) sends; returns the answer the page got. */
    static String call(BridgeWebView webView, String name, String data) throws Exception {
        // Sends the JSON a page's callHandler would. The callbackId is derived from the name, so
        // each handler's answer can be told apart.
        webView.send(new JSONObject().put("handlerName", name).put("data", data).put("callbackId", "js_cb_" + name).toString());
        // The handler and its answer run through the main looper, so it is idled before reading
        // the answer.
        shadowOf(Looper.getMainLooper()).idle();
        return lastAnswer(webView);
    }

    /** The last answer handed to the page, or "". */
    static String lastAnswer(BridgeWebView webView) throws Exception {
        // The bridge's inner WebView is its first child, and its shadow records the last script
        // run.
        String script = shadowOf((WebView) webView.getChildAt(0)).getLastEvaluatedJavascript();
        if (script == null || !script.contains("_handleMessageFromNative(")) {
            return "";
        }
        // Parses the argument between the first opening and the last closing parenthesis. For
        // example, a script calling _handleMessageFromNative with {"responseData":"x"} yields "x".
        return new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')'))).optString("responseData");
    }

    /** Waits for the shown ConfirmDialog with this message. */
    static Dialog dialogWith(String message) throws InterruptedException {
        Dialog[] found = new Dialog[1];
        // Every shown dialog is scanned on each poll. Dismissed dialogs are skipped by isShowing,
        // and the last matching one wins.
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

}
