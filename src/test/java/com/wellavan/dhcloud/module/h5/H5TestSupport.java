/*
 * Opens H5ContentActivity instances and keeps their controllers for teardown. It also plays the
 * JavaScript side of the bridge: send writes a JSON message into BridgeWebView as a page's
 * callHandler would, and answer and lastMessage read the reply from the last script evaluated on
 * the inner WebView. A static counter gives every call its own callback id, and the waiting
 * helpers keep running the main looper, because bridge replies are posted to it. The list of
 * opened pages and JsAuthChecker.authList are static and outlive a test, so closeAll has to run in
 * every teardown.
 */
package com.wellavan.dhcloud.module.h5;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.jsbridge.BridgeWebView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.bridge.JsAuthChecker;

/** H5 pages opened as their callers open them, page messages through the bridge and the answers the page gets. */
public class H5TestSupport {

    /**
     * Every controller built by open, in order; closeAll destroys them and empties the list.
     */
    private static final List<ActivityController<H5ContentActivity>> opened = new ArrayList<>();
    /**
     * Never reset, so callback ids stay unique across tests: the first call in a run gets
     * "js_cb_1", the next "js_cb_2".
     */
    private static int seq;

    public static ActivityController<H5ContentActivity> open(Intent intent) {
        // setup() takes the activity through create, start and resume, so the WebView exists and
        // has loaded its URL when this returns.
        ActivityController<H5ContentActivity> controller = Robolectric.buildActivity(H5ContentActivity.class, intent).setup();
        opened.add(controller);
        return controller;
    }

    /** Destroys the pages a test opened (they leave the activity stack and the event bus) and drops the page's api list. */
    public static void closeAll() {
        for (ActivityController<H5ContentActivity> controller : opened) {
            controller.destroy();
        }
        opened.clear();
        JsAuthChecker.authList = null;
    }

    public static BridgeWebView bridge(H5ContentActivity page) {
        return page.findViewById(R.id.h5_webView);
    }

    public static WebView inner(H5ContentActivity page) {
        // The bridge view's first child is cast to WebView; its shadow records loaded URLs,
        // headers and evaluated scripts.
        return (WebView) bridge(page).getChildAt(0);
    }

    public static void idle() {
        // Runs the tasks already queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the page's WebViewJavascriptBridge.callHandler(name, data, cb) sends; the answer the callback got, or null. */
    public static String call(H5ContentActivity page, String name, String data) throws Exception {
        // Returns null when the reply isn't the last message right after the call, for example
        // when the handler finishes its work on a worker thread; awaitAnswer covers that case.
        return answer(page, send(page, name, data));
    }

    /** Sends the page's call; returns its callback id. */
    public static String send(H5ContentActivity page, String name, String data) throws Exception {
        String id = "js_cb_" + (++seq);
        // "data" is put in as a string, not as a nested object, so callers pass JSON text such as
        // "{\"reload\":\"true\"}".
        bridge(page).send(new JSONObject().put("handlerName", name).put("data", data).put("callbackId", id).toString());
        // Idling before returning means the handler has run by the time the id is handed back.
        idle();
        return id;
    }

    /** The answer to the page's call `id`, if it is the last message the page got. */
    public static String answer(H5ContentActivity page, String id) throws Exception {
        idle();
        JSONObject message = lastMessage(page);
        // Only the last evaluated script is checked, so a later message hides the reply; optString
        // gives "" when responseData is missing.
        return message != null && id.equals(message.optString("responseId")) ? message.optString("responseData") : null;
    }

    /** Waits (running the main looper) for the answer to the page's call `id`, done on worker threads. */
    public static String awaitAnswer(H5ContentActivity page, String id) throws Exception {
        // Up to 200 tries 20 ms apart, about four seconds; each answer call idles the looper
        // first.
        for (int i = 0; i < 200 && answer(page, id) == null; i++) {
            Thread.sleep(20);
        }
        String answer = answer(page, id);
        assertNotNull("no answer", answer);
        return answer;
    }

    /** The last message handed to the page (WebViewJavascriptBridge._handleMessageFromNative(...)). */
    public static JSONObject lastMessage(H5ContentActivity page) throws Exception {
        String script = shadowOf(inner(page)).getLastEvaluatedJavascript();
        // Any other script, or none at all, counts as no message.
        if (script == null || !script.startsWith("WebViewJavascriptBridge._handleMessageFromNative(")) {
            return null;
        }
        // Parses the text between the first '(' and the last ')'; for example
        // "WebViewJavascriptBridge._handleMessageFromNative({\"responseId\":\"js_cb_3\"})" gives
        // an object whose responseId is "js_cb_3".
        return new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
    }

    /** The page's config call: the apis it will use. */
    public static void allow(H5ContentActivity page, String... apis) throws Exception {
        // The config call takes the api names as a JSON array under jsApiList.
        call(page, "config", new JSONObject().put("jsApiList", new org.json.JSONArray(apis)).toString());
    }

    /** The intent a page's nativeComponent call sends to open the screen, its params as extras. */
    public static Intent nativeComponent(Class<?> screen, JSONObject params) throws Exception {
        // Opens a separate home page on a fixed loopback URL with no port; only the intent it
        // starts is used.
        H5ContentActivity page = open(new Intent().putExtra("url", "http://127.0.0.1/h5fw/#/_react_/home?isFromApp=1")).get();
        allow(page, "nativeComponent");
        send(page, "nativeComponent", new JSONObject().put("android", new JSONObject().put("name", screen.getName()).put("params", params)).toString());
        // nativeComponent starts the screen for a result, so the intent is read from the
        // started-for-result record.
        return shadowOf(page).getNextStartedActivityForResult().intent;
    }

    /** Runs the main looper until the condition holds (work done on worker threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before every idle; after the last try the looper is idled once
        // more and the condition is asserted.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
