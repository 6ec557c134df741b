package com.velrato.yammypremium.utils.emoji

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

/**
 * The chat input. Emoji are typed as plain Unicode text (the system font draws them), so this is
 * an ordinary EditText; EmojIconActions inserts the picked emoji at the cursor.
 */
class EmojiconEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : EditText(context, attrs, defStyleAttr) {

    /** Replaces the selection (or inserts at the cursor) with the emoji. */
    fun insertEmoji(emoji: String) {
        val start = Math.max(selectionStart, 0)
        val end = Math.max(selectionEnd, 0)
        text.replace(Math.min(start, end), Math.max(start, end), emoji)
    }
}
