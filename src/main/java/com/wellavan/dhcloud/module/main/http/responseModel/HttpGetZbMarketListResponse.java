/*
 * Holds a response whose data part is a ZbMarketInfo, a list of ZhiboItem entries plus a row_num
 * value.
 */
package com.wellavan.dhcloud.module.main.http.responseModel;

import com.wellavan.dhcloud.module.main.bean.ZhiboItem;

import java.util.ArrayList;

import app.request.BaseResponse;

public class HttpGetZbMarketListResponse extends BaseResponse {

    /**
     * Package-private, unlike the other fields, so code in this package can read it without
     * getData.
     */
    ZbMarketInfo data;

    public ZbMarketInfo getData() {
        return data;
    }

    public void setData(ZbMarketInfo data) {
        this.data = data;
    }

    public class ZbMarketInfo {
        private ArrayList<ZhiboItem> list;
        /**
         * Kept as a String like total_num in the index response, so callers parse it before using
         * it as a number.
         */
        private String row_num;

        public ArrayList<ZhiboItem> getList() {
            return list;
        }

        public String getRow_num() {
            return row_num;
        }

        public void setList(ArrayList<ZhiboItem> list) {
            this.list = list;
        }

        public void setRow_num(String row_num) {
            this.row_num = row_num;
        }

    }
}
