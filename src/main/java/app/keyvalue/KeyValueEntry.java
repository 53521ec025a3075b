/*
 * Realm model for one persisted key-value row. The key is the primary key, so each key has one
 * row, and the value goes in separate long, boolean and string slots that KeyValueStore fills and
 * reads.
 */
package app.keyvalue;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A caller reads back the slot it wrote; any slot never set keeps the Java default of 0, false or
 * null.
 */
public class KeyValueEntry extends RealmObject {

    /**
     * 键
     */
    @PrimaryKey
    private String key;

    /**
     * 长整型值
     */
    private long longValue;

    /**
     * 布尔型值
     */
    private boolean boolValue;

    /**
     * 字符串值
     */
    private String stringValue;

    public long getLongValue() {
        return longValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    public boolean getBoolValue() {
        return boolValue;
    }

    public void setKey(String p_key) {
        this.key = p_key;
    }

    public void setBoolValue(boolean p_boolValue) {
        this.boolValue = p_boolValue;
    }

    public void setLongValue(long p_longValue) {
        this.longValue = p_longValue;
    }

    public void setStringValue(String p_stringValue) {
        this.stringValue = p_stringValue;
    }
}
