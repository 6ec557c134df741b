package com.velrato.yammypremium.dialog.yamax

import com.velrato.yammypremium.R

/**
 * Page 5 of the YaMax offer pager.
 */
class SixPageFragment : YamaxPageFragment(R.string.yamax_fifth, R.drawable.yamax_page_6)
