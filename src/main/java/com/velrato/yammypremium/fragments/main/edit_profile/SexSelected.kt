package com.velrato.yammypremium.fragments.main.edit_profile

/**
 * The sex chosen in FragmentMyNameAge2's list goes to its store, where validate() and OkClick read
 * it.
 */
internal object SexSelected : (Long) -> Unit {
    override fun invoke(id: Long) {
        FragmentMyNameAge2.setSex(id)
    }
}
