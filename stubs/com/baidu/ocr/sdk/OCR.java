// Stands in for the Baidu OCR SDK (com.baidu.ocr.sdk.OCR, not served). The recognition service can't be had:
// a token is refused without AK/SK and given for them (the keys are not checked, there is no service to
// check them); recognition, with a token and an image file, finds no words (an empty result), else an error.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.GeneralParams;
import com.baidu.ocr.sdk.model.GeneralResult;

public class OCR {
    private static OCR instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AccessToken token;

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    public void initAccessTokenWithAkSk(OnResultListener<AccessToken> listener, Context context, String ak, String sk) {
        handler.post(() -> {
            if (TextUtils.isEmpty(ak) || TextUtils.isEmpty(sk)) {
                token = null;
                listener.onError(new OCRError("AK/SK is empty"));
            } else {
                token = new AccessToken();
                listener.onResult(token);
            }
        });
    }

    public void recognizeAccurateBasic(GeneralParams params, OnResultListener<GeneralResult> listener) {
        handler.post(() -> {
            if (token == null) {
                listener.onError(new OCRError("no access token"));
            } else if (params.getImageFile() == null || !params.getImageFile().exists()) {
                listener.onError(new OCRError("image file not found"));
            } else {
                listener.onResult(new GeneralResult());
            }
        });
    }
}
