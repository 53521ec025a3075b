// Stand-in for the Chinaums unified-pay SDK (a billing service that can't be had): every payment comes back unpaid,
// result code "1000" (the user cancelled), unless a test set another answer.
package com.chinaums.pppay.unify;

import android.content.Context;

public class UnifyPayPlugin {
    private static final UnifyPayPlugin instance = new UnifyPayPlugin();
    private static String resultCode = "1000";
    private static String resultInfo = "用户取消支付";
    private UnifyPayListener listener;

    /** For tests only: the result that later payments answer. */
    public static void setResult(String code, String info) {
        resultCode = code;
        resultInfo = info;
    }

    public static UnifyPayPlugin getInstance(Context context) {
        return instance;
    }

    public void setListener(UnifyPayListener listener) {
        this.listener = listener;
    }

    /**
     * Answers synchronously; the real plugin answers only after its payment app returns.
     */
    public void sendPayRequest(UnifyPayRequest request) {
        if (listener != null) {
            listener.onResult(resultCode, resultInfo);
        }
    }
}
