package com.velrato.yammypremium.fragments.main.edit_profile

import android.app.Dialog
import android.view.View

/**
 * Confirm button of the unblock dialog: closes the dialog, then asks the server to unblock the
 * viewed user.
 */
internal class UnblockConfirmClickListener(private val fragment: NewUserPrivateFragment, private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
        fragment.unBlockUser()
    }
}
