/*
 * Dismisses the dialog given at construction when the view it listens to is clicked.
 */
package com.velrato.yammypremium.fragments.chat

import android.app.Dialog
import android.view.View

internal class FillProfileDismissListener(private val dialogEditChat: Dialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialogEditChat.dismiss()
    }
}
