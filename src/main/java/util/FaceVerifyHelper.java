/*
 * Process-wide singleton that supports a face-verification web page. attachWebView records the
 * host of the page URL taken from the launching intent, and isAllowedOrigin compares an origin's
 * host against it. The two file-chooser hooks start the system video recorder for video requests
 * and store the web view's callback. handleActivityResult then gives the recorded video's URI, or
 * none on cancel, to whichever callback is pending and clears it. All state lives in the shared
 * instance, so attachWebView must run before origins are checked.
 */
package util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.wellavan.dhcloud.jsbridge.BridgeWebView;

import java.util.Arrays;

/**
 * 腾讯H5刷脸页面的接入: 页面要录视频时用系统相机录制; 只有打开的刷脸页面能要相机权限
 */
public class FaceVerifyHelper {

    private static final int VIDEO_REQUEST = 17;
    private static final FaceVerifyHelper instance = new FaceVerifyHelper();

    /**
     * Stays null until attachWebView runs, so isAllowedOrigin returns false before then.
     */
    private String faceHost;
    private ValueCallback<Uri> videoCallback;
    private ValueCallback<Uri[]> videoCallbackArray;

    public static FaceVerifyHelper getInstance() {
        return instance;
    }

    /**
     * 打开刷脸页面时调用, 记下页面的主机
     */
    public void attachWebView(BridgeWebView webView, Activity activity) {
        faceHost = Uri.parse(activity.getIntent().getStringExtra("url")).getHost();
    }

    public boolean handleOpenFileChooser(ValueCallback uploadMsg, String acceptType, Activity activity) {
        // Returns false so the caller handles non-video choosers itself.
        if (acceptType == null || !acceptType.contains("video")) {
            return false;
        }
        videoCallback = uploadMsg;
        activity.startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), VIDEO_REQUEST);
        return true;
    }

    public boolean handleFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, Activity activity,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        // Accept types are matched on their joined string form, so any entry containing video,
        // such as video/mp4, qualifies; a null array becomes "null" and does not match.
        if (!Arrays.toString(fileChooserParams.getAcceptTypes()).contains("video")) {
            return false;
        }
        videoCallbackArray = filePathCallback;
        activity.startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), VIDEO_REQUEST);
        return true;
    }

    public boolean isAllowedOrigin(String origin) {
        // Only the host part is compared; an origin whose host cannot be parsed yields null and
        // does not match.
        return faceHost != null && faceHost.equals(Uri.parse(origin).getHost());
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != VIDEO_REQUEST) {
            return false;
        }
        // A cancelled recording or a missing intent passes null to the single-URI callback and an
        // empty array to the array callback, both of which tell the page that nothing was chosen.
        Uri result = resultCode == Activity.RESULT_OK && intent != null ? intent.getData() : null;
        if (videoCallback != null) {
            videoCallback.onReceiveValue(result);
            // Cleared after delivery, so a later result for this request code cannot answer the
            // same callback twice.
            videoCallback = null;
        }
        if (videoCallbackArray != null) {
            videoCallbackArray.onReceiveValue(result == null ? new Uri[0] : new Uri[]{result});
            videoCallbackArray = null;
        }
        // Returns true for this request code even when no callback was pending.
        return true;
    }
}
