/*
 * Wraps the token-refresh reply, exposing its RefreshToken payload through getData beside the
 * inherited base response fields.
 */
package com.wellavan.dhcloud.module.login.http.responseModel;

import com.wellavan.dhcloud.module.login.bean.RefreshToken;

import app.request.BaseResponse;

/**
 * 刷新Token的响应
 */
public class HttpRefreshTokenResponse  extends BaseResponse {
    private RefreshToken data;

    public RefreshToken getData() {
        return data;
    }

    public void setData(RefreshToken data) {
        this.data = data;
    }
}
