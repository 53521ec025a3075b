/*
 * Read-only holder for one asset value, kept as a string.
 */
package com.wellavan.dhcloud.module.main.bean;

/**
 * 资产数值
 */
public class AssetVal {
    private String value;

    public String getValue() {
        return value;
    }
}
