/*
 * Read-only holder for a token refresh result: user id, access token, refresh token and one expiry
 * value for each token. There are no setters or constructor arguments.
 */
package com.wellavan.dhcloud.module.login.bean;

/**
 * 刷新token返回的数据
 */
public class RefreshToken {
    private long uid;
    private String token;
    private String refreshToken;
    private long tokenExpireTime;
    private long refreshTokenExpireTime;

    public long getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getTokenExpireTime() {
        return tokenExpireTime;
    }

    public long getRefreshTokenExpireTime() {
        return refreshTokenExpireTime;
    }
}
