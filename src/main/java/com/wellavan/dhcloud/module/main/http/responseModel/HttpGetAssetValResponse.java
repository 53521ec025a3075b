/*
 * Holds a response whose data part is a single AssetVal object; getData returns null until setData
 * stores one.
 */
package com.wellavan.dhcloud.module.main.http.responseModel;

import com.wellavan.dhcloud.module.main.bean.AssetVal;

import app.request.BaseResponse;

public class HttpGetAssetValResponse extends BaseResponse {

    private AssetVal data;

    public AssetVal getData() {
        return data;
    }

    public void setData(AssetVal data) {
        this.data = data;
    }


}
