// Stands in for Realm Java (io.realm.RealmObject): a stored (managed) object is the instance kept in its file's table.
package io.realm;

public abstract class RealmObject {

    /** The file this object is stored in; null for an object that was never stored (unmanaged). */
    transient Realm.Store store;

    /** An unmanaged object is valid; a managed one while it is still stored. */
    public final boolean isValid() {
        return store == null || store.contains(this);
    }

    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalStateException("Object not managed by Realm");
        }
        store.remove(this);
    }
}
