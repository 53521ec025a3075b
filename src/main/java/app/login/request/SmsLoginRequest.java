/*
 * Logs in with an SMS code against mobileLoginBySms. When the reply has data, it caches the raw
 * reply as the login file and stores the session fields (URLs, uid, mobile, token, refresh token,
 * expiry times and region) through AppHelper. Unlike the session check, it always overwrites the
 * token and sends no token-change broadcast.
 */
package app.login.request;

import android.os.Handler;
import android.provider.Settings;

import com.google.gson.Gson;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.app.BaseApplication;
import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpLoginResponse;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import app.config.AppPaths;
import app.request.BaseRequest;
import app.util.AppHelper;
import app.util.AppLogger;
import app.util.CacheUtil;

public class SmsLoginRequest extends BaseRequest {

    private HttpLoginResponse response;

    /**
     * The fixed fields go in first and the caller's map is added last, so a caller key such as
     * clientVersion or unionId replaces the built-in value; unionId is the device's ANDROID_ID.
     */
    public SmsLoginRequest(Handler h, HashMap<String, String> params) {
        setType(1);
        setUrl(AppHelper.getServerUrl() + "/login/mobileLoginBySms.action");
        setHandler(h);
        this.params.put("clientVersion", AppHelper.getAppVersion());
        this.params.put("clientType", BaseApplication.getInstance().getString(R.string.seriesnum));
        this.params.put("unionId", Settings.Secure.getString(BaseApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID));
        this.params.putAll(params);
    }

    @Override
    public boolean parseResponse(String result_json) {
        Gson gson = new Gson();
        response = gson.fromJson(result_json, HttpLoginResponse.class);

        if (response != null && response.getData() != null) {
            CacheUtil.write(AppPaths.dataDir + "login", result_json);

            HttpLoginResponse.LoginData loginData = response.getData();
            DHApplication.loginDataJson = gson.toJson(response.getData());
            AppHelper.setUploadUrl(loginData.getUpload_url());
            AppHelper.setPnsUrl(loginData.getPns_url());
            AppHelper.setImageUrl(loginData.getImage_url());
            AppHelper.setUid(loginData.getUid());
            AppHelper.setMobile(loginData.getMobile());
            // The token is stored without comparing it to the old one, so any receivers relying on
            // the token-change broadcast are not told.
            AppHelper.setToken(loginData.getToken());
            AppLogger.logToken("token login back");
            AppHelper.setRetoken(loginData.getRefreshToken());
            AppHelper.setTokenExpireTime(loginData.getTokenExpireTime());
            AppHelper.setRetokenExpireTime(loginData.getRefreshTokenExpireTime());
            if (loginData.getSelectedSupplier() != null) {
                AppHelper.setRegion(loginData.getSelectedSupplier().getRegion());
            }

            // A sysTime not in yyyy-MM-dd HH:mm:ss form is logged and skipped, keeping the
            // previous valid time; the pattern is parsed in the device's default time zone.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
                long sysTime = format.parse(response.getSysTime()).getTime();
                if (sysTime > 0 && loginData.getTokenExpireTime() > 0) {
                    AppHelper.setTokenValidTime(loginData.getTokenExpireTime() - sysTime);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Returns true even when the reply has no data, so a failed login shows only through
        // getData.
        return true;
    }

    @Override
    public HttpLoginResponse getData() {
        return response;
    }

}
