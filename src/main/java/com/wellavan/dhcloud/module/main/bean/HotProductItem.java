package com.wellavan.dhcloud.module.main.bean;

import java.util.ArrayList;

/**
 * 商品列表 (一页): 热销商品, 橱窗商品
 */
public class HotProductItem {
    private int total;
    private ArrayList<Product> rows;

    public int getTotal() {
        return total;
    }

    public ArrayList<Product> getRows() {
        return rows;
    }

    public static class Product {
        private String pd_id;
        private String name;
        private String spec;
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
