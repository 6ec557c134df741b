// Stand-in for Realm (io.realm), which is not usable on the JVM: a query over one class's objects in the in-memory store, with only equalTo/findAll/findFirst.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmModel> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<String> fieldNames = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    /** Keeps objects whose field (named as declared in the class) equals value; numbers compare by value, so an Int id matches a Long. */
    public RealmQuery<E> equalTo(String fieldName, Long value) {
        if (Realm.findField(clazz, fieldName) == null) {
            throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in class " + clazz.getName());
        }
        fieldNames.add(fieldName);
        values.add(value);
        return this;
    }

    /** The matching stored objects, in insertion order. */
    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>();
        for (E object : realm.storedObjects(clazz)) {
            if (matches(object)) {
                results.add(object);
            }
        }
        return results;
    }

    /** The first matching stored object, or null. */
    public E findFirst() {
        for (E object : realm.storedObjects(clazz)) {
            if (matches(object)) {
                return object;
            }
        }
        return null;
    }

    private boolean matches(E object) {
        for (int i = 0; i < fieldNames.size(); i++) {
            Field field = Realm.findField(object.getClass(), fieldNames.get(i));
            if (!sameValue(Realm.read(field, object), values.get(i))) {
                return false;
            }
        }
        return true;
    }

    private static boolean sameValue(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            Number x = (Number) a;
            Number y = (Number) b;
            if (isIntegral(x) && isIntegral(y)) {
                return x.longValue() == y.longValue();
            }
            return Double.compare(x.doubleValue(), y.doubleValue()) == 0;
        }
        return a.equals(b);
    }

    private static boolean isIntegral(Number n) {
        return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
    }
}
