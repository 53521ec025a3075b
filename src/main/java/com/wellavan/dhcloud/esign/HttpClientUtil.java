/*
 * Sends one blocking POST through a single shared OkHttp client and returns the response body as
 * text.
 */
package com.wellavan.dhcloud.esign;

import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking HTTP POST of a text body for the e-sign screens (call it off the main thread).
 */
public class HttpClientUtil {
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Returns the response body, or null when the server answers with an error status.
     */
    public static String sendPOST(String url, String body, Map<String, String> headers, String charset) throws IOException {
        // A missing Content-Type becomes the text null, which MediaType.parse rejects by returning
        // null, leaving the body without a media type. An unknown charset name makes getBytes
        // throw UnsupportedEncodingException, which is an IOException.
        MediaType type = MediaType.parse(String.valueOf(headers.get("Content-Type")));
        Request.Builder builder = new Request.Builder().url(url).post(RequestBody.create(type, body.getBytes(charset)));
        for (Map.Entry<String, String> e : headers.entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        // try-with-resources closes the response on every path, after string has read the whole
        // body.
        try (Response response = client.newCall(builder.build()).execute()) {
            return response.isSuccessful() ? response.body().string() : null;
        }
    }
}
