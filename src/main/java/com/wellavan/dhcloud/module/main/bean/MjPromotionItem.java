package com.wellavan.dhcloud.module.main.bean;

import java.util.ArrayList;

/**
 * 满减促销 (一页)
 */
public class MjPromotionItem {
    private int total;
    private ArrayList<MzPromotionItem.Promotion> rows;

    public int getTotal() {
        return total;
    }

    public ArrayList<MzPromotionItem.Promotion> getRows() {
        return rows;
    }
}
