/*
 * Supplies pages to a FragmentStatePagerAdapter pager: the count comes from the constructor and
 * each position maps to a new page fragment, with positions past 5 falling back to
 * FifthPageFragment.
 */
package com.velrato.yammypremium.dialog.yamax

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class ScreenSlidePagerAdapter2(fm: FragmentManager, private val pageCount: Int) : FragmentStatePagerAdapter(fm) {

    override fun getCount(): Int {
        return pageCount
    }

    /**
     * A new fragment is built on each call; the state adapter saves and restores page state
     * itself.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> FirstPageFragment()
            1 -> SecondPageFragment()
            2 -> ThirdPageFragment()
            3 -> FourthPageFragment()
            4 -> FifthPageFragment()
            5 -> SixPageFragment()
            else -> FifthPageFragment()
        }
    }

    interface FragmentChaingeCallback {
        fun onFirstFragmnt()
        fun onSecondFragmnt()
        fun onThirdFragmnt()
        fun onFourFragmnt()
        fun onFifthtFragmnt()
        fun onSixFragment()
    }
}
