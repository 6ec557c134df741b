package com.velrato.yammypremium.dialog.yamax

import com.velrato.yammypremium.R

/**
 * Page 0 of the YaMax offer pager.
 */
class FirstPageFragment : YamaxPageFragment(R.string.yammy_max, R.drawable.yamax_page_1)
