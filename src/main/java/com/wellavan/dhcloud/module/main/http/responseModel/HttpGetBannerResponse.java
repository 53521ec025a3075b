/*
 * Holds a response whose data part is a BannerInfo, which groups a list of BannerItem notices with
 * one separate popAdvert BannerItem.
 */
package com.wellavan.dhcloud.module.main.http.responseModel;

import com.wellavan.dhcloud.module.main.bean.BannerItem;

import java.util.ArrayList;

import app.request.BaseResponse;

public class HttpGetBannerResponse extends BaseResponse {
    private BannerInfo data;

    public BannerInfo getData() {
        return data;
    }

    public void setData(BannerInfo data) {
        this.data = data;
    }

    /**
     * A non-static inner class, so each instance belongs to an enclosing response object; both
     * fields stay null until set, and the getters return them as stored.
     */
    public class BannerInfo {
        private ArrayList<BannerItem> notices;
        private BannerItem popAdvert;

        public ArrayList<BannerItem> getNotices() {
            return notices;
        }

        public BannerItem getPopAdvert() {
            return popAdvert;
        }

        public void setNotices(ArrayList<BannerItem> notices) {
            this.notices = notices;
        }

        public void setPopAdvert(BannerItem popAdvert) {
            this.popAdvert = popAdvert;
        }

    }


}
