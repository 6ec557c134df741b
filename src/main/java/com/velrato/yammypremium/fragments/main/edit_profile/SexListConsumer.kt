package com.velrato.yammypremium.fragments.main.edit_profile

import com.velrato.yammypremium.models.ModelsResponse
import com.velrato.yammypremium.models.dictionary.Sex

import io.reactivex.functions.Consumer
import io.realm.Realm

/**
 * Takes the Sex list fetched because the Realm cache was empty: caches it, so the next start reads
 * it from Realm, and fills both sex lists of FragmentMyNameAge. A reply without data changes
 * nothing.
 */
internal class SexListConsumer(private val fragment: FragmentMyNameAge) : Consumer<ModelsResponse<Sex>> {
    override fun accept(t: ModelsResponse<Sex>) {
        val list = t.data ?: return
        Realm.getDefaultInstance().use { it.executeTransaction { realm: Realm ->
            realm.copyToRealmOrUpdate(list)
        } }
        fragment.sexList = list
        fragment.sexAdapter.setList(list)
        fragment.sexNoActiveAdapter.setList(list)
    }
}
