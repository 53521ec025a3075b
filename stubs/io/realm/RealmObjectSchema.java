// Stands in for Realm Java (io.realm.RealmObjectSchema): one stored table; addField gives every stored row the new field.
package io.realm;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

public class RealmObjectSchema {

    private final JsonObject tables;
    private final String className;

    RealmObjectSchema(JsonObject tables, String className) {
        this.tables = tables;
        this.className = className;
    }

    /** The new field starts as null in every stored row (a primitive field then reads its Java default). */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        JsonArray rows = tables.getAsJsonArray(className);
        if (rows != null) {
            for (JsonElement row : rows) {
                JsonObject object = row.getAsJsonObject();
                // Rows that already have the field keep it, whereas Realm throws
                // IllegalArgumentException when the field already exists.
                if (!object.has(fieldName)) {
                    object.add(fieldName, JsonNull.INSTANCE);
                }
            }
        }
        return this;
    }
}
