/*
 * Read-only holder for the name of a single price range field.
 */
package com.wellavan.dhcloud.module.main.bean;

/**
 * 价格区间字段
 */
public class PriceRangeFieldItem {
    private String name;

    public String getName() {
        return name;
    }
}
