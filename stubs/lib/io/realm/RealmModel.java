// Stand-in for Realm (io.realm), which is not usable on the JVM: the marker interface of storable model classes.
package io.realm;

public interface RealmModel {
}
