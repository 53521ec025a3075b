/*
 * Holds a response that adds a single String, userFieldBackData, which its getter returns as
 * stored, or null before it is set.
 */
package com.wellavan.dhcloud.module.main.http.responseModel;

import app.request.BaseResponse;

public class HttpSaveUserFieldResponse extends BaseResponse {

    private String userFieldBackData;

    public String getUserFieldBackData() {
        return userFieldBackData;
    }

    public void setUserFieldBackData(String userFieldBackData) {
        this.userFieldBackData = userFieldBackData;
    }
}
