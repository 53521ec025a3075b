package db;

import android.app.Activity;
import android.content.Intent;

import com.wellavan.dhcloudksffbm.WantToPayActivity;

/**
 * Starts the pay screen and hands its outcomes to the caller's PayCallback.
 */
public class ErrorBus {
    public static final ErrorBus instance = new ErrorBus();
    private PayCallback callback;

    public static void startPay(Activity activity, String appKey, String dealerCode, String orderId,
                                float payAmount, PayCallback callback) {
        instance.callback = callback;
        Intent intent = new Intent(activity, WantToPayActivity.class);
        intent.putExtra("appKey", appKey);
        intent.putExtra("dealerCode", dealerCode);
        intent.putExtra("orderId", orderId);
        intent.putExtra("payAmount", payAmount);
        activity.startActivity(intent);
    }

    public void postPayEvent(PayEvent event) {
        if (callback != null) {
            callback.onSuccess(event);
        }
    }

    public void postError(ErrorInfo info) {
        if (callback != null) {
            callback.onFailure(info);
        }
    }

    public void post(PayErrorResult result) {
        if (callback != null) {
            callback.onError(result);
        }
    }
}
