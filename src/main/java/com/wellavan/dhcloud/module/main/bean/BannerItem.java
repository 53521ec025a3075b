/*
 * Read-only banner record with id, title, image, detail page and pop-up settings. Every field,
 * including the flags, is a string, so callers compare can_pop as text.
 */
package com.wellavan.dhcloud.module.main.bean;

/**
 * 首页轮播图/弹出广告
 */
public class BannerItem {
    private String id;
    private String title;
    private String cover;       // 图片地址
    private String urlDetail;   // 点击打开的页面
    private String can_pop;     // 1: 弹出显示
    private String pop_type;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getUrlDetail() {
        return urlDetail;
    }

    public String getCan_pop() {
        return can_pop;
    }

    public String getPop_type() {
        return pop_type;
    }
}
