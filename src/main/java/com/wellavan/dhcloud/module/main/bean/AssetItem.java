/*
 * Read-only name and url pair for one asset entry; the class itself holds no value.
 */
package com.wellavan.dhcloud.module.main.bean;

/**
 * 我的资产项, 数值由 url 另行查询
 */
public class AssetItem {
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
