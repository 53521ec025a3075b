/*
 * Holds a response whose data part is one MjPromotionItem; getData returns null until setData
 * stores it.
 */
package com.wellavan.dhcloud.module.main.http.responseModel;

import com.wellavan.dhcloud.module.main.bean.MjPromotionItem;

import app.request.BaseResponse;

public class HttpGetMjPromotionsResponse extends BaseResponse {

    private MjPromotionItem data;

    public MjPromotionItem getData() {
        return data;
    }

    public void setData(MjPromotionItem data) {
        this.data = data;
    }
}
