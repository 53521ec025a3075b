/*
 * One page of products held in rows. Each Product carries name, spec, sale price and unit name,
 * all as strings.
 */
package com.wellavan.dhcloud.module.main.bean;

import java.util.ArrayList;

/**
 * 商品列表 (一页): 热销商品, 橱窗商品
 */
public class HotProductItem {
    private ArrayList<Product> rows;

    public ArrayList<Product> getRows() {
        return rows;
    }

    /**
     * The sale price is kept as text, so any arithmetic on it needs parsing first.
     */
    public static class Product {
        private String name;
        private String spec;
        private String sale_price;
        private String unit_name;

        public String getName() {
            return name;
        }

        public String getSpec() {
            return spec;
        }

        public String getSale_price() {
            return sale_price;
        }

        public String getUnit_name() {
            return unit_name;
        }
    }
}
