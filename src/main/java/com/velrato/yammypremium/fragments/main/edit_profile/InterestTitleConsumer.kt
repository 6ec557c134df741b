/*
 * Takes the haveFilmedHomeSex dictionary response, finds the entry whose id matches the profile's
 * haveFilmedHomeSexId, and appends its title to the interests list before handing the whole list
 * to the adapter.
 */
package com.velrato.yammypremium.fragments.main.edit_profile

import com.velrato.yammypremium.models.ModelsResponse
import com.velrato.yammypremium.models.dictionary.HaveFilmedHomeSex

import io.reactivex.functions.Consumer

internal class InterestTitleConsumer(private val outer: GetInfoCallbacks, private val listInterests: ArrayList<String>) : Consumer<ModelsResponse<HaveFilmedHomeSex>> {
    override fun accept(t: ModelsResponse<HaveFilmedHomeSex>) {
        // Null data or no matching id gives null and nothing is added; the !! calls only run, and
        // can only throw, once an entry is examined.
        val title = t.data?.let { list -> list.firstOrNull { it.id == outer.fragment.userProfile!!.haveFilmedHomeSexId!!.toLong() } }?.title
        title?.let {
            listInterests.add(it)
            outer.fragment.interestsAdapter.setList(listInterests)
        }
    }
}
