/*
 * Registers no handlers, so calling registerShareHandlers changes nothing on the web view.
 */
package app.bridge;

import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.jsbridge.BridgeWebView;

/**
 * 分享 通信桥: 系统分享是 WebBridgeHelper 的 shareText, 这里没有别的接口
 */
public class ShareBridgeHandler {

    public static void registerShareHandlers(BaseActivity activity, BridgeWebView webView) {
    }
}
