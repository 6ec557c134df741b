package com.velrato.yammypremium.dialog.yamax

import com.velrato.yammypremium.R

/**
 * Page 4 of the YaMax offer pager.
 */
class FifthPageFragment : YamaxPageFragment(R.string.yamax_fourth, R.drawable.yamax_page_5)
