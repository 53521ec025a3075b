/*
 * Holds a response whose data part is one MzPromotionItem; getData returns null until setData
 * stores it.
 */
package com.wellavan.dhcloud.module.main.http.responseModel;

import com.wellavan.dhcloud.module.main.bean.MzPromotionItem;

import app.request.BaseResponse;

/*
*买赠促销
* */
public class HttpGetMzPromotionsResponse extends BaseResponse {

    private MzPromotionItem data;

    public MzPromotionItem getData() {
        return data;
    }

    public void setData(MzPromotionItem data) {
        this.data = data;
    }
}
