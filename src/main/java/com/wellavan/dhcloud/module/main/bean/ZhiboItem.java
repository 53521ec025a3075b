/*
 * A live-stream record whose fields are all public strings, read and written directly with no
 * accessors. List views and playback use the same class, so a given instance may have only some
 * fields filled. Status and counts are strings as well.
 */
package com.wellavan.dhcloud.module.main.bean;

import java.io.Serializable;

/**
 * 直播信息: 列表项 (queryListData/queryIndexData) 与拉流数据 (getPullData) 共用
 */
public class ZhiboItem implements Serializable {
    /**
     * A fixed value keeps serialized instances readable for as long as later field changes stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    public String live_id;
    public String live_status;// 0 未开始, 1 直播中, 2 已结束
    public String theme_content;
    public String introduce;
    public String cover_picture;
    public String reserve_time;
    public String watch_num;
    public String like_num;
    public String anchor;
    public String anchor_face;
    public String anchor_name;
    public String anchor_tenant_name;
    public String share_url;
    public String pull_url;
    public String pull_stream_type;
    public String accelerate_push_url;
    public String im_appid;
    public String im_group_id;
    public String im_id;
    public String im_name;
    public String im_usersig;
    public String product_num;
    public String promotion_num;
    public String customer_data;
    public String live_notice;
}
