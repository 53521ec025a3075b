// Stands in for Realm Java (io.realm.RealmQuery): conditions on fields, all of which a stored object must meet.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final Realm.Store store;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Collection<?>> allowed = new ArrayList<>();

    RealmQuery(Realm.Store store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    /**
     * A value whose type differs from the field's never matches here, whereas Realm rejects the
     * query with IllegalArgumentException.
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        return match(fieldName, Collections.singleton(value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return match(fieldName, Collections.singleton(value));
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        return match(fieldName, Arrays.asList(values));
    }

    RealmQuery<E> match(String fieldName, Collection<?> values) {
        fields.add(Realm.field(clazz, fieldName));
        allowed.add(values);
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (RealmObject row : store.rows(clazz)) {
            if (matches(row)) {
                found.add(clazz.cast(row));
            }
        }
        return new RealmResults<>(found);
    }

    public E findFirst() {
        RealmResults<E> found = findAll();
        return found.isEmpty() ? null : found.get(0);
    }

    private boolean matches(RealmObject row) {
        try {
            for (int i = 0; i < fields.size(); i++) {
                if (!allowed.get(i).contains(fields.get(i).get(row))) {
                    return false;
                }
            }
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
