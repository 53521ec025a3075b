/*
 * Wraps the version-check reply, carrying one VersionCheckItem payload read through getData plus
 * the fields of the base response class.
 */
package com.wellavan.dhcloud.module.login.http.responseModel;

import com.wellavan.dhcloud.module.login.bean.VersionCheckItem;

import app.request.BaseResponse;

/**
 * 版本检测接口的响应
 */
public class HttpVersionCheckResponse  extends BaseResponse{

    private VersionCheckItem data;

    public VersionCheckItem getData() {
        return data;
    }

    public void setData(VersionCheckItem data) {
        this.data = data;
    }


}
