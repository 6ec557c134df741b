/*
 * A Boolean callback that ignores its argument and moves the fragment's pager back to page 0.
 */
package com.velrato.yammypremium.fragments.activity_line

import androidx.viewpager.widget.ViewPager

import com.velrato.yammypremium.R

class ActivityLinePageSelectedLambda(val fragment: FragmentActivityLineNew) : Function1<Boolean,Unit> {
    override fun invoke(p1: Boolean) {
        fragment.requireView().findViewById<ViewPager>(R.id.viewpager)
            .setCurrentItem(0)
    }
}
