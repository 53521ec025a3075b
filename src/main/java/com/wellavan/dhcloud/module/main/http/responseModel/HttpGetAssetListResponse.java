/*
 * Holds a response whose data part is a list of AssetItem entries; getData returns the stored list
 * itself, or null before setData.
 */
package com.wellavan.dhcloud.module.main.http.responseModel;

import com.wellavan.dhcloud.module.main.bean.AssetItem;

import java.util.ArrayList;

import app.request.BaseResponse;

public class HttpGetAssetListResponse extends BaseResponse {

    private ArrayList<AssetItem> data;

    public ArrayList<AssetItem> getData() {
        return data;
    }

    public void setData(ArrayList<AssetItem> data) {
        this.data = data;
    }

}
