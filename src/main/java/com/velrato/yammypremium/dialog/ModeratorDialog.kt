/*
 * Shows a transparent, title-less moderator notice built the same way as InvisibilityDialog but
 * with no offer or service-list request. Only the close button acts: it dismisses the dialog,
 * clears HotPageFragment's dialog-shown flag and sends a cancel reply whose result is only logged.
 */
package com.velrato.yammypremium.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.dialog.yamax.BaseDialogFragment
import com.velrato.yammypremium.fragments.HotPageFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ModeratorDialog : BaseDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_moderator_dialog, container, false)
        // The feature request must come here, before the dialog's content is set, or the window
        // rejects it.
        if (dialog != null && dialog!!.window != null) {
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val fontNormal = App.fontNormal
        val fontBold = App.fontBold

        requireView().findViewById<TextView>(R.id.textView6).typeface = fontBold
        requireView().findViewById<TextView>(R.id.textView9).typeface = fontNormal
        requireView().findViewById<Button>(R.id.closeButton).typeface = fontNormal

        requireView().findViewById<TextView>(R.id.text_hidden).typeface = fontNormal
        // Only the close handler clears this flag, so dismissing by other means leaves it set.
        HotPageFragment.setDialogShown(true)


        requireView().findViewById<Button>(R.id.closeButton).setOnClickListener {
            dismiss()
            HotPageFragment.setDialogShown(false)
            // The request starts after dismiss(), and both success and failure only produce a log
            // line.
            yammyService.value.replyCancelAdWithoutMatch(9, false)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ _ ->
                    Log.e("result", "canceled")
                }, { throwable ->
                    Log.d(javaClass.name, "Can't replyCancelAdWithoutMatch" + throwable.message)
                })
        }
        // Clicking the hidden-data area does nothing
        requireView().findViewById<LinearLayout>(R.id.looks_data_hiden).setOnClickListener(View.OnClickListener {
        })
    }

}
