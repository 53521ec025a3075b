/*
 * Native side of a two-way message bridge between app code and the loaded H5 page. Calls from
 * native go through callHandler, wait in a queue until the first page has loaded, and then become
 * a script call on the main thread. Messages from the page arrive through send on a background
 * thread, are re-posted to the main thread, and dispatch routes each one. An answer goes to its
 * waiting native callback, and a request goes to a named or default handler. A callback is removed
 * when its answer arrives.
 */
package com.wellavan.dhcloud.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import bridge.JsCallback;
import bridge.MessageHandler;

/**
 * WebView 与 H5 页面的 JS 桥
 *
 * The page side is BRIDGE_SCRIPT, run when a page has loaded (BridgeWebViewClient.onPageFinished). It
 * gives the page window.WebViewJavascriptBridge (callHandler, registerHandler, init, send) and hands
 * every message to send() below as JSON text:
 * {"handlerName","data","callbackId"} calls a native handler, {"responseId","responseData"} answers a
 * native call. Native code talks to the page with
 * WebViewJavascriptBridge._handleMessageFromNative({...}) in the same two shapes.
 */
public class BridgeWebView extends WebView {

    /**
     * The guard at the top makes a second injection into the same page do nothing, so onPageLoaded
     * can run this after every load. Page callback ids start with js_cb_, while native ones start
     * with native_cb_.
     */
    static final String BRIDGE_SCRIPT = """
            (function() {
                if (window.WebViewJavascriptBridge) return;
                var handlers = {}, callbacks = {}, seq = 0;
                function str(v) { return v == null ? '' : typeof v == 'string' ? v : JSON.stringify(v); }
                function post(m) { window.nativeBridge.send(JSON.stringify(m)); }
                var bridge = window.WebViewJavascriptBridge = {
                    registerHandler: function(name, fn) { handlers[name] = fn; },
                    init: function(fn) { bridge.defaultHandler = fn; },
                    send: function(data, cb) { bridge.callHandler('', data, cb); },
                    callHandler: function(name, data, cb) {
                        var m = {handlerName: name, data: str(data)};
                        if (cb) { m.callbackId = 'js_cb_' + (++seq); callbacks[m.callbackId] = cb; }
                        post(m);
                    },
                    _handleMessageFromNative: function(m) {
                        if (m.responseId) {
                            var cb = callbacks[m.responseId];
                            delete callbacks[m.responseId];
                            if (cb) cb(m.responseData);
                            return;
                        }
                        var h = handlers[m.handlerName] || bridge.defaultHandler;
                        if (h) h(m.data, function(d) {
                            if (m.callbackId) post({responseId: m.callbackId, responseData: str(d)});
                        });
                    }
                };
                var e = document.createEvent('Events');
                e.initEvent('WebViewJavascriptBridgeReady');
                document.dispatchEvent(e);
            })();
            """;

    /**
     * Keyed by handler name; registering the same name again replaces the earlier handler.
     */
    private final Map<String, MessageHandler> handlers = new HashMap<>();
    /**
     * Native calls waiting for the page's answer, keyed by native_cb_ id. An entry is removed on
     * its first answer, so a second answer with the same id is ignored, and an entry whose answer
     * never comes stays in the map.
     */
    private final Map<String, JsCallback> responseCallbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MessageHandler defaultHandler;
    // Native calls made before the first page has loaded wait here; null once it has.
    private List<JSONObject> startupMessages = new ArrayList<>();
    /**
     * This is only ever incremented, so ids run native_cb_1, native_cb_2 and so on for the view's
     * lifetime.
     */
    private int callbackSeq;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // Exposes send to page scripts as window.nativeBridge.send, the name that BRIDGE_SCRIPT
        // posts to.
        addJavascriptInterface(this, "nativeBridge");
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, MessageHandler handler) {
        handlers.put(handlerName, handler);
    }

    public void setDefaultHandler(MessageHandler handler) {
        defaultHandler = handler;
    }

    /**
     * 调用 H5 注册的处理器, callback 收到页面的应答
     */
    public void callHandler(String handlerName, String data, JsCallback callback) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data);
            if (callback != null) {
                String callbackId = "native_cb_" + (++callbackSeq);
                responseCallbacks.put(callbackId, callback);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Before the first page load the page has no bridge object yet, so the message waits in
        // call order and onPageLoaded sends it.
        if (startupMessages != null) {
            startupMessages.add(message);
        } else {
            sendToPage(message);
        }
    }

    /**
     * 页面消息的入口 (BRIDGE_SCRIPT 调用, 在 JavaBridge 线程上); 处理在主线程进行
     */
    @JavascriptInterface
    public void send(final String message) {
        // This runs on the JavaBridge thread; posting to the main thread keeps all map access and
        // handler calls on one thread.
        mainHandler.post(() -> dispatch(message));
    }

    private void dispatch(String message) {
        JSONObject json;
        try {
            // Text that is not a JSON object is dropped without any answer.
            json = new JSONObject(message);
        } catch (JSONException e) {
            return;
        }
        // optString returns an empty string for a missing key, so a message without responseId is
        // treated as a request from the page.
        String responseId = json.optString("responseId");
        if (!TextUtils.isEmpty(responseId)) {
            JsCallback callback = responseCallbacks.remove(responseId);
            if (callback != null) {
                callback.onCallBack(json.optString("responseData"));
            }
            return;
        }
        final String callbackId = json.optString("callbackId");
        // Passed to the native handler so it can answer. When the page sent no callbackId, the
        // answer is dropped.
        JsCallback callback = new JsCallback() {
            @Override
            public void onCallBack(String data) {
                if (TextUtils.isEmpty(callbackId)) {
                    return;
                }
                JSONObject response = new JSONObject();
                try {
                    response.put("responseId", callbackId);
                    response.put("responseData", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendToPage(response);
            }
        };
        // A missing handlerName reads as an empty string, and the page's own send() also uses an
        // empty name. Such messages reach defaultHandler unless a handler is registered under the
        // empty name.
        MessageHandler handler = handlers.get(json.optString("handlerName"));
        if (handler == null) {
            handler = defaultHandler;
        }
        // With neither a named nor a default handler, the message is dropped and the page's
        // callback never fires.
        if (handler != null) {
            handler.handleMessage(json.optString("data"), callback);
        }
    }

    // Handlers may answer from worker threads; the script runs on the main thread.
    private void sendToPage(JSONObject message) {
        // JSONObject.toString yields a JSON object literal, which is valid JavaScript, so the page
        // receives an object rather than a string it must parse.
        final String script = "WebViewJavascriptBridge._handleMessageFromNative(" + message + ");";
        mainHandler.post(() -> evaluateJavascript(script, null));
    }

    /**
     * 页面加载完成: 注入 BRIDGE_SCRIPT, 发出等待中的调用
     */
    void onPageLoaded() {
        evaluateJavascript(BRIDGE_SCRIPT, null);
        if (startupMessages != null) {
            for (JSONObject message : startupMessages) {
                sendToPage(message);
            }
            // Setting the queue to null sends later calls straight to sendToPage, so the queue is
            // flushed once, after the first page load only.
            startupMessages = null;
        }
    }
}
