/*
 * Stores typed values by key in a Realm file named keyValue.realm under the app's database folder.
 * The static block builds one shared configuration. Every read and write except readLongInActivity
 * opens its own instance from that configuration, runs one query or one transaction, and closes
 * it. Reads fall back to the caller's default when no row has the key. Writes replace the whole
 * row for the key and report a failure as false.
 */
package app.keyvalue;

import com.wellavan.dhcloud.common.base.BaseActivity;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

import java.io.File;

import app.config.AppPaths;

/**
 * 键值对存储容器
 */
public class KeyValueStore {

    /**
     * 数据库配置
     */
    public static RealmConfiguration config = null;

    static {
        // mkdir creates only the last directory level, so the parent of AppPaths.dbPath must
        // already exist.
        File dbFolder = new File(AppPaths.dbPath);
        if (!dbFolder.exists()) {
            dbFolder.mkdir();
        }
        // Schema version 2: opening a file written at an older version runs the migration below
        // before any query.
        config = new RealmConfiguration.Builder()
                .directory(dbFolder)
                .name("keyValue.realm")
                .schemaVersion(2)
                .migration(new RealmMigration() {
                    @Override
                    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
                        RealmSchema schema = realm.getSchema();
                        // Only a file at version 1 is changed, by adding a tenantId string field
                        // to UploadFileItem; a file at version 0 passes through with no schema
                        // change.
                        if (oldVersion == 1) {
                            schema.get("UploadFileItem")
                                    .addField("tenantId", String.class);
                        }
                    }
                })
                .build();
    }

    /**
     * 从数据库中读取长整形数据
     */
    public static long readLongInActivity(BaseActivity aty, String key, long defaultValue) {
        // Queries through the Realm the activity already holds rather than one opened from config,
        // so no instance is opened or closed here.
        KeyValueEntry entry = aty.getRealm()
                .where(KeyValueEntry.class)
                .equalTo("key", key)
                .findFirst();
        if (entry != null) {
            return entry.getLongValue();
        } else {
            return defaultValue;
        }
    }

    /**
     * 从数据库中读取长整形数据
     */
    public static long readLong(String key, long defaultValue) {
        // Opens its own instance on the calling thread, because a Realm instance is bound to the
        // thread that opened it.
        Realm db = Realm.getInstance(config);
        KeyValueEntry entry = db.where(KeyValueEntry.class)
                .equalTo("key", key)
                .findFirst();

        long retValue = defaultValue;
        if (entry != null) {
            retValue = entry.getLongValue();
        }

        // The long is copied out before close, because a managed entry can no longer be read once
        // its instance is closed.
        db.close();
        return retValue;
    }

    /**
     * 从数据库中读取字符串数据
     */
    public static String readString(String key, String defaultValue) {
        Realm db = Realm.getInstance(config);
        KeyValueEntry entry = db.where(KeyValueEntry.class)
                .equalTo("key", key)
                .findFirst();

        String retValue = defaultValue;
        if (entry != null) {
            // Returns null rather than defaultValue when the row exists but was last written by
            // writeLong or writeBoolean, since those writes leave stringValue unset.
            retValue = entry.getStringValue();
        }

        db.close();
        return retValue;
    }

    /**
     * 从数据库中读取布尔类型数据
     */
    public static boolean readBoolean(String key, boolean defaultValue) {
        Realm db = Realm.getInstance(config);
        KeyValueEntry entry = db.where(KeyValueEntry.class)
                .equalTo("key", key)
                .findFirst();

        boolean retValue = defaultValue;
        if (entry != null) {
            // In the same way, a row written by another write method yields false here instead of
            // defaultValue.
            retValue = entry.getBoolValue();
        }

        db.close();
        return retValue;
    }

    /**
     * 写入长整形数据
     */
    public static boolean writeLong(String key, long value) {
        boolean success = true;
        Realm db = Realm.getInstance(config);
        try {
            db.beginTransaction();
            // A new unmanaged entry is inserted, or replaces the row with the same primary key,
            // through copyToRealmOrUpdate, so the replaced row's other slots fall back to their
            // defaults. Example: writeString("k","a") then writeLong("k",5) makes
            // readString("k","x") return null.
            KeyValueEntry entry = new KeyValueEntry();
            entry.setKey(key);
            entry.setLongValue(value);
            db.copyToRealmOrUpdate(entry);
            db.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            // Rolls back the open transaction so that finally can close the instance; the caller
            // sees only false.
            db.cancelTransaction();
            success = false;
        } finally {
            db.close();
        }
        return success;
    }

    /**
     * 写入字符串数据
     */
    public static boolean writeString(String key, String value) {
        boolean ret = true;
        Realm db = Realm.getInstance(config);
        try {
            db.beginTransaction();
            KeyValueEntry entry = new KeyValueEntry();
            entry.setKey(key);
            entry.setStringValue(value);
            db.copyToRealmOrUpdate(entry);
            db.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            db.cancelTransaction();
            ret = false;
        } finally {
            db.close();
        }
        return ret;
    }

    /**
     * 写入布尔类型数据
     */
    public static boolean writeBoolean(String key, boolean value) {
        boolean ret = true;
        Realm db = Realm.getInstance(config);
        try {
            db.beginTransaction();
            KeyValueEntry entry = new KeyValueEntry();
            entry.setKey(key);
            entry.setBoolValue(value);
            db.copyToRealmOrUpdate(entry);
            db.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            db.cancelTransaction();
            ret = false;
        } finally {
            db.close();
        }
        return ret;
    }
}
