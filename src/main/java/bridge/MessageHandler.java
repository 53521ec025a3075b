/*
 * Contract for handlers that get a page message's data string and a reply callback.
 */
package bridge;

public interface MessageHandler {

    void handleMessage(String data, JsCallback callback);

}
