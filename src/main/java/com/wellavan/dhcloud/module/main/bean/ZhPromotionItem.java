/*
 * One page of combined promotions. Unlike the other page beans, the list sits under zhPromotions
 * rather than rows. Each entry carries a promotion id, name, price, unit name and picture, all as
 * strings.
 */
package com.wellavan.dhcloud.module.main.bean;

import java.util.ArrayList;

/**
 * 组合促销 (一页)
 */
public class ZhPromotionItem {
    private ArrayList<ZhPromotionInfo> zhPromotions;

    public ArrayList<ZhPromotionInfo> getZhPromotions() {
        return zhPromotions;
    }

    /**
     * price is text, so formatting or comparing it needs parsing first.
     */
    public static class ZhPromotionInfo {
        private String promotion_id;
        private String name;
        private String price;
        private String unit_name;
        private String picture;

        public String getPromotion_id() {
            return promotion_id;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public String getUnit_name() {
            return unit_name;
        }

        public String getPicture() {
            return picture;
        }
    }
}
