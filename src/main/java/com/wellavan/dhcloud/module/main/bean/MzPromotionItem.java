/*
 * One page of promotions held in rows. Promotion carries only a name, and MjPromotionItem reuses
 * it for its own rows.
 */
package com.wellavan.dhcloud.module.main.bean;

import java.util.ArrayList;

/**
 * 买赠促销 (一页)
 */
public class MzPromotionItem {
    private ArrayList<Promotion> rows;

    public ArrayList<Promotion> getRows() {
        return rows;
    }

    public static class Promotion {
        private String name;

        public String getName() {
            return name;
        }
    }
}
