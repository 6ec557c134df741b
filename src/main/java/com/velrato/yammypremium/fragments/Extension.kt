/*
 * Fills a new Bundle through the block, sets it as the fragment's arguments, and returns the
 * fragment itself.
 */
package com.velrato.yammypremium.fragments

import android.os.Bundle

import androidx.fragment.app.Fragment

private fun <F : Fragment> F.withArguments(block: Bundle.() -> Unit): F {
    val bundle = Bundle()
    bundle.block()
    arguments = bundle

    return this
}
