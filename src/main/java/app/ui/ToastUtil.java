package app.ui;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    protected static Toast toast;
    private static String lastMessage;
    private static long now;
    private static long lastShown;

    /**
     * One Toast is created on the first call, with that context's application, and reused
     * afterwards. Later calls replace its text only when the message differs from the last one.
     */
    public static void show(Context context, String message) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
            toast.show();
            lastShown = System.currentTimeMillis();
        } else {
            now = System.currentTimeMillis();
            if (message.equals(lastMessage)) {
                if (now - lastShown > 0) {
                    toast.show();
                }
            } else {
                lastMessage = message;
                toast.setText(message);
                toast.show();
            }
        }
        lastShown = now;
    }
}
