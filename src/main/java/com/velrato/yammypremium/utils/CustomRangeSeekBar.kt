package com.velrato.yammypremium.utils

import android.content.Context
import android.util.AttributeSet
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar

/**
 * The age range seekbar of the search screen (layout fragment_simply_search).
 */
class CustomRangeSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    CrystalRangeSeekbar(context, attrs)
