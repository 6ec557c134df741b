// Stand-in for Realm (io.realm), which is not usable on the JVM: a to-many field of a model; a plain ArrayList (Gson fills it like any list).
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
