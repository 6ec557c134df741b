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
import com.velrato.yammypremium.fragments.gifts.NewBillingServicesFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Hot-page popup for ad type 7: offers the chat translator. Closing it reports the refusal
 * (ReplyMotivation, type 7); the buy button opens the paid services screen.
 */
class TranslateDialog : BaseDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_translate_dialog, container, false)
        // Window features must be requested before the dialog's content is set.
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
        requireView().findViewById<TextView>(R.id.text_hidden).typeface = fontNormal
        requireView().findViewById<Button>(R.id.closeButton).typeface = fontNormal

        // Stays true while this dialog is up; both buttons reset it.
        HotPageFragment.dialogShown = true

        requireView().findViewById<Button>(R.id.closeButton).setOnClickListener {
            dismiss()
            HotPageFragment.dialogShown = false
            yammyService.value.replyCancelAdWithoutMatch(7, false)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Log.e("result", "canceled")
                }, { throwable ->
                    Log.d(javaClass.name, "Can't replyCancelAdWithoutMatch" + throwable.message)
                })
        }

        requireView().findViewById<LinearLayout>(R.id.looks_data_hiden).setOnClickListener {
            dismiss()
            HotPageFragment.dialogShown = false
            // The translator is bought on the paid services screen, as from the people feed.
            replaceFragment(NewBillingServicesFragment(), true)
        }
    }
}
