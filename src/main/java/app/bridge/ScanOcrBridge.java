/*
 * Registers two page-callable bridge handlers on a web view: one starts a QR scanning screen and
 * one starts an OCR camera screen. Each handler first passes an authorization gate, then reads
 * optional JSON options sent by the page. It stores the page's callback on the activity so the
 * launched screen can answer it later, then starts that screen. Both handlers skip JSON errors and
 * fall back to default options.
 */
package app.bridge;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.util.AppHelper;
import bridge.JsCallback;
import bridge.MessageHandler;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.view.ConfirmDialog;
import com.wellavan.dhcloud.jsbridge.BridgeWebView;
import com.wellavan.dhcloud.module.h5.CameraShootActivity;
import com.wellavan.dhcloud.module.thirdpart.zbar.CaptureActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码、OCR 通信桥
 */
public class ScanOcrBridge {

    /**
     * Kept in a field so the click listener can reach the dialog it belongs to, since that
     * listener is built before the dialog is assigned. Each call that finds no OCR keys replaces
     * it.
     */
    private static ConfirmDialog dialog;

    public static void registerHandlers(BaseActivity activity, BridgeWebView webView) {
        // 扫一扫
        webView.registerHandler("scanQRCode", new MessageHandler() {
            @Override
            public void handleMessage(String data, final JsCallback callback) {
                // A call that fails the gate returns here, and no scanning screen is started.
                if (!JsAuthChecker.checkAuth("scanQRCode", callback)) return;

                String title = "";
                boolean isNeedSaleReceiptRedirect = true;
                // Empty data keeps the defaults of a blank title and redirect on. Malformed JSON
                // keeps whatever was read before the parse failed.
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject json = new JSONObject(data);
                        title = json.optString("desc", "");

                        String needSaleReceiptRedirect = json.optString("isNeedSaleReceiptRedirect", "1");
                        // Only the exact text "1" turns the redirect on. A missing key also
                        // defaults to "1", but values such as "0" or "true" turn it off.
                        isNeedSaleReceiptRedirect = "1".equals(needSaleReceiptRedirect);
                    } catch (JSONException e) {
                    }
                }

                // Saved before launching so the scan result can be returned to the page. A later
                // scan request overwrites the earlier callback.
                activity.qrCodeCallback = callback;

                Intent intent = new Intent(activity, CaptureActivity.class);
                // A blank desc falls back to a string resource as the screen title.
                intent.putExtra("title", TextUtils.isEmpty(title) ? activity.getString(R.string.ZKGJ002041) : title);
                intent.putExtra("tips", activity.getText(R.string.scan_hint));
                intent.putExtra("from", "from_h5");
                intent.putExtra("isNeedSaleReceiptRedirect", isNeedSaleReceiptRedirect);
                activity.startActivity(intent);
            }
        });

        // OCR
        webView.registerHandler("getOCR", new MessageHandler() {
            @Override
            public void handleMessage(String data, JsCallback callback) {
                if (!JsAuthChecker.checkAuth("getOCR", callback)) return;

                // OCR识别授权码
                String apiKey = AppHelper.getOcrApiKey();
                String secretKey = AppHelper.getOcrSecretKey();
                // Both keys are required. If either is missing, the user only sees a dialog and
                // nothing is sent back to the page.
                if (TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(secretKey)) {
                    // 未获取到KEY，提示用户
                    dialog = new ConfirmDialog(activity, activity.getString(R.string.ZKGJ002419), activity.getString(R.string.ocr_nokey), ConfirmDialog.TYPE_SINGLE, new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.button3) {
                                dialog.dismiss();
                            }
                        }
                    });
                    dialog.show();
                    return;
                }

                // Data is parsed without an emptiness check, so empty or malformed data ends in
                // the catch and keeps width 0, height 0 and no price tag.
                int width = 0;
                int height = 0;
                boolean is_pricetag = false;
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    width = AppHelper.parseIntOrDefault(jsonObject.optString("width"), 0);
                    height = AppHelper.parseIntOrDefault(jsonObject.optString("height"), 0);
                    is_pricetag = "pricetag".equals(jsonObject.optString("type"));
                } catch (JSONException e) {
                }

                // 打开摄像头页面，并开始识别
                Intent toCameraIntent = new Intent(activity, CameraShootActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isocr", true);
                bundle.putString("viewId", "ocr_pic");
                bundle.putInt("count", 1);
                bundle.putBoolean("singleMode", true);
                toCameraIntent.putExtra("AK", apiKey);
                toCameraIntent.putExtra("SK", secretKey);
                // Only positive sizes are passed on, so the camera screen finds no extra at all
                // instead of a 0.
                if (width > 0) {
                    toCameraIntent.putExtra("width", width);
                }
                if (height > 0) {
                    toCameraIntent.putExtra("height", height);
                }
                toCameraIntent.putExtra("pricetag", is_pricetag);
                toCameraIntent.putExtras(bundle);
                activity.startActivity(toCameraIntent);
                // The callback is stored for the camera screen to answer with the recognition
                // result. A later request replaces it.
                activity.ocrCallback = callback;
            }
        });
    }
}
