/*
 * Walks a view tree depth-first and gives each TextView the app's shared bold or normal font,
 * keeping whether it was bold.
 */
package com.velrato.yammypremium.util

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velrato.yammypremium.App

class FontHelper {
    companion object {

        fun overrideTypeface(v: View) {
            // Groups are only recursed into, so nested layouts at any depth are covered.
            if (v is ViewGroup) {
                var i = 0
                val count = v.childCount
                while (i < count) {
                    val child = v.getChildAt(i)
                    overrideTypeface(child)
                    ++i
                }
            } else if (v is TextView) {
                // Any exception while reading or setting the typeface is swallowed, leaving that
                // view's font as it was.
                try {
                    if (v.typeface.isBold)
                        v.typeface = App.fontBold
                    else
                        v.typeface = App.fontNormal
                } catch (ignored: Exception) {
                }

            }
        }
    }
}
