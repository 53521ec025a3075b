package com.wellavan.dhcloud.module.main.bean;

/**
 * 资产数值
 */
public class AssetVal {
    private String code;
    private String name;
    private String value;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
