/*
 * Shows a feedback pop-up with a note field that follows a rating of one to three stars. The
 * companion show stores the rating in a shared field and opens one instance unless isShown is set,
 * and onDestroy clears that flag. The Send button dismisses only when the note is non-empty and
 * otherwise wobbles the text area. Submission happens in onStop once the dialog is being removed,
 * so every path that dismisses it passes the stored rating and the note to sendRatingToApi.
 */
package com.velrato.yammypremium.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.LinearLayout

import androidx.fragment.app.FragmentManager

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.velrato.yammypremium.R
import com.velrato.yammypremium.dialog.yamax.BaseDialogFragment
import com.velrato.yammypremium.util.FontHelper

class DialogSendFeedBack : BaseDialogFragment(), View.OnClickListener {


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.dialog_for_feed_back, container, false)
        dialog?.window?.let {
            it.requestFeature(Window.FEATURE_NO_TITLE)
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.imgClose)?.setOnClickListener(this)
        view.findViewById<View>(R.id.closePopupButton)?.setOnClickListener(this)
        view.findViewById<View>(R.id.tvSend)?.setOnClickListener(this)

        FontHelper.overrideTypeface(view)
    }

    /**
     * The rating and note are sent on the stop that removes the dialog, so closing with the X or
     * back also submits them, with the note possibly empty.
     */
    override fun onStop() {
        super.onStop()

        // isRemoving is true when the fragment is being dismissed, not when onStop comes from the
        // app going to the background, so backgrounding does not submit.
        if (isRemoving) {
            val text = requireView().findViewById<EditText>(R.id.editTextNote)
            // rating is the companion value set by show; for example, it is 2 when the second star
            // was tapped in DialogRating.
            sendRatingToApi(rating, text.text.toString())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        isShown = false
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.closePopupButton,
            R.id.imgClose-> {
                dismiss()
            }

            R.id.tvSend-> {
                val text = requireView().findViewById<EditText>(R.id.editTextNote)
                // An empty note keeps the dialog open and plays a one-second wobble on layoutText
                // as a prompt.
                if (text.text.isEmpty()) {
                    YoYo.with(Techniques.Wobble)
                            .duration(1000)
                            .playOn(requireView().findViewById<LinearLayout>(R.id.layoutText))
                } else {
                    dismiss()
                }
            }
        }
    }


    companion object {
        var isShown = false
        /**
         * Companion-level, so it outlives the instance; each accepted show call overwrites it.
         */
        var rating = 0

        private fun SharedInstance() = DialogSendFeedBack()

        fun show(manager: FragmentManager?, tag:String, rating: Int) {
            if(isShown) return
            // Assigned after the isShown check, so a call refused while a dialog is open leaves
            // that dialog's rating unchanged.
            this.rating = rating

            manager?.let {
                isShown = true
                SharedInstance().show(it, tag)
            }
        }
    }

}
