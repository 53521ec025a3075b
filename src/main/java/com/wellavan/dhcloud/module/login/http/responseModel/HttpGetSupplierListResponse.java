/*
 * Holds the parsed supplier-list reply: the inherited base response fields plus a data payload
 * carrying one page of suppliers with its paging numbers. Callers read getData() and then the list
 * and counters from it.
 */
package com.wellavan.dhcloud.module.login.http.responseModel;

import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;

import java.util.ArrayList;

import app.request.BaseResponse;

/**
 * 获取供应商列表的响应数据
 */
public class HttpGetSupplierListResponse  extends BaseResponse {

    private SupplierList data;

    public SupplierList getData() {
        return data;
    }

    public void setData(SupplierList data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing response object. fromIndex,
     * limit and total are plain ints that default to 0 until set.
     */
    public class SupplierList{
        private int fromIndex;
        private int limit;
        private int total;
        /**
         * Stays null until setSupplierList is called, so an unfilled page has no list rather than
         * an empty one.
         */
        private ArrayList<SelectedSupplier> supplierList;

        public int getFromIndex() {
            return fromIndex;
        }

        public int getLimit() {
            return limit;
        }

        public ArrayList<SelectedSupplier> getSupplierList() {
            return supplierList;
        }

        public int getTotal() {
            return total;
        }

        public void setFromIndex(int fromIndex) {
            this.fromIndex = fromIndex;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }

        public void setSupplierList(ArrayList<SelectedSupplier> supplierList) {
            this.supplierList = supplierList;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }
}
