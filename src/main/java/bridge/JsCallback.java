/*
 * Single-method callback through which native code answers a pending H5 request with a string
 * payload.
 */
package bridge;

public interface JsCallback {

    void onCallBack(String data);

}
