package com.velrato.yammypremium.fragments.main.edit_profile

import com.velrato.yammypremium.models.ModelsResponse
import com.velrato.yammypremium.models.dictionary.Sex

import io.reactivex.functions.Consumer
import io.realm.Realm

/**
 * Takes the Sex list fetched by FragmentMyNameAge2: caches it in Realm and fills the sex list. The
 * adapter keeps its chosen id, so a stored choice stays checked. A reply without data leaves the
 * adapter with whatever list it already had.
 */
internal class LoadGendersConsumer(private val fragment: FragmentMyNameAge2) : Consumer<ModelsResponse<Sex>> {
    override fun accept(t: ModelsResponse<Sex>) {
        val list = t.data ?: return
        Realm.getDefaultInstance().use { instance ->
            instance.executeTransaction { realm: Realm ->
                realm.copyToRealmOrUpdate(list)
            }
        }
        fragment.sexList = list
        fragment.sexAdapter.setList(list)
    }
}
