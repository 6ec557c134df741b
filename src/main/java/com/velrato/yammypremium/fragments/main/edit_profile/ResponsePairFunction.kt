/*
 * A zip combiner that returns both simple responses unchanged as one Pair, so a stream zipping two
 * requests emits their results together.
 */
package com.velrato.yammypremium.fragments.main.edit_profile

import com.velrato.yammypremium.models.ModelSimpleResponse

import io.reactivex.functions.BiFunction

internal class ResponsePairFunction<A, B> : BiFunction<ModelSimpleResponse<A>, ModelSimpleResponse<B>, Pair<ModelSimpleResponse<A>, ModelSimpleResponse<B>>> {

    override fun apply(t1: ModelSimpleResponse<A>, t2: ModelSimpleResponse<B>) = Pair(t1, t2)
}
