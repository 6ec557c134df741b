// Stand-in for Realm (io.realm), which is not usable on the JVM: the base class the app's models extend; it adds nothing.
package io.realm;

public abstract class RealmObject implements RealmModel {
}
