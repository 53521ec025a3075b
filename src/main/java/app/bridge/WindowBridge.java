/*
 * Registers the page-callable handlers for window operations. These open another in-app web page,
 * close the current one, keep the title-bar back callback, reconfigure the native title bar and
 * open the system browser. They also start any native activity by class name or return and reset
 * the shared continuous-scan results. Most replies go through sendResult, which wraps a message as
 * an errMsg JSON object. Handlers that hand control to another screen keep the callback on the
 * activity (historyBackCallback, scanCallback) for a later reply. Several handlers act only when
 * the host is an H5ContentActivity.
 */
package app.bridge;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import app.util.AppHelper;
import app.util.StringUtils;
import bridge.JsCallback;
import bridge.MessageHandler;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.jsbridge.BridgeWebView;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.thirdpart.zbar.ContinuousScanCaptureActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 窗体操作相关 通信桥
 */
public class WindowBridge {

    public static void registerHandlers(BaseActivity activity, BridgeWebView webView) {
        // 打开新窗口
        webView.registerHandler("openWindow", new MessageHandler() {
            @Override
            public void handleMessage(String data, JsCallback callback) {
                // getString throws when a key is missing. A missing url leaves it empty and ends
                // in the failure reply below. A missing title keeps the url already read but skips
                // referrer and tencentFace.
                String url = "";
                String title = "";
                String refer = "";
                String tencenth5face = "";
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    url = jsonObject.getString("url");
                    title = jsonObject.getString("title");
                    refer = jsonObject.optString("referrer");// 从哪个地方[活动]过来
                    tencenth5face = jsonObject.optString("tencentFace");// 1：腾讯活体识别
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (TextUtils.isEmpty(url)) {
                    sendResult(callback, "openWindow:fail,url is empty");
                    return;
                }
                Intent intent = new Intent(activity, H5ContentActivity.class);
                // A relative address is appended directly to the server URL with no separator
                // added. For example, "page/a" becomes getServerUrl() + "page/a".
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = AppHelper.getServerUrl() + url;
                }
                intent.putExtra("url", url);
                intent.putExtra("title", title);
                intent.putExtra("referrer", refer);
                // Unless this call sets "1", a host H5ContentActivity forwards its own intent's
                // flag. This lets a face flag set on an earlier page carry through a chain of
                // pages, possibly as null.
                if (!"1".equals(tencenth5face) && activity instanceof H5ContentActivity) {
                    tencenth5face = activity.getIntent().getStringExtra("tencenth5face");
                }
                intent.putExtra("tencenth5face", tencenth5face);
                activity.startActivity(intent);
                // The transition override applies to the activity just started, so it must follow
                // startActivity.
                activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });

        // No authorization gate and no reply. The host activity simply finishes.
        webView.registerHandler("closeWindow", new MessageHandler() {
            @Override
            public void handleMessage(String data, JsCallback callback) {
                activity.finish();
            }
        });

        // 原生标题栏返回按钮回调
        webView.registerHandler("onHistoryBack", new MessageHandler() {
            @Override
            public void handleMessage(String data, JsCallback callback) {
                if (!JsAuthChecker.checkAuth("onHistoryBack", callback)) return;

                // Other hosts drop the callback without replying.
                if (activity instanceof H5ContentActivity) {
                    // 保存到activity中
                    activity.historyBackCallback = callback;
                }
            }
        });

        // 动态配置原生导航栏
        webView.registerHandler("setTitle", new MessageHandler() {
            @Override
            public void handleMessage(String data, JsCallback callback) {
                // When the host is not an H5ContentActivity, nothing changes and the page gets no
                // reply.
                if (activity instanceof H5ContentActivity) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // 标题文本
                        String title = jsonObject.optString("title", "");
                        ((H5ContentActivity) activity).titleView.setText(title);

                        // 顶部导航栏返回按钮
                        if (jsonObject.has("left")) {
                            // A left value that is not a JSON object throws, and the page gets the
                            // fail reply.
                            JSONObject leftObj = jsonObject.getJSONObject("left");
                            if (leftObj.has("show")) {
                                // A show value that reads as "false" hides the back button and any
                                // other value shows it. When show is absent, the button is left as
                                // it is.
                                if ("false".equals(leftObj.getString("show"))) {
                                    ((H5ContentActivity) activity).backButton.setVisibility(View.GONE);
                                } else {
                                    ((H5ContentActivity) activity).backButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        // 是否显示
                        String visiable = jsonObject.optString("visiable", "");
                        // Only "1" and "0" change the title bar; any other value leaves its
                        // visibility unchanged.
                        if ("1".equals(visiable)) {
                            ((H5ContentActivity) activity).titleBar.setVisibility(View.VISIBLE);
                        } else if ("0".equals(visiable)) {
                            ((H5ContentActivity) activity).titleBar.setVisibility(View.GONE);
                        }

                        // Reached only when every step above succeeded. Any JSONException jumps to
                        // the fail reply instead.
                        JSONObject success = new JSONObject();
                        try {
                            success.put("errMsg", "setTitle:ok");
                        } catch (JSONException e1) {
                        }
                        // 向前端发送消息
                        callback.onCallBack(success.toString());

                    } catch (JSONException e) {
                        JSONObject error = new JSONObject();
                        try {
                            error.put("errMsg", "setTitle:fail," + e.getMessage());
                        } catch (JSONException e1) {
                        }
                        // 向前端发送消息
                        callback.onCallBack(error.toString());
                    }
                }
            }
        });

        // 打开默认浏览器加载URL
        webView.registerHandler("openDefaultBrowser", new MessageHandler() {
            @Override
            public void handleMessage(String data, JsCallback callback) {
                if (!JsAuthChecker.checkAuth("openDefaultBrowser", callback)) return;

                String url = "";
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    url = jsonObject.getString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (TextUtils.isEmpty(url)) {
                    sendResult(callback, "openDefaultBrowser:fail,url is empty");
                    return;
                }

                // The address is used exactly as given: it is not prefixed with the server URL the
                // way openWindow does.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                activity.startActivity(intent);
                // Reported as ok once startActivity returns, without waiting for the browser.
                sendResult(callback, "openDefaultBrowser:ok");
            }
        });

        /**
         * nativeComponent通信桥
         * <p>
         * 功    能: 打开原生界面，支持传参，支持获取扫码结果
         * 参    数: type 操作类型 （ getScanResult：获取扫码结果 ）
         * name 原生类Name
         * params 参数键值对集合
         * 返 回 值: 获取扫码结果成功 errMsg: nativeComponent:ok
         * 失败 errMsg: nativeComponent:fail, + 原因
         */
        webView.registerHandler("nativeComponent", new MessageHandler() {
            @Override
            public void handleMessage(String data, final JsCallback callback) {
                if (!JsAuthChecker.checkAuth("nativeComponent", callback)) return;

                try {
                    JSONObject androidObj = new JSONObject(data);
                    // All options must sit inside an "android" object. A value there that is not
                    // an object throws and reaches the outer catch.
                    if (!androidObj.has("android")){
                        sendResult(callback, "nativeComponent:fail,android not have");
                        return ;
                    }
                    androidObj = androidObj.getJSONObject("android");
                    // 操作类型
                    String type = androidObj.optString("type", "");
                    // 目标Activity
                    String name = androidObj.optString("name", "");
                    // 参数
                    String parameter = androidObj.optString("params", "");
                    // optString returns a nested object as its JSON text, so params may be an
                    // object or a string that holds JSON. If params cannot be parsed, the map
                    // stays empty and navigation still goes ahead.
                    Map<String, Object> map = new HashMap<String, Object>();
                    if (!StringUtils.isEmpty(parameter)) {
                        try {
                            JSONObject paraObj = new JSONObject(parameter);
                            Iterator<String> itor = paraObj.keys();
                            while (itor.hasNext()) {
                                String key = itor.next();
                                map.put(key, paraObj.get(key));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // type为空且name不为空，说明进行页面跳转
                    if (StringUtils.isEmpty(type) && !StringUtils.isEmpty(name)){
                        try {
                            Class<?> activityClass = Class.forName(name);
                            Intent nativeIntent = new Intent(activity, activityClass);
                            nativeIntent.putExtra("fromjsbridge", true);
                            if (map != null && map.size() > 0) {
                                Set<String> keySet = map.keySet();
                                Iterator<String> keyIterator = keySet.iterator();
                                while (keyIterator.hasNext()) {
                                    String key = keyIterator.next();
                                    // 嵌套的对象/数组以JSON文本传递
                                    Object value = map.get(key);
                                    // Serializable values keep their type and other values become
                                    // text. For params {"id":5,"opt":{"a":1}}, "id" goes as
                                    // Integer 5 and "opt" as the string {"a":1}.
                                    nativeIntent.putExtra(key, value instanceof Serializable ? (Serializable) value : value.toString());
                                }

                            }
                            // Request code 116 identifies this launch when the result comes back.
                            // Only an H5ContentActivity host keeps the callback; other hosts never
                            // reply.
                            activity.startActivityForResult(nativeIntent, 116);
                            // 执行页面跳转操作，保存当前callback (由H5ContentActivity在返回时应答)
                            if (activity instanceof H5ContentActivity) {
                                ((H5ContentActivity) activity).scanCallback = callback;
                            }
                        } catch (ClassNotFoundException e) {
                            sendResult(callback, "nativeComponent:fail,classname not found");
                        }
                    }else if ("getScanResult".equals(type)) {
                        // 首先进行非空判断
                        if (callback == null) {
                            // Without a callback nothing is returned and the results are not
                            // reset.
                            return;
                        }

                        // 回调js方法，返回具体扫描结果
                        JSONObject object = new JSONObject();
                        try {
                            object.put("errMsg", "nativeComponent:ok");
                            // The shared static result array is sent as JSON text. One second
                            // later it is replaced with an empty array on the calling thread's
                            // looper, which drops everything it holds at that moment.
                            object.put("result", ContinuousScanCaptureActivity.scanResults.toString());
                            callback.onCallBack(object.toString());

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ContinuousScanCaptureActivity.scanResults = new JSONArray();
                                }
                            }, 1000);
                        } catch (Exception e) {
                            sendResult(callback, "nativeComponent:fail," + e.toString());
                        }
                        // 如果不是取扫描结果，则认为参数type不合法,返回失败
                    } else {
                        // Any type other than getScanResult lands here, except the navigation
                        // case.
                        sendResult(callback, "nativeComponent:fail,error type");
                    }
                }catch (JSONException e){
                    // Invalid top-level JSON, or an android value that is not an object, reports
                    // the parser's message.
                    sendResult(callback,"nativeComponent:fail," + e.getMessage());
                }
            }
        });
    }

    /**
     * A null callback is ignored. Otherwise, for example, sendResult(cb, "openDefaultBrowser:ok")
     * sends {"errMsg":"openDefaultBrowser:ok"}.
     */
    public static void sendResult(JsCallback callback, String message) {
        if (callback != null) {
            JSONObject object = new JSONObject();
            try {
                object.put("errMsg", message);
            } catch (JSONException e1) {
            }
            callback.onCallBack(object.toString());
        }
    }
}
