/*
 * Receives the three kinds of outcome PayBus forwards, one method per post method.
 */
package db;

/**
 * What the page hears of a payment started by PayBus.startPay.
 */
public interface PayCallback {
    void onSuccess(PayEvent event);

    void onResult(PayResult result);

    void onConfirm(PayConfirm confirm);
}
