package com.velrato.yammypremium.dialog.yamax

import com.velrato.yammypremium.R

/**
 * Page 1 of the YaMax offer pager.
 */
class SecondPageFragment : YamaxPageFragment(R.string.yamax_new_yastar_message, R.drawable.yamax_page_2)
