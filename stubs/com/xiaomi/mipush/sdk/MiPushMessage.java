// Stand-in for the Xiaomi push SDK's message (notification or pass-through).
package com.xiaomi.mipush.sdk;

/**
 * Keeps only four fields; the Xiaomi class also has description, extra and passThrough.
 */
public class MiPushMessage {

    private final String messageId;
    private final int notifyType;
    private final String title;
    private final String content;

    public MiPushMessage(String messageId, int notifyType, String title, String content) {
        this.messageId = messageId;
        this.notifyType = notifyType;
        this.title = title;
        this.content = content;
    }

    public String getMessageId() {
        return messageId;
    }

    public int getNotifyType() {
        return notifyType;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "messageId=" + messageId + ", title=" + title + ", content=" + content;
    }
}
