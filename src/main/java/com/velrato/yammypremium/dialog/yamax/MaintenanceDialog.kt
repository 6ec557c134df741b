/*
 * Shows a one-button dialog whose layout gets a fixed title and the maintenance text, with its
 * action view closing it. Every close path ends in onDismiss, so the hosting activity's flag is
 * cleared whichever way the dialog goes away.
 */
package com.velrato.yammypremium.dialog.yamax

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.velrato.yammypremium.R
import com.velrato.yammypremium.activities.MainActivity

/**
 * Tells the user the service is under maintenance. However it closes, MainActivity's model (which
 * outlives a recreated activity) learns that no dialog is showing.
 */
class MaintenanceDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_with_ok_button, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.title).text = getString(R.string.text_error_cups)
        view.findViewById<TextView>(R.id.subtitle).text = getString(R.string.maintenance_text)
        // The button only dismisses; the flag is cleared in onDismiss, so a back press or an
        // outside tap clears it too.
        view.findViewById<TextView>(R.id.action).setOnClickListener { dismiss() }
    }

    /**
     * If the fragment is detached or hosted elsewhere, the cast yields null and the flag is left
     * unchanged.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        (activity as? MainActivity)?.viewModel?.dialogShowing = false
    }
}
