package com.wellavan.dhcloud.module.main.bean;

import java.util.ArrayList;

/**
 * 资讯列表 (一页)
 */
public class NoticeItem {
    private int total;
    private ArrayList<Notice> rows;

    public int getTotal() {
        return total;
    }

    public ArrayList<Notice> getRows() {
        return rows;
    }

    public static class Notice {
        private String id;
        private String title;
        private String summary;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getSummary() {
            return summary;
        }
    }
}
