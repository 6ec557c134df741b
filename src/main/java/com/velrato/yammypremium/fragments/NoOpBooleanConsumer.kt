/*
 * Discards a Boolean response, for subscriptions whose success needs no handling but still
 * requires a consumer.
 */
package com.velrato.yammypremium.fragments

import com.velrato.yammypremium.models.ModelSimpleResponse
import io.reactivex.functions.Consumer

internal object NoOpBooleanConsumer : Consumer<ModelSimpleResponse<Boolean>> {
    override fun accept(customerResponse: ModelSimpleResponse<Boolean>) {}
}
