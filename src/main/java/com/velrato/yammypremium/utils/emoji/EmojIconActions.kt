package com.velrato.yammypremium.utils.emoji

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

/**
 * The emoji panel of the chat input. ShowEmojIcon toggles between the soft keyboard and a panel
 * of emoji at the bottom of rootView; a picked emoji is inserted at the cursor of editText. The
 * emoji button shows the keyboard icon while the panel is open and the smiley icon otherwise.
 * rootView's layout changes tell when the soft keyboard opens or closes (KeyboardListener).
 */
class EmojIconActions(
    context: Context?,
    private val rootView: View,
    private val editText: EmojiconEditText,
    private val emojiButton: ImageView
) {

    interface KeyboardListener {
        fun onKeyboardOpen()
        fun onKeyboardClose()
    }

    private val context: Context = context ?: rootView.context
    private var keyboardIcon = 0
    private var smileyIcon = 0
    /** The panel holds Unicode emoji that the system font draws; there is no bundled emoji image set. */
    private var useSystemEmoji = true
    private var keyboardListener: KeyboardListener? = null
    private var isKeyboardOpen = false
    /** The last height of the soft keyboard, which the panel takes when it opens. */
    private var keyboardHeight = 0
    private var rootPaddingBottom = 0

    private val panel: PopupWindow

    init {
        val grid = GridView(this.context)
        grid.numColumns = COLUMNS
        grid.adapter = object : ArrayAdapter<String>(this.context, 0, EMOJI) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val cell = (convertView as? TextView) ?: TextView(parent.context).apply {
                    gravity = Gravity.CENTER
                    textSize = 26f
                    setPadding(0, PADDING, 0, PADDING)
                }
                cell.text = getItem(position)
                return cell
            }
        }
        grid.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            editText.insertEmoji(EMOJI[position])
        }
        panel = PopupWindow(grid, ViewGroup.LayoutParams.MATCH_PARENT, defaultPanelHeight())
        panel.setBackgroundDrawable(ColorDrawable(0xFFFFFFFF.toInt()))
        panel.isOutsideTouchable = false
        panel.setOnDismissListener {
            if (smileyIcon != 0) emojiButton.setImageResource(smileyIcon)
            rootView.setPadding(rootView.paddingLeft, rootView.paddingTop, rootView.paddingRight, rootPaddingBottom)
        }

        rootView.viewTreeObserver.addOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener {
            val visible = Rect()
            rootView.getWindowVisibleDisplayFrame(visible)
            val hidden = rootView.rootView.height - visible.bottom
            val open = hidden > defaultPanelHeight() / 2
            if (open) keyboardHeight = hidden
            if (open != isKeyboardOpen) {
                isKeyboardOpen = open
                if (open) {
                    // Typing on the keyboard replaces the panel.
                    if (panel.isShowing) panel.dismiss()
                    keyboardListener?.onKeyboardOpen()
                } else {
                    keyboardListener?.onKeyboardClose()
                }
            }
        })
    }

    fun setIconsIds(keyboardIconId: Int, smileyIconId: Int) {
        keyboardIcon = keyboardIconId
        smileyIcon = smileyIconId
        emojiButton.setImageResource(if (panel.isShowing) keyboardIcon else smileyIcon)
    }

    fun setUseSystemEmoji(useSystemEmoji: Boolean) {
        this.useSystemEmoji = useSystemEmoji
    }

    fun setKeyboardListener(listener: KeyboardListener) {
        keyboardListener = listener
    }

    /** Opens the panel in place of the keyboard, or, when it is open, goes back to the keyboard. */
    fun ShowEmojIcon() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (panel.isShowing) {
            panel.dismiss()
            editText.requestFocus()
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
            return
        }
        editText.requestFocus()
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
        panel.height = if (keyboardHeight > 0) keyboardHeight else defaultPanelHeight()
        // The root is padded by the panel's height so the input row stays above the panel.
        rootPaddingBottom = rootView.paddingBottom
        rootView.setPadding(rootView.paddingLeft, rootView.paddingTop, rootView.paddingRight, rootPaddingBottom + panel.height)
        panel.showAtLocation(rootView, Gravity.BOTTOM, 0, 0)
        if (keyboardIcon != 0) emojiButton.setImageResource(keyboardIcon)
    }

    fun closeEmojIcon() {
        if (panel.isShowing) panel.dismiss()
    }

    private fun defaultPanelHeight() = (PANEL_HEIGHT_DP * context.resources.displayMetrics.density).toInt()

    companion object {
        private const val COLUMNS = 8
        private const val PADDING = 8
        private const val PANEL_HEIGHT_DP = 250
        /** The Unicode "Emoticons" block, U+1F600 to U+1F64F. */
        val EMOJI: List<String> = (0x1F600..0x1F64F).map { String(Character.toChars(it)) }
    }
}
