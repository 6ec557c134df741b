// Stand-in for Realm (io.realm), which is not usable on the JVM: query results, a snapshot list of the stored objects (not live-updating).
package io.realm;

import java.util.ArrayList;

public class RealmResults<E extends RealmModel> extends ArrayList<E> {
}
