/*
 * Closes the given dialog when the view it is attached to is clicked.
 */
package com.velrato.yammypremium.fragments.home

import android.app.Dialog
import android.view.View

internal class DismissDialogClickListener(
    private val dialogEditChat: Dialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialogEditChat.dismiss()
    }
}
