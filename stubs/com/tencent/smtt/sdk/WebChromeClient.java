// Stand-in for Tencent X5 SDK's WebChromeClient: the page's dialogs, progress, file choosers and permission requests.
package com.tencent.smtt.sdk;

import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;

public class WebChromeClient {

    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return false;
    }

    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return false;
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
    }

    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        return false;
    }

    public void onPermissionRequest(PermissionRequest request) {
    }

    /**
     * Only the accept types are kept here, while the platform's FileChooserParams also gives the
     * mode, the capture flag and a chooser intent.
     */
    public static class FileChooserParams {

        private final String[] acceptTypes;

        public FileChooserParams(String[] acceptTypes) {
            this.acceptTypes = acceptTypes;
        }

        public String[] getAcceptTypes() {
            return acceptTypes;
        }
    }
}
