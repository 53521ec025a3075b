/*
 * Carries the type and code handed to PayCallback.onSuccess through postPayEvent.
 */
package db;

/**
 * An order placed: type "1" Alipay, "2" WeChat; code is its QR code.
 */
public class PayEvent {
    public String type;
    public String code;
}
