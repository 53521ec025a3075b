/*
 * Shows a verification page in a WebView and polls the backend until it reports success, then
 * returns a positive result to the caller. onCreate reads the page URL and flow id from intent
 * extras. While the activity is resumed, pollRunnable fires every five seconds and sends message 1
 * to the main-thread handler, which calls fetchIdentityResult; that method posts the flow id from
 * a worker thread and sends message 0 back on a status of success. Message 0 stops polling, sets
 * RESULT_OK with divAuth set to "true" and finishes, and onPause removes the pending poll so no
 * checks run while the screen is hidden.
 */
package com.wellavan.dhcloud.esign;

import model.ApiResponse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.utils.TextHelper;

import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.Map;

public class IdentityURLActivity extends Activity {

    private WebView webView;

    private String accountId;
    private String flowId;


    private void requestFetch() {
        Message message = Message.obtain();
        message.what = 1;
        handler.sendMessage(message);
    }

    /**
     * Created during field initialisation, so it binds to the looper of the thread that constructs
     * the activity, which is the main thread; the toast and finish in case 0 therefore run there,
     * while network calls stay on worker threads.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // switch...case
            switch (msg.what) {
                case 0:
                {
                    // Removing the queued poll before finishing keeps pollRunnable from
                    // rescheduling itself after the activity has ended.
                    handler.removeCallbacks(pollRunnable);
                    Toast.makeText(IdentityURLActivity.this, "实名认证通过", Toast.LENGTH_SHORT).show();
                    Intent returnIntent = new Intent();
                    // The caller compares this extra with the exact string "true", so the value
                    // must stay a string rather than a boolean.
                    returnIntent.putExtra("divAuth","true");
                    setResult(Activity.RESULT_OK,returnIntent);
                    finish();
                    break;
                }
                case 1:
                {
                    // Uses the flowId field set in onCreate; inside fetchIdentityResult the
                    // parameter of the same name shadows that field.
                    fetchIdentityResult(flowId);
                    break;
                }
            }
        }
    };

    /**
     * Finishes without calling setResult, so the caller receives RESULT_CANCELED and leaves the
     * person unverified.
     */
    @JavascriptInterface
    public void closeWebview(){
        Log.d("closeWebview", "webView onBack ...");
        this.finish();
    }

    /**
     * 查询实名认证结果
     */
    public void fetchIdentityResult(String flowId) {
        // Only building the request body runs under this try; failures in the worker thread are
        // printed and otherwise ignored, so the next poll still runs.
        try {
            JSONObject param = new JSONObject();
            param.put("flowId", flowId);
            final String reqBodyData = param.toString();
            Log.d("reqBodyData", reqBodyData);

            // 请求头
            final Map<String, String> headers = new LinkedHashMap<>();
            headers.put("Accept", "*/*");
            headers.put("Content-Type", "application/json; charset=UTF-8");
            // 开启新线程

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String responseBody = HttpClientUtil.sendPOST(
                                getString(R.string.esign_api_url) + "checkIdentityResult",
                                reqBodyData, headers, "UTF-8");

                        System.out.println("\n请求返回信息： " + responseBody);
                        if(responseBody != null) {
                            ApiResponse apiResponse = JSON.parseObject(responseBody, ApiResponse.class);
                            if(apiResponse != null && apiResponse.getData() != null) {
                                String status = (String)apiResponse.getData().get("status");
                                Log.d("实名结果status", status);
                                // Only a status equal to success, ignoring case, ends polling; any
                                // other status or a missing data object leaves the next poll
                                // scheduled. For example, data {"status":"SUCCESS"} lowercases to
                                // "success" and sends message 0.
                                if(!TextHelper.isEmpty(status) && status.toLowerCase().equals("success")){
                                    // 通知界面 实名通过
                                    Message message = Message.obtain();
                                    message.what = 0;
                                    // Sent from the worker thread; the handler delivers it on the
                                    // main thread, where the toast and finish may run.
                                    handler.sendMessage(message);
                                }

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
            String eMessage = MessageFormat.format("请求签名鉴权方式调用接口出现异常: {0}", e.getMessage());
            System.out.println(eMessage);
            //停止检测
            handler.removeCallbacks(pollRunnable);

        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identity_url);
        webView = (WebView) findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);


        CookieManager current = CookieManager.getInstance();
        current.setAcceptCookie(true);
        // Third-party cookies are allowed only for this WebView, in addition to the app-wide
        // setAcceptCookie above.
        current.setAcceptThirdPartyCookies(webView,true);

        // Pages loaded from file URLs may neither read other origins nor read other files.
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);


        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String shortLink = intent.getStringExtra("shortLink");
        String flowId = intent.getStringExtra("flowId");
        String accountId = intent.getStringExtra("accountId");
        // Log.d 不接受 null 消息
        Log.d("url", String.valueOf(url));
        Log.d("shortLink", String.valueOf(shortLink));
        Log.d("flowId", String.valueOf(flowId));
        Log.d("accountId", String.valueOf(accountId));

        this.accountId = accountId;
        this.flowId = flowId;

        webView.loadUrl(url);
    }

    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            requestFetch();
            // Rescheduling itself after each request gives one check about every five seconds
            // until removeCallbacks cancels it.
            handler.postDelayed(this,5000);
        }
    };
    @Override
    public void onPause(){
        super.onPause();
        //停止检测
        handler.removeCallbacks(pollRunnable);
    }
    @Override
    public void onResume(){
        super.onResume();
        // The first check comes five seconds after the screen becomes visible, not at once; since
        // onPause removed the old chain, each resume starts exactly one new one.
        handler.postDelayed(pollRunnable,5000);
    }

}
