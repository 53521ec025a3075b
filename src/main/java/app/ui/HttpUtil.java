/*
 * Sends GET or POST requests through a new HttpRequest per call and forwards the outcome to an
 * HttpCallback, echoing the caller's tag so one callback can tell requests apart. The two methods
 * differ only in the HTTP method.
 */
package app.ui;

import callback.ResponseCallback;
import client.HttpRequest;
import app.http.CodedHttpException;
import http.HttpResponse;
import http.RequestParams;
import request.Request.HttpMethod;

public class HttpUtil {

    public static void get(String url, RequestParams params, final String tag, final HttpCallback callback){

        HttpRequest request = new HttpRequest();
        request.setCacheExpiry(2000L);
        // Cache size is half the JVM's current total heap, e.g. 64 MiB total gives 33554432; the
        // int cast applies after the division.
        int cacheSize=(int)(Runtime.getRuntime().totalMemory()/2);
        DebugLog.log("size ="+cacheSize);
        request.setCacheSize(cacheSize);
        request.send(HttpMethod.GET, url, params, new ResponseCallback<String>() {
            @Override
            public void onFailure(CodedHttpException e, String msg) {
                // The exception is printed, then only its message reaches the callback along with
                // the tag; callback must not be null.
                e.printStackTrace();
                callback.onFailure(msg, tag);
            }

            @Override
            public void onSuccess(HttpResponse<String> response) {
                callback.onSuccess(response, tag);
            }

        });
    }

    public static void post(String url, RequestParams params, final String tag, final HttpCallback callback){

        HttpRequest request = new HttpRequest();
        request.setCacheExpiry(2000L);
        int cacheSize=(int)(Runtime.getRuntime().totalMemory()/2);
        DebugLog.log("size ="+cacheSize);
        request.setCacheSize(cacheSize);
        request.send(HttpMethod.POST, url, params, new ResponseCallback<String>() {
            @Override
            public void onFailure(CodedHttpException e, String msg) {
                e.printStackTrace();
                callback.onFailure(msg, tag);
            }

            @Override
            public void onSuccess(HttpResponse<String> response) {
                callback.onSuccess(response, tag);
            }

        });
    }
}
