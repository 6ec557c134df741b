package com.velrato.yammypremium.fragments.main.edit_profile

import com.velrato.yammypremium.models.ModelsResponse
import com.velrato.yammypremium.models.dictionary.VirtualSex

import io.reactivex.functions.Consumer

/**
 * Looks up the title of the profile's virtualSexId in the fetched dictionary and appends it to the
 * shared interests list, then hands the whole list to the adapter again. A null data list or an
 * id missing from the dictionary adds nothing.
 */
internal class VirtualSexSuccess(private val outer: GetInfoCallbacks, private val listInterests: ArrayList<String>) : Consumer<ModelsResponse<VirtualSex>> {
    override fun accept(t: ModelsResponse<VirtualSex>) {
        val title = t.data?.firstOrNull { it.getId() == outer.fragment.userProfile!!.virtualSexId!!.toLong() }?.getTitle()
        title?.let {
            listInterests.add(it)
            outer.fragment.interestsAdapter.setList(listInterests)
        }
    }
}
