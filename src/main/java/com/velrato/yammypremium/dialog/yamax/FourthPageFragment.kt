package com.velrato.yammypremium.dialog.yamax

import com.velrato.yammypremium.R

/**
 * Page 3 of the YaMax offer pager.
 */
class FourthPageFragment : YamaxPageFragment(R.string.yamax_third, R.drawable.yamax_page_4)
