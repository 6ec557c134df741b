package com.velrato.yammypremium.fragments.main.edit_profile

import com.velrato.yammypremium.models.ModelsResponse
import com.velrato.yammypremium.models.dictionary.ReadyToFirstSex

import io.reactivex.functions.Consumer

/**
 * Looks up the title of the profile's readyToFirstSexId in the fetched dictionary and appends it to the
 * shared interests list, then hands the whole list to the adapter again. A null data list or an
 * id missing from the dictionary adds nothing.
 */
internal class ReadyToFirstSexSuccess(private val outer: GetInfoCallbacks, private val listInterests: ArrayList<String>) : Consumer<ModelsResponse<ReadyToFirstSex>> {
    override fun accept(t: ModelsResponse<ReadyToFirstSex>) {
        val title = t.data?.firstOrNull { it.getId() == outer.fragment.userProfile!!.readyToFirstSexId!!.toLong() }?.getTitle()
        title?.let {
            listInterests.add(it)
            outer.fragment.interestsAdapter.setList(listInterests)
        }
    }
}
