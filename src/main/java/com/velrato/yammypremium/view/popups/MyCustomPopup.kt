package com.velrato.yammypremium.view.popups

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.widget.PopupWindowCompat
import com.velrato.yammypremium.R

/**
 * A popup placed beside an anchor view. Built with a name, its content is the matching layout
 * ("chat_add_action", "private_profile", "public_profile"), whose views the caller wires through
 * contentView. Built with a Listener, it is a menu: addItem adds rows, and a tapped row closes the
 * popup and reports its id.
 */
class MyCustomPopup private constructor(context: Context, content: View, private val listener: Listener?) :
    PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true) {

    interface Listener {
        fun onClick(id: Int)
    }

    constructor(context: Context?, name: String) :
            this(context!!, LayoutInflater.from(context!!).inflate(layoutOf(name), null, false), null)

    constructor(context: Context?, listener: Listener) : this(context!!, menuOf(context), listener)

    init {
        // A background lets a touch outside the popup close it.
        setBackgroundDrawable(ColorDrawable(0xFFFFFFFF.toInt()))
        isOutsideTouchable = true
        elevation = 8 * context.resources.displayMetrics.density
    }

    /** Adds a menu row (icon -1 for none) and returns this popup for the next call. */
    fun addItem(id: Int, title: String, iconRes: Int): MyCustomPopup? {
        val context = contentView.context
        val density = context.resources.displayMetrics.density
        val padding = (12 * density).toInt()
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        row.setPadding(padding, padding, padding * 2, padding)
        row.isClickable = true
        if (iconRes != -1) {
            val icon = ImageView(context)
            icon.setImageResource(iconRes)
            val size = (24 * density).toInt()
            row.addView(icon, LinearLayout.LayoutParams(size, size).apply { marginEnd = padding })
        }
        val text = TextView(context)
        text.text = title
        text.textSize = 16f
        row.addView(text, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        row.setOnClickListener {
            dismiss()
            listener?.onClick(id)
        }
        (contentView as LinearLayout).addView(row)
        return this
    }

    /** Shows the popup under the anchor, its right edge on the anchor's right edge. */
    fun show(anchor: View) {
        showOnAnchor(anchor, BELOW, ALIGN_RIGHT, true)
    }

    /**
     * vertPos: 0 centre, 1 above, 2 below, 3 top edges aligned, 4 bottom edges aligned;
     * horizPos: 0 centre, 1 left of, 2 right of, 3 left edges aligned, 4 right edges aligned.
     * fitInScreen keeps the popup inside the screen (as a drop-down of the anchor does).
     */
    fun showOnAnchor(anchor: View, vertPos: Int, horizPos: Int, fitInScreen: Boolean) {
        contentView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val width = contentView.measuredWidth
        val height = contentView.measuredHeight
        // Offsets from the anchor's bottom-left corner, where a drop-down starts.
        val y = when (vertPos) {
            ABOVE -> -height - anchor.height
            ALIGN_BOTTOM -> -height
            CENTER -> -anchor.height / 2 - height / 2
            ALIGN_TOP -> -anchor.height
            else -> 0
        }
        val x = when (horizPos) {
            LEFT -> -width
            ALIGN_RIGHT -> anchor.width - width
            CENTER -> anchor.width / 2 - width / 2
            RIGHT -> anchor.width
            else -> 0
        }
        isClippingEnabled = fitInScreen
        if (fitInScreen) {
            PopupWindowCompat.showAsDropDown(this, anchor, x, y, Gravity.NO_GRAVITY)
        } else {
            val location = IntArray(2)
            anchor.getLocationInWindow(location)
            showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + x, location[1] + anchor.height + y)
        }
    }

    companion object {
        const val CENTER = 0
        const val ABOVE = 1
        const val BELOW = 2
        const val ALIGN_TOP = 3
        const val ALIGN_BOTTOM = 4
        const val LEFT = 1
        const val RIGHT = 2
        const val ALIGN_LEFT = 3
        const val ALIGN_RIGHT = 4

        private fun layoutOf(name: String) = when (name) {
            "chat_add_action" -> R.layout.popup_chat_add_action
            "private_profile" -> R.layout.popup_private_profile
            "public_profile" -> R.layout.popup_public_profile
            else -> throw IllegalArgumentException("No popup named $name")
        }

        private fun menuOf(context: Context?): View {
            val menu = LinearLayout(context)
            menu.orientation = LinearLayout.VERTICAL
            return menu
        }
    }
}
