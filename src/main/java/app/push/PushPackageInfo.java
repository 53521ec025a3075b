package app.push;

import android.text.TextUtils;

/**
 * 用于封装一个包的推送相关信息.
 * 
 */
public final class PushPackageInfo {
    /**
     * 构造方法.
     * 
     * @param pkgName
     *            包名（不能为null）
     * @throws IllegalAccessError
     *             如果包名为（null或）""
     */
    public PushPackageInfo(String pkgName) {
        // Rejects both null and "". The thrown IllegalAccessError is an Error, so catch
        // (Exception) does not catch it.
        if (TextUtils.isEmpty(pkgName)) {
            throw new IllegalAccessError("PushPackageInfo need a non-null pkgName.");
        }
        // There is no setter for the package name, so it is fixed for the life of the object.
        this.packageName = pkgName;
    }

    /**
     * 获得包名.
     * 
     * @return String
     */
    public final String getPackageName() {
        return packageName;
    }

    /**
     * 设置包版本.
     * 
     * @param version
     *            版本号
     */
    public final void setPackageVersion(int version) {
        this.packageVersion = version;
    }

    /**
     * 设置该包的推送版本.
     * 
     * @param version
     *            推送版本号
     */
    public final void setPushVersion(long version) {
        this.pushVersion = version;
    }

    /**
     * 设置广播频道ID.
     * 
     * @param id
     *            频道ID
     */
    public final void setChannelId(String id) {
        this.channelId = id;
    }

    /**
     * 设置是否在黑名单.
     * 
     * @param state
     *            是否在黑名单
     */
    public final void setInBlackList(boolean state) {
        this.inBlackList = state;
    }

    /**
     * 获得包推送版本编号.
     * 
     * @return long
     */
    public final long getPushVersion() {
        // Returns -1 until setPushVersion is called.
        return pushVersion;
    }

    /**
     * 推送是否有效.
     * 
     * @param enable
     *            是否有效
     */
    public final void setPushEnable(boolean enable) {
        this.pushEnable = enable;
    }

    /**
     * 是否在黑名单.
     * 
     * @return boolean
     */
    public final boolean getInBlackList() {
        // Returns false until setInBlackList is called.
        return inBlackList;
    }

    /**
     * 获得包的push状态.
     * 
     * @return boolean
     */
    public final boolean getPushEnable() {
        // Returns false until setPushEnable is called.
        return pushEnable;
    }

    /**
     * 定义改类实例的字符串形式表现方法。
     * 
     * @return String
     */
    @Override
    public final String toString() {
        return "PushPackageInfo{" + "mPackageName=" + packageName + ", mPushVersion=" + pushVersion
                + ", mPackageVersion=" + packageVersion + ", mInBlackList=" + inBlackList
                + ", mPushEnable=" + pushEnable + '}';
    }

    /** 包名. */
    private String packageName;

    /** 该包的推送版本号. */
    private long pushVersion = -1;

    /** 该包的版本号. */
    private int packageVersion = -1;

    /** 包名对应频道ID. */
    private String channelId;

    /** 是否在（push）黑名单. */
    private boolean inBlackList = false;

    /** 包推送是否有效. */
    private boolean pushEnable = false;
}
