/*
 * Click listener that closes the dialog it was built with, whatever view is clicked.
 */
package com.velrato.yammypremium.fragments.chat

import android.app.Dialog
import android.view.View

internal class DialogActionDismissListener(private val dialogEditChat: Dialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialogEditChat.dismiss()
    }
}
