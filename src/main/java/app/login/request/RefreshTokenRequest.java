/*
 * Builds a request that sends the stored refresh token and access token to the refreshToken
 * endpoint. When the reply carries data, it saves the new uid, token, refresh token and both
 * expiry times through AppHelper, broadcasts a token-change intent, and records how long the token
 * stays valid by the server's clock. The constructor reads the credentials when the object is
 * made, so they must already be stored; parseResponse then fills the field that getData returns.
 */
package app.login.request;

import android.content.Intent;
import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.app.BaseApplication;
import com.wellavan.dhcloud.module.login.bean.RefreshToken;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpRefreshTokenResponse;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import app.request.BaseRequest;
import app.util.AppHelper;
import app.util.AppLogger;

public class RefreshTokenRequest extends BaseRequest {

    /**
     * Holds the last parsed reply; it is null until parseResponse runs, and it is set even when
     * the reply has no data.
     */
    HttpRefreshTokenResponse response;

    public RefreshTokenRequest(Handler h) {
        setType(8);
        setUrl(AppHelper.getServerUrl() + "/login/refreshToken.action");
        setHandler(h);
        this.params.put("refreshToken", AppHelper.getRetoken());
        this.params.put("token", AppHelper.getToken());
        AppLogger.logToken("token refresh request");
    }

    @Override
    public boolean parseResponse(String result_json) {
        Gson gson = new Gson();
        response = gson.fromJson(result_json, HttpRefreshTokenResponse.class);
        if (response != null && response.getData() != null) {
            RefreshToken refreshToken = response.getData();
            AppHelper.setUid(refreshToken.getUid());
            AppHelper.setToken(refreshToken.getToken());
            try {
                // The uid and token are saved before this broadcast, so receivers reading
                // AppHelper see the new token but not yet the new refresh token or expiry times; a
                // failed send is swallowed so those fields are still stored.
                Intent modify = new Intent("dhcloud_token_modify");
                BaseApplication.getInstance().sendBroadcast(modify);
            } catch (Exception e) {
            }
            AppLogger.logToken("token refresh back");
            AppHelper.setRetoken(refreshToken.getRefreshToken());
            AppHelper.setTokenExpireTime(refreshToken.getTokenExpireTime());
            AppHelper.setRetokenExpireTime(refreshToken.getRefreshTokenExpireTime());

            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
                // Worked example: sysTime 1,000,000 with expire time 4,600,000 stores a valid time
                // of 3,600,000; a non-positive value on either side leaves the previous valid time
                // unchanged.
                long sysTime = format.parse(response.getSysTime()).getTime();
                if (sysTime > 0 && refreshToken.getTokenExpireTime() > 0) {
                    AppHelper.setTokenValidTime(refreshToken.getTokenExpireTime() - sysTime);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Returns true whether or not the reply carried data, so callers must check getData.
        return true;
    }

    @Override
    public HttpRefreshTokenResponse getData() {
        return response;
    }
}
