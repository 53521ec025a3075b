/*
 * Holds a response whose data part is a RelStrategyInfo, which pairs a raw JSONObject with a list
 * of PriceRangeFieldItem entries.
 */
package com.wellavan.dhcloud.module.main.http.responseModel;

import com.wellavan.dhcloud.module.main.bean.PriceRangeFieldItem;

import java.util.ArrayList;

import org.json.JSONObject;

import app.request.BaseResponse;

public class HttpGetRelStrategyResponse extends BaseResponse {

    private RelStrategyInfo data;

    public RelStrategyInfo getData() {
        return data;
    }

    public void setData(RelStrategyInfo data) {
        this.data = data;
    }

    public class RelStrategyInfo {
        /**
         * Typed as an org.json JSONObject, not a map, despite its name; readers must look up keys
         * and convert values themselves, and get null if it was never set.
         */
        private JSONObject linkagesHashMap;
        private ArrayList<PriceRangeFieldItem> priceRangeField;


        public JSONObject getLinkagesHashMap() {
            return linkagesHashMap;
        }

        public ArrayList<PriceRangeFieldItem> getPriceRangeField() {
            return priceRangeField;
        }

        public void setLinkagesHashMap(JSONObject linkagesHashMap) {
            this.linkagesHashMap = linkagesHashMap;
        }

        public void setPriceRangeField(ArrayList<PriceRangeFieldItem> priceRangeField) {
            this.priceRangeField = priceRangeField;
        }
    }
}
