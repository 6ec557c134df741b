/*
 * Logs the status flag of a boolean simple response at error level under the tag "AID", doing
 * nothing else.
 */
package com.velrato.yammypremium.fragments.home

import android.util.Log

import com.velrato.yammypremium.models.ModelSimpleResponse

import io.reactivex.functions.Consumer

internal object UpdateIadConsumer : Consumer<ModelSimpleResponse<Boolean>> {
    override fun accept(t: ModelSimpleResponse<Boolean>) {
        Log.e("AID", t.isStatus.toString())
    }
}
