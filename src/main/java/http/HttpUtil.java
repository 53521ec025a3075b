/*
 * Fetches a URL with a GET through one shared default OkHttp client and returns the body as text.
 */
package http;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 简单的 GET 请求: HttpUtil.request(url).get() 取回应答文本
 */
public class HttpUtil {
    private static final OkHttpClient client = new OkHttpClient();
    private final String url;

    /**
     * Holds only the URL, so get() can be called repeatedly for fresh requests.
     */
    private HttpUtil(String url) {
        this.url = url;
    }

    public static HttpUtil request(String url) {
        return new HttpUtil(url);
    }

    /** 应答文本; 非 2xx 时抛出 IOException */
    public String get() throws IOException {
        // try-with-resources closes the response on every path, including the thrown IOException.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            return response.body().string();
        }
    }
}
