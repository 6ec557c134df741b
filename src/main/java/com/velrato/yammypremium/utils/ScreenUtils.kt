package com.velrato.yammypremium.utils

import android.content.Context
import android.util.TypedValue

/**
 * Screen size and unit conversions for laying out the home grid.
 */
object ScreenUtils {

    /** Width of the screen in pixels. */
    @JvmStatic
    fun getSreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun dpToPx(dp: Float, context: Context): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()

    @JvmStatic
    fun spToPx(sp: Float, context: Context): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics).toInt()
}
