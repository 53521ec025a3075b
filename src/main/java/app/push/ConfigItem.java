/*
 * Holds a key-value pair of strings whose identity is the key alone. equals and hashCode ignore
 * the value, so two items with the same key but different values are equal and hash alike, and a
 * hash-based set keeps only one of them.
 */
package app.push;

/**
 * 用于封装key-value数据对.
 * 
 */
public final class ConfigItem {
    /** 配置项key. */
    private String key;

    /** 配置项value. */
    private String value;

    /**
     * 构造方法.
     * 
     * @param key
     *            建
     * @param value
     *            值
     */
    public ConfigItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * 返回配置的key.
     * 
     * @return key
     */
    public final String getKey() {
        return key;
    }

    /**
     * 返回配置的value.
     * 
     * @return value
     */
    public final String getValue() {
        return value;
    }

    /**
     * 重写了hashCode()，配置项的key作为标示.
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     * @return hashCode
     */
    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 0;
        if (key != null) {
            result = key.hashCode();
        }
        // The hash is the key's hash plus 31, or just 31 for a null key; for example, key "a"
        // (hash 97) gives 128. Equal keys always give equal hashes, which matches equals.
        result += prime;
        return result;
    }

    /**
     * 重写了equals()，配置项的key相等则认为相等.
     * 
     * @param obj
     *            另一个配置项
     * @return boolean 值
     */
    @Override
    public final boolean equals(Object obj) {
        boolean ret = true;
        if (this == obj) {
            ret = true;
        } else if (obj == null) {
            ret = false;
        } else if (this.getClass() != obj.getClass()) {
            // An exact class match is required; since the class is final, this check only rejects
            // objects of other types.
            ret = false;
        } else {
            ConfigItem other = (ConfigItem) obj;
            if (key == null) {
                if (other.key != null) {
                    ret = false;
                }
            } else if (!key.equals(other.key)) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * 定义改类实例的字符串形式表现方法。
     * 
     * @return String
     */
    @Override
    public final String toString() {
        return "ConfigItem{" + "mKey='" + key + '\'' + ", mValue='" + value + '\'' + '}';
    }
}
