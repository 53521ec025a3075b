// Stands in for Realm Java (io.realm.RealmMigration): called when a file's schema version is below the configuration's.
package io.realm;

public interface RealmMigration {

    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
