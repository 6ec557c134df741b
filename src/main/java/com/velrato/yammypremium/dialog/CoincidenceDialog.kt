/*
 * Shows a dialog without a title and with a transparent background, whose start-chat row and close
 * text both just dismiss it. Callers open it through the companion's show and do not construct it
 * themselves. The companion holds state shared by every instance. replaceFragment adds a fragment
 * over the activity's placeholder and can keep a back stack entry.
 */
package com.velrato.yammypremium.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.velrato.yammypremium.R
import com.velrato.yammypremium.dialog.yamax.BaseDialogFragment

class CoincidenceDialog : BaseDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v =  inflater.inflate(R.layout.dialog_coincidence, container, false)
        if (dialog != null)
            if (dialog!!.window != null) {
                // Here requestFeature comes before the background change, and both are skipped
                // when there is no dialog or window.
                dialog!!.window?.requestFeature(1)
                dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }

        return v
    }

    override fun onDestroy() {
        super.onDestroy()
        // The flag is cleared on destroy, not on dismiss, so a show call made between dismissal
        // and destruction is ignored.
        isShown = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both controls only dismiss; this class opens no chat itself.
        requireView().findViewById<LinearLayout>(R.id.layoutStartChat).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<TextView>(R.id.closeText).setOnClickListener {
            dismiss()
        }
    }

    fun replaceFragment(fragment: Fragment, addToBackStack: Boolean = true) {
        val transaction = activity!!.supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
        // add keeps the fragment already in the placeholder beneath the new one, unlike replace.
        transaction.add(R.id.placeholder, fragment)
        if (addToBackStack) transaction.addToBackStack(null)
        transaction.commit()
    }

    /**
     * Keeps only one dialog at a time: show() does nothing while isShown is true, and onDestroy
     * clears the flag.
     */
    companion object {
        /**
         * Builds a new dialog on every call; no instance is cached.
         */
        private fun SharedInstance() = CoincidenceDialog()
        fun show(manager: FragmentManager?, tag: String) {
            if (isShown) return
            // The flag is set only when a manager is present and a dialog is actually shown.
            manager?.run { isShown = true; SharedInstance().show(manager, tag)}
        }
        /**
         * Public and writable, so any code can clear it or set it; it lives for the whole process,
         * not for one dialog.
         */
        var isShown = false
    }
}
