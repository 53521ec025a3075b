/*
 * Base page that registers with ActivityStack on create, pops itself on destroy, and runs the
 * create hooks in a fixed order. It owns shared UI helpers: a main-thread Handler forwarding to
 * onHandlerMessage, one lazily made ProgressDialog reused for loading and progress, and one lazily
 * opened Realm that is closed on destroy. Static flags carry supplier settings across pages. The
 * JsCallback fields hold H5 requests waiting for a result, such as the payment answer delivered in
 * onActivityResult.
 */
package com.wellavan.dhcloud.common.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.base.ActivityStack;
import app.util.WebBridgeHelper;
import app.keyvalue.KeyValueStore;
import bridge.JsCallback;
import io.realm.Realm;
import location.DualLocationClient;

/**
 * 页面基类: onCreate 中依次 setContentView(getLayoutId()), initData, initView, initListener
 */
public abstract class BaseActivity extends FragmentActivity {

    /** 当前供应商是否DMS模式 */
    public static boolean isDms;
    /** 是否显示建议零售价标签 */
    public static boolean showSuggestLabel;
    public static boolean zyOrderRelStrategy;
    /** 首页用原生页面 (MainActivity) 还是H5页面 */
    public static boolean useNativeMain;
    public static String mobileBannerSize;

    public Context context;
    public Context mContext;
    public boolean isForeground;
    /**
     * Bound to the main looper, so messages are handled on the UI thread whichever thread sends
     * them; subclasses override onHandlerMessage rather than the handler.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onHandlerMessage(msg);
        }
    };

    /** 等待页面返回结果的H5回调 */
    public JsCallback ocrCallback;
    public JsCallback chooseImageCallback;
    public JsCallback historyBackCallback;
    public JsCallback locationCallback;
    public JsCallback qrCodeCallback;
    /** qmfpay 云闪付: 等待银联支付结果 */
    public JsCallback upPayCallback;
    /** getLocation 进行中的定位 */
    public DualLocationClient locationClient;

    private ProgressDialog loadingDialog;
    private Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        mContext = this;
        // Pushed first; the matching pop happens in onDestroy.
        ActivityStack.getInstance().push(this);
        // getLayoutId falls back to getLayoutResId, which returns 0, so a subclass must override
        // one of them or setContentView fails to find the resource.
        setContentView(getLayoutId());
        // Data first, then views, then listeners, so listeners can rely on both.
        initData();
        initView();
        initListener();
    }

    /** 子类给出布局, 用 getLayoutId 或 getLayoutResId 之一 */
    public int getLayoutId() {
        return getLayoutResId();
    }

    public int getLayoutResId() {
        return 0;
    }

    public void initData() {
    }

    public void initView() {
    }

    public void initListener() {
    }

    public void onHandlerMessage(Message msg) {
    }

    /** 页面自己的键值库实例, 页面销毁时关闭 */
    public Realm getRealm() {
        if (realm == null) {
            // Opened on first use with KeyValueStore.config and then reused. A Realm instance is
            // confined to the thread that opened it, so use it from the main thread only.
            realm = Realm.getInstance(KeyValueStore.config);
        }
        return realm;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 银联支付结果 (UPPayAssistEx 的请求码 10)
        if (requestCode == 10 && upPayCallback != null) {
            WebBridgeHelper.answerUPPay(upPayCallback, data);
            // Cleared after answering so a later result with the same request code cannot answer
            // the same H5 call twice.
            upPayCallback = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog before the window goes away, which avoids a leaked-window error.
        hideLoading();
        if (realm != null) {
            realm.close();
        }
        ActivityStack.getInstance().pop(this);
        super.onDestroy();
    }

    public void showLoading(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            // Not cancelable, so the back key cannot close it; only hideLoading does.
            loadingDialog.setCancelable(false);
        }
        // A call while the dialog is already showing just replaces the message.
        loadingDialog.setMessage(msg);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void dismissLoading() {
        // Alias of hideLoading, as is dismissProgress, because loading and progress share one
        // dialog.
        hideLoading();
    }

    /** 下载进度: 与加载框共用一个对话框 */
    public void showProgress(String msg) {
        showLoading(msg);
    }

    public void updateProgress(String msg) {
        // Only changes the message; it never shows a dialog that was hidden or never created.
        if (loadingDialog != null) {
            loadingDialog.setMessage(msg);
        }
    }

    public void dismissProgress() {
        hideLoading();
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
