package com.velrato.yammypremium.dialog.yamax

import com.velrato.yammypremium.R

/**
 * Page 2 of the YaMax offer pager.
 */
class ThirdPageFragment : YamaxPageFragment(R.string.yamax_second, R.drawable.yamax_page_3)
