/*
 * One page of special-price promotions. Each TjPromotionInfo carries a name, a countdown flag, an
 * end time, a min_price_id and its own list of TjProduct entries. Each product carries an id,
 * name, spec, hint, picture, a price and a sale price. Everything is stored as strings and nothing
 * here parses it, so callers convert the end time and the prices themselves.
 */
package com.wellavan.dhcloud.module.main.bean;

import java.util.ArrayList;

/**
 * 特价促销 (一页)
 */
public class TjPromotionItem {
    private ArrayList<TjPromotionInfo> rows;

    public ArrayList<TjPromotionInfo> getRows() {
        return rows;
    }

    /**
     * One promotion together with the products it covers; products stays null unless it has been
     * filled in.
     */
    public static class TjPromotionInfo {
        private String name;
        private String display_countdown;   // 1: 显示倒计时
        private String end_time;            // yyyy-MM-dd HH:mm
        /**
         * Kept as a string like pd_id, so any match between the two is a text comparison.
         */
        private String min_price_id;
        private ArrayList<TjProduct> products;

        public String getName() {
            return name;
        }

        public String getDisplay_countdown() {
            return display_countdown;
        }

        public String getEnd_time() {
            return end_time;
        }

        public String getMin_price_id() {
            return min_price_id;
        }

        public ArrayList<TjProduct> getProducts() {
            return products;
        }
    }

    /**
     * A product has two price strings, price and sale_price, and neither is checked against the
     * other.
     */
    public static class TjProduct {
        private String pd_id;
        private String name;
        private String spec;
        private String hint;
        private String picture;
        private String price;
        private String sale_price;
        private String unit_name;

        public String getPd_id() {
            return pd_id;
        }

        public String getName() {
            return name;
        }

        public String getSpec() {
            return spec;
        }

        public String getHint() {
            return hint;
        }

        public String getPicture() {
            return picture;
        }

        public String getPrice() {
            return price;
        }

        public String getSale_price() {
            return sale_price;
        }

        public String getUnit_name() {
            return unit_name;
        }
    }
}
