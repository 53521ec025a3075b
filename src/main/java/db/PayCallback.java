package db;

/**
 * What the page hears of a payment started by ErrorBus.startPay.
 */
public interface PayCallback {
    void onSuccess(PayEvent event);

    void onFailure(ErrorInfo error);

    void onError(PayErrorResult errorResult);
}
