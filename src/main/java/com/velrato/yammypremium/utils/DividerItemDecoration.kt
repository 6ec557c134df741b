package com.velrato.yammypremium.utils

import android.content.Context
import androidx.recyclerview.widget.DividerItemDecoration as AndroidxDividerItemDecoration

/**
 * Draws the theme's list divider between the rows of a list; orientation is
 * RecyclerView.VERTICAL (1) or HORIZONTAL (0).
 */
class DividerItemDecoration(context: Context?, orientation: Int) :
    AndroidxDividerItemDecoration(context!!, orientation)
