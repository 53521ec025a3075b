/*
 * Checks the current session against the sessionCheck endpoint and, when the reply has data,
 * treats it like a fresh login. The raw reply replaces the cached login file, the login data is
 * kept as JSON on DHApplication, and the URLs, uid, mobile, tokens, expiry times and region are
 * stored through AppHelper. The token-change broadcast goes out only when the returned token
 * differs from the stored one. As in the other login requests, the token's remaining validity is
 * worked out from the server time in the reply.
 */
package app.login.request;

import android.content.Intent;
import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.app.BaseApplication;
import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpLoginResponse;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import app.config.AppPaths;
import app.request.BaseRequest;
import app.util.AppHelper;
import app.util.AppLogger;
import app.util.CacheUtil;

public class SessionCheckRequest extends BaseRequest {

    private HttpLoginResponse response;

    public SessionCheckRequest(Handler h) {
        setType(3);
        setUrl(AppHelper.getServerUrl() + "/login/sessionCheck.action");
        setHandler(h);
        this.params.put("clientVersion", AppHelper.getAppVersion());
    }

    @Override
    public boolean parseResponse(String result_json) {
        Gson gson = new Gson();
        response = gson.fromJson(result_json, HttpLoginResponse.class);

        if (response != null && response.getData() != null) {
            // The cache is written before any field is read, so the file holds the newest reply
            // even if a later step throws.
            CacheUtil.write(AppPaths.dataDir + "login", result_json);

            HttpLoginResponse.LoginData loginData = response.getData();
            DHApplication.loginDataJson = gson.toJson(response.getData());
            AppHelper.setUploadUrl(loginData.getUpload_url());
            AppHelper.setPnsUrl(loginData.getPns_url());
            AppHelper.setImageUrl(loginData.getImage_url());
            AppHelper.setUid(loginData.getUid());
            AppHelper.setMobile(loginData.getMobile());
            // Comparing with the stored token means receivers are only notified when the session
            // hands back a different token; the stored token must not be null at this point.
            if (!AppHelper.getToken().equals(loginData.getToken())) {
                AppHelper.setToken(loginData.getToken());
                try {
                    Intent modify = new Intent("dhcloud_token_modify");
                    BaseApplication.getInstance().sendBroadcast(modify);
                } catch (Exception e) {
                }
            }
            AppLogger.logToken("token sessioncheck back");
            AppHelper.setRetoken(loginData.getRefreshToken());
            AppHelper.setTokenExpireTime(loginData.getTokenExpireTime());
            AppHelper.setRetokenExpireTime(loginData.getRefreshTokenExpireTime());
            if (loginData.getSelectedSupplier() != null) {
                AppHelper.setRegion(loginData.getSelectedSupplier().getRegion());
            }

            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
                // The same rule as at login applies: sysTime 1,000,000 with expire time 4,600,000
                // stores 3,600,000, and a non-positive value on either side keeps the old value.
                long sysTime = format.parse(response.getSysTime()).getTime();
                if (sysTime > 0 && loginData.getTokenExpireTime() > 0) {
                    AppHelper.setTokenValidTime(loginData.getTokenExpireTime() - sysTime);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Returns true even without data, so an expired session shows only through getData.
        return true;
    }

    @Override
    public HttpLoginResponse getData() {
        return response;
    }
}
