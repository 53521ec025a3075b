// Stands in for Realm Java (io.realm.DynamicRealm): the view of a file handed to a RealmMigration.
package io.realm;

public class DynamicRealm {

    private final RealmSchema schema;

    DynamicRealm(RealmSchema schema) {
        this.schema = schema;
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
