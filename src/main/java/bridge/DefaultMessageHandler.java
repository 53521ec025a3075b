/*
 * Fallback handler that ignores the message data and answers with a fixed string, but only when a
 * callback is given.
 */
package bridge;

public class DefaultMessageHandler implements MessageHandler {

    String name = "DefaultHandler";

    @Override
    public void handleMessage(String data, JsCallback callback) {
        if (callback != null) {
            callback.onCallBack("DefaultHandler response data");
        }

    }
}
