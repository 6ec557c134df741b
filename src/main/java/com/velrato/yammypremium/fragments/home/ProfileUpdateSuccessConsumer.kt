/*
 * Success path of a profile update: ignores the response content and reloads the fragment's
 * private profile.
 */
package com.velrato.yammypremium.fragments.home

import com.velrato.yammypremium.models.ModelSimpleResponse
import io.reactivex.functions.Consumer

internal class ProfileUpdateSuccessConsumer(
    private val fragment: HomeFragment
) : Consumer<ModelSimpleResponse<Boolean>> {
    override fun accept(response: ModelSimpleResponse<Boolean>) {
        fragment.getPrivateProfile()
    }
}
