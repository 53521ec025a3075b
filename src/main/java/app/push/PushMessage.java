/*
 * Holds the fields of a push message with plain getters and setters. The one derived value is
 * flagState, which is recomputed from the flag bits each time setFlags runs. Until setFlags is
 * called, flagState keeps its default of 0.
 */
package app.push;

/**
 * 推送消息.
 * 
 */
public class PushMessage extends PushMessageBase {
    /** 是否可用标志位. */
    private boolean enabled;

    /** 消息Flag状态. */
    private int flagState;

    /** 消息Level. */
    private int priority;

    /** 消息Flag. */
    private int flags;

    /** 消息Badge徽章数. */
    private int badgeCount;

    /** 消息类型. */
    private int messageType;

    /**
     * Title and content have no defaults and stay null until they are set.
     */
    private String title;

    private String content;

    /**
     * 根据消息Flag计算Flag状态.
     * 
     * @return 计算结果
     */
    private int computeFlagState() {
        int result = 0;
        // Bit 0x20 takes precedence over bit 0x10: 0x30 and 0x20 give 0, 0x10 and 0x12 give 1, and
        // flags with neither bit give 0. Other bits do not affect the result.
        if ((flags & 0x20) != 0) {
            result = 0;
        } else if ((flags & 0x10) != 0) {
            result = 1;
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * 返回消息Level.
     * 
     * @return 消息Level
     */
    public int getPriority() {
        return priority;
    }

    /**
     * 返回消息Flag.
     * 
     * @return 消息Flag
     */
    public int getFlags() {
        return flags;
    }

    /**
     * 返回未读消息数.
     * 
     * @return 未读消息数
     */
    public int getBadgeCount() {
        return badgeCount;
    }

    /**
     * 返回消息类型.
     * 
     * @return 消息类型
     */
    public int getMessageType() {
        return messageType;
    }

    /**
     * 返回消息Flag状态.
     * 
     * @return 消息Flag状态
     */
    public int getFlagState() {
        // Returns the value computed by the last setFlags call, or 0 if setFlags was never called.
        return flagState;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    /**
     * 返回PushMessage是否可用.
     * 
     * @return 是否可用
     */
    public boolean getEnabled() {
        return enabled;
    }

    /**
     * 设置消息Level.
     * 
     * @param priority
     *            消息Level
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * 设置消息Flag.
     * 
     * @param flags
     *            消息Flag
     */
    public void setFlags(int flags) {
        this.flags = flags;
        // Recomputing here keeps flagState consistent with flags; there is no setter for
        // flagState, so this is the only place it changes.
        this.flagState = computeFlagState();
    }

    /**
     * 设置未读消息数.
     * 
     * @param badgeCount
     *            未读消息数
     */
    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    /**
     * 设置PushMessage是否可用.
     * 
     * @param enabled
     *            是否可用
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 设置消息类型.
     * 
     * @param msgType
     *            消息类型
     */
    public void setMessageType(int msgType) {
        this.messageType = msgType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
