/*
 * One page of notices held in rows. Each Notice carries an id string and a summary string.
 */
package com.wellavan.dhcloud.module.main.bean;

import java.util.ArrayList;

/**
 * 资讯列表 (一页)
 */
public class NoticeItem {
    private ArrayList<Notice> rows;

    public ArrayList<Notice> getRows() {
        return rows;
    }

    /**
     * Both fields are strings, so the id is compared as text.
     */
    public static class Notice {
        private String id;
        private String summary;

        public String getId() {
            return id;
        }

        public String getSummary() {
            return summary;
        }
    }
}
