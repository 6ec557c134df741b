package com.velrato.yammypremium.fragments.main.edit_profile

import com.velrato.yammypremium.models.ModelSimpleResponse

import io.reactivex.functions.BiFunction

/**
 * Pairs two simple responses for a zip, keeping their order as first and second.
 */
internal class ResponsePairFunction : BiFunction<ModelSimpleResponse, ModelSimpleResponse, Pair<ModelSimpleResponse, ModelSimpleResponse>> {

    override fun apply(t1: ModelSimpleResponse, t2: ModelSimpleResponse) = Pair(t1, t2)
}
