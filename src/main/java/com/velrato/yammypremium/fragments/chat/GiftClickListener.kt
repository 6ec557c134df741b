/*
 * Handles a tap on the popup's gift entry. Unlike the camera and gallery entries, it runs no YaMax
 * or blur check.
 */
package com.velrato.yammypremium.fragments.chat

import android.view.View

internal class GiftClickListener (val owner: ShowAddActionPopupListener) : View.OnClickListener {

    override fun onClick(v: View?) {
        owner.fragment.popup!!.dismiss()
        owner.fragment.hideKeyboardAndFocus()

        owner.fragment.makeGift()
    }
}
