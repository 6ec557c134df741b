/*
 * Closes the dialog from its constructor on any click of the view it listens to.
 */
package com.velrato.yammypremium.fragments.chat

import android.app.Dialog
import android.view.View

internal class TranslatorDismissListener(private val dialogEditChat: Dialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialogEditChat.dismiss()
    }
}
