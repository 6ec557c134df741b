/*
 * After a successful private-profile update, ignores the Boolean result and reloads the private
 * profile through the fragment.
 */
package com.velrato.yammypremium.fragments

import com.velrato.yammypremium.models.ModelSimpleResponse
import io.reactivex.functions.Consumer

internal class FreeCreditsPrivateProfileConsumer(private val fragment: HotPageFragment) : Consumer<ModelSimpleResponse<Boolean>> {
    override fun accept(response: ModelSimpleResponse<Boolean>) {
        fragment.getPrivateProfile()
    }
}
