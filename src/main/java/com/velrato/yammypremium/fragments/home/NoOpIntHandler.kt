/*
 * Accepts any index and does nothing, for callers that need an (Int) -> Unit.
 */
package com.velrato.yammypremium.fragments.home

internal object NoOpIntHandler : (Int) -> Unit {
    override fun invoke(index: Int) {}
}
