/*
 * Registers the page's "config" call, which stores the API list the page declares and replies with
 * an ok result.
 */
package app.bridge;

import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.jsbridge.BridgeWebView;

import bridge.JsCallback;
import bridge.MessageHandler;

/**
 * 页面接口授权 通信桥
 */
public class LoginBridgeHandler {

    public static void registerLoginHandlers(BaseActivity activity, BridgeWebView webView) {
        // 页面声明要用的接口 (jsApiList, 带引号的接口名), JsAuthChecker 只放行其中的接口
        webView.registerHandler("config", new MessageHandler() {
            @Override
            public void handleMessage(String data, JsCallback callback) {
                // authList is a static field, so each config call replaces the list for every
                // page, not just for this web view.
                JsAuthChecker.authList = data;
                WindowBridge.sendResult(callback, "config:ok");
            }
        });
    }
}
