/*
 * A shared () -> Unit whose invoke does nothing when called.
 */
package com.velrato.yammypremium.activities

object TvwTextChangedCallback : () -> Unit{
    override fun invoke() {}
}
