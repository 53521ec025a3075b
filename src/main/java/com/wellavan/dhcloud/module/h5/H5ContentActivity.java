/*
 * Hosts a web page in a bridge-enabled WebView and connects it to native features. initData reads
 * the URL, title, referrer and face-verify flag from the launching intent, and initView wires the
 * views, the page clients and the bridge handlers, then loads the page. Page-side requests such as
 * file choosing, camera access, JS dialogs, going home, logout and supplier switching are served
 * natively. Native results travel back through stored JsCallback or ValueCallback fields, each
 * cleared once used. The activity registers with EventBus and a token broadcast receiver in
 * onCreate and unregisters both in onDestroy. When the face-verify flag is "1", file-chooser and
 * activity-result events go first to FaceVerifyHelper, which may consume them.
 */
package com.wellavan.dhcloud.module.h5;

import app.login.request.SelectSupplierRequest;
import app.util.AppHelper;
import app.util.AppLogger;
import util.FaceVerifyHelper;
import app.util.WebBridgeHelper;
import app.jsbridge.result.ChooseImageResult;
import app.jsbridge.result.LocationResult;
import app.jsbridge.result.OcrResult;
import app.jsbridge.result.ScanQrResult;
import bridge.JsCallback;
import bridge.MessageHandler;
import app.base.ActivityStack;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.view.ConfirmDialog;
import com.wellavan.dhcloud.common.view.ConfirmDialog.ConfirmDialogListener;
import com.wellavan.dhcloud.common.view.NoNetView;
import com.wellavan.dhcloud.jsbridge.BridgeWebView;
import com.wellavan.dhcloud.jsbridge.BridgeWebViewClient;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpSelectSupplierResponse;
import com.wellavan.dhcloud.module.thirdpart.zbar.ContinuousScanCaptureActivity;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H5ContentActivity extends BaseActivity {
    private BridgeWebView webView;
    public RelativeLayout titleBar;
    public ImageView backButton;
    public TextView titleView;
    private ProgressBar progressBar;
    private NoNetView noNetView;
    private String url;
    private String title;
    private String referrer;
    /**
     * Set only by the page's setBackEnable call; while true, the back action is handed to the page
     * instead of WebView history.
     */
    private boolean backEnabled = false;
    /**
     * Pending callback from the legacy openFileChooser path; it is answered and cleared in
     * onActivityResult for request code 1.
     */
    private ValueCallback uploadCallback;
    /**
     * Pending callback from onShowFileChooser; it always receives an array, empty when nothing was
     * picked, and is then cleared.
     */
    private ValueCallback<Uri[]> uploadCallbackLollipop;
    /**
     * Lets onResume skip the page's onShow notification on the first resume, which comes right
     * after the page was created.
     */
    private boolean firstResume = true;
    /**
     * Holds the intent extra that switches on face-verify routing; only the exact string "1"
     * enables it, and null or anything else leaves it off.
     */
    private String faceVerify;
    /**
     * Camera request saved by onPermissionRequest so that it can be granted later, once the
     * runtime camera permission has been granted.
     */
    private PermissionRequest permissionRequest;
    private ConfirmDialog cameraDialog;
    /**
     * Shared by the permission request in showCameraPermissionDialog and the check in
     * onRequestPermissionsResult, so both must keep using this same value.
     */
    public static int cameraRequestCode = 102;
    /**
     * Reused by both onJsAlert and onJsConfirm; each new dialog replaces the reference that its
     * own listener dismisses.
     */
    private ConfirmDialog jsDialog;

    /**
     * Answered once with the scan results in onActivityResult and then set to null, so a later
     * result without a new callback is ignored.
     */
    public JsCallback scanCallback;

    @Override
    public int getLayoutId() {
        return R.layout.activity_h5content;
    }

    @Override
    public void initData() {
        // A null url here makes the startsWith call in initView throw, so callers must always pass
        // this extra.
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        referrer = getIntent().getStringExtra("referrer");
        faceVerify = getIntent().getStringExtra("tencenth5face");
    }

    @Override
    public void initView() {
        webView = findViewById(R.id.h5_webView);
        // The WebView is configured before the face-verify helper is attached and before any
        // client or handler is set, and those later steps override the client set here.
        WebBridgeHelper.setupWebView(this, webView);
        if ("1".equals(faceVerify)) {
            FaceVerifyHelper.getInstance().attachWebView(webView, this);
        }

        titleBar = findViewById(R.id.h5_titleRelay);
        backButton = findViewById(R.id.h5_img_back);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        titleView = findViewById(R.id.h5_tv_title);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        progressBar = findViewById(R.id.h5_progressBar);

        noNetView = findViewById(R.id.h5_nnv);
        // Tapping the no-network view hides it and reloads the current page; if loading fails
        // again, onReceivedError shows it once more.
        noNetView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                noNetView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.reload();
            }
        });

        webView.setWebViewClient(new H5WebViewClient(webView));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
                // Returning true tells the WebView that the alert is handled natively, and the
                // page stays blocked until confirm() runs from the single button.
                jsDialog = new ConfirmDialog(H5ContentActivity.this, "", message, ConfirmDialog.TYPE_SINGLE, new ConfirmDialogListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.button3) {
                            jsDialog.dismiss();
                            jsResult.confirm();
                        }
                    }
                });
                jsDialog.show();

                return true;
            }

            @Override
            public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
                // Both buttons must end the JsResult, with button1 confirming and button2
                // cancelling, otherwise the page's confirm() call never returns.
                jsDialog = new ConfirmDialog(H5ContentActivity.this, "", message, ConfirmDialog.TYPE_DOUBLE, new ConfirmDialogListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.button1:
                                jsDialog.dismiss();
                                jsResult.confirm();
                                break;

                            case R.id.button2:
                                jsDialog.dismiss();
                                jsResult.cancel();
                                break;
                        }
                    }
                });
                jsDialog.setPositiveText(getString(R.string.ok));
                jsDialog.setNegativeText(getString(R.string.cancel));
                jsDialog.show();

                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The page is hidden while loading; at 100 it is shown again, and the title bar
                // stays only if a title was passed. With no title, for example, a progress of 40
                // shows the bar and 100 hides it.
                if (newProgress != 100) {
                    titleBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                    webView.setVisibility(View.GONE);
                } else {
                    if (!TextUtils.isEmpty(title)) {
                        titleBar.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    } else {
                        titleBar.setVisibility(View.GONE);
                    }
                    webView.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void openFileChooser(ValueCallback uploadMsg, java.lang.String acceptType, java.lang.String capture) {
                if ("1".equals(faceVerify)) {
                    if (FaceVerifyHelper.getInstance().handleOpenFileChooser(uploadMsg, acceptType, H5ContentActivity.this))
                        return;
                }
                uploadCallback = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                if ("1".equals(faceVerify)) {
                    if (FaceVerifyHelper.getInstance().handleFileChooser(H5ContentActivity.this.webView, filePathCallback, H5ContentActivity.this, fileChooserParams))
                        return true;
                }
                uploadCallbackLollipop = filePathCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                return true;
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Only requests from an origin that FaceVerifyHelper allows are stored; others are
                // neither granted nor denied here.
                if (request != null && request.getOrigin() != null &&
                        FaceVerifyHelper.getInstance().isAllowedOrigin(request.getOrigin().toString())) {
                    AppLogger.logError("onPermissionRequest 收到腾讯h5刷脸页面的相机授权");
                    permissionRequest = request;
                    showCameraPermissionDialog();
                }
            }
        });

        registerJsHandlers();

        // Cookies are synced before the first loadUrl so that the first request already carries
        // them.
        AppHelper.syncCookies(this, webView, url);
        // For URLs starting with this fixed prefix, and only when a referrer was passed, the
        // referrer is sent as an explicit Referer header on the initial load.
        if (url.startsWith("https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?") &&
                !TextUtils.isEmpty(referrer)) {
            HashMap<String, String> additionalHttpHeaders = new HashMap<>();
            additionalHttpHeaders.put("Referer", referrer);
            webView.loadUrl(url, additionalHttpHeaders);
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * Registers the common handlers first and then the page-specific ones, so these names take
     * precedence if both define the same handler.
     */
    private void registerJsHandlers() {
        //注册JsBridge通用处理器
        WebBridgeHelper.registerJsBridgeHandlers(this, webView);

        webView.registerHandler("goHome", new MessageHandler() {
            @Override
            public void handleMessage(String data, JsCallback callback) {
                // reload is true only if data is a JSON object whose reload field reads as "true",
                // either as a boolean or as a string; bad or null data leaves it false.
                boolean reload = false;
                try {
                    JSONObject jData = new JSONObject(data);
                    reload = "true".equals(jData.optString("reload"));
                } catch (Exception e) {
                }
                AppHelper.notifyMainActivity(reload);
            }
        });

        // Handler names are case-sensitive, so both spellings are registered and both exit the
        // app.
        webView.registerHandler("logOut", new MessageHandler() {
            @Override
            public void handleMessage(String data, JsCallback callback) {
                AppHelper.exitApp();
            }
        });
        webView.registerHandler("logout", new MessageHandler() {
            @Override
            public void handleMessage(String data, JsCallback callback) {
                AppHelper.exitApp();
            }
        });

        webView.registerHandler("SwitchSupplier", new MessageHandler() {
            @Override
            public void handleMessage(String data, JsCallback callback) {
                try {
                    Gson gson = new Gson();
                    // The raw JSON string is parsed into the login response model; on a parse
                    // failure or missing data the handler does nothing, since exceptions are
                    // swallowed.
                    HttpSelectSupplierResponse response = gson.fromJson(data, HttpSelectSupplierResponse.class);

                    if (response != null && response.getData() != null) {
                        SelectSupplierRequest.applySelectedSupplier(response.getData(), false, data);
                        AppHelper.setTenantId(response.getData().getTenantId());
                        AppHelper.setTenantUid(response.getData().getTenantUid());

                        // Only when the supplier is flagged with isDMS "1" is the home screen
                        // reopened for the new supplier and every other activity finished.
                        if ("1".equals(response.getData().getIsDMS())) {
                            AppHelper.openHome(H5ContentActivity.this, "", response.getData());
                            ActivityStack.getInstance().finishOthers();
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        webView.registerHandler("setBackEnable", new MessageHandler() {
            @Override
            public void handleMessage(String data, JsCallback callback) {
                // Any value other than exactly "true", including null, disables the
                // page-controlled back action.
                if ("true".equals(data)) {
                    backEnabled = true;
                } else {
                    backEnabled = false;
                }
            }
        });

    }

    /**
     * Back is resolved in priority order: a pending history-back callback is answered once and
     * consumed, then a page-controlled back is handed to the page via onBackPress, then WebView
     * history, and finally the activity closes.
     */
    private void handleBack() {
        if (historyBackCallback != null) {
            JSONObject result = new JSONObject();
            try {
                result.put("errMsg", "onHistoryBack:ok");
            } catch (JSONException e) {
            }

            historyBackCallback.onCallBack(result.toString());
            historyBackCallback = null;
            return;
        }

        if (backEnabled) {
            webView.callHandler("onBackPress", "", new JsCallback() {
                @Override
                public void onCallBack(String data) {
                }
            });
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if ("1".equals(faceVerify)) {
            if (FaceVerifyHelper.getInstance().handleActivityResult(requestCode, resultCode, intent))
                return;
        }

        // Request code 1 is the image picker opened from either chooser path. A cancel or missing
        // data gives a null Uri, so the legacy callback receives null and the newer callback
        // receives an empty array.
        if (requestCode == 1) {
            Uri result = null;
            if (null != intent && resultCode == RESULT_OK) {
                result = intent.getData();
            }
            if (null != uploadCallback) {
                uploadCallback.onReceiveValue(result);
                uploadCallback = null;
            }

            if (null != uploadCallbackLollipop) {
                uploadCallbackLollipop.onReceiveValue(result == null ? new Uri[0] : new Uri[]{result});
                uploadCallbackLollipop = null;
            }
        } else if (requestCode == 116) {
            if (resultCode == 10087 || resultCode == 10089) {
                if (scanCallback != null) {
                    //返回扫描结果
                    try {
                        JSONObject result = new JSONObject();
                        result.put("errMsg", "nativeComponent:ok");
                        // The results come from the static array kept by the scan activity and are
                        // sent as its JSON text in the result field.
                        result.put("result", ContinuousScanCaptureActivity.scanResults.toString());

                        scanCallback.onCallBack(result.toString());

                        // The shared array is reset one second later on this thread's looper, so
                        // results from this scan are not carried into the next one.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ContinuousScanCaptureActivity.scanResults = new JSONArray();
                            }
                        }, 1000);
                    } catch (JSONException e) {
                    }

                    scanCallback = null;
                }
            }
        }
    }

    public void registerTokenReceiver() {
        IntentFilter myFilter = new IntentFilter();
        myFilter.addAction("dhcloud_token_modify");

        // From Android 13 on, a dynamically registered receiver needs an export flag; NOT_EXPORTED
        // limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(tokenReceiver, myFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(tokenReceiver, myFilter);
        }
    }

    public void unregisterTokenReceiver() {
        // unregisterReceiver throws if the receiver is not registered, and that case is ignored
        // here.
        try {
            unregisterReceiver(tokenReceiver);
        } catch (Exception e) {
        }
    }

    private BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When the token changes, cookies for the originally loaded url are re-synced so that
            // the page's next requests use the new token.
            if (intent.getAction().equals("dhcloud_token_modify")) {
                AppLogger.logToken("token cockpit modify h5");

                AppHelper.syncCookies(H5ContentActivity.this, webView, url);
            }
        }
    };

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // EventBus delivery to the onMessageEvent methods below lasts only from here until
        // onDestroy.
        EventBus.getDefault().register(this);

        registerTokenReceiver();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);

        unregisterTokenReceiver();

        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ScanQrResult result) {
        qrCodeCallback.onCallBack(result.toJson());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OcrResult result) {
        ocrCallback.onCallBack(result.toJson());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LocationResult result) {
        locationCallback.onCallBack(result.toJson());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChooseImageResult result) {
        System.out.println("================================1");
        chooseImageCallback.onCallBack(result.toJson());
    }

    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera request is handled here; a grant passes the saved web request to
        // grantPermission, and a denial shows a prompt asking for the camera permission.
        if (requestCode == cameraRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                grantPermission();
            } else {
                Toast.makeText(context, "请授予拍照权限！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The page is told it is online only when a network is present; nothing is sent when
        // offline.
        if (AppHelper.isNetworkConnected(this)) {
            webView.callHandler("setOnlineByApp", "", new JsCallback() {
                @Override
                public void onCallBack(String data) {
                }
            });
        }

        if (!firstResume) {
            webView.callHandler("onShow", "{}", new JsCallback() {
                @Override
                public void onCallBack(String data) {
                }
            });
        } else {
            firstResume = false;
        }
    }

    /**
     * Adds a network-error view and local resource interception on top of the bridge client's own
     * URL handling.
     */
    private class H5WebViewClient extends BridgeWebViewClient {

        public H5WebViewClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // For these two error codes the page is replaced by the no-network view, while any
            // other error keeps the page visible.
            if (errorCode == -2 || errorCode == -5) {
                noNetView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            } else {
                noNetView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();

            // Both overloads ask the helper for a local response first; a null result lets the
            // request go to the network as usual.
            WebResourceResponse response = WebBridgeHelper.interceptLocalResource(H5ContentActivity.this, url);
            if (response != null) return response;

            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebResourceResponse response = WebBridgeHelper.interceptLocalResource(H5ContentActivity.this, url);
            if (response != null) return response;

            return super.shouldInterceptRequest(view, url);
        }
    }

    private void showCameraPermissionDialog() {
        // Does nothing unless face verify is on. If the runtime camera permission is missing, a
        // single-button dialog explains why before the system request; otherwise the saved web
        // request is granted at once.
        if ("1".equals(faceVerify)) {
            //这个权限是危险权限,需要动态申请权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                cameraDialog = new ConfirmDialog(this, getString(R.string.res_msg_tip), getString(R.string.camera_permission_hint),
                        ConfirmDialog.TYPE_SINGLE, new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.button3) {
                            cameraDialog.dismiss();
                            ActivityCompat.requestPermissions(H5ContentActivity.this, new String[]{Manifest.permission.CAMERA}, cameraRequestCode);
                        }
                    }
                });
                cameraDialog.show();
            } else {
                grantPermission();
            }
        }
    }

    public void grantPermission() {
        // The origin is checked again before granting all requested resources. If no request was
        // ever saved, the page goes back one step in history when it can.
        if (permissionRequest != null && permissionRequest.getOrigin() != null) {
            if (FaceVerifyHelper.getInstance().isAllowedOrigin(permissionRequest.getOrigin().toString())) {
                permissionRequest.grant(permissionRequest.getResources());
                permissionRequest.getOrigin();
            }
        } else if (permissionRequest == null) {
            AppLogger.logError("enterTrtcFaceVerify request==null");

            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            }
        }
    }
}
