/*
 * Holds a response whose data part is one TjPromotionItem; getData returns null until setData
 * stores it.
 */
package com.wellavan.dhcloud.module.main.http.responseModel;

import com.wellavan.dhcloud.module.main.bean.TjPromotionItem;

import app.request.BaseResponse;

/*
*特价促销
* */
public class HttpGetTjPromotionsResponse extends BaseResponse {

    private TjPromotionItem data;

    public TjPromotionItem getData() {
        return data;
    }

    public void setData(TjPromotionItem data) {
        this.data = data;
    }
}
