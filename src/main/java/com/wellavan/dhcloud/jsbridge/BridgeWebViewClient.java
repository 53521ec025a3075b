/*
 * Connects page loads to the bridge. Every finished load calls back into the owning BridgeWebView,
 * which injects the script again and sends any queued calls.
 */
package com.wellavan.dhcloud.jsbridge;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * BridgeWebView 的 WebViewClient: 页面加载完成后接通 JS 桥
 */
public class BridgeWebViewClient extends WebViewClient {

    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // This runs on every load, including reloads and navigations; the script's own guard skips
        // a page that already has the bridge.
        webView.onPageLoaded();
    }
}
