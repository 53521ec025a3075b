/*
 * Read-only holder for a single goods_id string.
 */
package com.wellavan.dhcloud.module.main.bean;

/**
 * 橱窗商品
 */
public class ShopWindowItem {
    private String goods_id;

    public String getGoods_id() {
        return goods_id;
    }
}
