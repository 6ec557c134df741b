// Stand-in for Realm (io.realm), which is not usable on the JVM: an in-memory store with only the members this app calls.
//
// Behaviour:
// - One process-wide store: per model class, objects keyed by their @PrimaryKey field (found by
//   reflection on the class and its superclasses). Realm.init(context) starts an empty store, like
//   a fresh app data directory.
// - executeTransaction runs the block against a working copy of the store and publishes it when
//   the block returns; if the block throws, nothing is published and the exception is rethrown.
//   Writers are serialized by a lock; readers on other threads see the last published store.
// - copyToRealmOrUpdate stores deep copies of the given objects (nested RealmModel objects and
//   RealmLists are copied along; they are not entered in their own class's table), replacing any
//   stored object with the same primary key. It only works inside executeTransaction.
// - where(...).findAll()/findFirst() return the stored objects themselves (like Realm's managed
//   objects); copyFromRealm returns deep copies that are detached from the store.
package io.realm;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class Realm implements java.io.Closeable {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static final ReentrantLock WRITE_LOCK = new ReentrantLock();
    private static final Object NULL_KEY = new Object();
    private static volatile boolean initialized;
    private static volatile Map<Class<?>, LinkedHashMap<Object, RealmModel>> published = new HashMap<>();

    private Map<Class<?>, LinkedHashMap<Object, RealmModel>> working;
    private boolean closed;

    private Realm() {
    }

    public static void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        WRITE_LOCK.lock();
        try {
            published = new HashMap<>();
            initialized = true;
        } finally {
            WRITE_LOCK.unlock();
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
    }

    public static Realm getDefaultInstance() {
        if (!initialized) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm();
    }

    public void close() {
        closed = true;
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        checkOpen();
        WRITE_LOCK.lock();
        try {
            Map<Class<?>, LinkedHashMap<Object, RealmModel>> copy = new HashMap<>();
            for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmModel>> table : published.entrySet()) {
                copy.put(table.getKey(), new LinkedHashMap<>(table.getValue()));
            }
            working = copy;
            transaction.execute(this);
            published = working;
        } finally {
            working = null;
            WRITE_LOCK.unlock();
        }
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        checkOpen();
        if (working == null) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
        if (objects == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            if (object == null) {
                throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
            }
            Field key = primaryKeyField(object.getClass());
            if (key == null) {
                throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
            }
            E copy = deepCopy(object, new IdentityHashMap<>());
            Object keyValue = read(key, copy);
            LinkedHashMap<Object, RealmModel> table = working.get(object.getClass());
            if (table == null) {
                table = new LinkedHashMap<>();
                working.put(object.getClass(), table);
            }
            table.put(keyValue == null ? NULL_KEY : keyValue, copy);
            stored.add(copy);
        }
        return stored;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        checkOpen();
        if (realmObject == null) {
            throw new IllegalArgumentException("Null objects cannot be copied from Realm.");
        }
        return deepCopy(realmObject, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        checkOpen();
        if (realmObjects == null) {
            return new ArrayList<>();
        }
        IdentityHashMap<Object, Object> copies = new IdentityHashMap<>();
        List<E> list = new ArrayList<>();
        for (E object : realmObjects) {
            list.add(deepCopy(object, copies));
        }
        return list;
    }

    // --- used by RealmQuery ---

    @SuppressWarnings("unchecked")
    <E extends RealmModel> List<E> storedObjects(Class<E> clazz) {
        checkOpen();
        Map<Class<?>, LinkedHashMap<Object, RealmModel>> tables = working != null ? working : published;
        LinkedHashMap<Object, RealmModel> table = tables.get(clazz);
        return table == null ? new ArrayList<>() : new ArrayList<>((java.util.Collection<E>) table.values());
    }

    static Field findField(Class<?> clazz, String name) {
        for (Class<?> k = clazz; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (f.getName().equals(name) && !Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    static Object read(Field field, Object target) {
        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    // --- internals ---

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private static Field primaryKeyField(Class<?> clazz) {
        for (Class<?> k = clazz; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (f.isAnnotationPresent(io.realm.annotations.PrimaryKey.class)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    /** Copies RealmModel objects field by field and RealmLists element by element; other values are shared. */
    @SuppressWarnings("unchecked")
    private static <T> T deepCopy(T source, IdentityHashMap<Object, Object> copies) {
        if (source == null) {
            return null;
        }
        Object done = copies.get(source);
        if (done != null) {
            return (T) done;
        }
        if (source instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            copies.put(source, list);
            for (Object element : (RealmList<?>) source) {
                list.add(deepCopy(element, copies));
            }
            return (T) list;
        }
        if (!(source instanceof RealmModel)) {
            return source;
        }
        try {
            Constructor<?> constructor = source.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            Object copy = constructor.newInstance();
            copies.put(source, copy);
            for (Class<?> k = source.getClass(); k != null && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers())) {
                        continue;
                    }
                    f.setAccessible(true);
                    f.set(copy, deepCopy(f.get(source), copies));
                }
            }
            return (T) copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot copy " + source.getClass().getName()
                    + " (a no-argument constructor is needed)", e);
        }
    }
}
