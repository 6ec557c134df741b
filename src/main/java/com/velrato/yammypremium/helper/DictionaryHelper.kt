/*
 * Reads Realm objects of a given class from the default instance and returns unmanaged copies, so
 * results stay usable after each method closes its instance.
 */
package com.velrato.yammypremium.helper

import io.realm.Realm
import io.realm.RealmModel

class DictionaryHelper {

    fun <E: RealmModel>get(clazz: Class<E>): List<E>{
        val realm = Realm.getDefaultInstance()
        val result = realm.where(clazz).findAll()
        val list = realm.copyFromRealm(result.toList())
        realm.close()
        return list
    }

    fun <E: RealmModel>getById(clazz: Class<E>, id: Long): E? {
        val realm = Realm.getDefaultInstance()
        // Queries a field literally named "id"; returns null when nothing matches.
        val result = realm.where(clazz).equalTo("id", id).findFirst()
        val item = if(result!=null)
            realm.copyFromRealm(result)
        else
            null
        realm.close()
        return item
    }


}
