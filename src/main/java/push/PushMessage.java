/*
 * Write-only value for one push event, filled by the channel receivers; its contents can be read
 * back only through toString.
 */
package push;

/**
 * 推送消息, platform: 1 小米, 2 华为, 3 vivo
 */
public class PushMessage {
    private String messageId;
    private int notifyType;
    private String title;
    private String content;
    private int platform;

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    @Override
    public String toString() {
        // Joins every field into one line: unset strings print as null and unset numbers as 0.
        return "messageId=" + messageId + ", notifyType=" + notifyType + ", title=" + title
                + ", content=" + content + ", platform=" + platform;
    }
}
