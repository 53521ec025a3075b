/*
 * Holds a response whose data part is one ZhPromotionItem; getData returns null until setData
 * stores it.
 */
package com.wellavan.dhcloud.module.main.http.responseModel;

import com.wellavan.dhcloud.module.main.bean.ZhPromotionItem;

import app.request.BaseResponse;

/*
*组合促销
* */
public class HttpGetZhPromotionsResponse extends BaseResponse {

    private ZhPromotionItem data;

    public ZhPromotionItem getData() {
        return data;
    }

    public void setData(ZhPromotionItem data) {
        this.data = data;
    }
}
