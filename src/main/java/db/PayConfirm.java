/*
 * Carries the code and bitmap handed to PayCallback.onConfirm.
 */
package db;

import android.graphics.Bitmap;

/**
 * The QR screen's confirm: code "1" with the screen capture.
 */
public class PayConfirm {
    public String code;
    public Bitmap bitmap;
}
