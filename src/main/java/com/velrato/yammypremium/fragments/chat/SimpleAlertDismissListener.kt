/*
 * Button listener for an AlertDialog that dismisses the dialog given at construction, whichever
 * button fired.
 */
package com.velrato.yammypremium.fragments.chat

import android.app.AlertDialog
import android.content.DialogInterface

internal class SimpleAlertDismissListener(private val simpleAlert: AlertDialog) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        simpleAlert.dismiss()
    }
}
