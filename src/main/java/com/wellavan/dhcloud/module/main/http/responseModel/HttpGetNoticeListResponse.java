/*
 * Holds a response whose data part is one NoticeItem; getData returns null until setData stores
 * it.
 */
package com.wellavan.dhcloud.module.main.http.responseModel;

import com.wellavan.dhcloud.module.main.bean.NoticeItem;

import app.request.BaseResponse;

/**
 * 资讯返回类
 */
public class HttpGetNoticeListResponse extends BaseResponse {

    private NoticeItem data;

    public NoticeItem getData() {
        return data;
    }

    public void setData(NoticeItem data) {
        this.data = data;
    }

}
