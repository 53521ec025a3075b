/*
 * Holds a response whose data part is one HotProductItem; getData returns null until setData
 * stores it.
 */
package com.wellavan.dhcloud.module.main.http.responseModel;

import com.wellavan.dhcloud.module.main.bean.HotProductItem;

import app.request.BaseResponse;

public class HttpGetHotProductResponse extends BaseResponse {

    private HotProductItem data;

    public HotProductItem getData() {
        return data;
    }

    public void setData(HotProductItem data) {
        this.data = data;
    }
}
