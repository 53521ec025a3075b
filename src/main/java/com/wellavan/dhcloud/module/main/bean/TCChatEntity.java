/*
 * Mutable chat message holder with a sender, content and an int type. Unlike the read-only beans
 * it has setters, so messages can be built in code.
 */
package com.wellavan.dhcloud.module.main.bean;

/**
 * 直播间一条聊天消息: type 0 普通文本, 4 系统提示
 */
public class TCChatEntity {
    private String senderName;
    private String content;
    /**
     * An int field defaults to 0, so a message whose type is never set counts as plain text.
     */
    private int type;

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
