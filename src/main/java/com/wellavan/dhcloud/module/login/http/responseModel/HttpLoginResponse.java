/*
 * Carries the login reply: base response fields plus a LoginData payload holding session
 * credentials, expiry times, user identity, the selected supplier and several server addresses.
 * Both classes are plain getter/setter holders with no logic, so each value is exactly what was
 * set. Unset fields keep Java defaults: null for objects, 0 for the longs and false for the
 * boolean.
 */
package com.wellavan.dhcloud.module.login.http.responseModel;

import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;

import app.request.BaseResponse;

/**
 * 登录接口的响应
 */
public class HttpLoginResponse extends BaseResponse{

    private LoginData data;

    public LoginData getData() {
        return data;
    }

    public void setData(LoginData data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so each LoginData instance belongs to an enclosing
     * HttpLoginResponse.
     */
    public class LoginData{

        /**
         * Access token, stored as given; nothing here converts, checks or compares its expiry
         * value in tokenExpireTime.
         */
        private String token;
        private String pns_url;//推送地址
        private long uid;
        private long tokenExpireTime;
        /**
         * Separate credential from token, with its own expiry field; this class does not relate
         * the two tokens or their times.
         */
        private String refreshToken;
        private long refreshTokenExpireTime;
        /**
         * May be null when the reply carries no supplier, and is not cross-checked against
         * hasDefaultSupplier.
         */
        private SelectedSupplier selectedSupplier;
        private boolean hasDefaultSupplier;
        /**
         * upload_url and image_url are kept exactly as received; no validation or joining happens
         * here.
         */
        private String upload_url;
        private String image_url;
        //百度OCR
        private String baidu_ocr_apikey;
        private String baidu_ocr_secretkey;
        private String mobile;

        public String getBaidu_ocr_apikey() {
            return baidu_ocr_apikey;
        }

        public String getBaidu_ocr_secretkey() {
            return baidu_ocr_secretkey;
        }

        public String getImage_url() {
            return image_url;
        }

        public String getMobile() {
            return mobile;
        }

        public String getPns_url() {
            return pns_url;
        }

        public String getRefreshToken() {
            return refreshToken;
        }

        public long getRefreshTokenExpireTime() {
            return refreshTokenExpireTime;
        }

        public SelectedSupplier getSelectedSupplier() {
            return selectedSupplier;
        }

        public String getToken() {
            return token;
        }

        public long getTokenExpireTime() {
            return tokenExpireTime;
        }

        public long getUid() {
            return uid;
        }

        public String getUpload_url() {
            return upload_url;
        }

        /**
         * The boolean getter follows the is-prefix convention, which gives it the name
         * isHasDefaultSupplier.
         */
        public boolean isHasDefaultSupplier() {
            return hasDefaultSupplier;
        }

        public void setBaidu_ocr_apikey(String baidu_ocr_apikey) {
            this.baidu_ocr_apikey = baidu_ocr_apikey;
        }

        public void setBaidu_ocr_secretkey(String baidu_ocr_secretkey) {
            this.baidu_ocr_secretkey = baidu_ocr_secretkey;
        }

        public void setHasDefaultSupplier(boolean hasDefaultSupplier) {
            this.hasDefaultSupplier = hasDefaultSupplier;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setPns_url(String pns_url) {
            this.pns_url = pns_url;
        }

        public void setRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
        }

        public void setRefreshTokenExpireTime(long refreshTokenExpireTime) {
            this.refreshTokenExpireTime = refreshTokenExpireTime;
        }

        public void setSelectedSupplier(SelectedSupplier selectedSupplier) {
            this.selectedSupplier = selectedSupplier;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setTokenExpireTime(long tokenExpireTime) {
            this.tokenExpireTime = tokenExpireTime;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        public void setUpload_url(String upload_url) {
            this.upload_url = upload_url;
        }
    }
}
