/*
 * Holds a response whose data part is one ZhiboItem; getData returns null until setData stores it.
 */
package com.wellavan.dhcloud.module.main.http.responseModel;

import com.wellavan.dhcloud.module.main.bean.ZhiboItem;

import app.request.BaseResponse;

public class HttpGetZbPullDataResponse extends BaseResponse {

    ZhiboItem data;

    public ZhiboItem getData() {
        return data;
    }

    public void setData(ZhiboItem data) {
        this.data = data;
    }
}
