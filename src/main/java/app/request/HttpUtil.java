/*
 * Sends requests synchronously through one shared OkHttp client, and each public method follows
 * the same path. It first calls addCommonHeaders, then adds any caller headers, executes the call,
 * and on a 2xx response passes the Set-Cookie text from toHeaderMap to AppHelper.mergeCookies and
 * stores the result. Cookies stored that way come back on later requests through the Cookie header
 * in addCommonHeaders. This makes the stored cookies shared state between calls, so a response
 * that sets a cookie affects the headers of every request that follows it. Apart from the header
 * map, callers get back a stream, an open Response or the body text.
 */
package app.request;

import android.text.TextUtils;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.app.BaseApplication;

import app.util.AppHelper;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking OkHttp calls sharing one client, so run them off the main thread. Non-2xx responses
 * throw, and 401 raises UnauthorizedException with the body, except in uploadMultipart.
 */
public class HttpUtil {
    /**
     * Built once in the static block below and used by every method, so all requests share its
     * timeouts and connection pool.
     */
    private static final OkHttpClient client;

    /**
     * Used only by uploadFile as the body type.
     */
    private static final MediaType MARKDOWN_TYPE = MediaType.parse("text/x-markdown; charset=utf-8");
    private static final MediaType OCTET_STREAM_TYPE = MediaType.parse("application/octet-stream");
    private static final MediaType JPG_TYPE = MediaType.parse("image/jpg");
    static {
        // Timeouts are 20 s to connect and 30 s per read and write. A timeout reaches the
        // executors as SocketTimeoutException.
        client = createClientBuilder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS).build();
    }

    /**
     * Added to every request before the caller's headers. Region, Cookie and Authorization are
     * sent only when non-empty, and Authorization becomes "Bearer " plus the token.
     */
    private static void addCommonHeaders(Request.Builder builder) {
        // Gives, for example, "sampleapp_android_1.2_7" for version "1.2" and uid 7.
        builder.addHeader("User-Agent", "sampleapp_android_" + AppHelper.getAppVersion() + "_" + AppHelper.getUid());
        builder.addHeader("dh_client_type", BaseApplication.getInstance().getString(R.string.seriesnum));
        builder.addHeader("dh_imsi", AppHelper.getImsi());
        builder.addHeader("dh_esn", AppHelper.getImei());
        // Appending "" turns the uid into the header's string value.
        builder.addHeader("dh_uid", AppHelper.getUid() + "");
        builder.addHeader("dh_client_ver", AppHelper.getAppVersion());
        if (!TextUtils.isEmpty(AppHelper.getRegion())) {
            builder.addHeader("region", AppHelper.getRegion());
        }
        if (!TextUtils.isEmpty(AppHelper.getCookies())) {
            builder.addHeader("Cookie", AppHelper.getCookies());
        }
        if (!TextUtils.isEmpty(AppHelper.getToken())) {
            // A token "abc" is sent as "Bearer abc".
            builder.addHeader("Authorization", String.format("%s%s", "Bearer ", AppHelper.getToken()));
        }
    }

    /**
     * Flattens response headers into a map. For repeated names other than Set-Cookie, the last
     * value wins.
     */
    public static HashMap<String, String> toHeaderMap(Response response) {
        HashMap<String, String> map = new HashMap<String, String>();
        Headers headers = response.headers();
        for (int i = 0; i < headers.size(); i ++) {
            // Writes every header to standard output before the map is built.
            System.out.println(headers.name(i) + ": " + headers.value(i));
        }
        int count = headers.size();
        for (int i = 0; i < count; i++) {
            String name = headers.name(i);
            // Set-Cookie values keep only the text before the first ';' and are joined with ';'.
            // For example, "a=1; Path=/" and "b=2; HttpOnly" give "a=1;b=2".
            if (name.equalsIgnoreCase("Set-Cookie")) {
                String cookie = headers.value(i);
                // indexOf(";") > 0 requires a ';' that is not the first character.
                if (cookie != null && cookie.length() > 0 && cookie.indexOf(";") > 0) {
                    String currentCookie = cookie.substring(0, cookie.indexOf(";"));
                    String prevCookie = map.get("Set-Cookie");
                    if (prevCookie != null && prevCookie.length() > 0) {
                        map.put("Set-Cookie", prevCookie + ";" + currentCookie);
                    } else {
                        map.put("Set-Cookie", currentCookie);
                    }
                } else {
                    // A value with no ';', or one starting with ';', is stored whole and replaces
                    // whatever was collected so far.
                    map.put("Set-Cookie", headers.value(i));
                }
            } else {
                // Other names keep the server's casing as map keys, so lookups must match it
                // exactly, while any casing of Set-Cookie is stored under "Set-Cookie".
                map.put(name, headers.value(i));
            }
        }
        return map;
    }

    /**
     * Starts from a default client's settings, and the timeouts are added by the static block.
     */
    private static OkHttpClient.Builder createClientBuilder() {
        // 使用系统默认的证书校验与主机名校验
        return new OkHttpClient().newBuilder();
    }

    /**
     * The caller must close the returned stream, and the response stays open until then.
     */
    public static InputStream getStream(String url, HashMap<String, String> headers) throws Exception {
        // A null headers map is allowed and sends only the common headers.
        Request.Builder builder = new Request.Builder();
        addCommonHeaders(builder);
        if (headers != null) {
            Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        Request request = builder.url(url).build();
        // Blocks until the response headers arrive, and network failures propagate as IOException.
        Response response = client.newCall(request).execute();
        if (response.isSuccessful()) {
            // Cookies from every 2xx response are merged into the stored ones before returning.
            HashMap<String, String> map = HttpUtil.toHeaderMap(response);
            String cookie = map.get("Set-Cookie");
            // When the response sets no cookie, null is passed to mergeCookies as the new value.
            AppHelper.setCookies(AppHelper.mergeCookies(AppHelper.getCookies(), cookie));
            return response.body().byteStream();
        } else {
            // The 401 body is read to build the dialog text. Any other non-2xx falls through to
            // the generic exception below.
            if (response.code() == 401) {
                throw new UnauthorizedException(response.body().string());
            }
        }
        // The message includes the response's string form, which carries its code and URL.
        throw new Exception("Unexpected code " + response);
    }

    /**
     * Returns the open Response unread, and the caller reads and closes its body.
     */
    public static Response get(String url) throws Exception {
        Request.Builder builder = new Request.Builder();
        // Takes no caller headers, so only the common headers are sent.
        addCommonHeaders(builder);

        Request request = builder.url(url).build();
        Response response = client.newCall(request).execute();
        if (response.isSuccessful()) {
            HashMap<String, String> map = HttpUtil.toHeaderMap(response);
            String cookie = map.get("Set-Cookie");
            // Like the other methods, cookies are merged before the Response is handed back
            // unread.
            AppHelper.setCookies(AppHelper.mergeCookies(AppHelper.getCookies(), cookie));
            return response;
        } else {
            if (response.code() == 401) {
                throw new UnauthorizedException(response.body().string());
            }
        }
        throw new Exception("Unexpected code " + response);
    }

    /**
     * post方式Json
     */
    public static String postJson(String url, HashMap<String, String> headers, String json) throws Exception {
        Request.Builder builder = new Request.Builder();
        addCommonHeaders(builder);
        // Caller headers use addHeader, so a name already set in addCommonHeaders is sent twice
        // rather than replaced.
        if (headers != null) {
            Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        // The JSON string is sent as the body unchanged, encoded as UTF-8 per the media type.
        Request request = builder.url(url).post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)).build();
        Response response = client.newCall(request).execute();
        if (response.isSuccessful()) {
            HashMap<String, String> map = HttpUtil.toHeaderMap(response);
            String cookie = map.get("Set-Cookie");
            AppHelper.setCookies(AppHelper.mergeCookies(AppHelper.getCookies(), cookie));
            // string() reads the whole body into memory and closes the response.
            return response.body().string();
        } else {
            if (response.code() == 401) {
                throw new UnauthorizedException(response.body().string());
            }
        }
        throw new Exception("Unexpected code " + response);
    }

    /**
     * post方式Form
     */
    public static String postForm(String url, HashMap<String, String> headers, HashMap<String, String> params) throws Exception {
        Request.Builder builder = new Request.Builder();
        addCommonHeaders(builder);
        if (headers != null) {
            Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        // FormBody URL-encodes each name and value, giving an application/x-www-form-urlencoded
        // body.
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        if (params != null) {
            // Fields go out in HashMap iteration order, not insertion order, and each key appears
            // once.
            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String name = entry.getKey();
                String value = entry.getValue();
                // Null values are sent as empty fields.
                if (value == null || value.length() == 0) {
                    value = "";
                }
                bodyBuilder.add(name, value);
            }
        }
        Request request = builder.url(url).post(bodyBuilder.build()).build();
        Response response = client.newCall(request).execute();

        if (response.isSuccessful()) {
            HashMap<String, String> map = HttpUtil.toHeaderMap(response);
            String cookie = map.get("Set-Cookie");
            AppHelper.setCookies(AppHelper.mergeCookies(AppHelper.getCookies(), cookie));
            return response.body().string();
        } else {
            if (response.code() == 401) {
                throw new UnauthorizedException(response.body().string());
            }
        }
        throw new Exception("Unexpected code " + response);
    }

    /**
     * 上传文件字节流
     */
    public static String uploadFile(String url, HashMap<String, String> headers, String filePath) throws Exception {
        Request.Builder builder = new Request.Builder();
        addCommonHeaders(builder);
        if (headers != null) {
            Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        // The file's raw bytes form the whole body, labelled with MARKDOWN_TYPE.
        File file = new File(filePath);
        Request request = builder
                .url(url)
                .post(RequestBody.create(MARKDOWN_TYPE, file))
                .build();
        Response response = client.newCall(request).execute();
        if (response.isSuccessful()) {
            HashMap<String, String> map = HttpUtil.toHeaderMap(response);
            String cookie = map.get("Set-Cookie");
            AppHelper.setCookies(AppHelper.mergeCookies(AppHelper.getCookies(), cookie));
            return response.body().string();
        } else {
            if (response.code() == 401) {
                throw new UnauthorizedException(response.body().string());
            }
        }
        throw new Exception("Unexpected code " + response);
    }

    /**
     * 上传form表单
     */
    public static String uploadMultipart(String url,
                                         HashMap<String, String> headers,
                                         HashMap<String, String> params,
                                         String fileFormName,
                                         String filePath,
                                         String fileName) throws Exception {
        Request.Builder builder = new Request.Builder();
        addCommonHeaders(builder);
        if (headers != null) {
            Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        // FORM sets the multipart/form-data content type, so each part carries its own form field
        // name.
        MultipartBody.Builder multibuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        if (params != null) {
            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                // Plain text fields are added before the file, so they precede it in the body.
                multibuilder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        File file = new File(filePath);
        // The file part is always typed image/jpg, whatever the file holds.
        multibuilder.addFormDataPart(fileFormName, fileName, RequestBody.create(JPG_TYPE, file));
        Request request = builder.url(url).post(multibuilder.build()).build();
        // The body, file included, is streamed during this blocking call.
        Response response = client.newCall(request).execute();
        if (response.isSuccessful()) {
            HashMap<String, String> map = HttpUtil.toHeaderMap(response);
            String cookie = map.get("Set-Cookie");
            AppHelper.setCookies(AppHelper.mergeCookies(AppHelper.getCookies(), cookie));
            return response.body().string();
        } else {
            // Every non-2xx here, 401 included, throws a plain Exception, so no logout dialog is
            // raised.
            throw new Exception("Unexpected code " + response);
        }
    }
}
