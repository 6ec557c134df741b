/*
 * Shows a dialog without a frame or background, with a close button and an associations link, and
 * keeps HotPageFragment.dialogShown true while it is up. Closing dismisses the dialog, clears the
 * flag and sends replyCancelAdWithoutMatch through yammyService on a new thread. The result comes
 * back on the main thread and is only logged. The link dismisses the dialog and swaps the
 * activity's placeholder for EditAssociationsFragment with a back stack entry. onDismiss clears
 * the flag too, which also covers dismissals made without either button.
 */
package com.velrato.yammypremium.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.dialog.yamax.BaseDialogFragment
import com.velrato.yammypremium.fragments.HotPageFragment
import com.velrato.yammypremium.fragments.main.edit_profile.EditAssociationsFragment
import com.velrato.yammypremium.network.YammyService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AssocietPrivateProfileDialog : BaseDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v =  inflater.inflate(R.layout.fragment_associet_private_profile, container, false)
        // requestFeature takes effect only before the dialog's content is set, so the window is
        // adjusted here; nothing changes if the dialog or its window is missing.
        if (dialog != null)
            if (dialog!!.window != null) {
                dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog!!.window?.requestFeature(1)
            }
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val fontNormal = App.fontNormal
        val fontBold = App.fontBold

        // Fonts come from App and are applied by view id, so each id must exist in this layout or
        // findViewById returns null and the assignment throws.
        requireView().findViewById<TextView>(R.id.textView6).typeface = fontBold
        requireView().findViewById<TextView>(R.id.textView9).typeface = fontNormal
        requireView().findViewById<TextView>(R.id.text_hidden).typeface = fontNormal
        requireView().findViewById<Button>(R.id.closeButton).typeface = fontNormal

        // The click handlers below and onDismiss reset this flag.
        HotPageFragment.dialogShown = true

        requireView().findViewById<Button>(R.id.closeButton).setOnClickListener {
            // The dismiss comes before the request, so the cancel is sent even though the dialog
            // is already closing; a failure is logged with its message.
            dismiss()
            HotPageFragment.dialogShown = false
            yammyService.value.replyCancelAdWithoutMatch(3, false)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Log.e("result", "canceled")
                }, {
                    Log.d(javaClass.name, "Can't replyCancelAdWithoutMatch" + it.message)
                })
        }

        requireView().findViewById<LinearLayout>(R.id.looks_data_hiden).setOnClickListener {
            dismiss()
            HotPageFragment.dialogShown = false
            // The default for addToBackStack is passed explicitly, so Back returns to the screen
            // that opened this dialog.
            replaceFragment(EditAssociationsFragment(),true)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This also runs after either button's dismiss, where it just writes the same false value
        // again.
        HotPageFragment.dialogShown = false
    }

    /**
     * Needs the fragment to be attached: activity!! throws when it is null. The four animations
     * are enter, exit, pop enter and pop exit.
     */
    fun replaceFragment(fragment: Fragment, addToBackStack: Boolean = true) {
        val transaction = activity!!.supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
        transaction.replace(R.id.placeholder, fragment)
        // Without a back stack entry the replacement cannot be undone with Back, and the pop
        // animations never play.
        if (addToBackStack) transaction.addToBackStack(null)
        transaction.commit()
    }
}
