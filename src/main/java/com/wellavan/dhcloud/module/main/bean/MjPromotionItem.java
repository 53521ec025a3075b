/*
 * One page of rows that reuses MzPromotionItem.Promotion, so each row carries only a name.
 */
package com.wellavan.dhcloud.module.main.bean;

import java.util.ArrayList;

/**
 * 满减促销 (一页)
 */
public class MjPromotionItem {
    private ArrayList<MzPromotionItem.Promotion> rows;

    public ArrayList<MzPromotionItem.Promotion> getRows() {
        return rows;
    }
}
