/*
 * Silently swallows a subscription's error, including a null throwable.
 */
package com.velrato.yammypremium.fragments

import io.reactivex.functions.Consumer

internal object NoOpErrorConsumer : Consumer<Throwable?> {
    override fun accept(throwable: Throwable?) {}
}
