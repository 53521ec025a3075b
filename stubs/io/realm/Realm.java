// Stands in for Realm Java (io.realm.Realm), whose native library does not load on the JVM. The objects of one
// file are kept as a list per class, shared by every open instance of that file, and written to the file as JSON
// on each commit; the file is read again when an instance is opened while no other is open.
package io.realm;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {

    /** Nulls are written out, so that a null field stays null instead of taking the constructor's value. */
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** Stores of the files that have an open instance, by absolute path. */
    private static final Map<String, Store> OPEN = new HashMap<>();

    private final Store store;
    private boolean closed;

    private Realm(Store store) {
        this.store = store;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        File file = new File(configuration.directory, configuration.name);
        synchronized (OPEN) {
            Store store = OPEN.get(file.getAbsolutePath());
            if (store == null) {
                store = new Store(file, configuration);
                OPEN.put(file.getAbsolutePath(), store);
            }
            store.instances++;
            return new Realm(store);
        }
    }

    public void close() {
        synchronized (OPEN) {
            if (!closed && --store.instances == 0) {
                OPEN.remove(store.file.getAbsolutePath());
            }
            closed = true;
        }
    }

    /** One write transaction at a time per file; the state at its start is kept for cancelTransaction. */
    public void beginTransaction() {
        // The lock is reentrant, so a second beginTransaction on the same thread succeeds and
        // replaces the snapshot, whereas Realm throws IllegalStateException when a write
        // transaction is already open.
        store.lock.lock();
        store.snapshot = store.tablesJson();
    }

    public void commitTransaction() {
        store.save();
        store.snapshot = null;
        store.lock.unlock();
    }

    public void cancelTransaction() {
        store.restore(store.snapshot);
        store.snapshot = null;
        store.lock.unlock();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    /** Stores a copy of the object and returns the stored copy. */
    public <E extends RealmObject> E copyToRealm(E object) {
        // No write transaction is needed here, and a duplicate @PrimaryKey value is stored as a
        // second row, whereas Realm throws IllegalStateException outside a transaction and
        // RealmPrimaryKeyConstraintException on a duplicate key.
        E stored = copy(object);
        store.add(stored);
        return stored;
    }

    /** Like copyToRealm, but a stored object with the same @PrimaryKey value takes the object's fields instead. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        Field key = primaryKey(object.getClass());
        if (key == null) {
            throw new IllegalArgumentException(object.getClass().getSimpleName() + " has no @PrimaryKey");
        }
        E copy = copy(object);
        E stored = new RealmQuery<>(store, (Class<E>) object.getClass())
                .match(key.getName(), Collections.singleton(get(key, copy))).findFirst();
        if (stored == null) {
            store.add(copy);
            return copy;
        }
        for (Field field : fields(object.getClass())) {
            try {
                field.set(stored, field.get(copy));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return stored;
    }

    /** Objects already stored in this file are left as they are; others are stored as copyToRealm(OrUpdate) does. */
    public void insertOrUpdate(Collection<? extends RealmObject> objects) {
        for (RealmObject object : objects) {
            if (object.store == store) {
                continue;
            }
            if (primaryKey(object.getClass()) != null) {
                copyToRealmOrUpdate(object);
            } else {
                copyToRealm(object);
            }
        }
    }

    /** A detached copy, which no later change to the file affects. */
    public <E extends RealmObject> E copyFromRealm(E object) {
        // An unmanaged object is copied too, whereas Realm throws IllegalArgumentException unless
        // the object is managed and valid.
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied from Realm.");
        }
        return copy(object);
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(copyFromRealm(object));
        }
        return copies;
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> E copy(E object) {
        return (E) GSON.fromJson(GSON.toJsonTree(object), object.getClass());
    }

    private static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    /** The stored fields of a model class: its own and its superclasses' below RealmObject, not static or transient. */
    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }

    /** The objects of one file: {"schemaVersion": n, "tables": {"ClassName": [row, ...]}}. */
    static final class Store {

        final File file;
        final ReentrantLock lock = new ReentrantLock();
        int instances;
        JsonObject snapshot;

        private final long version;
        /** Rows as read from the file, by simple class name; a table is turned into objects when first asked for. */
        private JsonObject rows = new JsonObject();
        private final Map<String, List<RealmObject>> tables = new HashMap<>();

        Store(File file, RealmConfiguration configuration) {
            this.file = file;
            version = configuration.schemaVersion;
            if (file.exists()) {
                try {
                    JsonObject root = JsonParser.parseString(
                            new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
                    rows = root.getAsJsonObject("tables");
                    // When the file's schemaVersion is above the configuration's, the file opens
                    // here with no error, whereas Realm throws IllegalArgumentException.
                    long oldVersion = root.get("schemaVersion").getAsLong();
                    if (oldVersion < version && configuration.migration != null) {
                        configuration.migration.migrate(new DynamicRealm(new RealmSchema(rows)), oldVersion, version);
                        save();
                    }
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot read " + file, e);
                }
            }
        }

        private List<RealmObject> table(Class<?> clazz) {
            List<RealmObject> table = tables.get(clazz.getSimpleName());
            if (table == null) {
                table = new ArrayList<>();
                JsonArray stored = rows.getAsJsonArray(clazz.getSimpleName());
                if (stored != null) {
                    for (JsonElement row : stored) {
                        RealmObject object = (RealmObject) GSON.fromJson(row, clazz);
                        object.store = this;
                        table.add(object);
                    }
                }
                tables.put(clazz.getSimpleName(), table);
            }
            return table;
        }

        synchronized List<RealmObject> rows(Class<?> clazz) {
            return new ArrayList<>(table(clazz));
        }

        synchronized void add(RealmObject object) {
            object.store = this;
            table(object.getClass()).add(object);
        }

        synchronized void remove(RealmObject object) {
            table(object.getClass()).remove(object);
        }

        synchronized boolean contains(RealmObject object) {
            return table(object.getClass()).contains(object);
        }

        synchronized JsonObject tablesJson() {
            JsonObject json = new JsonObject();
            for (Map.Entry<String, JsonElement> table : rows.entrySet()) {
                json.add(table.getKey(), table.getValue());
            }
            for (Map.Entry<String, List<RealmObject>> table : tables.entrySet()) {
                JsonArray array = new JsonArray();
                for (RealmObject object : table.getValue()) {
                    array.add(GSON.toJsonTree(object));
                }
                json.add(table.getKey(), array);
            }
            return json;
        }

        /** Back to the given rows; objects handed out before stop being stored. */
        synchronized void restore(JsonObject json) {
            rows = json;
            tables.clear();
        }

        synchronized void save() {
            JsonObject root = new JsonObject();
            root.addProperty("schemaVersion", version);
            root.add("tables", tablesJson());
            try {
                Files.write(file.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException("Cannot write " + file, e);
            }
        }
    }
}
