/*
 * Stores the callback of the latest startPay in one shared instance and opens WantToPayActivity
 * with the order as extras. The post methods then forward each outcome to that callback. Each
 * startPay replaces the previous callback, so only the most recent caller hears outcomes.
 */
package db;

import android.app.Activity;
import android.content.Intent;

import com.wellavan.dhcloudksffbm.WantToPayActivity;

/**
 * Starts the pay screen and hands its outcomes to the caller's PayCallback.
 */
public class PayBus {
    public static final PayBus instance = new PayBus();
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
        // Outcomes posted before any startPay are dropped.
        if (callback != null) {
            callback.onSuccess(event);
        }
    }

    public void postResult(PayResult result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    public void postConfirm(PayConfirm confirm) {
        if (callback != null) {
            callback.onConfirm(confirm);
        }
    }
}
