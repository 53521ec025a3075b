/*
 * Holds a response whose data part is a list of ShopWindowItem entries; getData returns that same
 * list, so changes to it affect this response.
 */
package com.wellavan.dhcloud.module.main.http.responseModel;

import com.wellavan.dhcloud.module.main.bean.ShopWindowItem;

import java.util.ArrayList;

import app.request.BaseResponse;

/*
*橱窗
* */
public class HttpGetShopWindowResponse extends BaseResponse {


    private ArrayList<ShopWindowItem> data;

    public ArrayList<ShopWindowItem> getData() {
        return data;
    }

    public void setData(ArrayList<ShopWindowItem> data) {
        this.data = data;
    }

}
