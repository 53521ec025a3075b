// Stands in for Realm Java (io.realm.RealmSchema): the stored tables of a file, by class name.
package io.realm;

import com.google.gson.JsonObject;

public class RealmSchema {

    private final JsonObject tables;

    RealmSchema(JsonObject tables) {
        this.tables = tables;
    }

    public RealmObjectSchema get(String className) {
        // Never null here, whereas Realm returns null for a class that is not in the file.
        return new RealmObjectSchema(tables, className);
    }
}
