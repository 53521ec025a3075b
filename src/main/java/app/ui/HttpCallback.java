/*
 * Receives a request's success response or failure message, with the caller's tag.
 */
package app.ui;

import http.HttpResponse;

public interface HttpCallback {
    public void onSuccess(HttpResponse<String> response,String tag);
    public void onFailure(String msg,String tag);
}
