// Stand-in for the xUtils-style HTTP client (the library is not served): sends the request through okhttp
// and answers on the main thread. It keeps no response cache.
package client;

import android.os.Handler;
import android.os.Looper;

import app.http.CodedHttpException;
import callback.ResponseCallback;
import http.HttpResponse;
import http.RequestParams;
import request.Request.HttpMethod;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class HttpRequest {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void setCacheExpiry(long cacheExpiry) {
    }

    public void setCacheSize(int cacheSize) {
    }

    public void send(HttpMethod method, String url, RequestParams params, final ResponseCallback<String> callback) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        if (method == HttpMethod.GET) {
            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> e : params.getValues().entrySet()) {
                urlBuilder.addQueryParameter(e.getKey(), e.getValue());
            }
            builder.url(urlBuilder.build());
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.getValues().entrySet()) {
                form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
            builder.url(url).post(form.build());
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mainHandler.post(() -> callback.onFailure(new CodedHttpException(e), e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                final String body = response.body().string();
                response.close();
                mainHandler.post(() -> {
                    if (code >= 200 && code < 300) {
                        HttpResponse<String> info = new HttpResponse<>();
                        info.result = body;
                        callback.onSuccess(info);
                    } else {
                        callback.onFailure(new CodedHttpException(code, response.message()), response.message());
                    }
                });
            }
        });
    }
}
