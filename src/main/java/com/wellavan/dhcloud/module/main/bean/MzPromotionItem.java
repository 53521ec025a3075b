package com.wellavan.dhcloud.module.main.bean;

import java.util.ArrayList;

/**
 * 买赠促销 (一页)
 */
public class MzPromotionItem {
    private int total;
    private ArrayList<Promotion> rows;

    public int getTotal() {
        return total;
    }

    public ArrayList<Promotion> getRows() {
        return rows;
    }

    public static class Promotion {
        private String promotion_id;
        private String name;

        public String getPromotion_id() {
            return promotion_id;
        }

        public String getName() {
            return name;
        }
    }
}
