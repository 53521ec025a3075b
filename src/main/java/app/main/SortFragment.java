/*
 * Hosts the goods category page of the H5 web app in a BridgeWebView and connects it to native
 * features. initData sets the page address that initView then uses to sync cookies, load the page
 * and register JS handlers, so initData has to run first. JS alert and confirm calls become native
 * dialogs, and file inputs open an image picker whose result returns through onActivityResult with
 * request code 1. Image, OCR and location results arrive as EventBus events and are passed to
 * one-shot callbacks kept on the hosting BaseActivity, while network errors switch to a no-network
 * view that reloads on tap.
 */
package app.main;

import app.util.WebBridgeHelper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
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

import app.fragment.LayoutFragment;
import app.jsbridge.result.ChooseImageResult;
import app.jsbridge.result.LocationResult;
import app.jsbridge.result.OcrResult;
import app.util.AppHelper;
import app.util.AppLogger;
import bridge.JsCallback;
import bridge.MessageHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类主页
 */
public class SortFragment extends LayoutFragment {

    private BridgeWebView webView;//js交互对象
    private NoNetView noNetView;//无网络视图
    /**
     * Built in initData; initView, reloadPage and onTokenModified all read it, so it must be set
     * before initView.
     */
    private String url;
    /**
     * Only the newest JS dialog is kept here; a new alert or confirm overwrites it, and the
     * listeners dismiss whatever the field holds when clicked.
     */
    private ConfirmDialog dialog;
    // 文件上传触发input:file 调用
    private ValueCallback fileCallback;
    /**
     * Set by onShowFileChooser, while the untyped field above comes from openFileChooser; both are
     * nulled once onActivityResult answers them.
     */
    private ValueCallback<Uri[]> fileCallbackArray;  // 触发input:file 调用

    //首次显示时不触发onShow
    private boolean firstResume = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, so events are received even while this
        // page is hidden.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        AppHelper.styleActionBar(getActivity(), rootView, Color.BLACK);
        return rootView;
    }

    /**
     * 注册js通信句柄
     */
    private void initJsBridge() {
        WebBridgeHelper.registerJsBridgeHandlers((BaseActivity) getActivity(), webView);

        // 向H5注册当前页面为商品分类页
        webView.registerHandler("goHome", new MessageHandler() {
            @Override
            public void handleMessage(String data, JsCallback callback) {
                // The plain string "goods" is sent only when building the JSON fails; otherwise
                // the page gets {"from":"goods"}.
                String result = "goods";
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("from", "goods");
                    result = obj.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The page is answered before its data is parsed, so bad data never delays the
                // reply.
                callback.onCallBack(result);

                boolean needReload = false;
                try {
                    // A missing "reload" key gives "", and unparsable data is caught below, so
                    // both leave needReload false; {"reload":"true"} turns it true.
                    String reload = new JSONObject(data).optString("reload");
                    needReload = "true".equals(reload);
                } catch (Exception e) {
                }
                AppHelper.notifyMainActivity(needReload);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sort;
    }

    @Override
    protected void initData() {
        url = AppHelper.getServerUrl() + "/h5fw/#/_react_/goods";
    }

    @Override
    public void initView() {
        webView = (BridgeWebView) rootView.findViewById(R.id.fragment_sort_webView);
        WebBridgeHelper.setupWebView(getActivity(), webView);

        // 无网络视图
        noNetView = (NoNetView) rootView.findViewById(R.id.fragment_sort_nnv);
        noNetView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap on the no-network view brings the web view back and reloads the page.
                getNoNetView().setVisibility(View.GONE);
                getWebView().setVisibility(View.VISIBLE);
                getWebView().reload();
            }
        });

        // WebClient handles the no-network swap, SSL errors and serving local resources.
        webView.setWebViewClient(new WebClient(webView));
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

                // result stays pending until a click on button3, the only button of the single
                // dialog type, confirms it.
                setDialog(new ConfirmDialog(getActivity(), "", message, ConfirmDialog.TYPE_SINGLE, new ConfirmDialogListener() {

                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.button3) {
                            getDialog().dismiss();
                            result.confirm();
                        }
                    }
                }));
                getDialog().show();

                // Returning true means the app shows the alert, not the web view's built-in
                // dialog.
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

                setDialog(new ConfirmDialog(getActivity(), "", message, ConfirmDialog.TYPE_DOUBLE, new ConfirmDialogListener() {

                    @Override
                    public void onClick(View v) {

                        switch (v.getId()) {
                            // button1 confirms and button2 cancels; any other id is ignored and
                            // the dialog stays.
                            case R.id.button1: { // 确定
                                getDialog().dismiss();
                                result.confirm();
                                break;
                            }

                            case R.id.button2: { // 取消
                                getDialog().dismiss();
                                result.cancel();
                                break;
                            }

                            default: {
                                break;
                            }
                        }
                    }
                }));
                // Texts are applied before show so the two buttons are labelled when the dialog
                // appears.
                getDialog().setPositiveText(getString(R.string.ok));
                getDialog().setNegativeText(getString(R.string.cancel));
                getDialog().show();

                return true;
            }

            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Stored for onActivityResult; only images are offered, regardless of
                // fileChooserParams.
                SortFragment.this.setFileCallbackArray(filePathCallback);
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                // Request code 1 matches the check in onActivityResult, and the fragment's
                // startActivityForResult sends the result back here.
                startActivityForResult(
                        Intent.createChooser(intent, "File Chooser"),
                        1);
                SortFragment.this.getActivity().overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_left_out);
                // Returning true means filePathCallback will be answered later by
                // onActivityResult.
                return true;

            }

            @Override
            public void openFileChooser(ValueCallback uploadMsg,
                                        String acceptType, String capture) {
                // This callback later receives a single Uri, or null when the pick is cancelled.
                SortFragment.this.setFileCallback(uploadMsg);
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(
                        Intent.createChooser(intent, "File Chooser"),
                        1);
                SortFragment.this.getActivity().overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_left_out);
            }

        });
        // Cookies are synced before the first load so that request already carries them.
        AppHelper.syncCookies(getActivity(), webView, url);
        webView.loadUrl(url);

        //增加js交互功能
        initJsBridge();
    }

    /**
     * 重新加载页面
     */
    public void reloadPage() {
        AppHelper.syncCookies(getActivity(), webView, url);
        webView.loadUrl(url);
        // After the page address is loaded again, a script calls location.reload(true) inside the
        // page.
        webView.loadUrl("javascript:window.location.reload( true )");
    }

    /**
     * 重新同步cookie
     */
    public void onTokenModified() {
        AppLogger.logToken("token cockpit modify sort");
        // Refreshes cookies only; the page keeps its current state until it reloads.
        AppHelper.syncCookies(getActivity(), webView, url);
    }

    // 提供商品刷新接口
    public void refreshGoods() {
        // Triggers the page's getGoodsByApp handler with empty data; its reply is ignored.
        webView.callHandler("getGoodsByApp", "", new JsCallback() {

            @Override
            public void onCallBack(String data) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Uri result = null;
        if (requestCode == 1) {
            // No intent or a result other than RESULT_OK leaves result null.
            if (null == intent || resultCode != Activity.RESULT_OK) {
                result = null;
            } else {
                result = intent.getData();
            }
            if (fileCallback != null) {
                // Clearing after delivery keeps each picker callback from being answered twice.
                fileCallback.onReceiveValue(result);
                fileCallback = null;
            }
            if (fileCallbackArray != null) {
                // When nothing was picked the array callback receives an empty array instead of
                // null; a pick gives a one-element array.
                fileCallbackArray.onReceiveValue(result == null ? new Uri[]{} : new Uri[]{result});
                fileCallbackArray = null;
            }
        }
    }

    private class WebClient extends BridgeWebViewClient {

        public WebClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            // Only a description containing INTERNET_DISCONNECTED switches to the no-network view;
            // other errors keep the web view shown.
            if (description.contains("INTERNET_DISCONNECTED")) {
                getNoNetView().setVisibility(View.VISIBLE);
                getWebView().setVisibility(View.GONE);
            } else {
                getNoNetView().setVisibility(View.GONE);
                getWebView().setVisibility(View.VISIBLE);
            }

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

            // Any SSL error ends that load by cancelling it.
            handler.cancel();
        }

        @TargetApi(21)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            // A non-null local resource is served directly; null falls through to default loading.
            WebResourceResponse resourceResponse = WebBridgeHelper.interceptLocalResource(getActivity(), url);
            if (resourceResponse != null) {
                return resourceResponse;
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // The string-URL overload does the same local lookup as the request version above.
            WebResourceResponse resourceResponse = WebBridgeHelper.interceptLocalResource(getActivity(), url);
            if (resourceResponse != null) {
                return resourceResponse;
            }
            return super.shouldInterceptRequest(view, url);
        }
    }

    /**
     * Delivered on the main thread; the callback is used once and cleared, so another subscriber
     * to the same event finds null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final ChooseImageResult chooseImageResult) {
        System.out.println("================================3");
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity.chooseImageCallback != null) {
            activity.chooseImageCallback.onCallBack(chooseImageResult.toJson());
            activity.chooseImageCallback = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only when connected is setOnlineByApp sent; offline resumes send nothing.
        if (AppHelper.isNetworkConnected(getActivity())) {
            webView.callHandler("setOnlineByApp", "", new JsCallback() {


                @Override
                public void onCallBack(String data) {

                }
            });
        }

        // The first resume happens with the initial load, so onShow starts on the second resume
        // and is sent on each one after.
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OcrResult ocr) {
        BaseActivity baseActivity = (BaseActivity) getActivity();
        // Answered once, as the other results: the host's Sort and cart fragments both get the event.
        if (baseActivity.ocrCallback != null) {
            // The OCR JSON goes back to the page, and clearing means a later event with no new
            // request is ignored.
            baseActivity.ocrCallback.onCallBack(ocr.toJson());
            baseActivity.ocrCallback = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LocationResult locationResult) {
        BaseActivity activity = (BaseActivity) getActivity();
        // Follows the same one-shot rule as the image and OCR results.
        if (activity.locationCallback != null) {
            activity.locationCallback.onCallBack(locationResult.toJson());
            activity.locationCallback = null;
        }
    }

    private BridgeWebView getWebView() {
        return webView;
    }

    private NoNetView getNoNetView() {
        return noNetView;
    }

    private ConfirmDialog getDialog() {
        return dialog;
    }

    private void setDialog(ConfirmDialog dialog) {
        this.dialog = dialog;
    }

    private void setFileCallback(ValueCallback fileCallback) {
        this.fileCallback = fileCallback;
    }

    private void setFileCallbackArray(ValueCallback<Uri[]> fileCallbackArray) {
        this.fileCallbackArray = fileCallbackArray;
    }
}
