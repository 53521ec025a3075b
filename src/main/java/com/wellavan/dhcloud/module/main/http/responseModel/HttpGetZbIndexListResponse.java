/*
 * Holds a response whose data part is a ZbIndexInfo, a list of ZhiboItem entries plus a total_num
 * count.
 */
package com.wellavan.dhcloud.module.main.http.responseModel;

import com.wellavan.dhcloud.module.main.bean.ZhiboItem;

import java.util.ArrayList;

import app.request.BaseResponse;

/**
 * 直播首页返回类
 */
public class HttpGetZbIndexListResponse extends BaseResponse {


    private ZbIndexInfo data;

    public ZbIndexInfo getData() {
        return data;
    }

    public void setData(ZbIndexInfo data) {
        this.data = data;
    }

    public class ZbIndexInfo {
        private ArrayList<ZhiboItem> list;
        /**
         * Stored as a String, so any arithmetic or comparison needs parsing first, and a
         * non-numeric value would make that parsing fail.
         */
        private String total_num;

        public ArrayList<ZhiboItem> getList() {
            return list;
        }

        public String getTotal_num() {
            return total_num;
        }

        public void setList(ArrayList<ZhiboItem> list) {
            this.list = list;
        }

        public void setTotal_num(String total_num) {
            this.total_num = total_num;
        }
    }

}
