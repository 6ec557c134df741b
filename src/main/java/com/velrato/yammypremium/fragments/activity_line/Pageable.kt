/*
 * Contract for pages that react when they become visible.
 */
package com.velrato.yammypremium.fragments.activity_line

interface Pageable {
    fun onVisible()
}
