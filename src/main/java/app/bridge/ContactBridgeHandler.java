/*
 * Registers no handlers. The method body is empty, so calling it leaves the web view as it was.
 */
package app.bridge;

import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.jsbridge.BridgeWebView;

/**
 * 通讯录 通信桥: 现有代码没有页面调用的通讯录接口
 */
public class ContactBridgeHandler {

    public static void registerContactHandlers(BaseActivity activity, BridgeWebView webView) {
    }
}
